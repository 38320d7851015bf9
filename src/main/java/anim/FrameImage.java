/*
 * Holds one sprite sheet image and a table of rectangles in it, keyed by one-byte ids, and draws a
 * rectangle by id, optionally mirrored. The rectangle data lives in parallel arrays indexed by
 * position, and indexOf maps an id to that position.
 */
package anim;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import util.Dice;

public final class FrameImage {

	private String sheetName = null;
	private Image image = null;
	private short[] ids = null;
	private short[] srcX = null;
	private short[] srcY = null;
	/**
	 * Public so AnimFrame can compute the mirrored x of a part.
	 */
	public short[] srcWidth = null;
	private short[] srcHeight = null;

	public FrameImage(String sheetName) {
		this.sheetName = sheetName;
	}

	public final void drawPart(Graphics graphics, short id, int x, int y,
			boolean mirrored) {
		int idx = indexOf(id);
		if (idx < 0) {
			return;
		}
		if (mirrored) {
			Dice.drawRegion(graphics, image, srcX[idx], srcY[idx],
					srcWidth[idx], srcHeight[idx], Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			Dice.drawRegion(graphics, image, srcX[idx], srcY[idx],
					srcWidth[idx], srcHeight[idx], x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final int indexOf(short id) {
		if (ids == null) {
			return -1;
		}
		// First match wins if an id repeats.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public final void read(DataInputStream dataInputStream) {
		try {
			String sheet = dataInputStream.readUTF();
			// The image path comes from the name in the stream, not from the constructor's
			// sheetName, which getName returns.
			image = Dice.loadImage(new StringBuffer().append("/fra/").append(sheet)
					.append(".png").toString());
			short count = Dice.unsigned(dataInputStream.readByte());
			// With no rectangles, ids stays null and every indexOf returns -1, so drawPart draws
			// nothing.
			if (count <= 0) {
				return;
			}
			ids = new short[count];
			srcX = new short[count];
			srcY = new short[count];
			srcWidth = new short[count];
			srcHeight = new short[count];
			for (int i = 0; i < count; i++) {
				ids[i] = Dice.unsigned(dataInputStream.readByte());
				srcX[i] = Dice.unsigned(dataInputStream.readByte());
				srcY[i] = Dice.unsigned(dataInputStream.readByte());
				srcWidth[i] = Dice.unsigned(dataInputStream.readByte());
				srcHeight[i] = Dice.unsigned(dataInputStream.readByte());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final String getName() {
		return sheetName;
	}
}
