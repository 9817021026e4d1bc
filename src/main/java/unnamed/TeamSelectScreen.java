/*
 * Shows the eight teams in a two-column grid and lets the player move a cursor with the numeric
 * keys or the negative key codes. In tournament mode one confirm picks the player's team and draws
 * a random opponent. Otherwise the first confirm fixes the player's team and hides it, and a
 * second confirm on another slot picks the opponent. Either path stops the repaint thread and
 * hands both ids to FMaya.initGame.
 */
package unnamed;

import control.FMaya;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Team selection screen.
 */
public final class TeamSelectScreen extends BaseCanvas implements Runnable {

    public boolean running;

    public boolean firstPicked;
    public boolean tournament;

    /**
     * Team sprites
     */
    private PlayerSprite[] sprites = new PlayerSprite[8];

    /**
     * Slot i sits at column i % 2 and row i / 2, so moving up or down is a step of two in the
     * index.
     */
    private int[] slotX = {40, 110, 40, 110, 40, 110, 40, 110};
    private int[] slotY = {24, 24, 62, 62, 101, 101, 139, 139};

    /**
     * Cursor position
     */
    private int cursor;

    private int firstChoice;
    private int opponent;

    public TeamSelectScreen(boolean type) {
        tournament = type;
        for (int i = 0; i < 8; i++) {
            // Image ids 10 to 17 are built as CHAAK + i, so slot i shows team i.
            sprites[i] = new PlayerSprite(ImageLoader.loadImage(ImageLoader.CHAAK + i), 28, 35);
            sprites[i].setPosition(slotX[i], slotY[i]);
        }
        sprites[0].setState(7);
        running = true;
    }

    /**
     * Handles input for each key pressed
     * @param keyCode key pressed
     */
    public final void keyPressed(int keyCode) {
        // The sprite being left goes back to state 0, and after the move the one under the cursor
        // is put in state 7.
        sprites[cursor].setState(0);

        switch (keyCode) {
            case KEY_NUM4:
            case -3:
                cursor -= 1;
                break;
            case KEY_NUM6:
            case -4:
                cursor += 1;
                break;
            case KEY_NUM8:
            case -2:
                cursor += 2;
                break;
            case KEY_NUM2:
            case -1:
                cursor -= 2;
                break;
            case -5:
            case KEY_NUM5:
            if(tournament)
            {
                // The opponent is drawn from 0 to 5 and bumped past the player's slot: cursor 3
                // with a draw of 3 gives 4, and cursor 5 with a draw of 5 gives 6, which wraps to
                // 0.
                opponent = Math.abs(new Random().nextInt()) % 6;
                if(opponent == cursor)
                {
                  opponent++;
                }
                if(opponent == 6)
                {
                 opponent = 0;
                }
                running = false;
                FMaya.instance.initGame(cursor, opponent);
            } else {
                if (firstPicked) {
                    // Confirming the slot already chosen does nothing, so a team cannot face
                    // itself.
                    if(cursor != firstChoice) {
                        running = false;
                        FMaya.instance.initGame(firstChoice, cursor);
                    }
                } else {
                    firstChoice = cursor;
                    sprites[firstChoice].setVisible(false);
                    firstPicked = true;
                }
            }
        }

        // Wraps across the ends of the grid: 0 moved left gives -1 and becomes 7, and 6 moved down
        // gives 8 and becomes 0.
        clampCursor();
        sprites[cursor].setState(7);
    }

    public final void run() {
        while (running) {
            repaint();

            try {
                // About 20 repaints a second, with 50 ms sleeps, until a team is confirmed.
                Thread.sleep(1000 / 20);
            } catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Drawing
     * @param g graphics context
     */
    public final void drawContent(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        for (int i = 0; i < 8; i++) {
            // Each repaint advances every sprite by one frame, so animation speed follows the
            // repaint rate.
            sprites[i].nextFrame();
            sprites[i].paint(g);
        }

        g.setColor(255, 255, 0);
        g.drawRect(slotX[cursor] - 3, slotY[cursor] - 2, 35, 38);

        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawText (g, FMaya.instance.getName(cursor), 90, 178);

        g.setColor(0xFFFF80);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("OK", 90, 194, Graphics.HCENTER | Graphics.TOP);

        if (firstPicked) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(Strings.getString(24), 90, 6, Graphics.HCENTER | Graphics.TOP);
        } else {
            // Drawn in the medium font left set by the OK label.
            g.drawString(Strings.getString(25), 90, 6, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static void drawText (Graphics g, String s, int x, int y)
  {
     g.drawString(s, x, y,  Graphics.HCENTER | Graphics.TOP);
  }

    private void clampCursor() {
        if (cursor < 0) {
            if (cursor == -1) {
                cursor = 7;
            }
            if (cursor == -2) {
                cursor = 6;
            }
        } else if (cursor > 7) {
            if (cursor == 8) {
                cursor = 0;
            }
            if (cursor == 9) {
                cursor = 1;
            }
        }
    }
}
