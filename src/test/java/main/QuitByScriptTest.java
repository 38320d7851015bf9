package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import sprite.GameData;

/**
 * J15 quit by script 47 (no shipped map holds one): the command is read with ScriptCommand.read as the map loader
 * reads it and handed to the map as its running script; the map runs it, the loop ends and the MIDlet is destroyed.
 */
public class QuitByScriptTest {

	@Test
	public void script47EndsTheGame() throws InterruptedException {
		Game.newGame();
		Thread loop = (Thread) get(GameCanvas.instance, GameCanvas.class, "gameThread");
		GameData.currentMap = ScriptCommand.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 47 })), null);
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
