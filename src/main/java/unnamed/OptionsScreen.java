/*
 * Runs an options page with four rows: music, sound effects, level and language. UP and DOWN move
 * between rows with wrap-around, and LEFT or RIGHT changes the selected row's value. Music,
 * sound-effect and language settings are static, so they are shared across all instances and can
 * be read or set elsewhere through the static accessors. The level belongs to each instance and is
 * only handed to the shared FMaya instance when FIRE leaves the screen. drawContent lists all four
 * rows every frame and puts arrows around the selected one.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseCanvas {
   private Image background;
   private Image selectorLeft;
   private Image selectorRight;
   /**
    * Offset from a row index to its label string, so rows 0 to 3 use strings 12 to 15.
    */
   private int labelOffset;
   private int selected;
   /**
    * The level chosen on this screen, kept in the range 1 to 7.
    */
   private int level;
   /**
    * Y position of the first option row; each following row is 20 pixels lower.
    */
   private static final int rowY;
   private static boolean musicOn;
   private static boolean sfxOn;
   private String[] languages;
   /**
    * Index into the array from Strings.getLanguages(); it must stay within that array's bounds.
    */
   private static int languageIndex;

   public OptionsScreen() {
      this.labelOffset = 12;
      this.selected = 0;
      this.level = 1;
      this.languages = Strings.getLanguages();
      this.background = ImageLoader.loadImage(ImageLoader.SUBMENUS);
      this.selectorRight = ImageLoader.loadImage(ImageLoader.ARROW_R);
      this.selectorLeft = ImageLoader.loadImage(ImageLoader.ARROW_L);
   }

   public final void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case UP:
         --this.selected;
         if (this.selected == -1) {
            this.selected = 3;
         }
         break;
      case LEFT:
         if (this.selected == 0) {
            // LEFT and RIGHT both toggle on the two on/off rows. Turning music on restarts track 0
            // here, while turning it off stops playback inside setMusic.
            setMusic(!isMusicOn());
            if (isMusicOn()) {
               MusicPlayer.getInstance().playTrack(0);
            }
            break;
         }

         if (this.selected == 1) {
            setSfx(!isSfxOn());
            break;
         }

         if (this.selected == 2) {
            // Steps the level down with wrap-around, so 1 goes to 7.
            --this.level;
            if (this.level == 0) {
               this.level = 7;
            }
            break;
         }

         // Reaching here means row 3 is selected, so the language cycles backwards: from index 0
         // to the last language.
         languageIndex = languageIndex == 0 ? this.languages.length - 1 : languageIndex - 1;
         setLanguage(this.languages[languageIndex]);
         break;
      case RIGHT:
         if (this.selected == 0) {
            setMusic(!isMusicOn());
            if (isMusicOn()) {
               MusicPlayer.getInstance().playTrack(0);
            }
            break;
         }

         if (this.selected == 1) {
            setSfx(!isSfxOn());
            break;
         }

         if (this.selected == 2) {
            // Steps the level up with wrap-around, so 7 goes to 1.
            ++this.level;
            if (this.level == 8) {
               this.level = 1;
            }
            break;
         }

         // Cycles the language forwards. The modulo takes the last index back to 0.
         languageIndex = (languageIndex + 1) % this.languages.length;
         setLanguage(this.languages[languageIndex]);
         break;
      case DOWN:
         ++this.selected;
         if (this.selected == 4) {
            this.selected = 0;
         }
         break;
      case FIRE:
      case 13:
         // The level is only applied when leaving the screen; if the screen is left another way,
         // the shared instance keeps its previous level.
         FMaya.instance.setNivel(this.level);
         FMaya.instance.setDisplayable(FMaya.instance.getMainMenu());
      }

      this.repaint();
   }

   /**
    * Only switching music off acts on the player; switching it on just records the flag, and the
    * caller starts a track.
    */
   public static void setMusic(boolean on) {
      musicOn = on;
      if (!musicOn) {
         MusicPlayer.getInstance().stopMusic();
      }

   }

   public static boolean isMusicOn() {
      return musicOn;
   }

   public static void setSfx(boolean on) {
      sfxOn = on;
   }

   public static boolean isSfxOn() {
      return sfxOn;
   }

   public static void setLanguage(String language) {
      Strings.setLanguage(language);
   }

   /**
    * Keeps the stored index and the active language in step; index must be a valid position in
    * Strings.getLanguages().
    */
   public static void setLanguageIndex(int index) {
      languageIndex = index;
      setLanguage(Strings.getLanguages()[index]);
   }

   public static int getLanguageIndex() {
      return languageIndex;
   }

   public final void drawContent(Graphics graphics) {
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      graphics.drawImage(this.background, canvasWidth / 2, canvasHeight / 2, 3);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      graphics.setColor(0);
      graphics.drawString(Strings.getString(4), canvasWidth / 2 + 1, 1, 17);
      graphics.setColor(16777088);
      graphics.drawString(Strings.getString(4), canvasWidth / 2, 0, 17);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      // The selected row's text is built only so it can be measured, so the arrows can be placed
      // around the text width.
      String label = Strings.getString(this.selected + this.labelOffset);
      String text;
      if (this.selected == 0) {
         text = label + (musicOn ? " ON" : " OFF");
      } else if (this.selected == 1) {
         text = label + (sfxOn ? " ON" : " OFF");
      } else if (this.selected == 2) {
         text = Strings.getString(23) + ": " + this.level;
      } else {
         text = "Languaje: English";
      }

      int textWidth = graphics.getFont().stringWidth(text);
      // Half the height difference between arrow and font. The rows are raised by this amount so
      // the text is centred against the arrows, which start at rowY plus 20 per row.
      int offsetY = Math.abs(this.selectorRight.getHeight() - graphics.getFont().getHeight()) / 2;
      graphics.setColor(0);
      // The black pass is drawn one pixel right and down, then the coloured pass redraws the same
      // strings on top as a drop shadow.
      graphics.drawString(Strings.getString(12) + (musicOn ? " ON" : " OFF"), canvasWidth / 2 + 1, rowY - offsetY + 0 + 1, 17);
      graphics.drawString(Strings.getString(13) + (sfxOn ? " ON" : " OFF"), canvasWidth / 2 + 1, rowY - offsetY + 20 + 1, 17);
      graphics.drawString(Strings.getString(23) + ": " + this.level, canvasWidth / 2 + 1, rowY - offsetY + 40 + 1, 17);
      graphics.drawString(Strings.getString(14), canvasWidth / 2 + 1, rowY - offsetY + 60 + 1, 17);
      graphics.drawString(Strings.getString(17), canvasWidth / 2 + 1, canvasHeight, 33);
      graphics.setColor(16777088);
      graphics.drawString(Strings.getString(12) + (musicOn ? " ON" : " OFF"), canvasWidth / 2, rowY - offsetY + 0, 17);
      graphics.drawString(Strings.getString(13) + (sfxOn ? " ON" : " OFF"), canvasWidth / 2, rowY - offsetY + 20, 17);
      graphics.drawString(Strings.getString(23) + ": " + this.level, canvasWidth / 2, rowY - offsetY + 40, 17);
      graphics.drawString(Strings.getString(14), canvasWidth / 2, rowY - offsetY + 60, 17);
      // The arrows are anchored TOP|RIGHT and TOP|LEFT, 5 pixels outside the measured text. With a
      // screen 176 wide and text 60 wide, they sit at x = 53 and x = 123.
      graphics.drawImage(this.selectorLeft, (canvasWidth - textWidth) / 2 - 5, rowY + this.selected * 20, 24);
      graphics.drawImage(this.selectorRight, (canvasWidth + textWidth) / 2 + 5, rowY + this.selected * 20, 20);
      graphics.drawString(Strings.getString(17), canvasWidth / 2, canvasHeight - 1, 33);
   }

   static {
      // Music and sound effects start enabled and the language starts at index 1, until changed
      // through the setters.
      rowY = canvasHeight / 2 - 30;
      musicOn = true;
      sfxOn = true;
      languageIndex = 1;
   }
}
