package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * J3 the title's Link tile (2): the game stops and hands the portal address to the host's platformRequest.
 * MicroEmulator's headless host opens nothing; it reports the address as an info message, which the test listens to.
 */
public class LinkTest {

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
		Thread loop = (Thread) get(GameCanvas.instance, GameCanvas.class, "gameThread");
		Game.press(Game.FIRE);
		Game.waitFor("the host's request", () -> request != null);
		assertTrue(request, request.endsWith("http://portal.example/forward.jsp?from=kjavagame&bid=4"));
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertTrue((Boolean) get(MainMIDlet.instance, MIDlet.class, "destroyed"));
	}

	/** A private field the game (or the host's MIDlet) keeps. */
	private static Object get(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
