/*
 * Base for a page hosted by TabbedPanel: the panel assigns owner and content size in its
 * constructor, calls release when the page is selected, forwards keys other than 4 and 6 to
 * handleKey, and paints it inside its frame.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public abstract class PanelItem {
    
    protected int contentWidth = 0;
    protected int contentHeight = 0;
    protected TabbedPanel owner = null;
    
    public abstract void release();
    
    public abstract void handleKey(final int key, final int heldKey);
    
    public abstract void paint(final Graphics g, int x, int y);
    
    public void setContentWidth(final int contentWidth) {
        this.contentWidth = contentWidth;
    }
    
    public void setContentHeight(final int contentHeight) {
        this.contentHeight = contentHeight;
    }
    
    public final void setOwner(final TabbedPanel owner) {
        this.owner = owner;
    }
}
