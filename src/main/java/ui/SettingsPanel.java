/*
 * Settings list with two rows: a music switch showing one of two state labels, and an entry that
 * opens a confirmation menu. Choosing the menu's first option switches the scene to a new
 * MainMenuStage. paint and setContentHeight are overridden so the rows use the full height, with
 * no separator or description area.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import app.battle.MainMenuStage;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import util.Dice;

public final class SettingsPanel extends ScrollListPanel implements SceneLifecycle {

    /**
     * The first label is also the title that onStart checks.
     */
    private static String[] labels = {GameData.names[55], GameData.names[56]};

    /**
     * One switch label per musicEnabled entry; the row after the last option is drawn as the menu
     * entry.
     */
    private String[] options = null;

    public SettingsPanel() {
        options = new String[]{GameData.names[59]};
    }

    public final void paint(Graphics g, int x, int y) {
        drawRows(g, x, y, contentWidth);

        if (scrollable) {
            Dice.drawScrollBar(g, rowCount, topIndex, visibleRows,
                    x + contentWidth - 6, y
                            + GameData.scrollCapImage.getHeight(), contentHeight - 51
                            - (GameData.scrollCapImage.getHeight() << 1));
        }
    }

    protected final void drawName(Graphics g, int row, int x, int y) {
        // Accepts row == options.length, the extra row labelled names[55]; rows above that are
        // skipped.
        if (row < 0 || row > options.length) {
            return;
        }
        if (row < options.length) {
            g.drawString(options[row], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(GameData.names[55], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void drawValue(Graphics g, int row, int x, int y) {
        if (row < 0 || row > options.length) {
            return;
        }
        if (row < options.length) {
            // Only row 0 has a value: names[57] when music is on and names[58] when it is off.
            g.drawString((GameData.musicEnabled[row] ? GameData.names[57] : GameData.names[58]),
                    x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final String getDetailText() {
        return null;
    }

    protected final void confirm() {
        Dialog menu;
        switch (selectedIndex) {
            case 0:
                GameData.musicEnabled[0] = !GameData.musicEnabled[0];
                // Music restarts only when it was just enabled and midiLoops is -1; every other
                // case, including enabling with another midiLoops value, stops playback.
                if (GameData.musicEnabled[0] && GameData.midiLoops == -1) {
                    GameData.playMidi(GameData.midiId, -1);
                } else {
                    GameData.stopMidi();
                }
                break;
            case 1:
                menu = Dialog.createMenu(labels, null, (byte) 0, (byte) 2);
                menu.setListener(this);
                GameCanvas.instance.currentScene.pushJob(menu);
                break;
        }
    }

    protected final void cancel() {
        owner.reset();
    }

    public final void release() {
        // Fixed at two rows: the music switch and the menu entry.
        this.setRowCount(2);
    }

    public final void onStart(UiComponent c) {
        String title = c.getTitle();
        if (title.equals(GameData.names[55])) {
            // Returns before the reset, so on this path the menu is not reset.
            GameCanvas.instance.currentScene.setNextScene(new MainMenuStage());
            return;
        }
        c.reset();
    }

    public final void onResume(UiComponent c) {
        GameCanvas.instance.currentScene.removeJob(c);
    }

    public final void onStop(UiComponent c) {
    }

    public final void onPause(UiComponent c) {
        c.reset();
    }

    public void setContentHeight(int h) {
        super.setContentHeight(h);
        // Uses the full height with no 51-pixel reserve; h = 60 with lineHeight 20 gives 3 rows.
        visibleRows = h / Dice.lineHeight;
    }
}
