package main;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import app.battle.MainMenuStage;
import app.battle.StorySscreen;
import app.battle.GameMenuScreen;
import app.battle.LoadingScreen;
import sprite.GameData;
import ui.UiComponent;

/**
 * Test harness: starts the real MIDlet the way the host does (MicroEmulator headless, the game's classes in
 * this class loader, record stores in memory), presses keys through the canvas and reads the game's state.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so each starts one fresh game.
 */
public final class Game {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

	private Game() {
	}

	/** Starts the MIDlet in MicroEmulator and waits for its first scene. */
	public static void start() {
		if (GameCanvas.instance == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "main.MainMIDlet" });
		}
		waitFor("the game loop", () -> GameCanvas.instance != null && GameCanvas.instance.currentScene != null);
	}

	/** Starts the game and answers the music prompt; returns at the title menu after the story. */
	public static void toTitle(boolean music) {
		start();
		waitFor("the music prompt", () -> scene() instanceof LoadingScreen && top() != null);
		if (!music) {
			pressUntil(DOWN, "the music off row", () -> top().getTitle().endsWith(GameData.names[58]));
		}
		pressUntil(FIRE, "the story", () -> scene() instanceof StorySscreen);
		pressUntil(FIRE, "the title", () -> scene() instanceof MainMenuStage);
	}

	/** Starts the game with music off and picks Start on the title: returns on map 1, ready to walk. */
	public static void newGame() {
		toTitle(false);
		pressUntil(FIRE, "the first map", () -> scene() instanceof GameMenuScreen);
		waitFor("the map to settle", () -> GameData.player != null && top() == GameData.player && GameData.currentMap == null);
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

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
