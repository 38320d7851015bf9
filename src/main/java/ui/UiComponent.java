/*
 * Base for on-screen widgets: holds position, size, soft-key icons and a kind code, and forwards
 * lifecycle events to an optional SceneLifecycle listener and ScriptCommand callback. Subclasses
 * call notifyConfirmed, notifyFinished and notifyCancelled, which map to the listener's onStart,
 * onResume and onPause.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import main.SceneLifecycle;
import main.ScriptCommand;

public abstract class UiComponent {

    protected SceneLifecycle listener = null;

    protected ScriptCommand callback = null;

    public int kind = 0;

    protected int posX = 0;
    protected int posY = 0;

    public int width = 0;
    public int height = 0;

    /**
     * -1 for both icons until a subclass sets them; MovingView uses 0 and 2.
     */
    public byte leftKeyIcon = -1;

    public byte rightKeyIcon = -1;

    public abstract void update();

    public abstract void handleKey(int key, int heldKey);

    public abstract void paint(Graphics g, int x, int y);

    public abstract void unload();

    public abstract void reset();

    public UiComponent(byte type) {
        this.kind = type;
    }

    public abstract String getTitle();

    public void setPosX(int x) {
        this.posX = x;
    }

    public void setPosY(int y) {
        this.posY = y;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    protected final void notifyConfirmed() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    /**
     * The listener runs before the callback, so the panels' onResume removes the dialog from the
     * scene before the script sees the result.
     */
    protected final void notifyFinished(int result) {
        if (listener != null) {
            listener.onResume(this);
        }
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    protected final void notifyCancelled() {
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public final int[] getBounds() {
        // A fresh array on each call; changing it does not move the component.
        return new int[]{posX, posY, width, height};
    }

    public final void setListener(SceneLifecycle listener) {
        this.listener = listener;
    }
}
