/*
 * Draws the main menu and runs the chosen action. The arrow keys cycle through seven entries. Only
 * the selected entry's label is drawn, between two arrow images. FIRE sends the index to
 * activateSelected, which either configures and starts play on the shared FMaya instance, switches
 * to another screen, or ends the application.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseCanvas {
   private Image backgroundLeft;
   private Image backgroundRight;
   private Image selectorRight;
   private Image selectorLeft;
   /**
    * Offset from a menu index to its label's string index, so entries 0 to 6 use strings 2 to 8.
    */
   private int firstIndex;
   private int selected;
   private int itemCount;
   /**
    * Computed once when the class is initialised, from whatever canvasWidth holds at that moment.
    */
   private static final int centerX;

   public MainMenu() {
      this.firstIndex = 2;
      this.selected = 0;
      this.itemCount = 7;
      this.backgroundLeft = ImageLoader.loadImage(ImageLoader.MAIN1);
      this.backgroundRight = ImageLoader.loadImage(ImageLoader.MAIN2);
      this.selectorRight = ImageLoader.loadImage(ImageLoader.ARROW_R);
      this.selectorLeft = ImageLoader.loadImage(ImageLoader.ARROW_L);
   }

   public final void keyPressed(int keyCode) {
      // Called on every key press, before the action is decoded.
      FMaya.instance.limpiar();
      switch(this.getGameAction(keyCode)) {
      case UP:
      case LEFT:
         // Moves back with wrap-around: from entry 0 to entry 6.
         this.selected = this.selected == 0 ? this.itemCount - 1 : this.selected - 1;
         break;
      case RIGHT:
      case DOWN:
         // Moves forward with wrap-around: from entry 6 to entry 0.
         this.selected = (this.selected + 1) % this.itemCount;
         break;
      case FIRE:
      case 13:
         this.activateSelected();
      }

      this.repaint();
   }

   private void activateSelected() {
      // Entries 0 and 1 both start play but set setTorneo differently. Entry 1 also resets the
      // level to 1 and goes through startStory instead of creating the game directly.
      switch(this.selected) {
      case 0:
         FMaya.instance.setTorneo(false);
         FMaya.instance.createGame();
         break;
      case 1:
         FMaya.instance.setNivel(1);
         FMaya.instance.setTorneo(true);
         FMaya.instance.startStory();
         break;
      case 2:
         FMaya.instance.setDisplayable(FMaya.instance.getOptionMenu());
         break;
      case 3:
         FMaya.instance.setDisplayable(FMaya.instance.getHelpScreen());
         break;
      case 4:
         FMaya.instance.setDisplayable(FMaya.instance.getScoreScreen());
         break;
      case 5:
         FMaya.instance.setDisplayable(FMaya.instance.getAboutScreen());
         break;
      case 6:
         FMaya.instance.destroyApp(true);
         break;
      default:
         break;
      }

   }

   public final void drawContent(Graphics graphics) {
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      // The two background halves use VCENTER|RIGHT and VCENTER|LEFT anchors around the centre, so
      // they overlap by 24 pixels in the middle of the screen.
      graphics.drawImage(this.backgroundLeft, canvasWidth / 2 + 13, canvasHeight / 2, 10);
      graphics.drawImage(this.backgroundRight, canvasWidth / 2 - 11, canvasHeight / 2, 6);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      graphics.setColor(0);
      String label = Strings.getString(this.selected + this.firstIndex);
      int labelWidth = graphics.getFont().stringWidth(label);
      // Half the height difference between arrow and font. The label is raised by this amount so
      // it sits vertically centred against the arrows, which are drawn from y = 188.
      int offsetY = Math.abs(this.selectorRight.getHeight() - graphics.getFont().getHeight()) / 2;
      // The arrows sit 5 pixels outside each end of the centred label (TOP|LEFT on the right side,
      // TOP|RIGHT on the left side), so their spacing follows the label's width.
      graphics.drawImage(this.selectorRight, centerX + labelWidth / 2 + 5, 188, 20);
      graphics.drawImage(this.selectorLeft, centerX - labelWidth / 2 - 5, 188, 24);
      graphics.drawString(label, centerX + 1, 188 - offsetY + 1, 17);
      graphics.setColor(16777088);
      graphics.drawString(label, centerX, 188 - offsetY, 17);
   }

   static {
      centerX = canvasWidth / 2;
   }
}
