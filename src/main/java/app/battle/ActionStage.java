/*
 * Turns a choice in the hero's buff list into a pending battle action on the shared BattleScreen,
 * or refuses it. confirm checks the buff's two costs against the active hero's stats 4 and 6. It
 * then writes action 1, the buff, its mode and its pick mode into the battle and calls
 * prepareTargets before fixing the focus. cancel and an empty choice clear the selection. Every
 * path ends with owner.reset() except a refusal, which leaves the list open behind an alert.
 */
package app.battle;

import app.skill.BuffEffect;
import sprite.GameData;
import sprite.Hero;
import ui.Dialog;
import ui.ShopMenu;

final class ActionStage extends ShopMenu {
  private final BattleScreen battle;

  public ActionStage(final BattleScreen battle, final Hero hero) {
    super(hero);
    this.battle = battle;
  }

  protected final void cancel() {
    BattleScreen.resetSelection(battle);
    owner.reset();
  }

  protected final void confirm() {
    final Object obj = getSelectedItem();
    if (obj == null) {
      BattleScreen.resetSelection(battle);
    } else {
      final BuffEffect buff = (BuffEffect) obj;
      // Costs are compared by magnitude, so a cost stored as -12 against a stat 4 of 10 is refused
      // just like +12. The alert is pushed with this stage as its listener and the method returns
      // early, so owner.reset() is skipped and the list stays up.
      if (Math.abs(buff.mpCost) > BattleScreen.getActiveHero(battle).getStat(4)) {
        final Dialog dialog = Dialog.createAlert(GameData.names[51], 3000L, null);
        dialog.setListener(this);
        battle.pushJob(dialog);
        return;
      } else if (Math.abs(buff.spCost) > BattleScreen.getActiveHero(battle).getStat(6)) {
        final Dialog dialog = Dialog.createAlert(GameData.names[66], 3000L, null);
        dialog.setListener(this);
        battle.pushJob(dialog);
        return;
      } else {
        BattleScreen.setAction(battle, (byte) 1);
        BattleScreen.setSelectedBuff(battle, buff);
        BattleScreen.setPhase(battle, buff.mode);
        BattleScreen.setTargetMode(battle, buff.pickMode);
        BattleScreen.prepareTargets(battle);
        // move the cursor off an empty or fallen target on the chosen side
        if (BattleScreen.getMode(battle) == 1
            && (BattleScreen.getFocusIndex(battle) < 0
                || BattleScreen.getFocusIndex(battle) >= BattleScreen.getAllies(battle).length
                || BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)] == null || BattleScreen.getAllies(
                battle)[BattleScreen.getFocusIndex(battle)].isDead())) {
          // Allies are searched with findPrevTarget and enemies with findNextTarget, both from the
          // current focus. Each passes the command's reachesDead() flag, so the search may stop on
          // a fallen hero.
          BattleScreen.setTargetIndex(battle, BattleScreen.findPrevTarget(
              battle, BattleScreen.getFocusIndex(battle), BattleScreen.getAllies(battle),
              BattleScreen.getCommand(battle).reachesDead()));
        } else if (BattleScreen.getMode(battle) == 0
            && (BattleScreen.getFocusIndex(battle) < 0
                || BattleScreen.getFocusIndex(battle) >= BattleScreen.getEnemies(battle).length
                || BattleScreen.getEnemies(battle)[BattleScreen.getFocusIndex(battle)] == null || BattleScreen.getEnemies(
                battle)[BattleScreen.getFocusIndex(battle)].isDead())) {
          BattleScreen.setTargetIndex(battle, BattleScreen.findNextTarget(
              battle, BattleScreen.getFocusIndex(battle), BattleScreen.getEnemies(battle),
              BattleScreen.getCommand(battle).reachesDead()));
        }
      }
    }
    owner.reset();
  }
}
