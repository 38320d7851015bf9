/*
 * Lists the skills that the source hero's getFlaggedSkills returns as a scrolling panel, with each
 * name, its spCost right-aligned, and its description as detail text. release reloads the array
 * and the row count, so it must run before rows are drawn or confirmed. Each row accessor draws or
 * returns nothing for a null array, an out-of-range index or a null entry. Confirming writes
 * action 5, the chosen effect, phase 1 and its target mode into the BattleScreen, then moves the
 * focus to a live ally.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

import sprite.Hero;
import ui.ScrollListPanel;
import ui.SkillEffect;

final class ItemMenuStage extends ScrollListPanel {
  private SkillEffect[] items = null;
  private Hero source = null;
  private final BattleScreen battle;

  public ItemMenuStage(final BattleScreen battle, final Hero source) {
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
    if (items == null || idx < 0 || idx >= items.length || items[idx] == null) {
      return;
    }
    g.drawString(String.valueOf(items[idx].spCost), x, y, Graphics.RIGHT
        | Graphics.TOP);
  }

  protected final String getDetailText() {
    if (items == null || selectedIndex < 0 || selectedIndex >= items.length
        || items[selectedIndex] == null) {
      return null;
    }
    return items[selectedIndex].description;
  }

  protected final void confirm() {
    // An index past the array, or a null array, is treated like a null entry: the selection is
    // cleared and the panel closes without an action.
    final SkillEffect selected = items == null || selectedIndex < 0
        || selectedIndex >= items.length ? null : items[selectedIndex];
    if (selected == null) {
      BattleScreen.resetSelection(battle);
      owner.reset();
      return;
    }
    BattleScreen.setAction(battle, (byte) 5);
    BattleScreen.setSelectedItem(battle, selected);
    BattleScreen.setPhase(battle, (byte) 1);
    BattleScreen.setTargetMode(battle, selected.target);
    BattleScreen.prepareTargets(battle);
    // move the cursor off an empty or fallen ally
    if (BattleScreen.getFocusIndex(battle) < 0
        || BattleScreen.getFocusIndex(battle) >= BattleScreen.getAllies(battle).length
        || BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)] == null
        || BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)].isDead()) {
      // Dead allies are always skipped here (false), whatever the effect's target mode.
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
    items = source.getFlaggedSkills();
    setRowCount(items == null ? 0 : items.length);
    updateText();
  }
}
