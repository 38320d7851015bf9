package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.battle.MainMenuStage;
import app.battle.StorySscreen;
import app.battle.GameMenuScreen;
import app.battle.LoadingScreen;
import sprite.GameData;
import sprite.Hero;
import ui.Dialog;
import ui.TabbedPanel;
import ui.UiComponent;

/**
 * Test harness: starts the real MIDlet the way the host does (MicroEmulator headless, the game's classes in
 * this class loader, record stores in memory), presses keys through the canvas and reads the game's state.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so each starts one fresh game.
 */
public final class Game {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * keyPressed receives keypad codes, and the digit keys' codes are the digits' character codes.
	 */
	public static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

	/** The game thread's stack traces (GameCanvas prints what a frame throws), once teeErrors ran. */
	public static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	private Game() {
	}

	/** Starts the MIDlet in MicroEmulator and waits for its first scene. */
	public static void start() {
		// One emulator per JVM; later calls find the canvas already made and only wait.
		if (GameCanvas.instance == null) {
			// The system class loader puts the game's classes beside the test's, so the GameData
			// statics read here are the running game's.
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "main.MainMIDlet" });
		}
		waitFor("the game loop", () -> GameCanvas.instance != null && GameCanvas.instance.currentScene != null);
	}

	/** Starts the game and answers the music prompt; returns at the title menu after the story. */
	public static void toTitle(boolean music) {
		start();
		waitFor("the music prompt", () -> scene() instanceof LoadingScreen && top() != null);
		if (!music) {
			// The music off row is the one whose title ends in names[58].
			pressUntil(DOWN, "the music off row", () -> top().getTitle().endsWith(GameData.names[58]));
		}
		pressUntil(FIRE, "the story", () -> scene() instanceof StorySscreen);
		pressUntil(FIRE, "the title", () -> scene() instanceof MainMenuStage);
	}

	/** Starts the game with music off and picks Start on the title: returns on map 1, ready to walk. */
	public static void newGame() {
		toTitle(false);
		pressUntil(FIRE, "the first map", () -> scene() instanceof GameMenuScreen);
		// Walking before the map is on top and while a script runs would send the keys elsewhere.
		waitFor("the map to settle", () -> GameData.tileMap != null && top() == GameData.tileMap && GameData.currentScript == null);
	}

	public static Scene scene() {
		return GameCanvas.instance.currentScene;
	}

	/** The topmost job of the current scene (a dialog, a menu, a panel), or null. */
	public static UiComponent top() {
		Scene s = scene();
		return s.getJobs() == null || s.getJobs().isEmpty() ? null : s.peekJob();
	}

	/** Presses and releases a key, then lets a few frames run. */
	public static void press(int key) {
		GameCanvas.instance.keyPressed(key);
		// The pauses let frames run between press and release, so the game sees both.
		sleep(120);
		GameCanvas.instance.keyReleased(key);
		sleep(120);
	}

	/** Holds a key down for the given time, as a player walking does. */
	public static void hold(int key, long millis) {
		GameCanvas.instance.keyPressed(key);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			sleep(30);
		}
		GameCanvas.instance.keyReleased(key);
		sleep(120);
	}

	/** Presses a key again and again (menus ignore keys while they open) until the condition holds. */
	public static void pressUntil(int key, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before each press, so no key is sent if it already holds.
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out pressing " + key + " for " + what);
			}
			press(key);
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException stillChanging) {
			return false; // the game thread changes the state under us; ask again
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 30000);
	}

	public static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (holds(condition)) {
				return;
			}
			sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	/** Walks the hero tiles steps: holds the key until a step starts, lets go and waits for the step's end. */
	public static void walk(int key, int tiles) {
		for (int i = 0; i < tiles; i++) {
			final Hero hero = GameData.activeEntries[0];
			final int x = hero.getPosX(), y = hero.getPosY();
			GameCanvas.instance.keyPressed(key);
			// Holds the key until the position changes, for up to 5 seconds.
			for (long end = System.currentTimeMillis() + 5000; hero.getPosX() == x && hero.getPosY() == y;) {
				assertTrue("no step from " + x + "," + y, System.currentTimeMillis() < end);
				sleep(5);
			}
			// Released as soon as the step starts, so only one tile is walked.
			GameCanvas.instance.keyReleased(key);
			waitFor("the step's end", () -> hero.idle != 0);
			// A tile step moves 16 pixels along one axis.
			assertEquals(16, Math.abs(hero.getPosX() - x) + Math.abs(hero.getPosY() - y));
		}
	}

	/** Waits for the running map script to end with the map on top. */
	public static void waitScriptEnd() {
		waitFor("the script to end", () -> GameData.currentScript == null && top() == GameData.tileMap, 10000);
	}

	/** Presses -7 until the given job is on top again. */
	public static void closeTo(UiComponent job) {
		pressUntil(RIGHT_SOFT, "closing back", () -> top() == job);
	}

	/** Waits until the panel on top has slid in (it ignores keys before). */
	public static void waitOpen() {
		waitFor("the panel to settle", () -> (Byte) get(top(), "phase") == 1);
	}

	/** The content of the panel's selected tab. */
	public static Object current(TabbedPanel panel) {
		return ((Object[]) get(panel, "items"))[(Integer) get(panel, "selectedIndex")];
	}

	/** The text of the alert on top. */
	public static String alert() {
		UiComponent alert = top();
		assertTrue(alert instanceof Dialog && alert.getTitle() == null);
		StringBuffer b = new StringBuffer();
		String[] lines = (String[]) get(alert, "lines");
		for (int i = 0; i < lines.length; i++) {
			b.append(lines[i]);
		}
		return b.toString();
	}

	/** The party's potions (item 1001). */
	public static int potions() {
		return GameData.countItem(GameData.getItem(1001));
	}

	/** Waits for the game loop to end and checks that the host's MIDlet was destroyed. */
	public static void assertEnded() throws InterruptedException {
		Thread loop = (Thread) get(GameCanvas.instance, "gameThread");
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertTrue((Boolean) get(MainMIDlet.instance, "destroyed"));
	}

	/** Copies System.err into errors as well. */
	public static void teeErrors() {
		final PrintStream err = System.err;
		// Each byte goes to the real stream and to errors; autoflush is on.
		System.setErr(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				err.write(b);
				errors.write(b);
			}
		}, true));
	}

	/** Reads a private field declared in the object's class or above (a static one when given a class). */
	public static Object get(Object o, String name) {
		// Starts at the object's class and climbs; a field declared lower hides one of the same
		// name above.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A static field is read with a null receiver.
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
