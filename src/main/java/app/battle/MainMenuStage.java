/*
 * Runs the title menu scene. enter wipes the shared game state and loads the artwork. render draws
 * either the exit prompt or a strip of seven menu tiles, four of them visible. handleInput scrolls
 * the ground band on each call, forwards keys to any open panel, and otherwise moves or activates
 * the selected tile. Load, settings, help and credits open as TabbedPanel jobs with this scene as
 * listener, and onResume removes them again; selected and startIdx together decide which tiles
 * show and which carries the cursor.
 */
package app.battle;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.skill.Effect;
import io.ResourceBundle;
import main.GameCanvas;
import main.MainMIDlet;
import main.Scene;
import main.SceneLifecycle;
import sprite.GameData;
import ui.PanelItem;
import ui.SavePager;
import ui.ScrollText;
import ui.SettingsPanel;
import ui.TabbedPanel;
import ui.UiComponent;
import util.Dice;
import util.Draw;

public final class MainMenuStage extends Scene implements SceneLifecycle {
  private Image titleImage = null;

  private Image tilesImage = null;

  private Image cursorImage = null;

  private Image groundImage = null;

  /**
   * X position of each ground piece; the pieces start one image width apart and all move left
   * together.
   */
  private int[] scrollOffsets = null;

  private int tileWidth = 0;
  private int tileHeight = 0;

  private int menuY = 0;

  /**
   * Index of the leftmost of the four visible tiles, kept in 0..3 so the window never runs past
   * tile 6.
   */
  private int startIdx = 0;

  private int selected = 0;

  private long nextArrowTime = 0L;

  private int arrowOffset = 0;

  private TabbedPanel loadStage = null;

  private TabbedPanel helpStage = null;

  /**
   * While true, render shows only the exit prompt and handleInput reads only the two soft keys.
   */
  private boolean confirmingExit = false;

  public MainMenuStage() {
    super((byte) 1);
  }

  public final void enter() {
    // Entering the title drops any loaded game: item slots, gold, saved blobs, tile map and script
    // all go back to empty.
    GameData.slotItems = new Effect[256];
    GameData.slotCounts = new int[256];
    GameData.slotValues = new byte[256];
    GameData.gold = 0;
    GameData.savedBlobs.clear();
    GameData.tileMap = null;
    GameData.currentScript = null;
    final ResourceBundle rb = ResourceBundle.open("/mm.pak");
    titleImage = rb.findImage("title.png");
    cursorImage = rb.findImage("tp.png");
    groundImage = rb.findImage("m.png");
    rb.findImage("cr.png");

    tilesImage = Dice.loadImage("/tt.png");
    // Two pieces beyond what fits across the screen leave room for one piece to slide off while
    // the next fills in. A 240-wide screen with 64-wide ground gets 240/64 + 2 = 5 pieces at 0,
    // 64, 128, 192 and 256.
    scrollOffsets = new int[GameCanvas.screenWidth / groundImage.getWidth() + 2];
    for (int i = 0; i < scrollOffsets.length; ++i) {
      scrollOffsets[i] = i * groundImage.getWidth();
    }
    if (tilesImage != null) {
      // The tile sheet holds seven equal tiles side by side, one per menu item.
      tileWidth = tilesImage.getWidth() / 7;
      tileHeight = tilesImage.getHeight();
    }
    menuY = GameCanvas.screenHeight * 3 / 4;
    arrowOffset = GameData.arrowImage.getWidth();

    GameData.playMidi(3, -1);
  }

  public final void dispose() {
    super.dispose();
    titleImage = null;
    cursorImage = null;
    tilesImage = null;
    System.gc();
  }

  public final void render(final Graphics g) {
    Scene.clearScreen(g);
    if (confirmingExit) {
      // exit prompt with the two soft-key labels
      g.setColor(0x000000);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Draw.drawLabel(g, 0, GameData.getName(72), GameCanvas.halfWidth,
          GameCanvas.halfHeight - Dice.lineHeight / 2, Graphics.HCENTER
              | Graphics.TOP);
      g.drawImage(GameData.okKeyImage, 0, GameCanvas.screenHeight, Graphics.LEFT
          | Graphics.BOTTOM);
      g.drawImage(GameData.backKeyImage, GameCanvas.screenWidth,
          GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
      return;
    }

    if (g != null && titleImage != null) {
      g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);

      int idx = 0;
      int imgIdx = 0;
      int imgX = 0;
      int ix = 0;
      int iy = 0;
      // four of the seven menu tiles are visible at a time
      for (idx = 0; idx < 4; ++idx) {
        imgIdx = startIdx + idx;
        imgX = imgIdx % 7 * tileWidth;
        // Visible slots are centred at 1/5 to 4/5 of the width; on a 240-wide screen that is 48,
        // 96, 144 and 192.
        ix = GameCanvas.screenWidth * (idx + 1) / 5;
        iy = menuY;
        if (imgIdx == selected) {
          // The cursor is drawn before its tile, so it shows behind it.
          g.drawImage(cursorImage, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawRegion(tilesImage, imgX, 0, tileWidth, tileHeight, Sprite.TRANS_NONE,
            ix, iy, Graphics.HCENTER | Graphics.VCENTER);
      }

      if (nextArrowTime < System.currentTimeMillis()) {
        // Every 500 ms the offset steps by half the arrow width, modulo the width. With a 16-wide
        // arrow it goes 16, 8, 0, 8, 0, so the arrows bob between two positions.
        arrowOffset = (arrowOffset + GameData.arrowImage.getWidth() / 2)
            % GameData.arrowImage.getWidth();
        nextArrowTime = System.currentTimeMillis() + 500L;
      }
      // An arrow appears only when tiles are hidden on that side: left when startIdx > 0, right
      // when startIdx < 3.
      if (startIdx > 0) {
        Dice.drawRegion(g, GameData.arrowImage, 0, 0, GameData.arrowImage.getWidth(),
            GameData.arrowImage.getHeight(), Sprite.TRANS_NONE, arrowOffset, menuY,
            Graphics.LEFT | Graphics.VCENTER);
      }
      if (startIdx + 4 < 7) {
        Dice.drawRegion(g, GameData.arrowImage, 0, 0, GameData.arrowImage.getWidth(),
            GameData.arrowImage.getHeight(), Sprite.TRANS_MIRROR,
            GameCanvas.screenWidth - arrowOffset, menuY, Graphics.RIGHT | Graphics.VCENTER);
      }
      for (int i = 0; i < scrollOffsets.length; ++i) {
        g.drawImage(groundImage, scrollOffsets[i], GameCanvas.screenHeight,
            Graphics.LEFT | Graphics.BOTTOM);
      }
      g.setColor(0xFFFFFF);
      g.drawString("\u00a9 2008 Sample Works", GameCanvas.halfWidth,
          GameCanvas.screenHeight - Dice.lineHeight, Graphics.HCENTER
              | Graphics.BOTTOM);
      g.drawString("\u00a9 2008 Demo Studio", GameCanvas.halfWidth,
          GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }
    // Open panels are drawn last, over the menu.
    super.renderWidgets(g);
  }

  public final void handleInput(final int key, final int heldKey) {
    if (confirmingExit) {
      // Only the left soft key (-6, quit) and the right one (-7, back to the menu) are read; any
      // other key is dropped.
      if (key == -6) {
        GameCanvas.instance.stopGame();
      } else if (key == -7) {
        confirmingExit = false;
      }
      return;
    }
    super.updateJobs();
    // the ground strip scrolls left; a piece that leaves the screen moves behind its neighbour
    for (int i = 0; i < scrollOffsets.length; ++i) {
      --scrollOffsets[i];
      // A piece fully off the left edge moves to the end of the previous piece (wrapping index 0
      // to the last, which only moves later in this tick), keeping the strip unbroken.
      if (scrollOffsets[i] < -groundImage.getWidth()) {
        // With 64-wide ground and five pieces, piece 0 reaches -65 while piece 4 is still at 192,
        // so it moves to 192 + 64 - 1 = 255. Piece 4 then steps to 191, leaving exactly one width
        // between them.
        scrollOffsets[i] = scrollOffsets[(i - 1 + scrollOffsets.length)
            % scrollOffsets.length]
            + groundImage.getWidth() - (i == 0 ? 1 : 0);
      }
    }
    // While a panel is open it gets every key and menu selection is frozen, though the ground has
    // already scrolled for this call.
    if (!isIdle()) {
      final UiComponent msgJob = peekJob();
      msgJob.handleKey(key, heldKey);
      return;
    }
    switch (key) {
    case -6:
    case '5':
      switch (selected) {
      case ITEM_START:
        // A new game calls GameData.loadEntries and then hands over to the level scene.
        GameData.loadEntries();
        setNextScene(new LevelScreen());
        break;
      case ITEM_LOAD:
        SavePager.loadPages();
        // Kept in loadStage so that onResume can tell this panel apart and drop the save pages
        // loaded just above.
        final PanelItem[] loadPanels = { new SavePager((byte) 1) };
        final ResourceBundle loadPak = ResourceBundle.open("/c.pak");
        loadStage = new TabbedPanel(
            new Image[] { loadPak.findImage("load.png") },
            loadPanels,
            GameCanvas.screenWidth, GameCanvas.screenHeight, null);
        loadStage.setBackground(loadPak.findImage("bg.png"));
        loadStage.setListener(this);
        pushJob(loadStage);
        break;
      case ITEM_SETTINGS:
        final PanelItem[] settingsPanels = { new SettingsPanel() };
        final ResourceBundle settingsPak = ResourceBundle.open("/c.pak");
        final TabbedPanel p = new TabbedPanel(
            new Image[] { settingsPak.findImage("set.png") },
            settingsPanels, GameCanvas.screenWidth,
            GameCanvas.screenHeight, null);
        p.setBackground(settingsPak.findImage("bg.png"));
        p.setListener(this);
        pushJob(p);
        break;
      case ITEM_HELP:
        final String[] sl = Dice.loadLines("/t2.dat");
        final PanelItem[] helpPanels = { new ScrollText(sl) };
        final ResourceBundle helpPak = ResourceBundle.open("/c.pak");
        helpStage = new TabbedPanel(
            new Image[] { helpPak.findImage("help.png") },
            helpPanels, GameCanvas.screenWidth,
            GameCanvas.screenHeight, null);
        helpStage.setBackground(helpPak.findImage("bg.png"));
        helpStage.setListener(this);
        pushJob(helpStage);
        break;
      case ITEM_CHANNEL:
        // The game is stopped before the platform request opens the external address; a
        // ConnectionNotFoundException is only printed.
        GameCanvas.instance.stopGame();
        try {
          MainMIDlet.instance.platformRequest("http://portal.example/forward.jsp?from=kjavagame&bid=4");
        } catch (final ConnectionNotFoundException ex) {
          ex.printStackTrace();
        }
        break;
      case ITEM_CREDITS:
        final PanelItem[] creditPanels = { new ScrollText(
            "Demo Studio\u51fa\u54c1\n\u00a9 2008 Demo Studio\n"
            + "\n"
            + "\u8f69\u8f95\u5251\u7cfb\u5217\u7531Sample Works\u6b63\u5f0f\u6388\u6743\n"
            + "Sample Works\n"
            + "\u00a9 2008 Sample Works\n"
            + "\n"
            + "\u90ae\u7bb1:contact@demo-studio.example\n"
            + "\u7535\u8bdd:000-00000000\n"
            + "\n"
            + "\u5236\u4f5c\u7fa4:\n"
            + "Example Team\n"
            + "\u6e38\u620f\u7b56\u5212:Alex,Blake\n"
            + "\u4e3b\u7a0b\u5e8f:Casey\n"
            + "\u4eba\u7269\u52a8\u753b:Dana\n"
            + "\u5730\u56fe\u5236\u4f5c:Eli\n"
            + "\u6280\u80fd\u6548\u679c/\u6e38\u620f\u754c\u9762:Finn\n"
            + "\u8d28\u91cf\u76d1\u63a7:Gale,Hale,Ira,Jody\n") };
        final ResourceBundle creditPak = ResourceBundle.open("/c.pak");
        // Credits reuse the help tab image and the helpStage field.
        helpStage = new TabbedPanel(new Image[] {
            creditPak.findImage("help.png") },
            creditPanels, GameCanvas.screenWidth,
            GameCanvas.screenHeight, null);
        helpStage.setBackground(creditPak.findImage("bg.png"));
        helpStage.setListener(this);
        pushJob(helpStage);
        break;
      case ITEM_EXIT:
        confirmingExit = true;
        break;
      }
      break;
    case '4':
      --selected;
      // Left stops at tile 0 and drags the window back when the cursor passes its left edge.
      if (selected < 0) {
        selected = 0;
      }
      if (selected < startIdx) {
        startIdx = selected;
      }
      break;
    case '6':
      ++selected;
      if (selected >= 7) {
        selected = 6;
      }
      // Right stops at tile 6. Moving from 3 to 4 with startIdx 0 gives startIdx 4 - 4 + 1 = 1,
      // which shows tiles 1 to 4.
      if (startIdx + 4 <= selected) {
        startIdx = selected - 4 + 1;
      }
      break;
    default:
      break;
    }
  }

  public final String toString() {
    return "MainMenuStage";
  }

  /**
   * Item values equal tile positions in the strip, because render matches selected against the
   * tile index. So the channel item is the third tile and settings the fourth.
   */
  private static final int ITEM_START = 0;

  private static final int ITEM_LOAD = 1;

  private static final int ITEM_SETTINGS = 3;

  private static final int ITEM_CHANNEL = 2;

  private static final int ITEM_HELP = 4;

  private static final int ITEM_CREDITS = 5;

  private static final int ITEM_EXIT = 6;

  public final void onStart(final UiComponent cmd) {
  }

  public final void onStop(final UiComponent cmd) {
  }

  public final void onPause(final UiComponent cmd) {
  }

  public final void onResume(final UiComponent cmd) {
    // Drops the given panel from this scene's jobs; for the load panel it also clears
    // SavePager.pages.
    removeJob(cmd);
    if (cmd == loadStage) {
      SavePager.pages = null;
    }
  }
}
