/*
 * Shows read-only white text wrapped to the panel width, scrolled one line at a time with '2' and
 * '8', with a scrollbar when there are more lines than fit. Wrapping happens only in
 * setContentWidth, and the visible line count only in setContentHeight, so both must run before
 * release and paint. Until the text is wrapped, paint and scrolling do nothing.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import util.Dice;

public final class ScrollText extends PanelItem {

    /**
     * Index of the first visible line, kept by handleKey between 0 and lines.length -
     * visibleCount.
     */
    private int scrollOffset = 0;

    private String text = null;

    private String[] lines = null;

    private int visibleCount = 0;

    private boolean hasScrollbar = false;

    public ScrollText(String[] textLines) {
        if (textLines != null) {
            // Joins lines with newlines and no trailing one, e.g. {"a", "b"} becomes "a\nb"; a
            // null array leaves text null.
            StringBuffer buffer = new StringBuffer();
            for (int lineIndex = 0; lineIndex < textLines.length; lineIndex++) {
                buffer.append(textLines[lineIndex]);
                if (lineIndex != textLines.length - 1) {
                    buffer.append("\n");
                }
            }
            this.text = buffer.toString();
        }
    }


    public ScrollText(String text) {
        this.text = text;
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.lines == null) {
            return;
        }
        g.setColor(16777215);
        // The last screen can be short: 10 lines, offset 7 and 5 visible draw 3 lines.
        int lineCount = Math.min(this.lines.length - this.scrollOffset, this.visibleCount);
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            g.drawString(this.lines[lineIndex + this.scrollOffset], x, y + lineIndex * Dice.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (this.hasScrollbar) {
            Dice.drawScrollBar(g, this.lines.length, this.scrollOffset, this.visibleCount, x + this.contentWidth - 6, y + 6, this.contentHeight);
        }
    }

    public final void handleKey(int keyCode, int heldKey) {
        // Key -7 closes the panel even when there is no text.
        if (keyCode == -7) {
            owner.reset();
            return;
        }
        if (this.lines == null) {
            return;
        }
        // Scrolling reads heldKey rather than keyCode.
        switch (heldKey) {
            case '2':
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
                break;
            case '8':
                // Stops once the last line is visible: 10 lines with 5 visible cap the offset at
                // 5.
                if (this.scrollOffset + this.visibleCount < this.lines.length) {
                    this.scrollOffset++;
                }
                break;
        }
    }

    public final void release() {
        if (this.lines == null) {
            return;
        }
        this.hasScrollbar = this.visibleCount < this.lines.length;
    }

    public final void setContentHeight(int contentHeight) {
        super.setContentHeight(contentHeight);
        // Integer division drops a partial line: a height of 50 with lineHeight 12 gives 4.
        this.visibleCount = contentHeight / Dice.lineHeight;
    }

    public final void setContentWidth(int value) {
        super.setContentWidth(value);
        // Rewraps on every width change; scrollOffset is left as it was.
        this.lines = Dice.wrapText(this.text, Dice.font, value);
    }
}
