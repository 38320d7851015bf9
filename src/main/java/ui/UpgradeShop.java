/*
 * Shop page for a tabbed panel, listing a paid bundle in row 0 followed by one row per owned
 * upgrade effect; each upgrade row shows its rank as the price together with the owned count.
 * release rebuilds the rows from the level ids. confirm opens a two-entry menu with this object as
 * listener, and onStart carries out the purchase or upgrade chosen there, pushing an alert that
 * reports back through onResume and onPause. paint adds the current gold in the tab row above.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.battle.GameMenuScreen;
import app.skill.Effect;
import billing.Purchase;
import main.GameCanvas;
import main.MainMIDlet;
import main.SceneLifecycle;
import sprite.GameData;
import util.Dice;

public final class UpgradeShop extends ScrollListPanel implements SceneLifecycle {
    
    /**
     * Entries of the confirm menu; only the first one leads to an action in onStart.
     */
    private static String[] labels = {
        GameData.names[46],
        GameData.names[2],
    };
    /**
     * Rows 1..n map to upgrades[row-1] and counts[row-1]; row 0 is the bundle.
     */
    private Effect[] upgrades = null;
    private int[] counts = null;
    
    /**
     * Item ids passed to GameData.getItem when the list is rebuilt.
     */
    private int[] levels = null;
    
    public UpgradeShop(final int[] levels) {
        this.levels = levels;
    }
    
    public void paint(final Graphics g, int x, int y) {
        super.paint(g, x, y);
        // Gold is drawn in the tab strip, half a tab height above the content top. The icon's
        // right edge sits one hudFrame per digit left of the content's right edge, so with 1500
        // gold it moves 4*hudFrame from the edge.
        g.drawImage(GameData.moneyImage,
            x + contentWidth - String.valueOf(GameData.gold).length() * GameData.hudFrame,
            y - GameData.bgImage.getHeight() / 2 , Graphics.BOTTOM | Graphics.RIGHT);
        Dice.drawNumber(g, GameData.hudImage, GameData.gold,
            x + contentWidth - String.valueOf(GameData.gold).length() * GameData.hudFrame,
            y - GameData.bgImage.getHeight() / 2 - GameData.hudImage.getHeight());
    }
    
    protected void drawName(final Graphics g, final int index, int x, int y) {
        // An index equal to upgrades.length is still valid because the rows are shifted by one for
        // the bundle row.
        if (upgrades != null && index >= 0 && index <= upgrades.length)  {
            if (index == 0) {
                g.drawString(ExchangePanel.itemNames[0], x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            
            g.drawString(upgrades[index - 1].name, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    protected void drawValue(final Graphics g, final int index, int x, int y) {
        if (upgrades != null && index >= 0 && index <= upgrades.length)  {
            if (index > 0) {
                final StringBuffer buffer = new StringBuffer();
                // Shows price and owned count, for example rank 300 with 2 owned as 300(2).
                buffer.append(upgrades[index - 1].rank);
                buffer.append("(");
                buffer.append(counts[index - 1]);
                buffer.append(")");
                g.drawString(buffer.toString(), x, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
    
    protected String getDetailText() {
        if (selectedIndex == 0) {
            // The bundle row's detail text is its description followed by a fixed message.
            return ExchangePanel.itemDescriptions[0]
                + "\u8d60\u90012\u4e2a\u5143\u5b9d(\u7528\u4e8e\u6362\u9ad8\u7ea7\u88c5\u5907),\u8bf7\u8bb0\u5f97\u5b58\u6863!";
        }
        if (upgrades != null && selectedIndex - 1 >= 0 && selectedIndex - 1 < upgrades.length
        && upgrades[selectedIndex - 1] != null) {
            return upgrades[selectedIndex - 1].description;
        }
        return null;
    }
    
    /**
     * Returns the upgrade for the current row, or null for the bundle row or when no upgrades are
     * loaded.
     */
    private Object scrollToSelection() {
        if (upgrades != null &&  selectedIndex > 0 && selectedIndex <= upgrades.length) {
            return upgrades[selectedIndex - 1];
        }
        return null;
    }

    public void onStart(final UiComponent command) {
        command.reset();

        final String menuName = command.getTitle();
        // Only the first menu label acts; any other choice just resets the menu.
        if (menuName.equals(GameData.names[46])) {
            if (selectedIndex == 0) {
                final boolean success;
                // With cheats on, the purchase counts as successful without calling the billing
                // API.
                if (GameData.cheatEnabled) {
                    success = true;
                } else {
                    success = Purchase.buy(MainMIDlet.instance, GameCanvas.instance,
                    ExchangePanel.itemNames[0], "06", "06", 200);
                }
                UiComponent dialog = null;
                if (success) {
                    // A successful purchase grants two of a fixed item and 3000 gold.
                    GameData.addItem(1001, 2);
                    dialog = Dialog.createAlert(GameData.getName(49), 3000L, null);
                    GameData.gold += 3000;
                } else {
                    dialog = Dialog.createAlert(GameData.getName(73), 3000L, null);
                }
                dialog.setListener(this);
                GameCanvas.instance.currentScene.pushJob(dialog);
                return;
            }
            
            final Effect upgrade = (Effect)scrollToSelection();
            if (upgrade == null) {
                // Assumes the current scene is a GameMenuScreen; any other scene type fails this
                // cast.
                final GameMenuScreen screen = (GameMenuScreen)GameCanvas.instance.currentScene;
                screen.showTimedMessage(GameData.names[47], 3000L);
                return;
            }
            
            //升级
            UiComponent dialog = null;
            // rank is the price. With 1000 gold and rank 300, gold drops to 700 and the row's
            // count goes up by one, which drawValue shows on the next paint.
            if (GameData.gold < upgrade.rank) {
                dialog = Dialog.createAlert(GameData.names[48], 3000L, null);
            } else {
                dialog = Dialog.createAlert(GameData.names[49], 3000L, null);
                GameData.gold -= upgrade.rank;
                GameData.addItemToSlot(upgrade, 1);
                ++counts[selectedIndex - 1];
            }
            dialog.setListener(this);
            GameCanvas.instance.currentScene.pushJob(dialog);
        }
    }
    
    protected void confirm() {
        // A non-bundle row with no upgrade behind it opens no menu.
        if (selectedIndex != 0) {
            final Object upgrade = scrollToSelection();
            if (upgrade == null) {
                return;
            }
        }

        final Dialog dialog = Dialog.createMenu(labels, null, (byte) 0, (byte) 2);
        dialog.setListener(this);
        GameCanvas.instance.currentScene.pushJob(dialog);
    }
    
    protected void cancel() {
        // Cancel is handled by resetting the owning TabbedPanel set through setOwner.
        owner.reset();
    }
    
    public void release() {
        // Starts at one row so the bundle row shows even with no levels.
        int size = 1;
        if (levels != null) {
            final Vector v = new Vector();
            for (int i = 0; i < levels.length; ++i) {
                final Effect e = GameData.getItem(levels[i]);
                // Only effects that exist and have a positive rank are listed. Counts are read
                // once here and then kept in step by onStart.
                if (e != null && e.rank > 0) {
                    v.addElement(e);
                }
            }
            if (v.size() > 0) {
                upgrades = new Effect[v.size()];
                counts = new int[upgrades.length];
                for (int i = 0; i < v.size(); ++i) {
                    upgrades[i] = (Effect)v.elementAt(i);
                    counts[i] = GameData.countItem(upgrades[i]);
                }
            }
            
            //第一行为购买项目
            size = upgrades == null ? 1 : (upgrades.length + 1);
        }
        
        // Row count and text are refreshed only after the arrays have been rebuilt.
        setRowCount(size);
        updateText();
    }
    
    public void onResume(final UiComponent unused) {
        // Removes the finished dialog from the scene's job list.
        GameCanvas.instance.currentScene.removeJob(unused);
    }
    
    public void onPause(final UiComponent command) {
        command.reset();
    }
    
    public void onStop(final UiComponent unused) {
    }
}
