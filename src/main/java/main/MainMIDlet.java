/*
 * Entry point: the constructor stores the display and itself in statics, then creates the
 * GameCanvas singleton and makes it current; the lifecycle callbacks do nothing.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

	private static Display display = null;

	public static MainMIDlet instance = null;

	public MainMIDlet() {
		display = Display.getDisplay(this);
		instance = this;
		GameCanvas.instance = new GameCanvas();
		display.setCurrent(GameCanvas.instance);
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
	}
}
