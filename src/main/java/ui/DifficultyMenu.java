/*
 * Horizontal five-choice picker drawn as a framed strip. The constructor loads four images from
 * one resource pack and sizes the strip to the screen width and the background height. paint lays
 * the choices out in evenly spaced slots with a pointer under the current one. handleKey moves or
 * confirms the selection while phase is 1, and getTitle exposes the chosen entry's name.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import io.ResourceBundle;
import main.GameCanvas;
import sprite.GameData;
import util.Dice;

public final class DifficultyMenu extends MovingView {

    /**
     * Display order of the choices. Its length sets the slot count in paint and the wrap-around in
     * handleKey, and it must match the number of equal columns cut from the text image.
     */
    private static final String[] names = {
        GameData.names[7],
        GameData.names[8],
        GameData.names[0],
        GameData.names[9],
        GameData.names[11],
    };
    private int selectedIndex = 0;
    private Image background = null;
    private Image textImage = null;
    private Image pointerImage = null;
    private Image titleImage = null;
    
    public DifficultyMenu() {
        super((byte) 4);
        final ResourceBundle res = ResourceBundle.open("/c.pak");
        background = res.findImage("mmbg.png");
        textImage = res.findImage("mmtext.png");
        pointerImage = res.findImage("mmp.png");
        titleImage = res.findImage("mm2.png");
        width = GameCanvas.screenWidth;
        // The strip is exactly as tall as the background image, so the frame and the vertical
        // centering in paint follow that image.
        height = background.getHeight();
    }
    
    /**
     * paint draws these fields, so unload has to come after the last paint of this menu.
     */
    public void unload() {
        background = null;
        textImage = null;
        pointerImage = null;
        titleImage = null;
    }
    
    public void paint(final Graphics g, int x, int y) {
        g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
        
        // Slot i is centered at width*(i+1)/(n+1): with width 240 and five names the centers are
        // 40, 80, 120, 160 and 200. The pointer is drawn before the labels so the label text lands
        // on top of it.
        g.drawImage(pointerImage, x + width * (selectedIndex + 1) / (names.length + 1),
            y + height / 2, Graphics.VCENTER | Graphics.HCENTER);
        
        for (int i = 0; i < names.length; ++i) {
            // The text image is cut into equal vertical columns, one per name, and column i is
            // drawn centered in slot i; integer division drops any leftover pixels at the right.
            Dice.drawClip(g, textImage, 
                textImage.getWidth() / names.length * i, 0,
                textImage.getWidth() / names.length,
                textImage.getHeight(),
                x + width * (i + 1) / (names.length + 1), y + height / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }
        
                //边框
        g.setColor(0);
        // Four nested one-pixel rectangles, each inset by one more pixel on every side, hence the
        // size shrinking by 2 at each step; the corner image is then mirrored or rotated to cap
        // each corner.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0x845921);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(0xd0b464);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0x523010);
        g.drawRect(x + 3, y + 3, width - 7, height - 7);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_MIRROR, x + width, y, Graphics.TOP | Graphics.RIGHT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_ROT270, x, y + height - 1,
            Graphics.BOTTOM | Graphics.LEFT);
        Dice.drawRegion(g, Dialog.cornerImage, 0, 0,
            Dialog.cornerImage.getWidth(), Dialog.cornerImage.getHeight(),
            Sprite.TRANS_ROT180, x + width, y + height - 1,
            Graphics.BOTTOM | Graphics.RIGHT);
        
        //标题
        g.drawImage(titleImage, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        //左右
        g.setColor(0xb59a52);
        // Three extra one-pixel columns just inside the frame on each side thicken the left and
        // right edges; they stop at height-7 to stay inside the innermost rectangle.
        g.drawLine(x + 4, y + 4, x + 4, y + height - 7);
        g.drawLine(x + width - 5, y + 4, x + width - 5, y + height - 7);
        g.setColor(0x845921);
        g.drawLine(x + 5, y + 4, x + 5, y + height - 7);
        g.drawLine(x + width - 6, y + 4, x + width - 6, y + height - 7);
        g.setColor(0);
        g.drawLine(x + 6, y + 4, x + 6, y + height - 7);
        g.drawLine(x + width - 7, y + 4, x + width - 7, y + height - 7);

    }
    
    public String getTitle() {
        return names[selectedIndex];
    }
    
    public void handleKey(final int key, final int heldKey) {
        if (phase != 1) {
            return;
        }
            
        switch (key) {
        case -7:
            reset();
            break;
        case -6:
        case Canvas.KEY_NUM5: //数字键5
            super.notifyConfirmed();
            break;
        case Canvas.KEY_NUM4: //数字键4：左移
            // Adding the length before the modulo keeps the result non-negative, since Java's %
            // keeps the sign of a negative operand: from 0, key 4 gives (0-1+5)%5 = 4, the last
            // choice.
            selectedIndex = (selectedIndex - 1 + names.length) % names.length;
            break;
        case Canvas.KEY_NUM6: //数字键6：右移
            selectedIndex = (selectedIndex + 1) % names.length;
            break;
        }
    }
}
