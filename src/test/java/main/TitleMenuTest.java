/*
 * Drives the title menu with simulated key presses and reads scene and panel fields by name
 * through Game.get. The tests run in name order and share one game: only the first returns to the
 * title, so each later test starts wherever the one before left off. The settings test ends on a
 * fresh title, and the last test leaves the game on map 1.
 */
package main;

import static main.Game.get;
import static main.Game.waitOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import app.battle.MainMenuStage;
import sprite.GameData;
import ui.Dialog;
import ui.SavePager;
import ui.ScrollText;
import ui.SettingsPanel;
import ui.TabbedPanel;

/**
 * J3 title menu: seven tiles, '4'/'6' move, '5' picks; Load, Settings, Help and Credits open panels that -7 closes;
 * Start reaches map 1. (Link and Exit end the game: LinkTest and QuitTest.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	@Test
	public void a_tilesMoveAndStopAtBothEnds() {
		Game.toTitle(false);
		// Eight presses are more than the seven tiles need, so the cursor must stop at index 6
		// rather than wrap around.
		for (int i = 0; i < 8; i++) {
			Game.press(Game.RIGHT);
		}
		assertEquals(6, get(Game.scene(), "selected"));
		assertEquals(3, get(Game.scene(), "startIdx")); // the four-tile window follows
		for (int i = 0; i < 8; i++) {
			Game.press(Game.LEFT);
		}
		assertEquals(0, get(Game.scene(), "selected"));
		assertEquals(0, get(Game.scene(), "startIdx"));
	}

	@Test
	public void b_loadOpensEmptySavePagesAndCloses() {
		// Tile 1 is Load.
		select(1);
		Game.pressUntil(Game.FIRE, "the load panel", () -> Game.top() instanceof TabbedPanel);
		assertTrue(item() instanceof SavePager);
		assertEquals(3, SavePager.pages.length);
		assertNull(SavePager.pages[0]);
		waitOpen();
		Game.press(Game.FIRE); // an empty slot opens no menu
		assertTrue(Game.top() instanceof TabbedPanel);
		closePanel();
		// Closing the load panel drops the pages array itself, not just its contents.
		assertNull(SavePager.pages);
	}

	@Test
	public void c_settingsBackToTitleStartsAFreshTitle() {
		select(3);
		// Kept so the test can show that back-to-title builds a new scene rather than reusing this
		// one.
		Scene title = Game.scene();
		Game.pressUntil(Game.FIRE, "the settings panel", () -> Game.top() instanceof TabbedPanel);
		assertTrue(item() instanceof SettingsPanel);
		waitOpen();
		// One step down reaches the row whose '5' opens the back-to-title menu.
		Game.press(Game.DOWN);
		Game.pressUntil(Game.FIRE, "the back-to-title menu", () -> Game.top() instanceof Dialog);
		assertEquals(GameData.names[55], Game.top().getTitle());
		Game.pressUntil(Game.FIRE, "a new title", () -> Game.scene() != title && Game.scene() instanceof MainMenuStage);
		assertTrue(Game.scene().isIdle());
		assertEquals(0, get(Game.scene(), "selected"));
	}

	@Test
	public void d_helpShowsT2AndScrollsToItsEnd() {
		select(4);
		Game.pressUntil(Game.FIRE, "the help panel", () -> Game.top() instanceof TabbedPanel);
		ScrollText help = (ScrollText) item();
		String[] lines = (String[]) get(help, "lines");
		// The help text must begin with the first line of /t2.dat.
		assertTrue(String.join("\n", lines).startsWith(util.Dice.loadLines("/t2.dat")[0]));
		waitOpen();
		// a held '8' scrolls a line a frame and stops where the last line sits in the bottom row
		int end = lines.length - (Integer) get(help, "visibleCount");
		// The text must be longer than the view, or the hold below would prove nothing about
		// scrolling.
		assertTrue(end > 0);
		// A hold of 1500 ms is longer than the scroll needs, so the offset must stop at end rather
		// than pass it.
		Game.hold(Game.DOWN, 1500);
		assertEquals(end, get(help, "scrollOffset"));
		Game.hold(Game.UP, 1500);
		assertEquals(0, get(help, "scrollOffset"));
		closePanel();
	}

	@Test
	public void e_creditsShowTheFixedText() {
		select(5);
		Game.pressUntil(Game.FIRE, "the credits panel", () -> Game.top() instanceof TabbedPanel);
		String[] lines = (String[]) get(item(), "lines");
		assertTrue(lines.length > 10 && lines[0].startsWith("Demo Studio"));
		waitOpen();
		closePanel();
	}

	@Test
	public void f_startReachesTheFirstMap() {
		select(0);
		Game.pressUntil(Game.FIRE, "the first map", () -> Game.scene() instanceof GameMenuScreen);
		Game.waitFor("the map to settle", () -> GameData.tileMap != null && Game.top() == GameData.tileMap);
		assertEquals(1, GameData.tileMap.mapId);
		// The hero starts map 1 on tile 29,12.
		assertEquals(29, GameData.activeEntries[0].getTileX());
		assertEquals(12, GameData.activeEntries[0].getTileY());
	}

	/** Moves the title's cursor to a tile with '4'/'6'. */
	private static void select(int tile) {
		// The loop is capped at seven presses, so a cursor that never moves fails the assert below
		// instead of looping forever.
		for (int i = 0; i < 7 && (Integer) get(Game.scene(), "selected") != tile; i++) {
			Game.press((Integer) get(Game.scene(), "selected") < tile ? Game.RIGHT : Game.LEFT);
		}
		assertEquals(tile, get(Game.scene(), "selected"));
	}

	/** The open panel's only page. */
	private static Object item() {
		return ((Object[]) get(Game.top(), "items"))[0];
	}

	/** -7 slides the panel out; the title removes it. */
	private static void closePanel() {
		// The title reports idle only once it has removed the panel.
		Game.pressUntil(Game.RIGHT_SOFT, "the panel to close", () -> Game.scene().isIdle());
	}
}
