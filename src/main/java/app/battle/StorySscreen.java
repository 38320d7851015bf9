package app.battle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Scene;
import sprite.GameData;
import ui.UiComponent;

/**
 * Story screen.
 */
public final class StorySscreen
extends Scene
{

    private int charIndex = 0;
    private long lastCharTime = 0L;
    private String storyText = null;

    /* ===== Constructor ===== */

    /** Constructs a new StorySscreen instance. */
    public StorySscreen() {
        super((byte) 7);
        // Requires GameData.names to be loaded already, which LoadingScreen does.
        storyText = GameData.names[68];
    }

    /**
     * Renders the story text revealed so far.
     */
    public final void render(Graphics g) {
        Scene.clearScreen(g);
        g.setColor(16777215);
        // Only the first charIndex characters are drawn; charIndex never exceeds the text length.
        g.drawString(storyText.substring(0, charIndex), 0, 0, (Graphics.LEFT | Graphics.TOP));
    }

    /**
     * Initializes the scene.
     */
    public final void enter() {
        GameData.stopMidi();
    }

    /**
     * Reveals one character every 200 ms, then waits for a confirm key.
     */
    public final void handleInput(int keyCode, int heldKey) {
        // Input is polled each frame; a character is added only after more than 200 ms have
        // passed, so a 50-character text takes about 10 s to reveal.
        if((charIndex < storyText.length()) && ((lastCharTime + 200L) < System.currentTimeMillis())) {
            charIndex += 1;
            lastCharTime = System.currentTimeMillis();
        } else {
            // Keys are read only once the reveal step has not fired this frame; '5' or -6 move on
            // to the main menu.
            if((keyCode == Canvas.KEY_NUM5) || (keyCode == -6)) {
                setNextScene(new MainMenuStage());
            }
        }
    }

    /**
     * Generic method stubs.
     */
    public final void onStart(UiComponent source) {
    }

    /**
     * Generic method stubs.
     */
    public final void onResume(UiComponent source) {
    }

    /**
     * Generic method stubs.
     */
    public final void onStop(UiComponent source) {
    }

    /**
     * Generic method stubs.
     */
    public final void onPause(UiComponent source) {
    }

}
