package main;

import static main.Game.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J15 quit through the title's Exit: names[72] asks, -7 goes back, -6 ends the loop and the MIDlet. MicroEmulator
 * exits the JVM on notifyDestroyed only when started with --quit (Common.startLauncher), which Game does not pass, so
 * the test sees the game thread end and the host's MIDlet marked destroyed.
 */
public class QuitTest {

	/**
	 * Seven presses from tile 0 go one past tile 6, showing the cursor stays on the last tile.
	 */
	@Test
	public void exitAsksThenRightSoftReturnsAndLeftSoftQuits() throws InterruptedException {
		Game.toTitle(false);
		for (int i = 0; i < 7; i++) {
			Game.press(Game.RIGHT); // tile 6: exit
		}
		Game.press(Game.LEFT_SOFT); // -6 picks like '5'
		assertTrue((Boolean) get(Game.scene(), "confirmingExit")); // the exit prompt
		Game.press(Game.LEFT); // the prompt takes only the soft keys
		assertEquals(6, get(Game.scene(), "selected"));
		Game.press(Game.RIGHT_SOFT);
		assertFalse((Boolean) get(Game.scene(), "confirmingExit"));

		Game.press(Game.FIRE);
		assertTrue((Boolean) get(Game.scene(), "confirmingExit"));
		// The game thread must still run here, so the ending below comes from the left soft key
		// alone.
		assertTrue(((Thread) get(GameCanvas.instance, "gameThread")).isAlive());
		Game.press(Game.LEFT_SOFT);
		Game.assertEnded();
	}
}
