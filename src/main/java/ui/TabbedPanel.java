/*
 * Centered panel with a row of page tabs along its top and the selected page's PanelItem drawn in
 * the framed area below. The constructor works out tab spacing from the tab image width and the
 * page count, hands every item its owner and inner size, then refreshes page 0 through
 * updateSelection. Keys 4 and 6 cycle pages and call release on the newly selected item, while any
 * other key goes to that item. paint draws the tabs, then the item, then the frame over both.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.GameCanvas;
import main.ScriptCommand;
import sprite.GameData;
import util.Dice;

public final class TabbedPanel extends MovingView {

    /**
     * One icon per page. Its length, not items.length, drives the page count in handleKey and
     * paint, so indexes past the end of items are skipped by the bounds checks.
     */
    private Image[] pageImages = null;
    /**
     * Horizontal distance between the left edges of adjacent tabs; when it falls below the tab
     * width the tabs overlap.
     */
    private int pageSpacing = 0;
    private PanelItem[] items = null;
    private int selectedIndex = 0;
    
    protected Image background = null;
    
    public TabbedPanel(final Image[] pageImages, final PanelItem[] items,
    int width, int height, final ScriptCommand callback) {
        super((byte) 4);
        this.width = width;
        this.height = height;
        // Centers the panel on screen. Horizontally only the target is set, while vertically posY
        // is given the same centered value as targetY.
        targetX = (GameCanvas.screenWidth - width) / 2;
        targetY = posY = (GameCanvas.screenHeight - height) / 2;
        
        this.pageImages = pageImages;
        if (pageImages.length == 1) {
            this.pageSpacing = width;
        } else {
            // Spreads the tab left edges across the inner width minus one tab. With width 176, a
            // 40-pixel tab image and 4 pages, (176-8-40)/3 = 42, so the tabs sit side by side;
            // with 6 pages it is 128/5 = 25 and they overlap. A single page uses the full width,
            // which picks the side-by-side branch and avoids dividing by zero.
            this.pageSpacing = (width - 8 - GameData.bgImage.getWidth()) / (pageImages.length - 1);
        }
        this.items = items;
        // Items lose 4 pixels of frame on every side, and the tab row height comes off their
        // height as well.
        for (int i = 0; i < items.length; ++i) {
            items[i].setOwner(this);
            items[i].setContentWidth(width - 8);
            items[i].setContentHeight(height - GameData.bgImage.getHeight() - 8);
        }
        this.callback = callback;
        // Lets page 0 build its content straight away, as a later page switch would.
        updateSelection();
    }
    
    public void setBackground(final Image background) {
        this.background = background;
    }
    
    public void unload() {
        pageImages = null;
    }

    /**
     * Page switching uses PanelItem.release as a refresh hook: the newly selected item rebuilds
     * itself here, as UpgradeShop does by reloading its rows. The bounds checks tolerate fewer
     * items than page icons.
     */
    private void updateSelection() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length
        && items[selectedIndex] != null) {
            items[selectedIndex].release();
        }
    }
    
    public void handleKey(final int key, final int heldKey) {
        if (phase != 1) {
            return;
        }
            
        switch (key) {
        case Canvas.KEY_NUM4: //数字键4：上一页
            // Wraps using the page-icon count; adding the length first keeps the index
            // non-negative.
            selectedIndex = (selectedIndex - 1 + pageImages.length) % pageImages.length;
            updateSelection();
            break;
        case Canvas.KEY_NUM6: //数字键6：下一页
            selectedIndex = (selectedIndex + 1) % pageImages.length;
            updateSelection();
            break;
        default:
            // Any key other than 4 and 6 goes to the current page's item.
            if (items != null && selectedIndex >= 0 && selectedIndex < items.length
            && items[selectedIndex] != null) {
                items[selectedIndex].handleKey(key, heldKey);
            }
            break;
        }
    }
    
    public void paint(final Graphics g, int x, int y) {
        // Without a background image only the body below the tab row is filled, so nothing is
        // drawn behind the tabs.
        if (background != null) {
            g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x2c1a0e);
            g.fillRect(x, y + GameData.bgImage.getHeight(), width,
                height - GameData.bgImage.getHeight());
        }
        
        if (pageImages != null) {
            // Overlapping layout. Tabs are drawn from last to first so each earlier tab covers the
            // one to its right. Unselected tabs are right-aligned back from the inner right edge
            // x+width-4, and the selected tab is drawn last, on top, at x+4+i*pageSpacing.
            if (pageSpacing < GameData.bgImage.getWidth()) {
                for (int i = pageImages.length - 1; i >= 0; --i) {
                    if (selectedIndex != i) {
                        g.drawImage(GameData.titleImage, 
                            x + 4 + width - 8 - (pageImages.length - 1 - i) * pageSpacing,
                            y, Graphics.TOP | Graphics.RIGHT);
                        g.drawImage(pageImages[i],
                            x + 4 + width - 8 - (pageImages.length - 1 - i) * pageSpacing
                            - GameData.bgImage.getWidth() / 2,
                            y + GameData.bgImage.getHeight() / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                g.drawImage(GameData.bgImage, x + 4 + selectedIndex * pageSpacing, y,
                    Graphics.TOP | Graphics.LEFT);
                g.drawImage(pageImages[selectedIndex],
                    x + 4 + selectedIndex * pageSpacing + GameData.bgImage.getWidth() / 2,
                    y + GameData.bgImage.getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            } else {
                // Side-by-side layout: tab i starts at x+4 plus i tab widths. It uses the
                // highlighted image for the selected page and the plain one otherwise, with the
                // page icon centered over it.
                for (int i = 0; i < pageImages.length; ++i) {
                    if (selectedIndex == i) {
                        g.drawImage(GameData.bgImage, x + 4 + i * GameData.bgImage.getWidth(), y,
                            Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(GameData.titleImage, x + 4 + i * GameData.titleImage.getWidth(),
                            y, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawImage(pageImages[i],
                        x + 4 + i * GameData.bgImage.getWidth() + GameData.bgImage.getWidth() / 2,
                        y + GameData.bgImage.getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length
        && items[selectedIndex] != null) {
            // The item is painted at the same 4-pixel inset below the tab row that its content
            // size was computed for in the constructor.
            items[selectedIndex].paint(g, x + 4, y + GameData.bgImage.getHeight() + 4);
        }
        
        //边框
        g.setColor(0x391018);
        // The frame surrounds the body only, leaving the tab row unframed; it is painted after the
        // item so it sits over any content that reaches the edge.
        g.drawRect(x, y + GameData.bgImage.getHeight(), width - 1, height - GameData.bgImage.getHeight() - 1);
        g.setColor(0x614121);
        g.drawRect(x + 1, y + GameData.bgImage.getHeight() + 1, width - 3, height - GameData.bgImage.getHeight() - 3);
        g.drawRect(x + 2, y + GameData.bgImage.getHeight() + 2, width - 5, height - GameData.bgImage.getHeight() - 5);
        g.setColor(0x78522b);
        g.drawRect(x + 3, y + GameData.bgImage.getHeight() + 3, width - 7, height - GameData.bgImage.getHeight() - 7);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_NONE, x, y + GameData.bgImage.getHeight(),
            Graphics.TOP | Graphics.LEFT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_MIRROR, x + width, y + GameData.bgImage.getHeight(),
            Graphics.TOP | Graphics.RIGHT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_ROT270, x, y + height,
            Graphics.BOTTOM | Graphics.LEFT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_ROT180, x + width, y + height,
            Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    public String getTitle() {
        return null;
    }
}
