package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.skill.Effect;
import sprite.GameData;
import sprite.Hero;

/**
 * J13 level-up and learning on a new game's heroes, through the calls the game makes: exp as the battle
 * gives it (addStat 1), the skill counter as script 15 moves it (addStat 12).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelUpTest {

	/**
	 * One game serves the whole class; tests run in name order and each starts from the hero state
	 * the previous one left.
	 */
	@BeforeClass
	public static void startNewGame() {
		Game.newGame();
	}

	/** Exp up to the next row's threshold raises the level, loads that row's stats and teaches its spell. */
	@Test
	public void a_expRaisesLevelStatsAndSpells() {
		Hero hero = GameData.activeEntries[0];
		assertEquals(1, hero.getStat(0));
		assertNull(hero.getLearnedSpells());

		// 19 stays one short of the level-2 threshold of 20, so the level holds and the exp is
		// kept.
		hero.addStat((byte) 1, 19);
		assertEquals(1, hero.getStat(0));
		assertEquals(19, hero.getStat(1));

		hero.addStat((byte) 1, 1); // 20 reaches level 2
		assertEquals(2, hero.getStat(0));
		// Reaching a threshold subtracts it: 19 + 1 = 20, minus 20 leaves 0.
		assertEquals(0, hero.getStat(1));
		assertRow(hero, 2);
		assertSpells(hero, 502);

		hero.addStat((byte) 1, 55); // 50 reaches level 3, 5 stay
		assertEquals(3, hero.getStat(0));
		assertEquals(5, hero.getStat(1));
		assertRow(hero, 3);
		assertSpells(hero, 502, 501);

		// 5 + 226 = 231; minus 90 for level 4 leaves 141, minus 140 for level 5 leaves 1.
		hero.addStat((byte) 1, 85 + 140 + 1); // one gain passes two levels (90 to level 4, 140 to 5)
		assertEquals(5, hero.getStat(0));
		assertEquals(1, hero.getStat(1));
		assertRow(hero, 5);
		assertSpells(hero, 502, 501);
	}

	/** At level 20 exp no longer counts. */
	@Test
	public void b_levelStopsAtTwenty() {
		Hero hero = GameData.activeEntries[0];
		// Stat 0 is the level: 5 + 30 would be 35, but it is held at 20.
		hero.addStat((byte) 0, 30);
		assertEquals(20, hero.getStat(0));
		hero.addStat((byte) 1, 100000);
		assertEquals(20, hero.getStat(0));
		// Stat 1 reads 0 at the cap, not the 1 left by test a, so no exp accumulates.
		assertEquals(0, hero.getStat(1));
	}

	/** The skill counter teaches an item15 skill when it passes the skill's step, for its own hero only. */
	@Test
	public void c_skillCounterTeachesSkills() {
		Hero hero = GameData.activeEntries[0];
		assertSkills(hero, 594);
		// 4 keeps the counter below step 5.
		hero.addStat((byte) 12, 4);
		assertSkills(hero, 594);
		hero.addStat((byte) 12, 1); // step 5
		assertSkills(hero, 594, 595);
		// Taking the counter back under step 5 lets the next add cross it a second time.
		hero.addStat((byte) 12, -5);
		hero.addStat((byte) 12, 5); // passing step 5 again teaches nothing twice
		assertSkills(hero, 594, 595);

		// Hero 1 has its own counter and skill list; 10 passes the step for 599.
		Hero other = GameData.findEntry((short) 1);
		other.addStat((byte) 12, 10);
		assertSkills(other, 599);
	}

	/** Max HP/MP/SP, attack, stat 10, defense and speed come from the exp.dat row; HP/MP/SP are refilled. */
	private static void assertRow(Hero hero, int level) {
		// The row index is level - 1, so level 2 reads expTable[0][1].
		int[] row = { GameData.expTable[0][level - 1].maxHp, GameData.expTable[0][level - 1].maxMp,
				GameData.expTable[0][level - 1].maxSp, GameData.expTable[0][level - 1].attack,
				GameData.expTable[0][level - 1].luck, GameData.expTable[0][level - 1].defense,
				GameData.expTable[0][level - 1].speed };
		// Matched by position with row: 3 max HP, 5 max MP, 7 max SP, 8 attack, 10 luck, 9
		// defense, 11 speed.
		int[] stats = { 3, 5, 7, 8, 10, 9, 11 };
		for (int i = 0; i < stats.length; i++) {
			assertEquals("stat " + stats[i], row[i], hero.getStat(stats[i]));
		}
		// Current HP, MP and SP (2, 4, 6) equal their maxima after the level-up.
		assertEquals(hero.getStat(3), hero.getStat(2));
		assertEquals(hero.getStat(5), hero.getStat(4));
		assertEquals(hero.getStat(7), hero.getStat(6));
		assertEquals(hero.getStat(8) + 8, hero.getAttack()); // the sword stays counted
	}

	private static void assertSpells(Hero hero, int... ids) {
		assertIds(hero.getLearnedSpells(), ids);
	}

	private static void assertSkills(Hero hero, int... ids) {
		assertIds(hero.getLearnedSkills(), ids);
	}

	private static void assertIds(Effect[] learned, int... ids) {
		// Length is checked first, so an extra or missing entry fails before indexing; order must
		// match too.
		assertEquals(ids.length, learned.length);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], learned[i].skillId);
		}
	}
}
