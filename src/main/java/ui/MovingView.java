/*
 * Slides a component in from the right screen edge to its target and holds it there; reset slides
 * it back out, after which it notifies listeners and unloads.
 */
package ui;

import main.GameCanvas;
import util.Dice;

/**
 * 自动滚入滚出的显示界面。
 */
public abstract class MovingView extends UiComponent {
    /**
     * 0 means moving in, 1 resting at the target, 2 moving out; only reset starts phase 2.
     */
    protected byte phase = 0;
    protected int targetX = 0;
    protected int targetY = 0;

    public MovingView(byte kind) {
        super((byte) 4);
        setPosX(GameCanvas.screenWidth);
        targetX = 0;
        this.leftKeyIcon = 0;
        this.rightKeyIcon = 2;
    }

    public final void reset() {
        phase = 2;
        targetX = GameCanvas.screenWidth;
    }

    public final void update() {
        switch (phase) {
            case 0:
                int[] xy = Dice.stepToward(getPosX(), getPosY(), targetX, targetY);
                setPosX(xy[0]);
                setPosY(xy[1]);
                // The phase changes only on an exact match, so stepToward has to land on the
                // target.
                if (getPosX() == targetX && getPosY() == targetY) {
                    phase = 1;
                }
                break;
            case 1:
                break;
            case 2:
                xy = Dice.stepToward(getPosX(), getPosY(), targetX, targetY);
                setPosX(xy[0]);
                setPosY(xy[1]);
                if (getPosX() == targetX && getPosY() == targetY) {
                    // -1 reaches the callback as the result once the slide-out is complete.
                    notifyFinished(-1);
                    unload();
                }
                break;
        }
    }
}
