package ui;

import app.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;
import sprite.GameData;
import sprite.Hero;
import util.Dice;

public final class StatusPanel extends PanelItem {

    private Hero item = null;

    private int selectedIndex = 0;

    private Image portraitImage = null;

    private Image frameImage = null;

    private Image overlayImage = null;

    public StatusPanel(Hero hero, Image[] icons, Image shopIcon) {
        this.item = hero;
        this.portraitImage = icons[0];
        this.frameImage = icons[1];
        this.overlayImage = shopIcon;
    }

    public final void paint(Graphics g, int x, int y) {
        // All rows are placed relative to a baseline raised by the background image height plus 4
        // pixels.
        int yOffset = y - GameData.bgImage.getHeight() - 4;
        g.drawImage(this.portraitImage, x + 26, yOffset + 76, 20);
        g.drawImage(this.frameImage, x + 184 - 5, yOffset + 76, 24);

        // hp
        int statsX = x + 26;
        int statsY = yOffset + 37;
        int hp = this.item.getStat(0);
        Dice.drawNumber(g, GameData.fontImage, hp, statsX, statsY);
        // Advances by the digit count of hp times the font's glyph width, so 125 moves three glyphs
        // right.
        statsX += new StringBuffer().append("").append(hp).toString().length() * GameData.fontFrame;
        GameData.drawSign(g, (byte)2, statsX, statsY);
        statsX += GameData.signWidth;
        GameData.drawSign(g, (byte)0, statsX, statsY);
        statsX += GameData.signWidth;
        int maxHp = this.item.getStat(1);
        Dice.drawNumber(g, GameData.fontImage, maxHp, statsX, statsY);
        statsX += new StringBuffer().append("").append(maxHp).toString().length() * GameData.fontFrame;
        GameData.drawSign(g, (byte)0, statsX, statsY);
        statsX += GameData.signWidth;
        // hp is used as the row index into the class's table, so it must lie within that row's
        // length.
        int exp = GameData.expTable[this.item.spriteId][hp].expNeeded;
        Dice.drawNumber(g, GameData.fontImage, exp, statsX, statsY);
        statsX = x + 78;
        statsY = yOffset + 76;
        Dice.drawNumber(g, GameData.fontImage, this.item.getAttack(), statsX, statsY);statsY += 25;
        // Draws one icon slice for each of the five low bits set in jobId.
        drawMaskedRegions(g, GameData.elementsImage, this.item.jobId, statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getStat(8), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getStat(9), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getStat(10), statsX, statsY);statsY += 25;
	    Dice.drawNumber(g, GameData.fontImage, this.item.getSpeed(), statsX, statsY);statsX = x + 184;
        statsY = yOffset + 76;
        Dice.drawNumber(g, GameData.fontImage, this.item.getDefense(), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getResist((byte)1), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getResist((byte)2), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getResist((byte)4), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getResist((byte)8), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.item.getResist((byte)16), statsX, statsY);
        ScrollListPanel.drawSeparator(g, x, yOffset + 237, this.offsetX + 1);

        g.drawImage(GameData.moneyImage, x + 79, yOffset + 257, 20);
        Dice.drawNumber(g, GameData.hudImage, GameData.gold, x + 79 + GameData.moneyImage.getWidth() + 3, yOffset + 257);
        
        BattleScreen.drawLevelBar(g, 35, x + 79, yOffset + 294, this.item.getMorale(), GameData.gaugeBarColors);

        int moraleX;
        int moraleWidth;

        // Right-aligns the current value against x + 181: a value of 42 with hudFrame 6 starts 12
        // pixels left of it.
        moraleWidth = String.valueOf(moraleX = this.item.getStat(2)).length() * GameData.hudFrame;
        statsY = yOffset + 257;
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 - moraleWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, 20);
        moraleX = this.item.getStat(3);
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        // Percentage for the bar; a zero maximum in stat 3 throws ArithmeticException, and the
        // same holds for stats 5 and 7 below.
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.item.getStat(2) * 100 / this.item.getStat(3), GameData.hpBarColors);
        statsY += 5;
        moraleWidth = String.valueOf(moraleX = this.item.getStat(4)).length() * GameData.hudFrame;
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 - moraleWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, 20);
        moraleX = this.item.getStat(5);
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.item.getStat(4) * 100 / this.item.getStat(5), GameData.mpBarColors);
        statsY += 5;
        moraleWidth = String.valueOf(moraleX = this.item.getStat(6)).length() * GameData.hudFrame;
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 - moraleWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, 20);
        moraleX = this.item.getStat(7);
        Dice.drawNumber(g, GameData.hudImage, moraleX, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.item.getStat(6) * 100 / this.item.getStat(7), GameData.spBarColors);
        if (this.overlayImage != null) {
            // The overlay is cropped to a per-class width and height and anchored by its
            // bottom-left corner at the panel's lower edge.
            g.drawRegion(this.overlayImage, 0, 0, GameCanvas.keyRanges[this.item.spriteId][0], GameCanvas.keyRanges[this.item.spriteId][1], 0, x, y + this.offsetY, 36);
        }
    }

    public final void handleKey(int keyCode, int heldKey) {
        if (keyCode == -7) {
            owner.reset();
        }
    }

    public final void release() {
    }

    /**
     * Splits source into five equal-width columns, one per mask bit; bit 0 picks the leftmost. The
     * slices of the set bits are drawn side by side from statsX.
     */
    private static void drawMaskedRegions(Graphics g, Image source, byte equipMask, int statsX, int statsY) {
        if (source == null) {
            return;
        }
        int regionWidth = source.getWidth() / 5;
        int regionHeight = source.getHeight();
        for (int maskBit = 0; maskBit < 5; maskBit++) {
            if ((equipMask & 1 << maskBit) != 0) {
                g.drawRegion(source, maskBit * regionWidth, 0, regionWidth, regionHeight, 0, statsX, statsY, 20);
                statsX += regionWidth;
            }
        }
    }
}
