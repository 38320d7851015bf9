/*
 * Drives one new game through the in-game ring menu, with the tests run in name order and sharing
 * that game's state. The spells test makes hero 1 join, and the status test then expects a page
 * for each of the two heroes. The items test opens chest 3, whose potions it uses and discards.
 * Each test opens an entry with open(), presses keys until a shown title or a game value matches,
 * and then backs out in two steps: first to the ring menu that ring() finds on the scene's job
 * stack, then to the tile map.
 */
package main;

import static main.Game.closeTo;
import static main.Game.current;
import static main.Game.get;
import static main.Game.waitScriptEnd;
import static main.Game.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.skill.Effect;
import sprite.GameData;
import sprite.Hero;
import ui.Dialog;
import ui.DifficultyMenu;
import ui.InventoryPanel;
import ui.ItemListScreen;
import ui.ItemMenu;
import ui.SavePager;
import ui.SettingsPanel;
import ui.ShopMenu;
import ui.StatusPanel;
import ui.TabbedPanel;
import ui.UiComponent;

/**
 * J9 the in-game ring menu (right soft key on the map) and its five entries, from a new game:
 * hero 1 joins on map 1 (she knows spell 501), chest 3 gives three potions.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RingMenuTest {

	/**
	 * Indices into GameData.names whose strings are the ring entries' titles, so the tests find an
	 * entry by comparing the top component's title with names[index].
	 */
	private static final int SPELLS = 7, ITEMS = 8, EQUIPMENT = 0, STATUS = 9, SYSTEM = 11;

	@BeforeClass
	public static void startNewGame() {
		// Runs once for the whole class, so no test starts from a fresh game and reordering or
		// skipping tests changes what the later ones see.
		Game.newGame();
	}

	/** -7 opens five entries in a fixed order, '4'/'6' wrap round them, -7 closes the menu again. */
	@Test
	public void a_ringMenuOpensWithFiveEntriesAndCancelCloses() {
		Game.pressUntil(Game.RIGHT_SOFT, "the ring menu", () -> Game.top() instanceof DifficultyMenu);
		// The list ends with SPELLS again, so its last step proves that going right from SYSTEM
		// wraps round to the first entry.
		int[] order = { SPELLS, ITEMS, EQUIPMENT, STATUS, SYSTEM, SPELLS };
		assertEquals(GameData.names[SPELLS], Game.top().getTitle());
		for (int i = 1; i < order.length; i++) {
			String next = GameData.names[order[i]];
			Game.pressUntil(Game.RIGHT, "entry " + i, () -> Game.top().getTitle().equals(next));
		}
		// Going left from SPELLS must land on SYSTEM, which checks the wrap in the other
		// direction.
		Game.pressUntil(Game.LEFT, "the last entry", () -> Game.top().getTitle().equals(GameData.names[SYSTEM]));
		closeTo(GameData.tileMap);
	}

	/**
	 * Spells: hero 1 casts 501 on hero 0 (pays 5 MP, heals 30); with too little MP the cast is refused; the
	 * party spell 503 she learns at level 2 asks one confirmation and heals every hero.
	 */
	@Test
	public void b_spellCastOnOneHeroPaysItsMpCost() {
		walk(Game.LEFT, 4);
		walk(Game.UP, 2);
		// Waits for currentScript to be null as well as for two heroes, so the joining script has
		// finished before the ring menu key is pressed.
		Game.pressUntil(Game.FIRE, "hero 1 to join", () -> GameData.activeEntries.length == 2 && GameData.currentScript == null);
		Hero hero0 = GameData.activeEntries[0], hero1 = GameData.activeEntries[1];
		assertEquals(1, hero1.spriteId);
		// Stat 1 is raised so that she has the second, party spell; the rowCount of 2 checked
		// below counts 501 and that spell.
		hero1.addStat((byte) 1, 20);
		// With hero 0 at 10 HP, spell 501's heal of 30 gives exactly 40, which the wait below
		// looks for.
		hero0.setStat((byte) 2, 10);
		int mp = hero1.getStat(4);

		TabbedPanel panel = open(SPELLS);
		Game.pressUntil(Game.RIGHT, "hero 1's tab", () -> (Integer) get(panel, "selectedIndex") == 1);
		ShopMenu spells = (ShopMenu) current(panel);
		assertEquals(501, hero1.getLearnedSpells()[0].skillId);
		assertEquals(2, (int) (Integer) get(spells, "rowCount"));

		cast(hero0.name);
		Game.waitFor("the cast", () -> hero0.getStat(2) == 40);
		// Spell 501 costs 5 MP, taken from the caster and not from the target.
		assertEquals(mp - 5, hero1.getStat(4));

		// not enough MP: an alert, nothing paid, nobody healed
		hero1.setStat((byte) 4, 4);
		hero0.setStat((byte) 2, 10);
		Game.pressUntil(Game.FIRE, "the spell's menu", () -> Game.top() instanceof Dialog);
		// The refusal is a Dialog with no title, which tells it apart from the spell's menu that
		// came up first.
		Game.pressUntil(Game.FIRE, "the refusal", () -> Game.top() instanceof Dialog && Game.top().getTitle() == null);
		Game.waitFor("the alert to close", () -> Game.top() == panel, 10000);
		assertEquals(4, hero1.getStat(4));
		assertEquals(10, hero0.getStat(2));

		hero1.setStat((byte) 4, mp);
		// Both heroes start at 10 HP, so the party spell's heal of 20 each gives 30 for both; it
		// costs 8 MP from the restored pool.
		hero1.setStat((byte) 2, 10);
		Game.pressUntil(Game.DOWN, "the party spell", () -> (Integer) get(spells, "selectedIndex") == 1);
		Game.pressUntil(Game.FIRE, "the spell's menu", () -> Game.top() instanceof Dialog);
		Game.pressUntil(Game.FIRE, "the party confirmation", () -> GameData.names[50].equals(Game.top().getTitle()));
		Game.pressUntil(Game.FIRE, "the party cast", () -> hero0.getStat(2) == 30);
		assertEquals(30, hero1.getStat(2));
		assertEquals(mp - 8, hero1.getStat(4));
		// The first closeTo stops at the ring menu and the second reaches the map, so each test
		// ends where the next one expects to start.
		closeTo(ring());
		closeTo(GameData.tileMap);
	}

	/** Items: seven tabs; a potion from chest 3 is used on hero 0 (+50 HP, one fewer), then discarded. */
	@Test
	public void c_itemUsedOnAHeroThenDiscarded() {
		walk(Game.DOWN, 2);
		walk(Game.LEFT, 2);
		Effect potion = GameData.getItem(1001);
		// Presses fire at the chest until it has added its three potions; waitScriptEnd then lets
		// the chest's script finish before any menu opens.
		Game.pressUntil(Game.FIRE, "the chest", () -> GameData.countItem(potion) == 3);
		waitScriptEnd();
		Hero hero0 = GameData.activeEntries[0];
		hero0.setStat((byte) 2, 10);

		TabbedPanel panel = open(ITEMS);
		// The items panel always has seven tabs, whatever the bag holds; the potions are on tab 1.
		assertEquals(7, ((Object[]) get(panel, "items")).length);
		Game.pressUntil(Game.RIGHT, "the potions' tab", () -> (Integer) get(panel, "selectedIndex") == 1);
		ItemListScreen list = (ItemListScreen) current(panel);
		// The three potions share one row.
		assertEquals(1, (int) (Integer) get(list, "rowCount"));

		Game.pressUntil(Game.FIRE, "the item's menu", () -> Game.top() instanceof Dialog);
		assertEquals(GameData.names[28], Game.top().getTitle());
		Game.pressUntil(Game.FIRE, "the heroes' menu", () -> Game.top() instanceof Dialog && hero0.name.equals(Game.top().getTitle()));
		Game.pressUntil(Game.FIRE, "the potion to be used", () -> GameData.countItem(potion) == 2);
		// The potion heals 50, so hero 0 goes from 10 to 60 HP.
		assertEquals(60, hero0.getStat(2));
		Game.waitFor("the menus to close", () -> Game.top() == panel);

		Game.pressUntil(Game.FIRE, "the item's menu", () -> Game.top() instanceof Dialog);
		Game.pressUntil(Game.DOWN, "discard", () -> GameData.names[29].equals(Game.top().getTitle()));
		// Discard drops the two potions that are left at once, and with them the row.
		Game.pressUntil(Game.FIRE, "the potions to go", () -> GameData.countItem(potion) == 0);
		assertEquals(0, (int) (Integer) get(list, "rowCount"));
		Game.waitFor("the menu to close", () -> Game.top() == panel);
		closeTo(ring());
		closeTo(GameData.tileMap);
	}

	/** Equipment: hero 0 unequips his sword (attack -8), then equips it again from the list with its comparison. */
	@Test
	public void d_weaponUnequippedThenEquippedWithComparison() {
		Hero hero0 = GameData.activeEntries[0];
		int attack = hero0.getAttack();
		// Item 101 is the starting sword in slot 0; it adds 8 to attack, which matches the "+8" in
		// the comparison text below.
		assertEquals(101, hero0.getEquipmentAt((byte) 0).skillId);

		TabbedPanel panel = open(EQUIPMENT);
		assertTrue(current(panel) instanceof ItemMenu);
		Game.pressUntil(Game.FIRE, "the slot's menu", () -> Game.top() instanceof Dialog);
		Game.pressUntil(Game.DOWN, "unequip", () -> GameData.names[1].equals(Game.top().getTitle()));
		Game.pressUntil(Game.FIRE, "the sword to come off", () -> hero0.getEquipmentAt((byte) 0) == null);
		assertEquals(attack - 8, hero0.getAttack());
		Game.waitFor("the menu to close", () -> Game.top() == panel);

		Game.pressUntil(Game.FIRE, "the slot's menu", () -> Game.top() instanceof Dialog);
		assertEquals(GameData.names[0], Game.top().getTitle());
		Game.pressUntil(Game.FIRE, "the weapons list", () -> Game.top() instanceof TabbedPanel && Game.top() != panel);
		TabbedPanel choose = (TabbedPanel) Game.top();
		InventoryPanel weapons = (InventoryPanel) current(choose);
		assertEquals(1, (int) (Integer) get(weapons, "rowCount"));
		// The row's own text is the failure message, so a mismatch shows what the list actually
		// printed.
		assertTrue((String) get(weapons, "selectedText"),
				((String) get(weapons, "selectedText")).startsWith(GameData.names[4] + " @1+8# " + GameData.names[5] + " @1+0#"));
		Game.pressUntil(Game.FIRE, "the sword to go on", () -> hero0.getEquipmentAt((byte) 0) != null);
		assertEquals(attack, hero0.getAttack());
		Game.waitFor("the list to close", () -> Game.top() == panel);
		closeTo(ring());
		closeTo(GameData.tileMap);
	}

	/** Status: one StatusPanel tab per active hero, '6' turns the page, -7 closes. */
	@Test
	public void e_statusHasAPagePerHero() {
		TabbedPanel panel = open(STATUS);
		Object[] pages = (Object[]) get(panel, "items");
		// Two pages because hero 1 joined in the spells test.
		assertEquals(2, pages.length);
		assertTrue(pages[1] instanceof StatusPanel);
		Game.pressUntil(Game.RIGHT, "hero 1's page", () -> (Integer) get(panel, "selectedIndex") == 1);
		closeTo(ring());
		closeTo(GameData.tileMap);
	}

	/** System: save, load and settings tabs; the settings' first row turns the music on and off. */
	@Test
	public void f_systemHasSaveLoadAndSettings() {
		TabbedPanel panel = open(SYSTEM);
		Object[] pages = (Object[]) get(panel, "items");
		assertTrue(pages[0] instanceof SavePager && pages[1] instanceof SavePager && pages[2] instanceof SettingsPanel);
		Game.pressUntil(Game.RIGHT, "the settings", () -> (Integer) get(panel, "selectedIndex") == 2);
		// Music is off at this point, so the test turns it on and then off again, leaving the
		// setting as it found it.
		assertFalse(GameData.musicEnabled[0]);
		Game.pressUntil(Game.FIRE, "music on", () -> GameData.musicEnabled[0]);
		Game.pressUntil(Game.FIRE, "music off", () -> !GameData.musicEnabled[0]);
		closeTo(ring());
		// Closing the system panel clears SavePager's static pages.
		assertNull(SavePager.pages);
		closeTo(GameData.tileMap);
	}

	/** Opens the ring menu and picks the entry labelled names[entry]; returns the panel it opens. */
	private static TabbedPanel open(int entry) {
		Game.pressUntil(Game.RIGHT_SOFT, "the ring menu", () -> Game.top() instanceof DifficultyMenu);
		// Presses right until the title matches, so it reaches any entry whatever its position in
		// the ring.
		Game.pressUntil(Game.RIGHT, "entry " + entry, () -> Game.top().getTitle().equals(GameData.names[entry]));
		Game.pressUntil(Game.FIRE, "the panel", () -> Game.top() instanceof TabbedPanel);
		return (TabbedPanel) Game.top();
	}

	/** Casts the selected spell from the open spells panel on the hero with the given name. */
	private static void cast(String target) {
		Game.pressUntil(Game.FIRE, "the spell's menu", () -> Game.top() instanceof Dialog);
		assertEquals(GameData.names[28], Game.top().getTitle());
		// The heroes' menu is the next Dialog whose title is no longer the item menu's names[28].
		Game.pressUntil(Game.FIRE, "the heroes' menu", () -> Game.top() instanceof Dialog && !GameData.names[28].equals(Game.top().getTitle()));
		UiComponent heroes = Game.top();
		Game.pressUntil(Game.DOWN, target, () -> target.equals(heroes.getTitle()));
		// Done once the heroes' menu has left the top of the stack.
		Game.pressUntil(Game.FIRE, "the cast", () -> Game.top() != heroes);
	}

	/**
	 * Scans the scene's job stack from the top down and returns the nearest DifficultyMenu, or
	 * null when none is open.
	 */
	private static UiComponent ring() {
		java.util.Stack jobs = Game.scene().getJobs();
		for (int i = jobs.size() - 1; i >= 0; i--) {
			if (jobs.elementAt(i) instanceof DifficultyMenu) {
				return (UiComponent) jobs.elementAt(i);
			}
		}
		return null;
	}
}
