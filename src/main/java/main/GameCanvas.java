/*
 * Runs the game loop on a thread that the first showNotify starts, at about 30 frames per second.
 * Each frame passes the latest key press to the current Scene and swaps in the scene it names as
 * next, disposing the old one and entering the new one. It then repaints synchronously, and paint
 * hands drawing to the scene. Key callbacks set a one-shot pending key and a held key that the
 * loop reads. stopGame ends the loop, after which the MIDlet is destroyed.
 */
package main;

import app.battle.SplashScreen;

import util.Dice;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Integer division gives 33 ms per frame.
	 */
	private final static long FRAME_DELAY = 1000 / 30;

	public static int tileDrawCount = 0;

	public static GameCanvas instance = null;

	private boolean stopped = false;

	/**
	 * Set by keyPressed and reset to 0 by the next frame, so each press reaches handleInput only
	 * once.
	 */
	private int pendingKey = 0;

	/**
	 * Stays set until a key release zeroes it.
	 */
	private int heldKey = 0;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static int halfWidth = 0;

	public static int halfHeight = 0;

	public static final int[][] overlaySizes = { { 72, 80 }, { 71, 80 }, null,
			{ 80, 95 } };

	/**
	 * Kept in the range 0 to 9999 by the wrap in run.
	 */
	public static int frameCount = 0;

	private Thread gameThread = null;

	public Scene currentScene = null;

	public GameCanvas() {
		setFullScreenMode(true);
		// The screen size is fixed rather than read from the canvas, so the halves come out as 120
		// and 160.
		screenWidth = 240;
		screenHeight = 320;

		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
	}

	protected final void paint(Graphics g) {
		// The font is only replaced when it differs from the shared one.
		if (g.getFont() != Dice.font)
			g.setFont(Dice.font);
		currentScene.render(g);
	}

	public final void run() {
		long nowTicks = 0, sleepTime = 0;
		// The loop runs until stopGame sets stopped.
		while (!stopped) {
			nowTicks = System.currentTimeMillis();
			try {
				frameCount++;
				if (frameCount > 9999) {
					frameCount = 0;
				}

				int key = pendingKey;
				pendingKey = 0;
				currentScene.handleInput(key, heldKey);

				Scene nextScene = currentScene.getNextScene();
				if (nextScene != null) {
					// The old scene is disposed before the new one enters.
					currentScene.dispose();
					currentScene = nextScene;
					currentScene.enter();
				}

				repaint();
				// This blocks until paint has finished, so the frame's measured time includes
				// rendering.
				serviceRepaints();
			} catch (Exception ex) {
				// A failing frame is only printed; the loop goes on to the next frame.
				ex.printStackTrace();
			}

			/*
			 * Interval enforcement.
			 */
			sleepTime = System.currentTimeMillis() - nowTicks;
			// For example, a 10 ms frame sleeps 23 ms; a frame over 33 ms still sleeps 2 ms before
			// the next one.
			if (sleepTime < FRAME_DELAY) {
				Dice.sleep(FRAME_DELAY - sleepTime);
			} else {
				Dice.sleep(2);
			}
		}
		MainMIDlet.instance.notifyDestroyed();
	}

	protected final void keyPressed(int keyCode) {
		/* trata o soft key */

		if (keyCode == -6 || keyCode == -7) {
			// Soft keys -6 and -7 are passed on as raw codes.
			pendingKey = keyCode;
			heldKey = keyCode;
			return;
		}
		// Directional and fire game actions are turned into keypad codes 2, 4, 5, 6 and 8, so
		// scenes only test numeric codes; keys with no such action keep their raw code.
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case FIRE:
			keyCode = Canvas.KEY_NUM5;
			break;
		case LEFT:
			keyCode = Canvas.KEY_NUM4;
			break;
		case RIGHT:
			keyCode = Canvas.KEY_NUM6;
			break;
		case UP:
			keyCode = Canvas.KEY_NUM2;
			break;
		case DOWN:
			keyCode = Canvas.KEY_NUM8;
			break;
		}
		pendingKey = keyCode;
		heldKey = keyCode;
	}

	protected final void keyReleased(int keyCode) {
		// Any release clears the held key, even if another key is still down.
		heldKey = 0;
	}

	public final void requestRepaint() {
		repaint();
		serviceRepaints();
	}

	public final void stopGame() {
		stopped = true;
	}

	protected final void showNotify() {
		// Only the first showNotify creates the splash scene and the thread; later ones do
		// nothing.
		if (gameThread == null) {
			currentScene = new SplashScreen();
			currentScene.enter();
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
}
