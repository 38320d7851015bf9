package util;

import javax.microedition.lcdui.Graphics;

/**
 * Gradient fills and outlined labels.
 */
public final class Draw {

    private Draw() {
    }

    /** Fills w x h at (x, y) shading from colorTop down to colorBottom; nothing when empty. */
    public static void fillGradient(Graphics g, int colorTop, int colorBottom, int x, int y, int w, int h) {
        // When h <= 0 no rows run, and w > 0 stops an empty width at once.
        for (int i = 0; i < h && w > 0; i++) {
            int color = 0;
            // Shifts 0, 8 and 16 take blue, green and red apart; any bits above them are dropped.
            for (int shift = 0; shift <= 16; shift += 8) {
                int top = (colorTop >> shift) & 0xFF;
                int bottom = (colorBottom >> shift) & 0xFF;
                // Row i gets top + (bottom - top) * i / h, so the last row stops short of
                // colorBottom. Example: h = 4 from 0 to 255 gives 0, 63, 127, 191.
                color |= (top + (bottom - top) * i / h) << shift;
            }
            g.setColor(color);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    public static void drawGradient(Graphics g, int colorTop, int colorBottom, int x, int y, int w, int h) {
        fillGradient(g, colorTop, colorBottom, x, y, w, h);
    }

    /** Draws s in style 0, the only one used: white with a one-pixel black outline. */
    public static void drawText(Graphics g, int style, String s, int x, int y, int anchor) {
        // Four black copies, each one pixel off to a side, form the outline before the white text
        // goes on top; style is not read.
        g.setColor(0x000000);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(0xffffff);
        g.drawString(s, x, y, anchor);
    }

    public static void drawLabel(Graphics g, int style, String s, int x, int y, int anchor) {
        drawText(g, style, s, x, y, anchor);
    }
}
