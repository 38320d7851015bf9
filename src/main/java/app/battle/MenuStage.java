/*
 * Draws the target pointers over the battle's enemies or allies and moves the focus between them,
 * with all state read and written through BattleScreen's static accessors. BattleScreen's mode
 * picks the side: 0 for enemies, 1 for allies. Target mode 1 marks only the focused hero, and any
 * other target mode marks every candidate. Keys 8 and 2 step the focus, and confirm and cancel go
 * out through notifyConfirmed and notifyCancelled.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sprite.Hero;
import ui.UiComponent;
import util.Dice;
import util.Draw;

final class MenuStage extends UiComponent {
  private final BattleScreen battle;

  public MenuStage(final BattleScreen battle) {
    super((byte) 11);
    this.battle = battle;
  }

  public final void unload() {
  }

  /**
   * Finishes at once with result -1: the stage has no closing animation.
   */
  public final void reset() {
    notifyFinished(-1);
  }

  /**
   * Lifts the pointer by slot index, not by hero. Slot 0 gets -height + 5 + pointer height and
   * slot 1 gets -height/2 + pointer height; other slots and a null hero get 0. A 40-high hero with
   * an 8-high pointer gives -27 in slot 0 and -12 in slot 1.
   */
  private int yOffset(final int i, final Hero hero) {
    if (hero == null) {
      return 0;
    }
    int yOffset = 0;
    switch (i) {
    case 0:
      yOffset = -hero.height + 5
          + BattleScreen.getPointerImage(battle).getHeight();
      break;
    case 1:
      yOffset = -hero.height / 2
          + BattleScreen.getPointerImage(battle).getHeight();
      break;
    }
    return yOffset;
  }

  public final void paint(final Graphics g, final int w, final int h) {
    switch (BattleScreen.getMode(battle)) {
    case 0:
      int x;
      int y;
      // The single-target branches index the hero arrays with the focus unchecked, so the focus
      // must name a present hero before painting.
      if (BattleScreen.getTargetMode(battle) == 1) {
        x = BattleScreen.getEnemyPositions()[BattleScreen.getFocusIndex(battle)][0]
            - 20;
        y = BattleScreen.getEnemyPositions()[BattleScreen.getFocusIndex(battle)][1]
            + yOffset(BattleScreen.getFocusIndex(battle),
                BattleScreen.getEnemies(battle)[BattleScreen.getFocusIndex(battle)]);
        Dice.drawRegion(g, BattleScreen.getPointerImage(battle), 0, 0,
            BattleScreen.getPointerImage(battle).getWidth(),
            BattleScreen.getPointerImage(battle).getHeight(),
            Sprite.TRANS_MIRROR, x, y, Graphics.RIGHT | Graphics.BOTTOM);
      } else {
        // Enemies are marked whether or not they are dead; only empty slots are skipped.
        for (int i = 0; i < BattleScreen.getEnemies(battle).length; ++i) {
          if (BattleScreen.getEnemies(battle)[i] == null) {
            continue;
          }
          x = BattleScreen.getEnemyPositions()[i][0] - 20;
          y = BattleScreen.getEnemyPositions()[i][1]
              + yOffset(i, BattleScreen.getEnemies(battle)[i]);
          Dice.drawRegion(g, BattleScreen.getPointerImage(battle), 0, 0,
              BattleScreen.getPointerImage(battle).getWidth(),
              BattleScreen.getPointerImage(battle).getHeight(),
              Sprite.TRANS_MIRROR, x, y, Graphics.RIGHT | Graphics.BOTTOM);
        }
      }
      break;
    case 1:
      int xx;
      int xy;
      if (BattleScreen.getTargetMode(battle) == 1) {
        final int i = BattleScreen.getFocusIndex(battle);
        xx = BattleScreen.getAllyPositions()[i][0]
            + BattleScreen.getAllies(battle)[i].width / 2;
        xy = BattleScreen.getAllyPositions()[i][1]
            + yOffset(i, BattleScreen.getAllies(battle)[i]);
        g.drawImage(BattleScreen.getPointerImage(battle), xx, xy,
            Graphics.LEFT | Graphics.BOTTOM);
        // A single ally target also shows that ally's name in the top-left corner.
        Draw.drawLabel(g, 0,
            BattleScreen.getAllies(battle)[BattleScreen.getFocusIndex(battle)].name,
            0, 0, Graphics.LEFT | Graphics.TOP);
      } else {
        for (int i = 0; i < BattleScreen.getAllies(battle).length; ++i) {
          if (BattleScreen.getAllies(battle)[i] == null
              || BattleScreen.getAllies(battle)[i].isDead()) {
            continue;
          }
          xx = BattleScreen.getAllyPositions()[i][0]
              + BattleScreen.getAllies(battle)[i].width / 2;
          xy = BattleScreen.getAllyPositions()[i][1]
              + yOffset(i, BattleScreen.getAllies(battle)[i]);
          g.drawImage(BattleScreen.getPointerImage(battle), xx, xy,
              Graphics.LEFT | Graphics.BOTTOM);
        }
      }
      break;
    }
  }

  public final String getTitle() {
    return null;
  }

  public final void handleKey(final int key, final int heldKey) {
    // Dead heroes become reachable only when picking enemies in phase 3 with a command whose
    // reachesDead() is true.
    final boolean includeDead = BattleScreen.getMode(battle) == 0
        && BattleScreen.getPhase(battle) == 3
        && BattleScreen.getCommand(battle) != null
        && BattleScreen.getCommand(battle).reachesDead();
    final Hero[] targets = BattleScreen.getMode(battle) == 1 ? BattleScreen.getAllies(battle)
        : BattleScreen.getEnemies(battle);
    switch (key) {
    case '8':
      int target = BattleScreen.findNextTarget(battle,
          BattleScreen.getFocusIndex(battle), targets, includeDead);
      // A -1 result means no other target was found, and the focus stays where it is.
      if (target != -1) {
        BattleScreen.setTargetIndex(battle, target);
      }
      break;
    case '2':
      target = BattleScreen.findPrevTarget(battle,
          BattleScreen.getFocusIndex(battle), targets, includeDead);
      if (target != -1) {
        BattleScreen.setTargetIndex(battle, target);
      }
      break;
    case -6:
    case '5':
      notifyConfirmed();
      break;
    case -7:
      notifyCancelled();
      break;
    }
  }

  public final void update() {
  }
}
