/*
 * Plays a three-page intro on its own thread and then starts the game. Each page shows one image
 * and one text, and the text is scrolled one step every 500 ms until scroll reports the end. After
 * the last page, or as soon as FIRE (or game action 13) sets skipRequested, the thread creates the
 * game through the shared FMaya instance. Text layout, lines and scroll state come from the
 * TextListScreen base.
 */
package unnamed;

import control.FMaya;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends TextListScreen implements Runnable {
   private boolean skipRequested;
   private Image[] storyImages;

   public StoryScreen() {
      this.skipRequested = false;
      this.storyImages = new Image[3];

      try {
         // The images load in order, so if one fails, that one and any after it stay null.
         this.storyImages[0] = Image.createImage("/images/story1.png");
         this.storyImages[1] = Image.createImage("/images/story2.png");
         this.storyImages[2] = Image.createImage("/images/story3.png");
      } catch (IOException e) {
         System.out.println("Unable to load some images");
      }

   }

   public final void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case FIRE:
      case 13:
         // Only sets a flag; the run thread sees it after its current 500 ms sleep and leaves both
         // loops.
         this.skipRequested = true;
      }
   }

   private void setCurrentImage(Image image) {
      this.background = image;
   }

   public final void resetScroll() {
      // Starts the offset at minus the number of visible lines.
      this.scrollOffset = -this.visibleLineCount();
   }

   /**
    * Returns 1 once the offset has passed the line count, -1 once it is at or below zero, and 0
    * after a step. With 4 lines, a forward call at offset 4 moves to 5 and returns 0, and the next
    * call returns 1. A direction of 0 changes nothing and returns 0.
    */
   public final int scroll(int direction) {
      if (direction > 0) {
         if (this.scrollOffset > this.lines.length) {
            return 1;
         }

         ++this.scrollOffset;
      } else if (direction < 0) {
         if (this.scrollOffset <= 0) {
            return -1;
         }

         --this.scrollOffset;
      }

      return 0;
   }

   public final void run() {
      // Sets the look before the first page: a black fill, a shadow colour with its high byte set
      // so drawContent draws the shadow, and a bold medium font.
      this.scrollEnabled = false;
      this.textColor = 16777088;
      this.shadowColor = -16777216;
      this.backgroundColor = 0;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      String[] texts = new String[]{Strings.getString(9), Strings.getString(10), Strings.getString(11)};
      int page = 0;

      do {
         this.setCurrentImage(this.storyImages[page]);
         this.setText(texts[page]);

         // Inner loop: repaint, wait, advance one line, and stop when scroll returns nonzero or a
         // skip is requested.
         do {
            this.repaint(this.offsetX, this.offsetY, canvasWidth, canvasHeight);

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
         } while(this.scroll(1) == 0 && !this.skipRequested);
      } while(++page < 3 && !this.skipRequested);

      // Reached both after the third page and after a skip, so skipping still starts the game.
      FMaya.instance.createGame();
      this.repaint(this.offsetX, this.offsetY, canvasWidth, canvasHeight);
   }

   public final void drawContent(Graphics graphics) {
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      graphics.drawImage(this.background, canvasWidth / 2, canvasHeight / 2, 3);
      graphics.setColor(this.textColor);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      graphics.drawString(this.title, canvasWidth / 2, 0, 17);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      this.drawLines(graphics);
      // The shadow is drawn only when the top byte of shadowColor is nonzero. A value such as 0
      // turns it off.
      if ((this.shadowColor & -16777216) != 0) {
         graphics.setColor(this.shadowColor);
         graphics.drawString(Strings.getString(19), canvasWidth / 2 + 1, canvasHeight, 33);
      }

      graphics.setColor(this.textColor);
      graphics.drawString(Strings.getString(19), canvasWidth / 2, canvasHeight - 1, 33);
   }
}
