/*
 * Offers four fixed paid services, listed from static name, count and description arrays, and
 * grants each after a successful purchase. confirm pushes a two-option menu, and when onStart sees
 * the confirming title it maps the selected row to a price and goods code and skips rows whose
 * effect is already active. It buys through Purchase unless GameData.cheatEnabled is set, then
 * applies the reward, saves progress and shows a result alert. Every dialog uses this panel as
 * listener, so onResume removes each one when it finishes.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import billing.Purchase;
import main.GameCanvas;
import main.MainMIDlet;
import main.SceneLifecycle;
import sprite.GameData;

public final class ExchangePanel extends ScrollListPanel implements SceneLifecycle {

    public static final int[] itemIds = {
            4, 5, 9, 10, 11, 14, 15, 17, 19, 44
    };

    /**
     * Row order must match the cases in onStart: 0 adds gold, 1 sets tier, 2 sets rank, 3 sets
     * cheatEnabled.
     */
    public static final String[] itemNames = {
            "兑换银两", "两倍金钱", "三倍经验", "修改器"
    };

    private static String itemCounts[] = {
            "2", "2", "2", "10"
    };

    /**
     * Same order as itemNames; getDetailText appends one shared suffix to whichever entry is
     * selected.
     */
    public static final String[] itemDescriptions = {
            "兑换3000银两.", "激活永久两倍金钱(所有存档).", "激活永久三倍经验(所有存档).",
            "激活修改器,本章游戏过程中可无限次使用所有增值服务.喜欢原汁原味的您,不再受任何影响尽情享受游戏."
    };

    protected final void drawName(Graphics g, int row, int x, int y) {
        if (row < 0 || row >= itemNames.length) {
            return;
        }
        g.drawString(itemNames[row], x, y, Graphics.TOP | Graphics.LEFT);
    }

    protected final void drawValue(Graphics g, int row, int x, int y) {
        if (row < 0 || row >= itemNames.length) {
            return;
        }
        // The trailing full-width space keeps the count clear of the right edge.
        g.drawString(itemCounts[row] + "\u3000", x, y, Graphics.TOP | Graphics.RIGHT);
    }

    protected final String getDetailText() {
        if (selectedIndex < 0 || selectedIndex >= itemDescriptions.length) {
            return null;
        }
        return itemDescriptions[selectedIndex] + "赠送2个元宝(用于换高级装备),请记得存档!";
    }

    protected final void confirm() {
        // The second label, getName(46), is the title onStart treats as confirmation.
        String[] labels = {GameData.getName(2), GameData.getName(46)};
        Dialog d = Dialog.createMenu(labels, null, (byte) 0, (byte) 1);
        d.setListener(this);
        GameCanvas.instance.currentScene.pushJob(d);
    }

    protected final void cancel() {
        owner.reset();
    }

    public final void release() {
        // The row count comes from the static name table, so it is 4 here.
        this.setRowCount(itemNames == null ? 0 : itemNames.length);
        updateText();
    }

    public final void onStart(UiComponent c) {
        String title = c.getTitle();
        // The menu is reset before any purchase runs, so it closes even when a later branch
        // returns early.
        c.reset();
        if (title.equals(GameData.getName(46))) {
            int price = 0;
            String goodsID = null;
            switch (selectedIndex) {
                case 0:
                    price = 200;
                    goodsID = "06";
                    break;
                case 1:
                    // Rows 1 and 2 are refused with an alert once GameData already reports the
                    // effect; the return skips the purchase entirely.
                    if (GameData.reachedSecondTier()) {
                        Dialog d = Dialog.createAlert("你已经激活了两倍金钱!", 3000L, null);
                        d.setListener(this);
                        GameCanvas.instance.currentScene.pushJob(d);
                        return;
                    }
                    price = 200;
                    goodsID = "14";
                    break;
                case 2:
                    if (GameData.reachedThirdRank()) {
                        Dialog d = Dialog.createAlert("你已经激活了双倍经验!", 3000L, null);
                        d.setListener(this);
                        GameCanvas.instance.currentScene.pushJob(d);
                        return;
                    }
                    price = 200;
                    goodsID = "13";
                    break;
                case 3:
                    price = 1000;
                    goodsID = "17";
                    break;
                default:
                    return;
            }

            boolean exchanged = false;
            // With cheatEnabled set, no purchase is made and every service is granted directly.
            if (GameData.cheatEnabled) {
                exchanged = true;
            } else {
                // Reports whether the billing flow succeeded; the selected name, the goods code
                // (passed twice) and the price go in as they are.
                exchanged = Purchase.buy(MainMIDlet.instance, GameCanvas.instance, itemNames[selectedIndex], goodsID, goodsID, price);
            }

            Dialog result = null;
            if (exchanged) {
                result = Dialog.createAlert("激活成功!", 3000L, null);
                // Every success grants two of item 1001; row 3 adds 18 more, 20 in total.
                GameData.addItem(1001, 2);
                switch (selectedIndex) {
                    case 0:
                        GameData.gold += 3000;
                        break;
                    case 1:
                        GameData.tier = 2;
                        break;
                    case 2:
                        GameData.rank = 3;
                        break;
                    case 3:
                        GameData.cheatEnabled = true;
                        GameData.addItem(1001, 18);
                        break;
                }
                // Saved right away so the granted effect persists without a manual save.
                GameData.saveProgress();
            } else {
                result = Dialog.createAlert("激活失败!", 3000L, null);
            }
            result.setListener(this);
            GameCanvas.instance.currentScene.pushJob(result);
        }
    }

    public final void onResume(UiComponent c) {
        GameCanvas.instance.currentScene.removeJob(c);
    }

    /**
     * Routed to onStart, so the same title check decides what happens.
     */
    public final void onStop(UiComponent c) {
        onStart(c);
    }

    public final void onPause(UiComponent c) {
        c.reset();
    }
}
