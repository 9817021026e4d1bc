/*
 * A scrollable text screen. setText splits the text on newlines and wraps each piece into lines
 * narrower than 134 pixels. drawLines shows visibleLineCount lines starting at scrollOffset from y
 * 30, with a scrollbar when not all lines fit. Up and Down move one line; Fire returns to the main
 * menu. The public fields let callers change the title, colours and shadow.
 */
package unnamed;

import control.FMaya;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextListScreen extends BaseCanvas
{
  public Image background;
  public Image scrollUpImage;
  public Image scrollDownImage;
  public Image scrollThumbImage;
  public String title = "";
  public String text = "";
  public Font font;
  public String[] lines;
  public int scrollOffset = 0;
  public int backgroundColor = 0;
  public boolean scrollEnabled = true;
  /**
   * 0xFFFF80 in RGB.
   */
  public int textColor = 16777088;
  /**
   * The top byte works only as an on/off switch for the shadow. -16777216 is 0xFF000000, so the
   * default draws the shadow in black. A value whose top byte is zero disables it.
   */
  public int shadowColor = -16777216;

  public TextListScreen() {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    this.background = ImageLoader.loadImage(ImageLoader.SUBMENUS);
    this.scrollUpImage = ImageLoader.loadImage(ImageLoader.ARROW_U);
    this.scrollDownImage = ImageLoader.loadImage(ImageLoader.ARROW_D);
    this.scrollThumbImage = ImageLoader.loadImage(ImageLoader.SCROLL);
  }

  public void resetScroll() {
    this.scrollOffset = 0;
  }

  /**
   * Scrolling is reset before wrapping so the offset never points past the new line count.
   */
  public final void setText(String text) {
    this.text = text;
    resetScroll();
    wrapText();
  }

  public void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
    case UP:
      scroll(-1);
      break;
    case DOWN:
      scroll(1);
      break;
    case FIRE:
    case 13:
      FMaya.instance.setDisplayable(FMaya.instance.getMainMenu());
    }
    // Repaints after every key, including ignored ones.
    repaint();
  }

  /**
   * Returns 1 or -1 when already at the bottom or top limit, leaving the offset unchanged, and 0
   * otherwise. Example: with 20 lines and 9 visible, the largest offset is 11. With fewer lines
   * than fit, the limit is negative, so down returns 1 at once. lines must be set by setText
   * before this is called.
   */
  public int scroll(int direction) {
    if (direction > 0) {
      if (this.scrollOffset >= lines.length - visibleLineCount()) {
        return 1;
      }
      this.scrollOffset += 1;
    }
    else if (direction < 0) {
      if (this.scrollOffset <= 0) {
        return -1;
      }
      this.scrollOffset -= 1;
    }
    return 0;
  }

  public final void wrapText() {
    Tokenizer lineTokenizer = new Tokenizer(this.text, "\n");
    // lines is rebuilt from scratch on each call.
    this.lines = new String[0];
    
    while (lineTokenizer.hasMoreTokens()) {
      String line = lineTokenizer.nextToken();
      Tokenizer wordTokenizer = new Tokenizer(line, " ", true);

      String tmpLine = "";
      
      while (wordTokenizer.hasMoreTokens()) {
        String word = wordTokenizer.nextToken();
        // When adding the word reaches 134 px, the pending line is flushed and the word starts a
        // new line.
        if (this.font.stringWidth(tmpLine + word) >= 134) {
          if (tmpLine.equals("")) {
            // a single word too wide for a line is split at the last fitting position
            for (int i = word.length() - 1; i >= 0; i--) {
              // Tries shorter prefixes, down to the empty one. At worst i reaches 0, which adds an
              // empty line and keeps the whole word. The remainder is appended even if it is still
              // too wide.
              String lineCandidate = word.substring(0, i);
              if (this.font.stringWidth(lineCandidate) < 134) {
                addLine(lineCandidate.trim());
                word = word.substring(i);
                break;
              }
            }
          } else {
            addLine(tmpLine.trim());
          }
          tmpLine = "";
        }
        tmpLine = tmpLine + word;
      }
      // Adds the last pending line even when it is empty, so a blank input line becomes an empty
      // entry.
      addLine(tmpLine.trim());
    }
  }

  public final void addLine(String text) {
    // Grows the array by one element and copies it on each call; lines must not be null.
    String[] tmpLines = new String[lines.length + 1];
    System.arraycopy(lines, 0, tmpLines, 0, lines.length);
    tmpLines[lines.length] = text;
    lines = tmpLines;
  }

  public final void drawLines(Graphics g) {
    if (lines != null) {
      Font backupFont = g.getFont();
      g.setFont(this.font);
      int lineHeight = this.font.getHeight();
      int visibleLines = visibleLineCount();
      for (int line = this.scrollOffset; line < this.scrollOffset + visibleLines; line++) {
        // Skips slots past the end when fewer lines than visibleLines remain.
        if ((line >= 0) && (line < lines.length)) {
          if ((this.shadowColor & 0xFF000000) != 0) {
            g.setColor(this.shadowColor);
            // The shadow is offset 1 px right and 1 px down from the text.
            g.drawString(lines[line], 16, 30 + (line - this.scrollOffset) * lineHeight + 1, 20);
          }
          g.setColor(this.textColor);
          g.drawString(lines[line], 15, 30 + (line - this.scrollOffset) * lineHeight, 20);
        }
      }
      if ((lines.length > visibleLines) && (this.scrollEnabled)) {
        // Scales the offset onto the track below y 31. Example: with a thumb 10 px tall and 11 as
        // the largest offset, offset 0 gives 31 and offset 11 gives 31 + 140 = 171. The divisor is
        // positive here because there are more lines than fit.
        int thumbY = 31 + (151 - this.scrollThumbImage.getHeight() - 1) * this.scrollOffset / (lines.length - visibleLineCount());
        // Anchor 40 is BOTTOM|RIGHT, which puts the up arrow just above the text area. Anchor 24
        // is TOP|RIGHT, used for the down arrow at 181 = 30 + 151.
        g.drawImage(this.scrollUpImage, BaseCanvas.canvasWidth - 2, 30, 40);
        g.drawImage(this.scrollDownImage, BaseCanvas.canvasWidth - 2, 181, 24);
        g.drawImage(this.scrollThumbImage, BaseCanvas.canvasWidth - 2, thumbY, 24);
      }
      g.setFont(backupFont);
    }
  }

  /**
   * Example: a font 16 px high gives 151 / 16 = 9 lines.
   */
  public final int visibleLineCount() {
    return 151 / this.font.getHeight();
  }

  public void drawContent(Graphics g) {
    g.setColor(this.backgroundColor);
    g.fillRect(0, 0, BaseCanvas.canvasWidth, BaseCanvas.canvasHeight);
    g.drawImage(this.background, BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight / 2, 3);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

    if ((this.shadowColor & 0xFF000000) != 0) {
      g.setColor(this.shadowColor);
      g.drawString(this.title, BaseCanvas.canvasWidth / 2 + 1, 1, 17);
    }
    g.setColor(this.textColor);
    g.drawString(this.title, BaseCanvas.canvasWidth / 2, 0, 17);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    drawLines(g);

    if ((this.shadowColor & 0xFF000000) != 0) {
      g.setColor(this.shadowColor);
      g.drawString(Strings.getString(17), BaseCanvas.canvasWidth / 2 + 1, BaseCanvas.canvasHeight, 33);
    }
    g.setColor(this.textColor);
    // Anchor 33 is BOTTOM|HCENTER, which pins the footer string to the bottom edge.
    g.drawString(Strings.getString(17), BaseCanvas.canvasWidth / 2, BaseCanvas.canvasHeight - 1, 33);
  }
}
