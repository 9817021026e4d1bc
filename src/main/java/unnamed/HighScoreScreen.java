/*
 * Shows a five-row high score table and adds new entries to it. A rank is found with insertScore,
 * the player's name is then stored in that rank with setNewName, and the table is saved. The
 * chosen row is drawn in a different colour until clearHighlight is called. When the screen is
 * entered with startAnimation, a thread on this object steps a sprite and repaints every 100 ms.
 * That loop stops when FIRE (or game action 13) clears animating, and the same key press returns
 * to the main menu.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends BaseCanvas implements Runnable {
   public Image background;
   /**
    * Parallel to names: the entry at index i is shown as names[i] followed by scores[i]. Index 0
    * is the top rank, and drawContent reads indices 0 to 4.
    */
   private int[] scores;
   private String[] names;
   private final int rowTop;
   /**
    * A value of -1 means no row is highlighted; otherwise it is the rank set by the last
    * successful insertScore.
    */
   private int highlightRow;
   /**
    * The rank that setNewName writes to. It only holds a meaningful rank after insertScore has
    * returned true.
    */
   private int newRow;
   private boolean animating;
   private PlayerSprite sprite;

   public HighScoreScreen() {
      this.scores = new int[]{19, 14, 9, 7, 4};
      this.names = new String[]{"Ana", "Ben", "Cleo", "Dario", "Eli"};
      this.rowTop = canvasHeight / 4;
      this.highlightRow = -1;
      this.background = ImageLoader.loadImage(ImageLoader.SUBMENUS);
      // The default table is kept unless stored scores exist; in that case the stored names
      // replace the defaults too, so the two arrays stay paired.
      int[] savedScores = RecordStorage.loadScores();
      if (savedScores != null) {
         this.scores = savedScores;
         this.names = RecordStorage.loadNames();
      }

   }

   public final void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case FIRE:
      case 13:
         // Clearing the flag ends the loop in run on its next check, so the sprite thread stops
         // after at most one more frame.
         this.animating = false;
         FMaya.instance.setDisplayable(FMaya.instance.getMainMenu());
      }

      this.repaint();
   }

   public final void startAnimation(boolean animate) {
      this.animating = animate;
      // The sprite image is picked by appending the team from the shared FMaya instance to the
      // base image name. State 14 is set before the thread starts, so the first frame drawn uses
      // it.
      this.sprite = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + FMaya.instance.team), 28, 35);
      this.sprite.setState(14);
      new Thread(this).start();
   }

   /**
    * Walks up from the bottom rank, moving each entry whose score is at most the new score down
    * one place, then writes the new score just above where the walk stopped. Example: table
    * 19,14,9,7,4 with 10 moves 7 into index 4, 9 into index 3 and 14 into index 2, stops at index
    * 1 (14 > 10), and writes 10 at index 2, giving 19,14,10,9,7. A score equal to an existing one
    * is placed above it.
    */
   public final boolean insertScore(int score) {
      int count = 0;

      int index;
      for(index = this.scores.length - 1; index >= 0 && this.scores[index] <= score; --index) {
         if (index > 0) {
            this.scores[index] = this.scores[index - 1];
            this.names[index] = this.names[index - 1];
         }
      }

      // If the walk stopped at the last index, the score beats nothing (e.g. 3 against a lowest
      // score of 4), so the table is unchanged and false is returned.
      if (index + 1 < this.scores.length) {
         this.scores[index + 1] = score;
         this.newRow = index + 1;
         this.highlightRow = index + 1;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Saves the whole ranking each time it is called, so the new name and the shifted scores are
    * written together.
    */
   public final void setNewName(String name) {
      this.names[this.newRow] = name;
      RecordStorage.saveRanking(this.scores, this.names);
   }

   public final void clearHighlight() {
      this.highlightRow = -1;
   }

   public final void drawContent(Graphics graphics) {
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      graphics.drawImage(this.background, canvasWidth / 2, canvasHeight / 2, 3);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      graphics.setColor(0);
      graphics.drawString(Strings.getString(6), canvasWidth / 2 + 1, 1, 17);
      graphics.setColor(16777088);
      graphics.drawString(Strings.getString(6), canvasWidth / 2, 0, 17);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      int y = this.rowTop;
      // Five rows share half the screen height; for example, a 208-pixel screen gives 20-pixel
      // rows starting at y = 52.
      int rowHeight = canvasHeight / 2 / 5;

      // Each row is drawn twice: black offset by one pixel as a shadow, then in the highlight or
      // normal colour on top.
      for(int row = 0; row < 5; y += rowHeight) {
         graphics.setColor(0);
         graphics.drawString(this.names[row] + " " + this.scores[row], canvasWidth / 2 + 1, y + 1, 17);
         if (this.highlightRow == row) {
            graphics.setColor(16711680);
         } else {
            graphics.setColor(16777088);
         }

         graphics.drawString(this.names[row] + " " + this.scores[row], canvasWidth / 2, y, 17);
         ++row;
      }

      String footer = Strings.getString(17);
      if (this.animating) {
         footer = Strings.getString(30);

         // Paints the same sprite frame four times across the bottom, at x = 16, 56, 96 and 136,
         // all at y = 154.
         for(int slot = 1; slot < 5; ++slot) {
            this.sprite.setPosition(40 * slot - 24, 154);
            this.sprite.paint(graphics);
         }
      }

      graphics.setColor(0);
      graphics.drawString(footer, canvasWidth / 2 + 1, canvasHeight, 33);
      graphics.setColor(16777088);
      graphics.drawString(footer, canvasWidth / 2, canvasHeight - 1, 33);
   }

   /**
    * Runs on the thread started by startAnimation and exits only when animating becomes false.
    */
   public final void run() {
      while(this.animating) {
         this.sprite.nextFrame();
         this.repaint();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }

   }
}
