package app.battle;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.Scene;
import main.ScriptCommand;
import sprite.GameData;
import ui.TileMap;
import ui.UiComponent;
import util.Dice;

/**
 * Loads a level.
 */
public final class LevelScreen
extends Scene
{

    /* ===== Constructor ===== */

    /** Constructs a new LevelScreen instance. */
    public LevelScreen() {
        super((byte) 2);
    }

    /**
     * Dispose pattern.
     */
    public final void dispose() {
        super.dispose();
        // Resets nextMapId and spawn point before the entry scripts run, since they may set new
        // values.
        GameData.nextMapId = -1;
        GameData.spawnX = 0;
        GameData.spawnY = 0;

        // Run script -2 of the map to completion
        ScriptCommand entryScript = GameData.loadScript(GameData.tileMap.mapId, (short) -2);
        if(entryScript != null) {
            while(!entryScript.isDone()) {
                entryScript.update();
            }
        }
        GameData.currentScript = GameData.loadScript(GameData.tileMap.mapId, (short) -1);
    }

    /**
     * Renders the progress bar.
     */
    public final void render(Graphics g) {
        Scene.clearScreen(g);
        Scene.drawProgressBar(g, super.progress);
    }

    /**
     * Initializes the scene.
     */
    public final void enter() {
        // The old map is saved and released before the new one loads, to free memory.
        GameData.saveCurrentMapState();
        GameData.tileMap = null;
        GameData.currentScript = null;
        System.gc();
        Dice.sleep(100L);
    }

    /**
     * Event dispatch.
     */
    public final void handleInput(int keyCode, int heldKey) {

        // Random Text
        GameData.pickPhrase();
        super.setProgress(30);
        GameCanvas.instance.requestRepaint();

        // Load Map
        GameData.tileMap = new TileMap(GameData.nextMapId);
        // Reapplies each member's slot so its state is set again for the new map.
        for(int i = 0; i < GameData.activeEntries.length; ++i) {
            GameData.activeEntries[i].setDirection(GameData.activeEntries[i].getDirection(), false, true);
        }
        super.addProgress(10);
        GameCanvas.instance.requestRepaint();

        // Meshes
        GameData.tileMap.loadObjectAnimations();
        GameData.tileMap.refreshAnimations();
        super.addProgress(10);
        GameCanvas.instance.requestRepaint();

        // Player State
        byte[] state = (byte[]) GameData.savedBlobs.get(new Integer(GameData.tileMap.mapId));
        if(state != null) {
            GameData.tileMap.loadObjectState(state);
        }

        // Spawn Player
        for(int i = 0; i < GameData.activeEntries.length; ++i) {
            // Spawn tile coordinates are shifted by 4 into the 16-per-tile unit, for example tile
            // 3 becomes 48.
            GameData.activeEntries[i].setPosX(GameData.spawnX << 4);
            GameData.activeEntries[i].setPosY(GameData.spawnY << 4);
        }
        GameData.cameraMode = 1;
        // Assumes at least one active party member.
        GameData.cameraTargetId = GameData.activeEntries[0].spriteId;

        // Set Location
        GameData.tileMap.centerOn(GameData.activeEntries[0]);
        super.addProgress(10);
        GameCanvas.instance.requestRepaint();

        // Terminate
        GameMenuScreen menu = new GameMenuScreen();
        this.setNextScene(menu);
        // The new map must report to the menu scene, not to this loader.
        GameData.tileMap.setListener(menu);
        super.setProgress(100);
        GameCanvas.instance.requestRepaint();
        System.gc();
        Dice.sleep(100L);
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
