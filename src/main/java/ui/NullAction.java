/*
 * A sprite of type 5 with a given name; its only per-frame work is advancing its animation, and
 * getTitle returns null.
 */
package ui;

import sprite.Sprite;

public final class NullAction extends Sprite {

    public NullAction(String name) {
        super((byte)5);
        this.spriteName = name;
    }
    public final void unload() {
    }

    public final void reset() {
    }

    public final String getTitle() {
        return null;
    }

    public final void handleKey(int key, int heldKey) {
    }

    public final void update() {
        super.advanceAnimation();
    }
}
