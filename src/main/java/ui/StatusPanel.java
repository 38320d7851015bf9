/*
 * Paints a hero's status sheet at fixed pixel offsets: portrait and frame images, a level line
 * ending with an experience figure from the class table, two columns of six values, gold, a morale
 * bar, three current/maximum pairs with percentage bars, and an optional overlay image. All
 * vertical positions are relative to yOffset, which is y moved up by the background image height
 * plus 4. The only state is the hero and images from the constructor; handleKey only closes the
 * panel on key -7 by resetting its owner.
 */
package ui;

import app.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import main.GameCanvas;
import sprite.GameData;
import sprite.Hero;
import util.Dice;

public final class StatusPanel extends PanelItem {

    private Hero hero = null;

    private int selectedIndex = 0;

    private Image portraitImage = null;

    private Image frameImage = null;

    private Image overlayImage = null;

    /**
     * icons needs at least two elements, the portrait first and the frame second; roleImage may be
     * null, and then no overlay is drawn.
     */
    public StatusPanel(Hero hero, Image[] icons, Image roleImage) {
        this.hero = hero;
        this.portraitImage = icons[0];
        this.frameImage = icons[1];
        this.overlayImage = roleImage;
    }

    public final void paint(Graphics g, int x, int y) {
        // The offsets below, such as 37, 76 and 237, are measured from this shifted origin.
        int yOffset = y - GameData.bgImage.getHeight() - 4;
        g.drawImage(this.portraitImage, x + 26, yOffset + 76, Graphics.TOP | Graphics.LEFT);
        // The frame is right-anchored at x + 179, with its top level with the portrait.
        g.drawImage(this.frameImage, x + 184 - 5, yOffset + 76, Graphics.TOP | Graphics.RIGHT);

        // level
        int statsX = x + 26;
        int statsY = yOffset + 37;
        int level = this.hero.getStat(0);
        Dice.drawNumber(g, GameData.fontImage, level, statsX, statsY);
        // Advances by the digit count of level times the font's glyph width, so 125 moves three glyphs
        // right.
        statsX += String.valueOf(level).length() * GameData.fontFrame;
        // Each sign advances statsX by signWidth, so the next number starts just after it.
        GameData.drawSign(g, (byte)2, statsX, statsY);
        statsX += GameData.signWidth;
        GameData.drawSign(g, (byte)0, statsX, statsY);
        statsX += GameData.signWidth;
        int exp = this.hero.getStat(1);
        Dice.drawNumber(g, GameData.fontImage, exp, statsX, statsY);
        statsX += String.valueOf(exp).length() * GameData.fontFrame;
        GameData.drawSign(g, (byte)0, statsX, statsY);
        statsX += GameData.signWidth;
        // level is used as the row index into the class's table, so it must lie within that row's
        // length.
        int nextExp = GameData.expTable[this.hero.spriteId][level].expNeeded;
        Dice.drawNumber(g, GameData.fontImage, nextExp, statsX, statsY);
        // The left column starts at x + 78, with rows 25 px apart: 76, 101, 126, 151, 176 and 201
        // below yOffset.
        statsX = x + 78;
        statsY = yOffset + 76;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getAttack(), statsX, statsY);statsY += 25;
        // The second row shows image slices chosen by jobId bits instead of a number.
        drawMaskedRegions(g, GameData.elementsImage, this.hero.jobId, statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getStat(8), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getStat(9), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getStat(10), statsX, statsY);statsY += 25;
	    // statsX moves to the right column on the same line, ready for the next block.
	    Dice.drawNumber(g, GameData.fontImage, this.hero.getSpeed(), statsX, statsY);statsX = x + 184;
        statsY = yOffset + 76;
        // The right column at x + 184 holds defense and five resistances, keyed by the single-bit
        // values 1, 2, 4, 8 and 16.
        Dice.drawNumber(g, GameData.fontImage, this.hero.getDefense(), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getResist((byte)1), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getResist((byte)2), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getResist((byte)4), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getResist((byte)8), statsX, statsY);statsY += 25;
        Dice.drawNumber(g, GameData.fontImage, this.hero.getResist((byte)16), statsX, statsY);
        // The separator is one pixel wider than the content.
        ScrollListPanel.drawSeparator(g, x, yOffset + 237, this.contentWidth + 1);

        g.drawImage(GameData.moneyImage, x + 79, yOffset + 257, Graphics.TOP | Graphics.LEFT);
        // Gold is drawn 3 px to the right of the money icon.
        Dice.drawNumber(g, GameData.hudImage, GameData.gold, x + 79 + GameData.moneyImage.getWidth() + 3, yOffset + 257);
        
        // Morale is passed to the bar as it is; the three bars below pass a computed percentage.
        BattleScreen.drawLevelBar(g, 35, x + 79, yOffset + 294, this.hero.getMorale(), GameData.gaugeBarColors);

        int value;
        int valueWidth;

        // The current value is right-aligned to x + 181 by its digit count: three digits with
        // hudFrame 7 start at x + 160, then the slash and the maximum follow.
        valueWidth = String.valueOf(value = this.hero.getStat(2)).length() * GameData.hudFrame;
        statsY = yOffset + 257;
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 - valueWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, Graphics.TOP | Graphics.LEFT);
        value = this.hero.getStat(3);
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        // Multiplying before dividing keeps the integer percent: 45 of 120 gives 4500 / 120 = 37.
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.hero.getStat(2) * 100 / this.hero.getStat(3), GameData.hpBarColors);
        // The next pair starts 5 px below this bar's row.
        statsY += 5;
        valueWidth = String.valueOf(value = this.hero.getStat(4)).length() * GameData.hudFrame;
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 - valueWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, Graphics.TOP | Graphics.LEFT);
        value = this.hero.getStat(5);
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        // Stats 4 and 5 repeat the same layout as stats 2 and 3.
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.hero.getStat(4) * 100 / this.hero.getStat(5), GameData.mpBarColors);
        statsY += 5;
        valueWidth = String.valueOf(value = this.hero.getStat(6)).length() * GameData.hudFrame;
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 - valueWidth, statsY);
        g.drawImage(GameData.slashImage, x + 181, statsY, Graphics.TOP | Graphics.LEFT);
        value = this.hero.getStat(7);
        Dice.drawNumber(g, GameData.hudImage, value, x + 181 + GameData.slashImage.getWidth(), statsY);
        statsY += GameData.hudImage.getHeight();
        // Stats 6 and 7 use the same layout with the spBarColors bar.
        BattleScreen.drawLevelBar(g, 35, x + 181, statsY, this.hero.getStat(6) * 100 / this.hero.getStat(7), GameData.spBarColors);
        if (this.overlayImage != null) {
            // Crops the overlay from its top-left corner to the size stored for the hero's
            // spriteId and anchors it at the panel's bottom-left.
            g.drawRegion(this.overlayImage, 0, 0, GameCanvas.overlaySizes[this.hero.spriteId][0], GameCanvas.overlaySizes[this.hero.spriteId][1], Sprite.TRANS_NONE, x, y + this.contentHeight, Graphics.BOTTOM | Graphics.LEFT);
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
    private static void drawMaskedRegions(Graphics g, Image source, byte elementMask, int statsX, int statsY) {
        // A null source draws nothing.
        if (source == null) {
            return;
        }
        // Integer division: a 103 px wide image gives 20 px slices, and mask bits above bit 4 are
        // ignored.
        int regionWidth = source.getWidth() / 5;
        int regionHeight = source.getHeight();
        for (int maskBit = 0; maskBit < 5; maskBit++) {
            // Unset bits leave no gap: mask 0b00101 draws slices 0 and 2 next to each other.
            if ((elementMask & 1 << maskBit) != 0) {
                g.drawRegion(source, maskBit * regionWidth, 0, regionWidth, regionHeight, Sprite.TRANS_NONE, statsX, statsY, Graphics.TOP | Graphics.LEFT);
                statsX += regionWidth;
            }
        }
    }
}
