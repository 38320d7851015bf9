package main;

import static main.Game.alert;
import static main.Game.current;
import static main.Game.errors;
import static main.Game.get;
import static main.Game.potions;
import static main.Game.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.skill.Effect;
import billing.Purchase;
import sprite.GameData;
import ui.ConsumablePanel;
import ui.Dialog;
import ui.TabbedPanel;
import ui.UiComponent;
import ui.UpgradeShop;

/**
 * J8 shop (script 40, the shopkeeper at 33,9 on map 1): buying for gold = rank, refusal without gold, selling for
 * rank/2 down to the last item of a kind; and the shop's paid row 0 (J11), refused unless billing answers paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void startNewGame() {
		// Starts collecting error output into errors, which d checks stays empty.
		Game.teeErrors();
		Game.newGame();
	}

	@Test
	public void a_withTooLittleGoldTheShopRefusesAndTakesNothing() {
		walk(Game.RIGHT, 4);
		walk(Game.UP, 2);
		openShop();
		assertEquals(0, GameData.gold);
		// Row 1 is the potion; row 0 is the paid row of b and e.
		confirmRow(1);
		assertEquals(GameData.names[48], answer());
		assertEquals(0, GameData.gold);
		assertEquals(0, potions());
	}

	@Test
	public void b_thePaidRowIsRefusedByBilling() {
		// Billing answers unpaid unless a test says otherwise, so the paid row gives names[73] and
		// changes nothing.
		confirmRow(0);
		assertEquals(GameData.names[73], answer());
		assertEquals(0, GameData.gold);
		assertEquals(0, potions());
		closeShop();
	}

	@Test
	public void c_buyingTakesTheRankInGoldAndAddsTheItem() {
		walk(Game.DOWN, 2); // the Elder's "Yes": +500
		walk(Game.LEFT, 4);
		walk(Game.UP, 2);
		talk();
		walk(Game.DOWN, 2); // chest 7: +500
		walk(Game.LEFT, 4);
		walk(Game.DOWN, 2);
		talk();
		// 500 from the Elder and 500 from chest 7.
		assertEquals(1000, GameData.gold);
		walk(Game.UP, 2);
		walk(Game.RIGHT, 8);
		walk(Game.UP, 2);
		openShop();

		final Effect potion = GameData.getItem(1001);
		confirmRow(1);
		assertEquals(GameData.names[49], answer());
		// Buying costs the item's rank in gold.
		assertEquals(1000 - potion.rank, GameData.gold);
		assertEquals(1, potions());
	}

	@Test
	public void d_sellingTheLastOfAKindLeavesTheSellTabUsable() {
		Game.pressUntil(Game.RIGHT, "the sell tab", () -> current(shop) instanceof ConsumablePanel);
		// Drops earlier output, so only errors from selling show below.
		errors.reset();
		int row = rowOf(GameData.getItem(1001));
		int gold = GameData.gold;
		confirmRow(row);
		// Selling pays half the rank, rounded down by integer division: rank 15 pays 7.
		assertEquals(gold + GameData.getItem(1001).rank / 2, GameData.gold);
		assertEquals(0, potions());

		// what is left still sells, down to an empty list
		for (int[] left; (left = GameData.listItemsByType((byte) 0, false)) != null;) {
			final Effect next = GameData.getSlotItem(left[0]);
			gold = GameData.gold;
			confirmRow(0);
			assertEquals(gold + next.rank / 2, GameData.gold);
		}
		// Keys on the empty sell list must neither open anything nor log errors.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertSame(shop, Game.top());
		assertEquals("", errors.toString());
	}

	@Test
	public void e_thePaidRowGrantsGoldAndPotionsWhenBillingAnswersPaid() {
		Game.pressUntil(Game.LEFT, "the buy tab", () -> current(shop) instanceof UpgradeShop);
		final int gold = GameData.gold;
		Purchase.answerPaid(true);
		try {
			confirmRow(0);
		} finally {
			Purchase.answerPaid(false);
		}
		assertEquals(GameData.names[49], answer());
		// The paid row grants 3000 gold and two potions.
		assertEquals(gold + 3000, GameData.gold);
		assertEquals(2, potions());
		closeShop();
	}

	/** The sell list's row of an item: the sell tab lists every held slot in slot order. */
	private static int rowOf(Effect item) {
		int[] slots = GameData.listItemsByType((byte) 0, false);
		for (int i = 0; i < slots.length; i++) {
			if (GameData.getSlotItem(slots[i]) == item) {
				return i;
			}
		}
		throw new AssertionError("not held: " + item.name);
	}

	/** Talks to what the hero faces and answers every bubble and menu with '5' until the script ends. */
	private static void talk() {
		Game.pressUntil(Game.FIRE, "a script", () -> GameData.currentScript != null);
		Game.pressUntil(Game.FIRE, "the script's end", () -> GameData.currentScript == null && Game.top() == GameData.tileMap);
	}

	private static TabbedPanel shop;

	/** Talks to the shopkeeper the hero faces and waits for the shop's two tabs. */
	private static void openShop() {
		Game.pressUntil(Game.FIRE, "the shop", () -> Game.top() instanceof TabbedPanel);
		shop = (TabbedPanel) Game.top();
		Object[] tabs = (Object[]) get(shop, "items");
		assertTrue(tabs[0] instanceof UpgradeShop && tabs[1] instanceof ConsumablePanel);
	}

	private static void closeShop() {
		Game.pressUntil(Game.RIGHT_SOFT, "the map", () -> Game.top() == GameData.tileMap && GameData.currentScript == null);
	}

	/**
	 * Picks a row of the open tab, confirms it and takes the menu's first option (buy / sell); returns when the
	 * menu is gone (with the shop's answer on top if it gives one).
	 */
	private static void confirmRow(int row) {
		// Waits for the row instead of counting presses, since the selection stays where the last
		// pick left it.
		Game.pressUntil(Game.DOWN, "row " + row, () -> (Integer) get(current(shop), "selectedIndex") == row);
		Game.press(Game.FIRE);
		Game.waitFor("the menu", () -> Game.top() instanceof Dialog && (Integer) get(Game.top(), "state") == 2);
		final UiComponent menu = Game.top();
		// names[46] titles the buy menu, names[54] the sell menu.
		assertEquals(GameData.names[current(shop) instanceof UpgradeShop ? 46 : 54], menu.getTitle());
		Game.press(Game.FIRE);
		// Waits for the menu to leave the jobs, not to leave the top, since the answer's alert may
		// already sit above it.
		Game.waitFor("the menu's end", () -> !Game.scene().getJobs().contains(menu));
	}

	/** The text of the alert on top, once it has timed out and the shop is on top again. */
	private static String answer() {
		String text = alert();
		// The alert times out by itself; the long wait covers that.
		Game.waitFor("the alert's end", () -> Game.top() == shop, 10000);
		return text;
	}
}
