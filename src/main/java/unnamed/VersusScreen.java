/*
 * A pre-match screen that shows the two characters facing each other, with their names and a
 * title. While running is true, run repaints every 50 ms. Each drawContent advances both sprite
 * animations and counts frames. The match starts on Fire or after 41 painted frames; startMatch
 * clears running, which ends the repaint loop.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class VersusScreen extends BaseCanvas
  implements Runnable
{
  private PlayerSprite[] sprites = new PlayerSprite[2];
  /**
   * Read from FMaya when the screen is built, and used as offsets from ImageLoader.CHAAK to pick
   * each sprite's image.
   */
  private int team = FMaya.instance.getTeam();
  private int opponent = FMaya.instance.getOp();
  public boolean running;
  private int frameCounter;
  private String playerOneName;
  private String playerTwoName;
  private String title;

  public VersusScreen(String playerOneName, String playerTwoName, String title)
  {
    this.title = title;
    this.playerOneName = playerOneName;
    this.playerTwoName = playerTwoName;
	// Sheets are cut into frames 28 by 35 pixels.
	this.sprites[0] = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + team), 28, 35);
    this.sprites[0].setPosition(55, 70);
    // State 12 mirrors the left sprite. The right sprite gets state 13, which sets no transform,
    // so it keeps a new sprite's unmirrored default.
    this.sprites[0].setState(12);
	this.sprites[1] = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + opponent), 28, 35);
    this.sprites[1].setPosition(125, 70);
    this.sprites[1].setState(13);
    // run is not started in this class; a thread has to be given this Runnable for the repaint
    // loop to play.
    running = true;
  }

  public void run()
  {
    while (running) {
      repaint();
      try {
        Thread.sleep(50L);
      }
      catch (InterruptedException e) {
      }
    }
  }

  public void keyPressed(int keyCode) {
    int keyAction = getGameAction(keyCode);

    // The running check stops a later Fire press from starting the match a second time.
    if ((keyAction == FIRE) && (running)) {
      startMatch();
    }
  }

  private void startMatch() {
    this.running = false;
    FMaya.instance.fastMatch();
  }

  public void drawContent(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);

    g.drawImage(ImageLoader.loadImage(ImageLoader.SUBMENUS), BaseCanvas.canvasWidth / 2,
      BaseCanvas.canvasHeight / 2, 3);

    g.setColor(16777088);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    g.drawString("VS", 90, BaseCanvas.canvasHeight / 2 - 10, 17);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    // Layout uses fixed pixel positions centred on x 90.
    g.drawString("Play", 90, 240 - 47, 17);
    g.drawString(this.playerOneName, 40, 115, 17);
    g.drawString(this.playerTwoName, 140, 115, 17);
    g.drawString(this.title, 90, 6, 17);

    // Frames advance once per paint, so animation speed follows the repaint rate.
    this.sprites[0].nextFrame();
    this.sprites[0].paint(g);
    this.sprites[1].nextFrame();
    this.sprites[1].paint(g);

    this.frameCounter += 1;
    // At about 50 ms per repaint, 41 frames is roughly two seconds before the match starts on its
    // own.
    if (this.frameCounter > 40) {
      this.frameCounter = 0;
      startMatch();
    }
  }
}
