package ui;

import javax.microedition.lcdui.Graphics;

import main.SceneLifecycle;
import main.ScriptCommand;

public abstract class UiComponent {

    protected SceneLifecycle listener = null;

    protected ScriptCommand host = null;

    public int kind = 0;

    protected int posX = 0;
    protected int posY = 0;

    public int width = 0;
    public int height = 0;

    public byte layer = -1;

    public byte zOrder = -1;

    public abstract void update();

    public abstract void handleKey(int key, int scrollId);

    public abstract void paint(Graphics g, int x, int y);

    public abstract void load();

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

    protected final void notifyChanged() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    protected final void notifyKey(int key) {
        if (listener != null) {
            listener.onResume(this);
        }
        if (host != null) {
            host.onCallback(key);
        }
    }

    protected final void notifyClosed() {
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public final int[] getBounds() {
        return new int[]{posX, posY, width, height};
    }

    public final void setListener(SceneLifecycle listener) {
        this.listener = listener;
    }
}
