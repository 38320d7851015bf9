package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static main.Game.errors;
import static main.Game.get;
import static main.Game.potions;
import static main.Game.waitScriptEnd;
import static main.Game.walk;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.BattleScreen;
import app.battle.GameMenuScreen;
import app.battle.MainMenuStage;
import sprite.GameData;
import sprite.Hero;
import ui.Dialog;
import ui.UiComponent;

/**
 * J12 battles with object 5 on map 1 (monsters 1 and 2, then flag 3 = 1), one game played in name order by
 * a party of two (hero 1 joins first: the hero alone loses this fight) holding chest 3's potions: a win by
 * attacks, statuses, a spell and a potion with the bought rewards, a defeat.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	/**
	 * Values of the battle's state field that the helpers compare with.
	 */
	private static final byte SHOW = 2, END = 3;

	/**
	 * Status bits; they combine with | in the form applyStatus receives them.
	 */
	private static final short STUN = 0x800, POISON = 4;

	@BeforeClass
	public static void startNewGame() {
		// Runs before newGame, so errors sees every stack trace from the game's start.
		Game.teeErrors();
		Game.newGame();
		walk(Game.LEFT, 6); // 23,12 facing chest 3: 1001 x3
		Game.pressUntil(Game.FIRE, "the chest", () -> GameData.currentScript != null);
		waitScriptEnd();
		walk(Game.RIGHT, 2);
		walk(Game.UP, 2); // 25,10 facing hero 1
		// The party grows to two once hero 1 has joined.
		Game.pressUntil(Game.FIRE, "hero 1 to join", () -> GameData.activeEntries.length == 2);
		waitScriptEnd();
		walk(Game.DOWN, 2);
		walk(Game.RIGHT, 8);
		walk(Game.DOWN, 2); // 33,14 facing the monster at 33,15
	}

	/**
	 * The map script's battle is won by attacks while the enemies hit back; exp and gold are paid, the party
	 * stands where it stood, and the script goes on to set flag 3.
	 */
	@Test
	public void a_battleWonByAttacksPaysAndTheScriptGoesOn() {
		Hero[] party = GameData.activeEntries;
		// Kept to check that the party stands here again after the fight.
		int[][] at = { { party[0].getPosX(), party[0].getPosY() }, { party[1].getPosX(), party[1].getPosY() } };
		int gold = GameData.gold;
		assertEquals(0, GameData.getSlotValue((byte) 3));
		startBattle();
		// lowest records the smallest party HP seen at any turn, showing the enemies dealt damage.
		int hp = partyHp(), lowest = hp;
		while (nextTurn()) {
			lowest = Math.min(lowest, partyHp());
			attack();
		}
		String text = resultText();
		assertTrue("the enemies hit back", lowest < hp);
		// Each label is followed directly by its amount; 30 is the exp checked below and 45 the
		// gold.
		assertTrue(text, text.indexOf(GameData.names[85] + 30) >= 0 && text.indexOf(GameData.names[86] + 45) >= 0);
		assertEquals(gold + 45, GameData.gold);
		for (int i = 0; i < party.length; i++) { // 30 exp: level 2 with 10 over, for those standing
			assertEquals(party[i].isDead() ? 1 : 2, party[i].getStat(0));
			assertEquals(party[i].isDead() ? 0 : 10, party[i].getStat(1));
		}
		backOnMap();
		// Flag 3 turns 1 only when the script goes on past the battle.
		assertEquals(1, GameData.getSlotValue((byte) 3));
		for (int i = 0; i < party.length; i++) {
			assertEquals(at[i][0], party[i].getPosX());
			assertEquals(at[i][1], party[i].getPosY());
		}
		assertNotNull(GameData.tileMap.getObjectById((short) 5).animationSet);
		assertEquals("", errors.toString());
	}

	/**
	 * A stunned unit's turns pass without acting, a poisoned one loses a tenth of its max HP each turn, and
	 * the statuses end when their turn counter runs out or the battle ends.
	 */
	@Test
	public void b_stunSkipsTurnsAndPoisonCostsHpUntilTheCounterRunsOut() {
		// Clears the damage and any fallen heroes from the earlier fight.
		rest();
		startBattle();
		assertTrue(nextTurn());
		Hero a = (Hero) get(battle(), "activeHero"); // the others are stunned for long, a for two turns
		Hero b = GameData.activeEntries[a == GameData.activeEntries[0] ? 1 : 0];
		Hero[] enemies = (Hero[]) get(battle(), "enemies");
		for (int i = 0; i < 2; i++) { // monsters 1 and 2
			enemies[i].applyStatus((short) (STUN | POISON));
			enemies[i].setTurnCounter(20);
		}
		b.applyStatus(STUN);
		b.setTurnCounter(20);
		a.applyStatus((short) (STUN | POISON));
		// A counter of 2 lets both statuses run out by a's next turn after two poison ticks.
		// Example: a max HP of 45 loses 4 twice, 8 in all.
		a.setTurnCounter(2);
		int hpA = a.getStat(2), hpB = b.getStat(2), hpFox = enemies[1].getStat(2);
		attack(); // the pointer starts on the bandit

		assertTrue(nextTurn());
		assertTrue(a == get(battle(), "activeHero"));
		assertEquals(hpA - 2 * (a.getStat(3) / 10), a.getStat(2));
		assertEquals(0, a.getStatusFlags());
		assertEquals(hpB, b.getStat(2));
		assertTrue(b.isStunned() && b.getTurnCounter() < 20);
		assertTrue(enemies[1].getTurnCounter() < 20);
		// The enemy lost a tenth of its max HP for each turn its counter dropped below 20.
		assertEquals(hpFox - (20 - enemies[1].getTurnCounter()) * (enemies[1].getStat(3) / 10), enemies[1].getStat(2));
		// The statuses stay as they are; the party fights on until the battle ends.
		do {
			attack();
		} while (nextTurn());
		resultText();
		backOnMap();
		// b's counter had not run out, so the battle's end must be what cleared the stun.
		assertEquals(0, b.getStatusFlags());
		assertEquals("", errors.toString());
	}

	/**
	 * Spell 502 costs the hero MP and hurts the enemy aimed at, a potion heals the ally aimed at and is used
	 * up; with the bought services (tier 2, rank 3) the win pays double gold and triple exp.
	 */
	@Test
	public void c_spellAndPotionOnTheirSidesAndBoughtRewards() {
		rest();
		// Set before the fight so the win pays with the bought services: 45 gold doubled and 30
		// exp tripled give the 90s checked below.
		GameData.tier = 2;
		GameData.rank = 3;
		Hero hero = GameData.activeEntries[0];
		int gold = GameData.gold, potions = potions();
		boolean cast = false, healed = false;
		startBattle();
		while (nextTurn()) {
			Hero active = (Hero) get(battle(), "activeHero");
			int hurt = hurtAlly();
			// Heals only once, aiming at the first living ally below max HP.
			if (!healed && hurt >= 0) {
				Hero ally = GameData.activeEntries[hurt];
				int hp = ally.getStat(2);
				command(4); // items: the consumables tab lists the potion
				choose((byte) 3);
				aimAndConfirm(hurt);
				// A potion restores 50 HP, capped at max HP.
				assertEquals(Math.min(ally.getStat(3), hp + 50), ally.getStat(2));
				assertEquals(potions - 1, potions());
				healed = true;
			} else if (!cast && active == hero) {
				Hero[] enemies = (Hero[]) get(battle(), "enemies");
				// Aims at enemy 1 unless it has fallen.
				int target = enemies[1].isDead() ? 0 : 1;
				int mp = hero.getStat(4), hp = enemies[target].getStat(2);
				command(2); // spells: 502 is the first learned
				choose((byte) 1);
				aimAndConfirm(target);
				assertEquals(mp - 4, hero.getStat(4));
				assertTrue(enemies[target].getStat(2) < hp);
				cast = true;
			} else {
				attack();
			}
		}
		String text = resultText();
		assertTrue(cast && healed);
		assertTrue(text, text.indexOf(GameData.names[85] + 90) >= 0 && text.indexOf(GameData.names[86] + 90) >= 0);
		assertEquals(gold + 90, GameData.gold);
		backOnMap();
		assertEquals("", errors.toString());
	}

	/** With the party at 1 HP the enemies win: the defeat alert, then the title. */
	@Test
	public void d_defeatEndsAtTheTitle() {
		for (int i = 0; i < GameData.activeEntries.length; i++) {
			// Stat 2 is the HP that rest restores.
			GameData.activeEntries[i].setStat((byte) 2, 1);
		}
		startBattle();
		while (nextTurn()) {
			attack();
		}
		// The defeat alert holds only this one line.
		assertEquals(GameData.names[89] + "\n", resultText());
		Game.waitFor("the title", () -> Game.scene() instanceof MainMenuStage, 10000);
		assertEquals("", errors.toString());
	}

	private static void startBattle() {
		Game.pressUntil(Game.FIRE, "the battle", () -> Game.scene() instanceof BattleScreen);
	}

	private static BattleScreen battle() {
		return (BattleScreen) Game.scene();
	}

	/** Waits for an ally's command menu; false when the battle has ended instead. */
	private static boolean nextTurn() {
		// 60 seconds leave time for enemy turns and action animations between menus; the menu must
		// be on top and in its state 2, not only pushed, before keys go to it.
		Game.waitFor("a command menu or the battle's end", () -> (Byte) get(battle(), "state") == END
				|| Game.top() == get(battle(), "commandMenu") && (Integer) get(Game.top(), "state") == 2, 60000);
		// Read again, since the wait ends on either condition.
		return (Byte) get(battle(), "state") != END;
	}

	/** Picks a row of the command menu on top. */
	private static void command(int row) {
		Dialog menu = (Dialog) Game.top();
		Game.pressUntil(Game.DOWN, "command " + row, () -> menu.getSelected() == row);
		// Waits for the menu to leave the top, so the next key reaches the list or the pointer.
		Game.pressUntil(Game.FIRE, "the command", () -> Game.top() != menu);
	}

	/** Confirms the list's first row (the phase shows it was taken), then waits for the pointer. */
	private static void choose(byte phase) {
		Game.pressUntil(Game.FIRE, "the list row", () -> (Byte) get(battle(), "phase") == phase);
		Game.waitFor("the pointer", () -> Game.top() == get(battle(), "menuStage"));
	}

	/** A plain attack on the enemy the pointer starts on. */
	private static void attack() {
		command(0);
		confirm();
	}

	/** Moves the pointer onto the slot and confirms. */
	private static void aimAndConfirm(int slot) {
		Game.pressUntil(Game.DOWN, "slot " + slot, () -> (Integer) get(battle(), "focusIndex") == slot);
		confirm();
	}

	/** Confirms the pointer's target; returns while the action shows. */
	private static void confirm() {
		UiComponent pointer = Game.top();
		Game.pressUntil(Game.FIRE, "the action", () -> Game.top() != pointer);
		// The pointer leaving the top must have started the action.
		assertEquals(SHOW, get(battle(), "state"));
	}

	/** The result alert's lines, each ending in '\n'. */
	private static String resultText() {
		// top() is checked for null before it is compared with the field.
		Game.waitFor("the result", () -> Game.top() != null && Game.top() == get(battle(), "resultAlert"));
		StringBuffer b = new StringBuffer();
		String[] lines = (String[]) get(Game.top(), "lines");
		for (int i = 0; i < lines.length; i++) {
			b.append(lines[i]).append('\n');
		}
		return b.toString();
	}

	/** Closes the result and waits for the map with the script ended. */
	private static void backOnMap() {
		Game.pressUntil(Game.FIRE, "the map", () -> Game.scene() instanceof GameMenuScreen);
		waitScriptEnd();
	}

	private static int partyHp() {
		int hp = 0;
		for (int i = 0; i < GameData.activeEntries.length; i++) {
			hp += GameData.activeEntries[i].getStat(2);
		}
		return hp;
	}

	/** A living party member below max HP, or -1. */
	private static int hurtAlly() {
		for (int i = 0; i < GameData.activeEntries.length; i++) {
			Hero h = GameData.activeEntries[i];
			if (!h.isDead() && h.getStat(2) < h.getStat(3)) {
				return i;
			}
		}
		return -1;
	}

	/** Full HP and MP for the party before a fight (no inn on the map; fallen heroes stay down otherwise). */
	private static void rest() {
		for (int i = 0; i < GameData.activeEntries.length; i++) {
			Hero h = GameData.activeEntries[i];
			h.setStat((byte) 2, h.getStat(3));
			h.setStat((byte) 4, h.getStat(5));
		}
	}
}
