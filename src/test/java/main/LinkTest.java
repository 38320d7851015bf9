package main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * J3 the title's Link tile (2): the game stops and hands the portal address to the host's platformRequest.
 * MicroEmulator's headless host opens nothing; it reports the address as an info message, which the test listens to.
 */
public class LinkTest {

	/**
	 * The message listener writes this and waitFor polls it; volatile makes the write visible
	 * across threads.
	 */
	private static volatile String request = null;

	@Test
	public void linkStopsTheGameAndHandsThePortalToTheHost() throws InterruptedException {
		Message.addListener((level, title, text, thrown) -> {
			if (text != null && text.indexOf("http://") >= 0) {
				request = text;
			}
		});
		Game.toTitle(false);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT); // tile 2: link
		Game.press(Game.FIRE);
		Game.waitFor("the host's request", () -> request != null);
		// endsWith, because the message text may carry more before the address.
		assertTrue(request, request.endsWith("http://portal.example/forward.jsp?from=kjavagame&bid=4"));
		Game.assertEnded();
	}
}
