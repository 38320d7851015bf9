package ui;

import javax.microedition.lcdui.Graphics;

/**
 * Content of one TabbedPanel tab; the owner calls release when its tab becomes selected, before
 * handleKey or paint.
 */
public abstract class PanelItem {
    
    /**
     * Set by the owner to the usable width and height of the content area.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected TabbedPanel owner = null;
    
    public abstract void release();
    
    public abstract void handleKey(final int key, final int heldKey);
    
    public abstract void paint(final Graphics g, int x, int y);
    
    public void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }
    
    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }
    
    public final void setOwner(final TabbedPanel owner) {
        this.owner = owner;
    }
}
