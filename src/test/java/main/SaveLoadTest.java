package main;

import static main.Game.closeTo;
import static main.Game.get;
import static main.Game.waitScriptEnd;
import static main.Game.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import app.skill.Effect;
import app.skill.StatusEffect;
import sprite.GameData;
import sprite.Hero;
import sprite.SpriteSet;
import ui.Dialog;
import ui.DifficultyMenu;
import ui.SavePager;
import ui.TabbedPanel;
import ui.UiComponent;

/**
 * J10 saving and loading through the ring menu's system entry (record store "sword", three slots), from a
 * new game: chest 3 is opened, the game saved in slot 1; then hero 1 joins, chest 7 pays 500 gold and the
 * party walks to map 2; an empty slot loads nothing, slot 1 brings the saved game back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

	/**
	 * Ids of map 1's objects, as getObjectById takes them.
	 */
	private static final short CHEST_POTIONS = 3, HERO_ONE = 4, CHEST_GOLD = 7;

	private static Effect potion;

	private static int maxHp;

	@BeforeClass
	public static void startNewGame() {
		Game.newGame();
		potion = GameData.getItem(1001);
		// the worn sword also gives 10 max HP from now on: loading rebuilds the hero from his items
		((StatusEffect) GameData.getItem(101)).hpBonus = 10;
		maxHp = GameData.activeEntries[0].getStat(3);
	}

	/** Saving writes three slots to "sword": the first holds the game, the others stay empty. */
	@Test
	public void a_saveIntoTheFirstSlot() {
		walk(Game.LEFT, 6);
		Game.pressUntil(Game.FIRE, "chest 3", () -> GameData.countItem(potion) == 3);
		waitScriptEnd();

		TabbedPanel panel = openSystem();
		Game.pressUntil(Game.FIRE, "the save menu", () -> Game.top() instanceof Dialog);
		Game.pressUntil(Game.DOWN, "save", () -> GameData.names[52].equals(Game.top().getTitle()));
		// Waits until loadSwords reads something back; until the first save it gives null.
		Game.pressUntil(Game.FIRE, "the record", () -> GameData.loadSwords() != null);
		SpriteSet[] slots = GameData.loadSwords();
		assertEquals(3, slots.length);
		assertNotNull(slots[0]);
		assertNull(slots[1]);
		assertNull(slots[2]);
		// The saved alert closes on its own; the 10 s covers its timeout.
		Game.waitFor("the saved alert to close", () -> Game.top() == panel, 10000);
		closeTo(GameData.tileMap);
	}

	/** After the save: hero 1 joins (flag 2), chest 7 pays 500 gold, the party walks on to map 2. */
	@Test
	public void b_changeTheGame() {
		walk(Game.RIGHT, 2);
		walk(Game.UP, 2);
		Game.pressUntil(Game.FIRE, "hero 1 to join", () -> GameData.activeEntries.length == 2 && GameData.currentScript == null);
		walk(Game.DOWN, 4);
		Game.pressUntil(Game.FIRE, "chest 7", () -> GameData.gold == 500);
		waitScriptEnd();
		walk(Game.RIGHT, 12);
		walk(Game.UP, 2);
		Game.pressUntil(Game.FIRE, "map 2", () -> GameData.tileMap != null && GameData.tileMap.mapId == 2
				&& Game.top() == GameData.tileMap && GameData.currentScript == null);
		// Slot value 2 is the flag hero 1's joining sets; the load must put it back to 0.
		assertEquals(1, GameData.getSlotValue((byte) 2));
	}

	/** '2' from the first slot keeps the view in place; confirming an empty slot opens nothing and changes nothing. */
	@Test
	public void c_loadingAnEmptySlotDoesNothing() {
		TabbedPanel panel = openSystem();
		Game.pressUntil(Game.RIGHT, "the load page", () -> (Integer) get(panel, "selectedIndex") == 1);
		// up from the first slot selects the third; all three fit, so the view stays at the top
		Game.pressUntil(Game.UP, "the third slot", () -> (Integer) get(SavePager.class, "selectedPage") == 2);
		assertEquals(0, get(SavePager.class, "scrollY"));
		Game.pressUntil(Game.DOWN, "the second slot", () -> (Integer) get(SavePager.class, "selectedPage") == 1);
		// Two presses: an empty slot opens no menu either time, so the panel stays on top.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertTrue(Game.top() == panel);
		assertEquals(2, GameData.tileMap.mapId);
		assertEquals(500, GameData.gold);
		assertEquals(2, GameData.activeEntries.length);
	}

	/**
	 * Loading the first slot brings back map 1, the tile, the party, the items, the gold, flags and chests; the
	 * sword's max HP bonus counts once.
	 */
	@Test
	public void d_loadingTheFirstSlotRestoresTheSavedGame() {
		// The load builds a new scene; the old one is kept to tell them apart.
		Scene before = Game.scene();
		Game.pressUntil(Game.UP, "the first slot", () -> (Integer) get(SavePager.class, "selectedPage") == 0);
		Game.pressUntil(Game.FIRE, "the load menu", () -> Game.top() instanceof Dialog);
		Game.pressUntil(Game.DOWN, "load", () -> GameData.names[53].equals(Game.top().getTitle()));
		UiComponent menu = Game.top();
		Game.pressUntil(Game.FIRE, "the load", () -> Game.top() != menu);
		Game.waitFor("the saved map", () -> Game.scene() instanceof GameMenuScreen && Game.scene() != before
				&& GameData.tileMap != null && Game.top() == GameData.tileMap && GameData.currentScript == null);

		assertEquals(1, GameData.tileMap.mapId);
		Hero hero = GameData.activeEntries[0];
		// The saved tile is by chest 3: the start tile 29,12 less six steps left gives 23,12.
		assertEquals(23, hero.getTileX());
		assertEquals(12, hero.getTileY());
		assertEquals(1, GameData.activeEntries.length);
		assertEquals(101, hero.getEquipmentAt((byte) 0).skillId);
		// The bonus counts once because maxHp was read before it was set.
		assertEquals(maxHp + 10, hero.getStat(3));
		assertEquals(0, GameData.gold);
		assertEquals(3, GameData.countItem(GameData.getItem(1001)));
		assertEquals(0, GameData.getSlotValue((byte) 2));
		// Chest 3 was opened before the save, so it stays spent; chest 7 and hero 1 came after it,
		// so both are back.
		assertFalse(GameData.tileMap.getObjectById(CHEST_POTIONS).isActive());
		assertTrue(GameData.tileMap.getObjectById(CHEST_GOLD).isActive());
		assertTrue(GameData.tileMap.getObjectById(HERO_ONE).isVisible());
	}

	/** Opens the ring menu's system entry; returns its panel (save, load, settings). */
	private static TabbedPanel openSystem() {
		Game.pressUntil(Game.RIGHT_SOFT, "the ring menu", () -> Game.top() instanceof DifficultyMenu);
		Game.pressUntil(Game.LEFT, "the system entry", () -> Game.top().getTitle().equals(GameData.names[11]));
		Game.pressUntil(Game.FIRE, "the system panel", () -> Game.top() instanceof TabbedPanel);
		return (TabbedPanel) Game.top();
	}
}
