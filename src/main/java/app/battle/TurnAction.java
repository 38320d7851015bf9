package app.battle;

import app.skill.Effect;
import app.skill.StatusEffect;
import main.GameCanvas;
import sprite.GameData;
import ui.Dialog;
import ui.ItemListScreen;

/**
 * The item list used to choose a battle action; it reports back to its owning BattleScreen.
 */
final class TurnAction
extends ItemListScreen
{

    private final BattleScreen owner;

    public TurnAction(BattleScreen owner, byte category) {
        super(category, true);
        this.owner = owner;
    }

    protected final void cancel() {
        // Cancelling resets the turn; the selected item read after it is not used.
        BattleScreen.resetTurn(this.owner);
        super.getSelectedItem();
    }

    protected final void confirm() {
        BattleScreen.setSelectedEffect(this.owner, (Effect)super.getSelectedItem());
        if (BattleScreen.getSelectedEffect(this.owner) != null) {
            // Type 16 costs SP; when the cost exceeds stat 6 of the active unit, a 2000 ms alert
            // is shown and nothing is chosen.
            if (BattleScreen.getSelectedEffect(this.owner).type == 16) {
                if (((StatusEffect)BattleScreen.getSelectedEffect(this.owner)).spCost > BattleScreen.getActiveHero(this.owner).getStat(6)) {
                    Dialog alert = Dialog.createAlert(GameData.getName(66), 2000L, null);
                    this.owner.pushJob(alert);
                    alert.setListener(GameCanvas.instance.currentScene);
                    return;
                }

                // Choose between the two slots
                String[] options = new String[]{ BattleScreen.getAllies(this.owner)[3] != null && !BattleScreen.getAllies(this.owner)[3].isDead() ? BattleScreen.getAllies(this.owner)[3].name : GameData.getName(80), BattleScreen.getAllies(this.owner)[4] != null && !BattleScreen.getAllies(this.owner)[4].isDead() ? BattleScreen.getAllies(this.owner)[4].name : GameData.getName(80) };
                BattleScreen.setPendingDialog(this.owner, Dialog.createMenu(options, null, (byte)0, (byte)1));
                this.owner.pushJob(BattleScreen.getPendingDialog(this.owner));
                BattleScreen.getPendingDialog(this.owner).setListener(GameCanvas.instance.currentScene);
            } else {
                BattleScreen.setSideMode(this.owner, BattleScreen.getSelectedEffect(this.owner).mode);
                BattleScreen.setTargetMode(this.owner, BattleScreen.getSelectedEffect(this.owner).target);
                // Phase 3 is target choice; targets are refreshed before the cursor is checked.
                BattleScreen.setPhase(this.owner, (byte)3);
                BattleScreen.refreshTargets(this.owner);
                super.getSelectedItem();
                // If the cursor is out of range, empty or on a dead unit, a valid target is
                // searched for on the side the mode selects: enemies for 1, allies for 0.
                if (BattleScreen.getSideMode(this.owner) == 1 && (BattleScreen.getFocusIndex(this.owner) < 0 || BattleScreen.getFocusIndex(this.owner) >= BattleScreen.getEnemies(this.owner).length || BattleScreen.getEnemies(this.owner)[BattleScreen.getFocusIndex(this.owner)] == null || BattleScreen.getEnemies(this.owner)[BattleScreen.getFocusIndex(this.owner)].isDead())) {
                    BattleScreen.setTargetIndex(this.owner, BattleScreen.findNextTarget(this.owner, BattleScreen.getFocusIndex(this.owner), BattleScreen.getEnemies(this.owner), BattleScreen.getSelectedEffect(this.owner).reachesDead()));
                } else if (BattleScreen.getSideMode(this.owner) == 0 && (BattleScreen.getFocusIndex(this.owner) < 0 || BattleScreen.getFocusIndex(this.owner) >= BattleScreen.getAllies(this.owner).length || BattleScreen.getAllies(this.owner)[BattleScreen.getFocusIndex(this.owner)] == null || BattleScreen.getAllies(this.owner)[BattleScreen.getFocusIndex(this.owner)].isDead())) {
                    BattleScreen.setTargetIndex(this.owner, BattleScreen.findNextTarget(this.owner, BattleScreen.getFocusIndex(this.owner), BattleScreen.getAllies(this.owner), BattleScreen.getSelectedEffect(this.owner).reachesDead()));
                }

            }
        }
    }

}
