/*
 * Lists every item of category 0 the player holds, each row showing half its rank and the held
 * count, and lets the player turn one unit into gold through a two-option menu. release rebuilds
 * the parallel items and quantities arrays from GameData and refreshes the description. confirm
 * pushes a menu with this panel as listener, and onStart applies the chosen option and resets the
 * menu. onResume, reached through notifyFinished, then removes the menu from the scene.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import app.battle.GameMenuScreen;
import app.skill.Effect;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import util.Dice;

public final class ConsumablePanel extends ScrollListPanel implements SceneLifecycle {

    /**
     * Menu labels; onStart acts only when the title is the first one, names[54], and only resets
     * the menu for any other.
     */
    private static String[] labels = {GameData.names[54], GameData.names[2]};

    /**
     * Parallel to quantities: index i of both arrays describes the same inventory slot, and both
     * are null when nothing is held.
     */
    private Effect[] items = null;
    private int[] quantities = null;

    protected final void drawName(Graphics g, int row, int x, int y) {
        if (items != null && row >= 0 && row < items.length) {
            g.drawString(items[row].name, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void drawValue(Graphics g, int row, int x, int y) {
        if (items != null && row >= 0 && row < items.length) {
            StringBuffer sb = new StringBuffer();
            // Shows rank / 2, the gold gained per unit in onStart, using integer division so rank
            // 7 shows 3; rank 30 with 4 held draws "15(4)".
            sb.append(items[row].rank / 2);
            sb.append("(");
            sb.append(quantities[row]);
            sb.append(")");
            g.drawString(sb.toString(), x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final String getDetailText() {
        if (items == null || selectedIndex < 0 || selectedIndex >= items.length || items[selectedIndex] == null) {
            return null;
        }
        return items[selectedIndex].description;
    }

    private Object getSelectedItem() {
        if (items == null || selectedIndex < 0 || selectedIndex >= items.length) {
            return null;
        }
        return items[selectedIndex];
    }

    protected final void confirm() {
        if (getSelectedItem() == null) {
            return;
        }
        // Opened only when a row is selected; this panel listens so the chosen option reaches
        // onStart.
        Dialog menu = Dialog.createMenu(labels, null, (byte)0, (byte)2);
        menu.setListener(this);
        GameCanvas.instance.currentScene.pushJob(menu);
    }

    protected final void cancel() {
        owner.reset();
    }

    public final void release() {
        reloadItems();
        updateText();
    }

    private void reloadItems() {
        // A null ids result means nothing of this type is held; clearing both arrays and the row
        // count makes drawName, drawValue and getSelectedItem return early.
        int[] ids = GameData.listItemsByType((byte)0, false);
        if (ids == null) {
            items = null;
            quantities = null;
            setRowCount(0);
            return;
        }

        items = new Effect[ids.length];
        quantities = new int[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            items[i] = GameData.getSlotItem(ids[i]);
            quantities[i] = GameData.getSlotCount(ids[i]);
        }
        setRowCount(items.length);
    }

    public final void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        // The money icon and gold figure sit above the panel, pulled left from the content's right
        // edge by one hudFrame per digit, so gold 1234 shifts them 4 * hudFrame.
        g.drawImage(GameData.moneyImage, x + contentWidth - String.valueOf(GameData.gold).length() * GameData.hudFrame,
                y - GameData.bgImage.getHeight() / 2, Graphics.BOTTOM | Graphics.RIGHT);
        Dice.drawNumber(g, GameData.hudImage, GameData.gold, x + contentWidth - String.valueOf(GameData.gold).length() * GameData.hudFrame,
                y - GameData.bgImage.getHeight() / 2 - GameData.hudImage.getHeight());
    }

    public final void onStart(UiComponent c) {
        String title = c.getTitle();
        if (title.equals(GameData.names[54])) {
            // Null when the list is empty; then a 3000 ms message is shown on the current scene,
            // which must be a GameMenuScreen for the cast to hold.
            Effect selected = (Effect)getSelectedItem();
            if (selected == null) {
                GameMenuScreen menu = (GameMenuScreen)GameCanvas.instance.currentScene;
                menu.showTimedMessage(GameData.names[47], 3000L);
            } else {
                // One unit is consumed for rank / 2 gold, and the local count is lowered with it
                // so the row updates without a reload; rank 30 with 1 held adds 15 gold, the count
                // reaches 0, the list is rebuilt and, if the removed row was the last, the
                // selection moves to the new last row.
                GameData.gold += selected.rank / 2;
                GameData.useItem(selected, 1);
                --quantities[selectedIndex];
                if (quantities[selectedIndex] == 0) {
                    reloadItems();
                    if (items != null && selectedIndex >= items.length) {
                        selectedIndex = items.length - 1;
                    }
                }
            }
        }
        // Reset on every path, so the menu closes whether or not an item was used.
        c.reset();
    }

    public final void onStop(UiComponent c) {
    }

    public final void onPause(UiComponent c) {
        c.reset();
    }

    /**
     * Called from notifyFinished once the menu is done; removes it from the scene's job list.
     */
    public final void onResume(UiComponent c) {
        GameCanvas.instance.currentScene.removeJob(c);
    }
}
