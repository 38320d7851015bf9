package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.battle.GameMenuScreen;
import sprite.GameData;
import ui.TabbedPanel;

/**
 * J14 music, answered "on" at start-up: the title plays /midi/3.mid, the title's settings stop and start the player,
 * map 1's script 34 plays /midi/1.mid. Without a sound device MicroEmulator's MIDI player opens no sequencer but
 * keeps its MMAPI state, so the test reads GameData's player and its state.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

	/**
	 * Tests in name order share one title screen: b starts from a's, c from b's.
	 */
	@Test
	public void a_answerOnPlaysTheTitleTune() {
		Game.toTitle(true);
		Game.waitFor("the title's tune", () -> GameData.midiId == 3);
		assertTrue(GameData.musicEnabled[0]);
		// -1 is MMAPI's loop count for looping without end.
		assertEquals(-1, GameData.midiLoops);
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void b_settingsToggleStopsAndRestartsThePlayer() {
		for (int i = 0; i < 3; i++) {
			// From tile 0, three presses reach tile 3.
			Game.press(Game.RIGHT); // tile 3: settings
		}
		Game.pressUntil(Game.FIRE, "the settings panel", () -> Game.top() instanceof TabbedPanel);
		Game.pressUntil(Game.FIRE, "music off", () -> !GameData.musicEnabled[0]);
		// Music off drops the player rather than pausing it.
		assertNull(player());
		Game.pressUntil(Game.FIRE, "music on", () -> GameData.musicEnabled[0]);
		// Switching back on replays the remembered tune 3.
		assertEquals(3, GameData.midiId);
		assertEquals(Player.STARTED, player().getState());
		// Waits for an idle scene so test c starts from the title.
		Game.pressUntil(Game.RIGHT_SOFT, "the panel to close", () -> Game.scene().isIdle());
	}

	@Test
	public void c_mapScriptPlaysTheMapTune() {
		Player title = player();
		for (int i = 0; i < 3; i++) {
			Game.press(Game.LEFT); // tile 0: start
		}
		Game.pressUntil(Game.FIRE, "the first map", () -> Game.scene() instanceof GameMenuScreen);
		Game.waitFor("map 1's music", () -> GameData.midiId == 1);
		assertEquals(-1, GameData.midiLoops);
		// The map's tune gets a new player; the title's is not reused.
		assertNotSame(title, player());
		assertEquals(Player.STARTED, player().getState());
	}

	/** GameData's MIDI player (private: the game keeps it but shows nothing of it). */
	private static Player player() {
		return (Player) Game.get(GameData.class, "midiPlayer");
	}
}
