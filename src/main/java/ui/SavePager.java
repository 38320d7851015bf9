/*
 * Shows three save slots as stacked pages, each SpriteSet.pageHeight tall, with a gradient
 * highlight on the selected slot and a scrollbar when they do not all fit. In mode 0, confirming
 * offers a save option; in mode 1, it offers a load option only for a non-empty slot. Saving
 * captures the game state into the slot and writes the whole pages array. Loading clears the tile
 * map, restores the slot and moves to a LevelScreen, either at once or after a timed alert. pages,
 * the selection and the scroll offset are static, so they persist across pagers, and loadPages
 * must fill pages before painting or key handling.
 */
package ui;

import app.battle.LevelScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import sprite.SpriteSet;
import util.Dice;
import util.Draw;

public final class SavePager extends PanelItem implements SceneLifecycle {

    /**
     * Only modes 0 and 1 get a menu in handleKey.
     */
    private byte mode = -1;

    /**
     * A null element is an empty slot; loadPages makes the array at least three long.
     */
    public static SpriteSet[] pages = null;

    private boolean showScrollbar = false;

    /**
     * Ranges 0 to 2 and survives between pager instances.
     */
    private static int selectedPage = 0;

    /**
     * Pixel offset into the column of three pages, 3 * pageHeight tall.
     */
    private static int scrollY = 0;

    private static String[] saveOptions = {GameData.names[2], GameData.names[52]};
    private static String[] loadOptions = {GameData.names[2], GameData.names[53]};

    private Dialog dialog = null;

    public SavePager(byte mode) {
        this.mode = mode;
    }


    public final void paint(Graphics g, int x, int y) {
        // The clip is saved here and restored at the end, so pages scrolled partly out of view are
        // cut at the content area.
        int[] savedClip = Dice.saveClip(g);
        g.clipRect(x, y, this.contentWidth, this.contentHeight);
        // Reserves 6 px on the right for the scrollbar when one is shown.
        int pageWidth = this.contentWidth - (this.showScrollbar ? 6 : 0);
        int highlightY = 0;
        for (int pageIndex = 0; pageIndex < 3; pageIndex++) {
            // Draws only the pages that overlap the visible window scrollY to scrollY + height,
            // each SpriteSet.pageHeight tall.
            if ((pageIndex + 1) * SpriteSet.pageHeight > scrollY && pageIndex * SpriteSet.pageHeight < scrollY + this.contentHeight) {
                int pageY = y + pageIndex * SpriteSet.pageHeight - scrollY;
                if (pageIndex == selectedPage) {
                    // The highlight is two half-height gradients that meet in the middle colour.
                    Draw.drawGradient(g, 5848857, 15966997, x, pageY, pageWidth, SpriteSet.pageHeight / 2);
                    Draw.drawGradient(g, 15966997, 3681308, x, pageY + SpriteSet.pageHeight / 2, pageWidth, SpriteSet.pageHeight / 2);
                }
                if (pageIndex >= 0 && pageIndex < pages.length && pages[pageIndex] != null) {
                    pages[pageIndex].draw(g, x, pageY, pageWidth);
                }
            }
        }
        if (this.showScrollbar) {
            // The track starts below the cap image and is shortened by two cap heights; the total
            // size passed is three pages.
            Dice.drawScrollBar(g, 3 * SpriteSet.pageHeight, scrollY, this.contentHeight, x + this.contentWidth - 6, y + GameData.scrollCapImage.getHeight(), this.contentHeight - (GameData.scrollCapImage.getHeight() << 1));
        }

        Dice.restoreClip(g, savedClip);
    }

    public final void handleKey(int keyCode, int heldKey) {
        switch (keyCode) {
            case -7:
                // Key -7 closes the pager by resetting its owner.
                owner.reset();
                break;

            // Both KEY_NUM5 and -6 confirm the selected slot.
            case Canvas.KEY_NUM5:
            case -6:
                UiComponent command = null;
                switch (this.mode) {
                    case 0:
                        command = Dialog.createMenu(saveOptions, null, (byte)0, (byte)2);
                        break;
                    case 1:
                        // An empty slot in load mode returns before anything is pushed.
                        if (pages[selectedPage] != null) {
                            command = Dialog.createMenu(loadOptions, null, (byte)0, (byte)2);
                            break;
                        }
                        return;
                }
                command.setListener(this);
                GameCanvas.instance.currentScene.pushJob(command);
                break;

            case Canvas.KEY_NUM2:
                // Moves up with wrap-around: from 0, (0 - 1 + 3) % 3 = 2.
                selectedPage = (selectedPage - 1 + 3) % 3;
                // With three pages, wrapping to the last slot scrolls to the bottom; e.g.
                // pageHeight 40 and contentHeight 100 give scrollY = 120 - 100 = 20.
                if (selectedPage == pages.length - 1 && pages.length > 1) {
                    // When all three pages fit, the view stays at the top.
                    scrollY = Math.max(0, 3 * SpriteSet.pageHeight - this.contentHeight);
                } else if (selectedPage * SpriteSet.pageHeight < scrollY) {
                    // A slot above the view scrolls up to align its top; e.g. moving to 0 with
                    // scrollY 20 sets it to 0.
                    scrollY = selectedPage * SpriteSet.pageHeight;
                }
                break;

            case Canvas.KEY_NUM8:
                // Moves down with wrap-around: from 2, (2 + 1) % 3 = 0.
                selectedPage = (selectedPage + 1) % 3;
                if (selectedPage == 0 && pages.length > 1) {
                    scrollY = 0;
                } else if ((selectedPage + 1) * SpriteSet.pageHeight > scrollY + this.contentHeight) {
                    // A slot below the view scrolls so its bottom edge meets the view's; e.g. slot
                    // 2, pageHeight 40, height 100 gives scrollY = 120 - 100 = 20.
                    scrollY = (selectedPage + 1) * SpriteSet.pageHeight - this.contentHeight;
                }
                break;
        }
    }

    public final void release() {
        // Depends on contentHeight, so it must run after the height is set.
        this.showScrollbar = this.contentHeight < 3 * SpriteSet.pageHeight;
    }

    public final void onStart(UiComponent command) {
        String s;
        if ((s = command.getTitle()).equals(GameData.names[52])) {
            // An empty slot gets a fresh SpriteSet before the state is captured into it.
            if (pages[selectedPage] == null) {
                pages[selectedPage] = new SpriteSet();
            }
            GameData.captureState(pages[selectedPage]);
            // The whole pages array is written, not only the selected slot.
            GameData.saveSwords(pages);
            Dialog dialog;
            (dialog = Dialog.createAlert(GameData.names[15], 3000L, null)).setListener(this);
            // This alert is not this.dialog, so onResume only removes it and no scene change
            // follows.
            GameCanvas.instance.currentScene.pushJob(dialog);
        } else if (s.equals(GameData.names[53])) {
            if (pages[selectedPage] != null) {
                // The current map is cleared before the slot restores its state.
                GameData.tileMap = null;
                pages[selectedPage].restoreState();
                // With the flag set, the level screen starts at once; otherwise a 5000 ms alert is
                // kept in this.dialog, and onResume starts the level screen when that alert
                // finishes.
                if (GameData.cheatEnabled) {
                    GameCanvas.instance.currentScene.setNextScene(new LevelScreen());
                } else {
                    this.dialog = Dialog.createAlert("使用修改器,\n可打开本章所有剧情,超强装备,金钱完全免费用,\n还有更多惊喜等着你!\n按右键秘籍菜单可查看", 5000L, null);
                    this.dialog.setListener(this);
                    GameCanvas.instance.currentScene.pushJob(this.dialog);
                }
            }
        }
        command.reset();
    }

    public final void onResume(UiComponent command) {
        GameCanvas.instance.currentScene.removeJob(command);
        // Only the post-load alert leads on to the level screen; menus and the save alert are just
        // removed.
        if (command == this.dialog) {
            GameCanvas.instance.currentScene.setNextScene(new LevelScreen());
        }
    }

    public final void onStop(UiComponent command) {
    }

    public final void onPause(UiComponent command) {
        command.reset();
    }

    /**
     * Static and must run before any pager reads pages.
     */
    public static void loadPages() {
        // If nothing is stored, three empty slots are used; a shorter record fills the first ones.
        if ((pages = GameData.loadSwords()) == null) {
            pages = new SpriteSet[3];
        } else if (pages.length < 3) {
            SpriteSet[] stored = pages;
            pages = new SpriteSet[3];
            // Stored slots fill the front; a record of two slots leaves pages[2] null and empty.
            System.arraycopy(stored, 0, pages, 0, stored.length);
        }
    }
}
