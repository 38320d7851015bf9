package main;

import static main.Game.alert;
import static main.Game.get;
import static main.Game.potions;
import static main.Game.waitOpen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import app.battle.LevelScreen;
import billing.Purchase;
import sprite.GameData;
import ui.Dialog;
import ui.ExchangePanel;
import ui.TabbedPanel;
import ui.UiComponent;
import util.Dice;

/**
 * J11 paid services: the left soft key on the map opens ExchangePanel (3000 silver, double money, triple exp,
 * trainer); each row asks billing, which refuses unless the test answers paid; grants are kept in "swd_pl" and
 * read back at start-up; bought rows answer "already bought"; loading a save without the trainer shows the advert.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidServicesTest {

	/**
	 * Alert texts for refusal and success, compared exactly.
	 */
	private static final String FAILED = "激活失败!", DONE = "激活成功!";

	/**
	 * One game for the class; test a must see nothing granted before test c pays.
	 */
	@BeforeClass
	public static void startNewGame() {
		Game.newGame();
	}

	@Test
	public void a_billingRefusesAndNothingIsGranted() {
		openExchange();
		// Billing refuses until answerPaid(true).
		assertEquals(FAILED, buy(0));
		assertEquals(0, GameData.gold);
		assertEquals(0, potions());
		// Tier and rank stay at 1 until rows 1 and 2 are bought.
		assertEquals(1, GameData.tier);
		assertEquals(1, GameData.rank);
		// No record exists until something is granted.
		assertNull(Dice.readRecord("swd_pl"));
		closePanel();
	}

	@Test
	public void b_loadingASaveWithoutTheTrainerShowsTheAdvertFirst() {
		// The trainer is not granted yet, so loading must show the advert.
		assertFalse(GameData.cheatEnabled);
		Game.press(Game.RIGHT_SOFT);
		Game.pressUntil(Game.RIGHT, "the system entry", () -> GameData.names[11].equals(Game.top().getTitle()));
		Game.press(Game.FIRE);
		Game.waitFor("the save tabs", () -> Game.top() instanceof TabbedPanel);
		final TabbedPanel tabs = (TabbedPanel) Game.top();
		// Saves first so there is a save to load.
		pick(Game.FIRE, GameData.names[52]);
		Game.waitFor("the saved alert's end", () -> Game.top() == tabs, 10000);
		Game.pressUntil(Game.RIGHT, "the load tab", () -> get(tabs, "selectedIndex").equals(1));
		pick(Game.FIRE, GameData.names[53]);

		// The advert names row 3's item and appears on the map scene, before the level screen
		// loads.
		assertTrue(alert().contains(ExchangePanel.itemNames[3]));
		assertTrue(Game.scene() instanceof GameMenuScreen);
		Game.waitFor("the level screen", () -> Game.scene() instanceof LevelScreen, 10000);
		Game.waitFor("the map", () -> Game.scene() instanceof GameMenuScreen && Game.top() == GameData.tileMap
				&& GameData.currentScript == null);
	}

	@Test
	public void c_paidRowsGrantAndKeepTheirFlagsInSwdPl() {
		openExchange();
		// finally restores refusal even if an assertion fails, so no later test runs paid.
		Purchase.answerPaid(true);
		try {
			assertEquals(DONE, buy(0));
			assertEquals(3000, GameData.gold);
			// Row 0 also gives 2 potions.
			assertEquals(2, potions());
			assertEquals(DONE, buy(1));
			assertEquals(2, GameData.tier);
			assertEquals(DONE, buy(2));
			assertEquals(3, GameData.rank);
			assertEquals(DONE, buy(3));
			assertTrue(GameData.cheatEnabled);
		} finally {
			Purchase.answerPaid(false);
		}
		assertEquals(3000, GameData.gold);
		// 26 potions in all, 2 + 2 + 2 + 20.
		assertEquals(2 + 2 + 2 + 20, potions());
		// Holds tier 2 and rank 3 as just granted.
		assertArrayEquals(new byte[] { 2, 3, 1, 0 }, Dice.readRecord("swd_pl"));

		// the next start reads them back (LoadingScreen calls loadProgress)
		GameData.tier = 1;
		// Reset in memory so loadProgress must restore them from the record.
		GameData.rank = 1;
		GameData.cheatEnabled = false;
		GameData.loadProgress();
		assertTrue(GameData.reachedSecondTier());
		assertTrue(GameData.reachedThirdRank());
		assertTrue(GameData.cheatEnabled);

		// Rows already bought answer with their own text and grant nothing again: the count stays
		// 26.
		assertEquals("你已经激活了两倍金钱!", buy(1));
		assertEquals("你已经激活了双倍经验!", buy(2));
		assertEquals(26, potions());
		closePanel();
	}

	/**
	 * The open exchange panel, shared by buy and closePanel.
	 */
	private static TabbedPanel panel;

	private static void openExchange() {
		Game.press(Game.LEFT_SOFT);
		Game.waitFor("the exchange panel", () -> Game.top() instanceof TabbedPanel);
		panel = (TabbedPanel) Game.top();
		// The panel's first item is the exchange list.
		assertTrue(((Object[]) get(panel, "items"))[0] instanceof ExchangePanel);
	}

	/** Closes the panel with one press (a second one would open the ring menu on the map). */
	private static void closePanel() {
		waitOpen();
		Game.press(Game.RIGHT_SOFT);
		Game.waitFor("the map", () -> Game.top() == GameData.tileMap);
	}

	/** Picks a row, confirms it, takes names[46] (buy) in the menu and returns the answer's text. */
	private static String buy(int row) {
		final Object list = ((Object[]) get(panel, "items"))[0];
		Game.pressUntil(Game.DOWN, "row " + row, () -> get(list, "selectedIndex").equals(row));
		pick(Game.FIRE, GameData.names[46]);
		String text = alert();
		// Up to 10 s for the alert to give way to the panel.
		Game.waitFor("the alert's end", () -> Game.top() == panel, 10000);
		return text;
	}

	/** Opens a menu with the key and takes its option named option. */
	private static void pick(int key, String option) {
		Game.pressUntil(key, "the menu", () -> Game.top() instanceof Dialog);
		// Waits for state 2, fully open, before pressing keys.
		Game.waitFor("the menu to open", () -> get(Game.top(), "state").equals(2));
		final UiComponent menu = Game.top();
		Game.pressUntil(Game.DOWN, option, () -> option.equals(menu.getTitle()));
		Game.press(Game.FIRE);
		// Waits until the menu leaves the scene's jobs, not just the top.
		Game.waitFor("the menu's end", () -> !Game.scene().getJobs().contains(menu));
	}
}
