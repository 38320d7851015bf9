package app.battle;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import anim.AnimSet;
import io.ResourceBundle;
import main.GameCanvas;
import main.Scene;
import main.SceneLifecycle;
import sprite.GameData;
import sprite.SpriteSet;
import ui.Dialog;
import ui.ItemListScreen;
import ui.UiComponent;
import util.Dice;

/**
 * Loads game data into memory.
 */
public final class LoadingScreen
extends Scene
implements SceneLifecycle
{

    /* ===== Constructor ===== */

    /** Constructs a new LoadingScreen instance. */
    public LoadingScreen() {
        super((byte) 5);
    }

    /* ===== Rendering Methods ===== */

    public final void render(Graphics g) {
        Scene.clearScreen(g);
        // While suspended, only the progress bar is drawn, because the dialogs do not exist yet.
        if(super.suspended) {
            Scene.drawProgressBar(g, super.progress);
        } else {
            super.renderWidgets(g);
        }
    }

    /* ===== Scene Lifecycle Methods ===== */

    public final void enter() {
    }

    /**
     * Main event loop.
     */
    public final void handleInput(int keyCode, int heldKey) {

        // Load Data
        if(super.isIdle()) {
            // All loading runs in a single handleInput call; the repaint requests let the bar
            // advance between steps.
            super.suspended = true;

            // Load Phrases
            GameData.names = Dice.loadStrings("/t.dat");
            GameData.loadExpTable();
            super.setProgress(30);
            GameCanvas.instance.requestRepaint();

            // Split Strings
            String[] strings = Dice.loadStrings("/tips.dat");
            // A missing tips file leaves phraseTable unset.
            if(strings != null) {
                GameData.phraseTable = new String[strings.length][];
                for(int i = 0; i < strings.length; ++i) {
                    // Each tip is pre-wrapped to the screen width with the font width table.
                    GameData.phraseTable[i] = Dice.wrapText(strings[i], Dice.font, GameCanvas.screenWidth);
                }
            }
            super.setProgress(40);
            GameCanvas.instance.requestRepaint();

            // Item Index
            GameData.loadItemIndex();
            super.setProgress(60);
            GameCanvas.instance.requestRepaint();

            // Skill Index
            GameData.loadSkills();
            super.setProgress(70);
            GameCanvas.instance.requestRepaint();

            // Equipment Index
            GameData.loadLearnableSkills();
            super.setProgress(75);
            GameCanvas.instance.requestRepaint();

            // Monster Index
            GameData.loadMonsterData();
            super.setProgress(80);
            GameCanvas.instance.requestRepaint();

            // Load Imagesheets
            ResourceBundle frameBundle = ResourceBundle.open("/f.pak");
            ResourceBundle.store(frameBundle, "/f.pak");
            super.setProgress(85);
            GameCanvas.instance.requestRepaint();

            // User Interface
            ResourceBundle iconBundle = ResourceBundle.open("/ic.pak");
            Dialog.cornerImage = iconBundle.findImage("border.png");
            GameData.fontImage = iconBundle.findImage("num1.png");
            // The digit strip holds ten equal frames, so a 100 px wide image gives 10 px per
            // digit.
            GameData.fontFrame = (GameData.fontImage.getWidth() / 10);
            GameData.hudImage = iconBundle.findImage("num2.png");
            GameData.hudFrame = (GameData.hudImage.getWidth() / 10);
            GameData.bgImage = iconBundle.findImage("nm.png");
            GameData.titleImage = iconBundle.findImage("nl.png");
            GameData.signImage = iconBundle.findImage("sign.png");
            // The sign strip holds five frames.
            GameData.signWidth = (GameData.signImage.getWidth() / 5);
            GameData.scrollCapImage = iconBundle.findImage("st.png");
            GameData.slashImage = iconBundle.findImage("slash.png");
            GameData.panelImage = iconBundle.findImage("text.png");
            GameData.elementsImage = iconBundle.findImage("elements.png");
            GameData.moneyImage = iconBundle.findImage("money.png");
            GameData.heroPortraits = new Image[4];
            for(int i = 0; i < GameData.heroPortraits.length; ++i) {
                GameData.heroPortraits[i] = iconBundle.findImage(new StringBuffer().append("n").append(i).append(".png").toString());
            }
            // categoryIcons follows SEQUENCE order, for example entry k is the image named "i"
            // followed by SEQUENCE[k] and ".png".
            GameData.categoryIcons = new Image[ItemListScreen.SEQUENCE.length];
            for(int i = 0; i < GameData.categoryIcons.length; ++i) {
                GameData.categoryIcons[i] = iconBundle.findImage(new StringBuffer().append("i").append(ItemListScreen.SEQUENCE[i]).append(".png").toString());
            }
            GameData.greenDigitsImage = iconBundle.findImage("numg.png");
            GameData.redDigitsImage = iconBundle.findImage("numr.png");
            GameData.okKeyImage = iconBundle.findImage("o.png");
            GameData.backKeyImage = iconBundle.findImage("r.png");
            GameData.menuKeyImage = iconBundle.findImage("me.png");
            GameData.serviceKeyImage = Dice.loadImage("/in.png");
            GameData.arrowImage = iconBundle.findImage("ta.png");
            super.setProgress(90);
            GameCanvas.instance.requestRepaint();

            // Animations
            GameData.heroAnimSets = new AnimSet[4];
            GameData.heroAnimSets[0] = GameData.findAnimation("r0", null);
            GameData.heroAnimSets[1] = GameData.findAnimation("r1", null);
            GameData.heroAnimSets[3] = GameData.findAnimation("r3", null);
            super.setProgress(95);
            GameCanvas.instance.requestRepaint();

            // Game Data
            this.loadGameData();
            super.setProgress(98);
            GameCanvas.instance.requestRepaint();

            // Height from the line height and both digit images
            SpriteSet.pageHeight = (58 + Dice.lineHeight + GameData.fontImage.getHeight() + GameData.hudImage.getHeight());
            super.setProgress(100);
            GameCanvas.instance.requestRepaint();

            // Music Confirmation
            String[] options = new String[2];
            // The two options are the same prefix with two different endings; onStart rebuilds the
            // first string to tell which was picked.
            options[0] = new StringBuffer().append(GameData.names[70]).append(GameData.names[57]).toString();
            options[1] = new StringBuffer().append(GameData.names[70]).append(GameData.names[58]).toString();

            // Selection Menu
            Dialog menu = Dialog.createMenu(options, null, (byte) 0, (byte) 4);
            menu.setListener(this);
            this.pushJob(menu);
            // Saved settings are loaded after the menu exists, then suspension ends so the menu is
            // drawn.
            GameData.loadProgress();
            this.suspended = false;
        }

        // Button Navigation
        else {
            super.updateJobs();
            UiComponent ui = super.peekJob();
            ui.handleKey(keyCode, heldKey);
        }
    }

    /**
     * Loads the map id and label table.
     */
    private void loadGameData() {
        InputStream is = null;
        DataInputStream dis = null;
        try {

            // Open Stream
            is = this.getClass().getResourceAsStream("/map.dat");
            if(is != null) {

                // Load Locations
                dis = new DataInputStream(is);
                // Format: a count, then pairs of short id and UTF label; a count of zero or less
                // leaves the tables unset.
                short numLocations = dis.readShort();
                if(numLocations > 0) {
                    GameData.locationIds = new short[numLocations];
                    GameData.locationNames = new String[numLocations];

                    // Process Locations
                    for(int i = 0; i < numLocations; ++i) {
                        GameData.locationIds[i] = dis.readShort();
                        GameData.locationNames[i] = dis.readUTF();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            Dice.closeQuietly(is);
            Dice.closeQuietly(dis);
        }
    }

    /**
     * Applies the music choice and opens the story screen, which goes on to the main menu.
     */
    public final void onStart(UiComponent source) {
        // Anything other than the first option turns music off.
        if(source.getTitle().equals(new StringBuffer().append(GameData.names[70]).append(GameData.names[57]).toString())) {
            GameData.musicEnabled[0] = true;
        } else {
            GameData.musicEnabled[0] = false;
        }
        setNextScene(new StorySscreen());
    }

    /**
     * Removes the closed component.
     */
    public final void onResume(UiComponent source) {
        super.removeJob(source);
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
