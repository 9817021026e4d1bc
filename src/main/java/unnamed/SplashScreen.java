/*
 * Shows four splash stages on a background thread and then switches the display to the main menu.
 * All drawing goes into an off-screen buffer the size of the canvas. transition paints into that
 * buffer and requests repaints as it goes, while drawContent only copies the buffer to the screen.
 * Each stage reveals in interlaced rows (type 2), holds for one second, and is then covered by
 * interlaced black rows (type 1) before stage advances.
 */
package unnamed;

import control.FMaya;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas
  implements Runnable
{
  private Image mainImage;
  private Image logoCG;
  private Image mayaLogo;
  private int stage = 0;

  /**
   * Milliseconds to sleep after each repaint during a transition.
   */
  private long frameDelay = 30L;
  private Image buffer;

  public SplashScreen()
  {
	// Image load errors are ignored and leave the image fields null, while the buffer exists
	// regardless.
	buffer = Image.createImage(BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
	
	try
	{
		logoCG = Image.createImage("/images/logoCG.png");
	    mayaLogo = Image.createImage("/images/mayalogo.png");
	    mainImage = Image.createImage("/images/main1.png");
	}
	catch (IOException ie) {
		
	}
	  
  }
   
  /**
   * run sleeps through every transition, so it needs its own thread rather than the UI thread.
   */
  public final void start()
  {
    Thread t = new Thread(this);
    t.start();
  }

  public final void run()
  {
    // Four passes, one for each of stages 0 to 3. stage is incremented only after the cover-up, so
    // the next reveal draws the next stage.
    for (int i = 0; i < 4; i++) {
      transition(2);
      try {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {
      }
      transition(1);

      stage += 1;
      repaint();
    }
    FMaya.instance.setDisplayable(FMaya.instance.getMainMenu());
  }

  /**
   * Draws the whole image at the origin inside a clip rectangle, so only that strip of the image
   * appears, in its own position. The old clip is restored afterwards so later drawing is not
   * confined to the strip.
   */
  private static void drawClipped(Graphics g, Image image, int x, int y, int width, int height)
  {
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.setClip(x, y, width, height);
    g.drawImage(image, 0, 0, 20);
    g.setClip(cx, cy, cw, ch);
  }

  private void transition(int type) {
    // Each transition starts by redrawing the current stage in full.
    Graphics g = buffer.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
    drawStage(g);

    if (type == 1)
    {
      // Rows advance two at a time from both edges. With height 240 that is 120 steps; a repaint
      // on every third step gives 40 repaints of 30 ms each, about 1.2 s.
      for (int i = 0; i < BaseCanvas.canvasHeight; i += 2) {
        g.drawLine(0, i, BaseCanvas.canvasWidth, i);
        // With an even height, the top sweep covers rows 0, 2, 4 and so on, and the bottom sweep
        // covers 239, 237 and so on. Together they cover every row.
        if (BaseCanvas.canvasHeight % 2 == 0)
          g.drawLine(0, BaseCanvas.canvasHeight - i - 1, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight - i - 1);
        else
          g.drawLine(0, BaseCanvas.canvasHeight - i, BaseCanvas.canvasHeight, BaseCanvas.canvasHeight - i);
        if (i % 6 == 0) {
          repaint(super.offsetX, super.offsetY, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
          try {
            Thread.sleep(this.frameDelay);
          } catch (InterruptedException e) {
          }
        }
      }
    }
    else if (type == 2) {
      // The stage is rendered into its own image and copied into the black buffer one row at a
      // time, in the same interlaced order as the cover-up.
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      Image stageImage = Image.createImage(BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      Graphics stageGraphics = stageImage.getGraphics();
      stageGraphics.setColor(0);
      stageGraphics.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      drawStage(stageGraphics);

      for (int i = 0; i < BaseCanvas.canvasHeight; i += 2) {
        drawClipped(g, stageImage, 0, i, BaseCanvas.canvasWidth, 1);
        if (BaseCanvas.canvasHeight % 2 == 0)
          drawClipped(g, stageImage, 0, BaseCanvas.canvasHeight - i - 1, BaseCanvas.canvasWidth, 1);
        else
          drawClipped(g, stageImage, 0, BaseCanvas.canvasHeight - i, BaseCanvas.canvasHeight, 1);
        if (i % 6 == 0) {
          repaint(super.offsetX, super.offsetY, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
          try {
            Thread.sleep(this.frameDelay);
          } catch (InterruptedException e) {
          }
        }
      }
      // A final full copy leaves the complete stage in the buffer for the one-second hold.
      g.drawImage(stageImage, 0, 0, 20);
      repaint(super.offsetX, super.offsetY, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
    }
  }

  public void drawContent(Graphics g) {
    if (buffer != null) {
      g.drawImage(buffer, 0, 0, 20);
    }
  }

  private void drawStage(Graphics g) {
    int oldColor = g.getColor();
    Font oldFont = g.getFont();

    switch (this.stage) {
    case 0:
      g.setColor(16777215);
      g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      // Anchor 3 is HCENTER|VCENTER, which centres the logo on the canvas.
      g.drawImage(this.logoCG, BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight / 2, 3);
      break;
    case 1:
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      g.setColor(16711680);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      // Anchor 65 is HCENTER|BASELINE.
      g.drawString(Strings.getString(0), BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight / 2, 65);
      break;
    case 2:
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      g.drawImage(this.mayaLogo, BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight / 2, 3);
      break;
    case 3:
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
      // Anchor 10 is RIGHT|VCENTER, so the image's right edge sits 13 px right of centre.
      g.drawImage(this.mainImage, BaseCanvas.canvasWidth / 2+13, BaseCanvas.canvasHeight / 2, 10);
    }

    // Restores the colour, so the black rows that type 1 draws afterwards keep the colour set
    // before drawStage.
    g.setColor(oldColor);
    g.setFont(oldFont);
  }
}
