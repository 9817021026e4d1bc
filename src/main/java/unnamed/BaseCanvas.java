/*
 * Full-screen canvas base: paint blacks out the screen, clips and translates to the play area,
 * then calls drawContent in local coordinates; key codes -6 and -7 map to game actions 13 and 14.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends FullCanvas {

    public static int canvasWidth = 176;
    public static int canvasHeight = 208;

    public int offsetX, offsetY;

    public BaseCanvas() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Both static sizes were just set from this canvas's own size, so each offset comes out as
        // zero here.
        offsetX = (getWidth() - canvasWidth) / 2;
        offsetY = (getHeight() - canvasHeight) / 2;
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
        g.translate(offsetX, offsetY);
        drawContent(g);
    }

    public abstract void drawContent(Graphics g);

    public final int getGameAction(int keyCode)       {
        if (keyCode == -6)        {
            return 13;
        }
        if (keyCode == -7)        {
            return 14;
        }
        return super.getGameAction(keyCode);
    }
}
