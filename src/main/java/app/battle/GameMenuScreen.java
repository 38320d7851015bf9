package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import io.ResourceBundle;
import main.GameCanvas;
import main.Scene;
import main.SceneLifecycle;
import sprite.GameData;
import ui.Dialog;
import ui.DifficultyMenu;
import ui.ExchangePanel;
import ui.ItemListScreen;
import ui.ItemMenu;
import ui.PanelItem;
import ui.SavePager;
import ui.SettingsPanel;
import ui.ShopMenu;
import ui.StatusPanel;
import ui.TabbedPanel;
import ui.TileMap;
import ui.UiComponent;
import util.Dice;

/**
 * In-game menu screen.
 */
public final class GameMenuScreen
extends Scene
implements SceneLifecycle
{

    /**
     * Each menu is kept in a static field so onStart can tell which panel raised an event by
     * comparing references; building a menu again replaces the earlier one.
     */
    private static DifficultyMenu ringMenu = null;
    private static TabbedPanel titleMenu = null;
    private static TabbedPanel equipmentMenu = null;
    private static TabbedPanel statusMenu = null;
    private static TabbedPanel spellMenu = null;
    private static TabbedPanel saveMenu = null;

    /* ===== Constructor ===== */

    /** Constructs a new GameMenuScreen instance. */
    public GameMenuScreen() {
        // The byte passed up is this scene's kind code, fixed per Scene subclass.
        super((byte) 3);
    }

    /* ===== Rendering Methods ===== */

    public final void render(Graphics g) {
        Scene.clearScreen(g);
        super.renderWidgets(g);
    }

    /* ===== Scene Lifecycle Methods ===== */

    public final void enter() {
        // Collects garbage and pauses for 100 ms before the map scene takes over, so the memory
        // freed by the loader is reclaimed first.
        System.gc();
        Dice.sleep(100L);
        // The map must be the first job on the stack and the scene it reports to, so its stop and
        // pause events reach onStop and onPause.
        super.pushJob(GameData.tileMap);
        GameData.tileMap.setListener(this);
    }

    public final void dispose() {
        super.dispose();
        // Drops the shared background so it can be collected once this screen is gone.
        TileMap.background = null;
    }

    /**
     * Main key input handling.
     */
    public final void handleInput(int keyCode, int heldKey) {
        // Jobs are updated before the top one is read, so a component closed on the previous frame
        // never receives this key.
        super.updateJobs();

        // Front Menu
        UiComponent ui = (UiComponent)super.getJobs().peek();
        // Only the topmost job gets the key; menus stacked on the map take the input away from it.
        ui.handleKey(keyCode, heldKey);

        // Active Map
        if(GameData.currentScript != null) {
            GameData.currentScript.update();
            // update() may clear currentScript itself, so it is checked for null again before isDone
            // is called.
            if((GameData.currentScript == null) || ((GameData.currentScript != null) && GameData.currentScript.isDone())) {
                GameData.currentScript = null;
                // When the running map script ends, its portraits are cleared with it.
                GameData.clearPortraits();
            }
        }
    }

    /* ===== Menu Lifecycle Methods ===== */

    /**
     * Opens the menu when the map stops.
     */
    public final void onStop(UiComponent source) {
        // While a map script is running, the menu stays closed.
        if(GameData.currentScript != null) return;

        // Only the map itself opens the main selection; stop events from other components are
        // ignored.
        if(source == GameData.tileMap) {

            // Initialize Selection
            ringMenu = new DifficultyMenu();
            ringMenu.setListener(this);
            this.pushJob(ringMenu);
        }
    }

    /**
     * Opens the exchange panel when the map pauses.
     */
    public final void onPause(UiComponent source) {
        // As with onStop, nothing opens while a map script runs.
        if(GameData.currentScript != null) return;

        // Title Menu
        if(source == GameData.tileMap) {

            // Initialize Menu
            GameMenuScreen scene = this;
            ExchangePanel[] panels = new ExchangePanel[1];
            panels[0] = new ExchangePanel();
            Image[] icons = new Image[1];
            ResourceBundle bundle = ResourceBundle.open("/c.pak");
            icons[0] = bundle.findImage("s0.png");
            // Icons and panels are parallel arrays: one icon per tab.
            titleMenu = new TabbedPanel(icons, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
            titleMenu.setBackground(bundle.findImage("bg.png"));
            titleMenu.setListener(scene);
            scene.pushJob(titleMenu);
        }
    }

    /**
     * Menu selection.
     */
    public final void onStart(UiComponent source) {
        // Entries are matched by their localized titles in GameData.names, so the index checks
        // below must agree with how the menu labels its entries.
        String title = source.getTitle();

        // Ring Menu
        if(source == ringMenu) {

            // Save Menu
            if(title.equals(GameData.names[11])) {
                // Page data is loaded before the pagers are built and is released in onResume when
                // this menu closes.
                SavePager.loadPages();
                PanelItem[] pages = new PanelItem[3];
                pages[0] = new SavePager((byte) 0);
                pages[1] = new SavePager((byte) 1);
                pages[2] = new SettingsPanel();
                ResourceBundle bundle = ResourceBundle.open("/c.pak");
                Image[] icons = new Image[3];
                icons[0] = bundle.findImage("save.png");
                icons[1] = bundle.findImage("load.png");
                icons[2] = bundle.findImage("set.png");
                saveMenu = new TabbedPanel(icons, pages, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
                saveMenu.setBackground(bundle.findImage("bg.png"));
                saveMenu.setListener(this);
                this.pushJob(saveMenu);
            }

            // Status Menu
            else if(title.equals(GameData.names[9])) {

                // Initialize Menu
                Image[] pointers = new Image[2];
                ResourceBundle bundle = ResourceBundle.open("/c.pak");
                pointers[0] = bundle.findImage("pt0.png");
                pointers[1] = bundle.findImage("pt1.png");
                // One tab per active party member, in party order.
                StatusPanel[] panels = new StatusPanel[GameData.activeEntries.length];

                // Create Panels
                for(int i = 0; i < panels.length; ++i) {
                    // The frame image path is built from the role id, for example role 2 gives
                    // "/fra/r2.png".
                    Image helm = Dice.loadImage(new StringBuffer().append("/fra/r").append(GameData.activeEntries[i].spriteId).append(".png").toString());
                    panels[i] = new StatusPanel(GameData.activeEntries[i], pointers, helm);
                }

                // Portraits
                Image[] portraits = new Image[GameData.activeEntries.length];
                for(int i = 0; i < portraits.length; ++i) {
                    // heroPortraits holds four entries, so spriteId must be in 0..3.
                    portraits[i] = GameData.heroPortraits[GameData.activeEntries[i].spriteId];
                }

                // Select Menu
                statusMenu = new TabbedPanel(portraits, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
                statusMenu.setBackground(bundle.findImage("bg.png"));
                statusMenu.setListener(this);
                this.pushJob(statusMenu);
            }

            // Item Menu
            else if(title.equals(GameData.names[8])) {
                this.buildItemMenu();
            }

            // Spell Menu
            else if(title.equals(GameData.names[7])) {
                this.buildSpellMenu();
            }

            // Quit To Main Menu
            else if(title.equals(GameData.names[10])) {

                // Parent Menu
                // A 3000 ms alert; its listener is this scene, so its close event arrives at
                // onResume.
                Dialog alert = Dialog.createAlert(GameData.names[69], 3000L, null);
                alert.setListener(this);
                this.pushJob(alert);
            }

            // Equipment Menu
            else if(title.equals(GameData.names[0])) {
                this.buildEquipmentMenu();
            }
        }

        // Component Reset
        else source.reset();
    }

    /**
     * Resumes the parent menu after sub-menu dismissal.
     */
    public final void onResume(UiComponent source) {

        // Parent Resume
        super.removeJob(source);
        if(source == saveMenu) {
            SavePager.pages = null;
        }
    }

    /**
     * Shows an alert for the given duration.
     */
    public final void showTimedMessage(String text, long duration) {
        Dialog alert = Dialog.createAlert(text, duration, null);
        alert.setListener(this);
        super.pushJob(alert);
    }

    /**
     * Builds the item menu.
     */
    private void buildItemMenu() {

        // Item Sheets
        ItemListScreen[] items = new ItemListScreen[ItemListScreen.SEQUENCE.length];
        for(int i = 0; i < items.length; ++i) {
            items[i] = new ItemListScreen(ItemListScreen.SEQUENCE[i], false);
        }

        // Item Icons
        Image[] icons = new Image[ItemListScreen.SEQUENCE.length];
        for(int i = 0; i < icons.length; ++i) {
            // categoryIcons is filled in SEQUENCE order by LoadingScreen, so index i matches tab i.
            icons[i] = GameData.categoryIcons[i];
        }

        // Pause Menu
        ResourceBundle bundle = ResourceBundle.open("/c.pak");
        titleMenu = new TabbedPanel(icons, items, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
        titleMenu.setBackground(bundle.findImage("bg.png"));
        titleMenu.setListener(this);
        this.pushJob(titleMenu);
    }

    /**
     * Builds the stats menu.
     */
    private void buildEquipmentMenu() {

        // Inventory Menu
        ItemMenu[] panels = new ItemMenu[GameData.activeEntries.length];
        for(int i = 0; i < panels.length; ++i) {
            panels[i] = new ItemMenu(GameData.activeEntries[i]);
        }

        // Portraits
        Image[] portraits = new Image[GameData.activeEntries.length];
        for(int i = 0; i < portraits.length; ++i) {
            portraits[i] = GameData.heroPortraits[GameData.activeEntries[i].spriteId];
        }

        // Select Menu
        ResourceBundle bundle = ResourceBundle.open("/c.pak");
        equipmentMenu = new TabbedPanel(portraits, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
        equipmentMenu.setBackground(bundle.findImage("bg.png"));
        equipmentMenu.setListener(this);
        this.pushJob(equipmentMenu);
    }

    /**
     * Builds the map menu.
     */
    private void buildSpellMenu() {

        // Shop Panels
        ShopMenu[] panels = new ShopMenu[GameData.activeEntries.length];
        for(int i = 0; i < panels.length; ++i) {
            panels[i] = new ShopMenu(GameData.activeEntries[i]);
        }

        // Portraits
        Image[] portraits = new Image[GameData.activeEntries.length];
        for(int i = 0; i < portraits.length; ++i) {
            portraits[i] = GameData.heroPortraits[GameData.activeEntries[i].spriteId];
        }

        // Select Menu
        spellMenu = new TabbedPanel(portraits, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, null);
        ResourceBundle bundle = ResourceBundle.open("/c.pak");
        spellMenu.setBackground(bundle.findImage("bg.png"));
        spellMenu.setListener(this);
        this.pushJob(spellMenu);
    }

}
