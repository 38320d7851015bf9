/*
 * Lists the caster's learned spells with their name, mpCost in the value column and the
 * description as detail text. Confirming a spell whose hitMode has bit 0 set pushes a menu;
 * choosing names[28] checks the cost against stat 4 and then, by pickMode, asks for a names[50]
 * confirmation or for a target among GameData.activeEntries. The last choice calls applyEffect
 * with the caster, the chosen hero or null, and the active entries. This class is the listener for
 * every dialog it pushes, so onStart dispatches on the chosen label's text, and onResume removes
 * each finished dialog.
 */
package ui;

import app.skill.BuffEffect;
import javax.microedition.lcdui.Graphics;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import sprite.Hero;

public class ShopMenu extends ScrollListPanel implements SceneLifecycle {

    private static String[] menuLabels = {GameData.names[28], GameData.names[2]};
    /**
     * Filled in release from the caster; may be null, which gives zero rows, and may hold null
     * elements.
     */
    private BuffEffect[] spells = null;
    private Hero caster = null;

    public ShopMenu(Hero caster) {
        this.caster = caster;
    }

    protected final void drawName(Graphics g, int itemIndex, int rowX, int rowY) {
        if (this.spells == null || itemIndex < 0 || itemIndex >= this.spells.length || this.spells[itemIndex] == null) {
            return;
        }
        g.drawString(this.spells[itemIndex].name, rowX, rowY, Graphics.TOP | Graphics.LEFT);
    }

    protected final void drawValue(Graphics g, int itemIndex, int rowX, int rowY) {
        if (this.spells == null || itemIndex < 0 || itemIndex >= this.spells.length || this.spells[itemIndex] == null) {
            return;
        }
        g.drawString(String.valueOf(this.spells[itemIndex].mpCost), rowX, rowY, Graphics.TOP | Graphics.RIGHT);
    }

    protected final String getDetailText() {
        if (this.spells == null || this.selectedIndex < 0 || this.selectedIndex >= this.spells.length || this.spells[this.selectedIndex] == null) {
            return null;
        }
        return this.spells[this.selectedIndex].description;
    }

    /**
     * May return a null element; every caller checks for null before casting.
     */
    protected final Object getSelectedItem() {
        if (this.spells == null || this.selectedIndex < 0 || this.selectedIndex >= this.spells.length) {
            return null;
        }
        return this.spells[this.selectedIndex];
    }

    protected void confirm() {
        Object entry;
        if ((entry = getSelectedItem()) == null) {
            return;
        }
        BuffEffect effect;
        // Spells with hitMode bit 0 clear do nothing on confirm.
        if (((effect = (BuffEffect)entry).hitMode & 1) != 0) {
            Dialog menu = Dialog.createMenu(menuLabels, null, (byte)0, (byte)2);
            menu.setListener(this);
            GameCanvas.instance.currentScene.pushJob(menu);
        }
    }

    protected void cancel() {
        owner.reset();
    }

    public final void release() {
        this.spells = this.caster.getLearnedSpells();
        // A null spell list yields zero rows.
        setRowCount(this.spells == null ? 0 : this.spells.length);
        updateText();
    }

    public final void onStart(UiComponent command) {
        String label;
        if ((label = command.getTitle()).equals(GameData.names[28])) {
            Object entry;
            BuffEffect effect;
            if ((entry = getSelectedItem()) == null) {
                command.reset();
                return;
            }
            // Refused with an alert when the cost shown as mpCost exceeds stat 4.
            if (Math.abs((effect = (BuffEffect)entry).mpCost) > this.caster.getStat(4)) {
                // Because of Math.abs, a cost of -12 against a stat 4 of 10 is refused as well.
                Dialog alert = Dialog.createAlert(GameData.names[51], 3000L, null);
                alert.setListener(this);
                GameCanvas.instance.currentScene.pushJob(alert);
            } else {
                String[] choices = null;
                Dialog menu;
                // pickMode 0 asks for a plain confirmation, 1 for a target; other values push
                // nothing.
                switch (effect.pickMode) {
                    case 0:
                        choices = new String[2];
                        choices[0] = GameData.names[50];
                        choices[1] = GameData.names[2];
                        menu = Dialog.createMenu(choices, null, (byte)0, (byte)2);
                        menu.setListener(this);
                        GameCanvas.instance.currentScene.pushJob(menu);
                        break;
                    case 1:
                        // One choice per active entry plus a trailing names[2] option; the chosen
                        // name is matched back to its entry in the last branch below.
                        choices = new String[GameData.activeEntries.length + 1];
                        for (int j = 0; j < GameData.activeEntries.length; j++) {
                            choices[j] = GameData.activeEntries[j].name;
                        }
                        choices[choices.length - 1] = GameData.names[2];
                        menu = Dialog.createMenu(choices, null, (byte)0, (byte)2);
                        menu.setListener(this);
                        GameCanvas.instance.currentScene.pushJob(menu);
                        break;
                }
            }
        } else if (label.equals(GameData.names[50])) {
            Object entry;
            BuffEffect effect;
            if ((entry = getSelectedItem()) == null) {
                command.reset();
                return;
            }
            // pickMode is checked again, so names[50] applies only to spells without a target.
            if ((effect = (BuffEffect)entry).pickMode == 0) {
                // No target is passed for pickMode 0.
                effect.applyEffect(this.caster, null, GameData.activeEntries);
            }
        } else {
            // Any other label is matched against active entry names; the first match wins, so
            // duplicate names pick the earliest entry, and a label with no match falls through to
            // the reset.
            for (int j = 0; j < GameData.activeEntries.length; j++) {
                if (label.equals(GameData.activeEntries[j].name)) {
                    Hero hero = GameData.activeEntries[j];
                    Object entry;
                    BuffEffect effect;
                    if (hero == null) {
                        command.reset();
                        return;
                    }
                    if ((entry = getSelectedItem()) == null) {
                        command.reset();
                        return;
                    }
                    if ((effect = (BuffEffect)entry).pickMode == 1) {
                        // Applies only when the spell still expects a target, with the matched
                        // hero as that target.
                        effect.applyEffect(this.caster, hero, GameData.activeEntries);
                    }
                    command.reset();
                    return;
                }
            }
        }
        command.reset();
    }

    public final void onResume(UiComponent command) {
        // Every finished dialog is removed from the scene.
        GameCanvas.instance.currentScene.removeJob(command);
    }

    public final void onStop(UiComponent command) {
    }

    public final void onPause(UiComponent command) {
        command.reset();
    }
}
