package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.battle.GameMenuScreen;
import sprite.GameData;

/** J14 music answered "off" at start-up: no player starts, but the title's and map 1's tunes are remembered. */
public class MusicOffTest {

	@Test
	public void answerOffStartsNoPlayerButRemembersTheTune() {
		Game.toTitle(false);
		// The tune id is set even though no player is made.
		Game.waitFor("the title's tune", () -> GameData.midiId == 3);
		assertNull(player());

		Game.pressUntil(Game.FIRE, "the first map", () -> Game.scene() instanceof GameMenuScreen);
		Game.waitFor("map 1's music", () -> GameData.midiId == 1);
		assertFalse(GameData.musicEnabled[0]);
		assertNull(player());
	}

	/** GameData's MIDI player (private: the game keeps it but shows nothing of it). */
	private static Object player() {
		// Read by reflection from a private field; null means no player exists.
		return Game.get(GameData.class, "midiPlayer");
	}
}
