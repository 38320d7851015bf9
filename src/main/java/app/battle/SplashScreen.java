package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.Scene;
import ui.UiComponent;
import util.Dice;

/**
 * Main splash screen.
 */
public final class SplashScreen
extends Scene
{

    /* ===== Attributes ===== */
    
    private static byte[] frameOrder = new byte[]{(byte) 2, (byte) 0, (byte) 1};
    /**
     * Index into frameOrder, not the logo number; frameOrder maps 0,1,2 to logo2, logo0, logo1.
     */
    private int frameIndex = 0;
    private Image logoImage = null;
    private long frameTime = 0L;
    
    /* ===== Constructor ===== */
    
    /**
     * Constructs a new SplashScreen instance.
     */
    public SplashScreen() {
        super((byte) 6);
    }
    
    /**
     * Renders the splash screen.
     */
    public final void render(Graphics g) {
        
        // Clear Background
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        // Draw Logo
        if(this.logoImage != null) {
            g.drawImage(this.logoImage, GameCanvas.halfWidth, GameCanvas.halfHeight, (Graphics.HCENTER | Graphics.VCENTER));
        }
    }
    
    /**
     * Initializes the scene.
     */
    public final void enter() {
        this.logoImage = Dice.loadImage(new StringBuffer().append("/logo").append(frameOrder[this.frameIndex]).append(".png").toString());
        this.frameTime = System.currentTimeMillis();
    }
    
    /**
     * Shows the next logo every two seconds, then starts loading.
     */
    public final void handleInput(int keyCode, int heldKey) {
        // Each logo stays up for just over 2000 ms; after the last one, the loading screen
        // follows.
        if((System.currentTimeMillis() - this.frameTime) > 2000L) {
            this.frameIndex += 1;
            if(this.frameIndex >= frameOrder.length) {
                this.setNextScene(new LoadingScreen());
            } else {
                this.logoImage = Dice.loadImage(new StringBuffer().append("/logo").append(frameOrder[this.frameIndex]).append(".png").toString());
                this.frameTime = System.currentTimeMillis();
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
    public final void onStop(UiComponent source) {
    }
    
    /**
     * Generic method stubs.
     */
    public final void onPause(UiComponent source) {
    }
    
    /**
     * Generic method stubs.
     */
    public final void onResume(UiComponent source) {
    }
    
}
