/*
 * Lists the DamageEffect entries returned by the source hero's getLearnedSkills as a scrolling
 * panel with names and descriptions but no value column. release loads the array and the row count
 * and must run before the rows are used; a null array gives zero rows. Confirming stores action 2
 * and the chosen skill in the BattleScreen, sets phase 1 and the skill's target mode, prepares
 * targets and moves the focus to a live ally. Cancelling, or confirming with nothing chosen,
 * clears the selection.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

import app.skill.DamageEffect;
import sprite.Hero;
import ui.ScrollListPanel;

final class SkillMenuStage extends ScrollListPanel {
  private DamageEffect[] items = null;
  private Hero source = null;
  private final BattleScreen battle;

  public SkillMenuStage(final BattleScreen battle, final Hero source) {
    this.battle = battle;
    this.source = source;
  }

  protected final void drawName(final Graphics g, final int idx, final int x,
      final int y) {
    if (items == null || idx < 0 || idx >= items.length || items[idx] == null) {
      return;
    }
    g.drawString(items[idx].name, x, y, Graphics.LEFT | Graphics.TOP);
  }

  protected final void drawValue(final Graphics g, final int idx, final int x,
      final int y) {
  }

  protected final String getDetailText() {
    if (items == null || selectedIndex < 0 || selectedIndex >= items.length
        || items[selectedIndex] == null) {
      return null;
    }
    return items[selectedIndex].description;
  }

  protected final void confirm() {
    // A null array or an index outside it counts as no choice.
    final DamageEffect selected = items == null || selectedIndex < 0
        || selectedIndex >= items.length ? null : items[selectedIndex];
    if (selected == null) {
      BattleScreen.resetSelection(battle);
      owner.reset();
      return;
    }
    BattleScreen.setAction(battle, (byte) 2);
    BattleScreen.setSelectedSkill(battle, selected);
    BattleScreen.setPhase(battle, (byte) 1);
    BattleScreen.setTargetMode(battle, selected.target);
    BattleScreen.prepareTargets(battle);
    // move the cursor off an empty or fallen ally
    if (BattleScreen.getFocusIndex(battle) < 0
        || BattleScreen.getFocusIndex(battle) >= BattleScreen.getAllies(battle).length
        || BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)] == null
        || BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)].isDead()) {
      // false keeps dead allies out of the search.
      BattleScreen.setTargetIndex(battle, BattleScreen.findNextTarget(battle,
          BattleScreen.getFocusIndex(battle), BattleScreen.getAllies(battle),
          false));
    }
    owner.reset();
  }

  protected final void cancel() {
    BattleScreen.resetSelection(battle);
    owner.reset();
  }

  public final void release() {
    items = source.getLearnedSkills();
    setRowCount(items == null ? 0 : items.length);
    updateText();
  }
}
