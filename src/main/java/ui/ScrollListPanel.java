/*
 * Base for list panels: rows fill the upper area, and a 51-pixel strip below a four-line separator
 * shows the selected row's description. Subclasses supply row drawing, the description text and
 * the confirm and cancel actions. handleKey moves a wrapping selection, scrolls the window and
 * refreshes the text through getDetailText, while held keys scroll long descriptions.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sprite.GameData;
import util.Dice;
import util.Draw;

public abstract class ScrollListPanel extends PanelItem {

	/** 是否需要绘制滚动条。 */
	protected boolean scrollable = false;

	protected int rowCount = 0;

	/**
	 * Rows that fit above the description strip, derived in setContentHeight.
	 */
	protected int visibleRows = 0;

	protected int selectedIndex = 0;

	protected int topIndex = 0;

	private String selectedText = null;

	private int textLines = 0;

	/**
	 * Vertical pixel offset of the description inside its clip, changed by held keys.
	 */
	private int textOffset = 0;

	/**
	 * 绘制第 index 项的名称。
	 */
	protected abstract void drawName(Graphics g, int index, int x, int y);

	/**
	 * 绘制第 index 项的属性值。
	 */
	protected abstract void drawValue(Graphics g, int index, int x, int y);

	/**
	 * 确认操作。
	 */
	protected abstract void confirm();

	/**
	 * 返回当前选中项对应的说明文字。
	 */
	protected abstract String getDetailText();

	/**
	 * 取消操作。
	 */
	protected abstract void cancel();

	public void paint(Graphics g, int x, int y) {
		// Draws visibleRows rows even when rowCount is smaller, so drawName and drawValue must
		// ignore indexes that are out of range.
		drawRows(g, x, y, contentWidth);

		if (scrollable) {
			Dice.drawScrollBar(g, rowCount, topIndex, visibleRows,
					x + contentWidth - 6, y
							+ GameData.scrollCapImage.getHeight(), contentHeight - 51
							- (GameData.scrollCapImage.getHeight() << 1));
		}

		drawSeparator(g, x, y + contentHeight - 51, contentWidth);

		drawDetailText(selectedText, textOffset, g, x, y + contentHeight - 51 + 4,
				contentWidth, 47, 0xffffff);
	}

	/** 在裁剪区域内绘制说明文字。 */
	private static void drawDetailText(String text, int offset, Graphics g, int x, int y,
			int width, int height, int color) {
		if (text != null) {
			int[] clip = Dice.saveClip(g);
			// Clipping keeps scrolled text from painting over the rows or below the strip, and the
			// previous clip is restored afterwards.
			g.clipRect(x, y, width, height);
			Dice.drawWrappedText(g, text, width, x, y + offset, color);
			Dice.restoreClip(g, clip);
		}
	}

	public static void drawSeparator(Graphics g, int x, int y, int width) {
		g.setColor(0x614121);
		g.drawLine(x, y, x + width, y);
		g.setColor(0x55321e);
		g.drawLine(x, y + 1, x + width, y + 1);
		g.setColor(0x756042);
		g.drawLine(x, y + 2, x + width, y + 2);
		g.setColor(0x5a462b);
		g.drawLine(x, y + 3, x + width, y + 3);
	}

	protected final void drawRows(Graphics g, int x, int y, int width) {
		if (rowCount <= 0) {
			return;
		}
		int i = 0;
		for (i = 0; i < visibleRows; ++i) {
			int onscreenY = y + i * Dice.lineHeight;
			if (i + topIndex == selectedIndex) {
				Draw.fillGradient(g, 0x593f19, 0xf3a315, x,
						onscreenY, width, Dice.lineHeight / 2);
				Draw.fillGradient(g, 0xf3a315, 0x382c1c, x,
						onscreenY + Dice.lineHeight / 2, width,
						Dice.lineHeight / 2);
				g.setColor(0xf5fac3);
			} else {
				g.setColor(0xb6ab97);
			}
			drawName(g, i + topIndex, x, onscreenY);
			// Values are right-aligned and pulled 6 pixels left when the 6-pixel scrollbar is
			// drawn.
			drawValue(g, i + topIndex, x + width - (scrollable ? 6 : 0), onscreenY);
		}
	}

	public final void handleKey(int key, int heldKey) {
		switch (key) {
		case -7:
			cancel();
			break;
		case -6:
		case Canvas.KEY_NUM5:
			confirm();
			break;
		case Canvas.KEY_NUM2:
			if (rowCount > 0) {
				// Wraps around: from row 0 with 5 rows, (0 - 1 + 5) % 5 selects row 4.
				selectedIndex = (selectedIndex - 1 + rowCount) % rowCount;
				scrollToSelection();
			}
			break;
		case Canvas.KEY_NUM8:
			if (rowCount > 0) {
				selectedIndex = (selectedIndex + 1) % rowCount;
				scrollToSelection();
			}
			break;
		}
		switch (heldKey) {
		case Canvas.KEY_NUM3:
		case 999:
			// Moves the text up 4 pixels per call; once past its last line it jumps back to 51,
			// just below the strip, so the text cycles.
			textOffset -= 4;
			if (textOffset < -textLines * Dice.lineHeight) {
				textOffset = 51;
			}
			break;
		case Canvas.KEY_NUM9:
			textOffset += 4;
			if (textOffset > 51) {
				textOffset = -textLines * Dice.lineHeight;
			}
			break;
		}
	}

	public void setContentHeight(int h) {
		super.setContentHeight(h);
		// 51 pixels are reserved for the separator and description; h = 211 with lineHeight 20
		// gives (211 - 51) / 20 = 8 rows.
		visibleRows = (h - 51) / Dice.lineHeight;
	}

	/** 将光标位置滚动到当前选中项。 */
	private void scrollToSelection() {
		if (selectedIndex < topIndex) {
			topIndex = selectedIndex;
		} else if (selectedIndex >= topIndex + visibleRows - 1) {
			topIndex = selectedIndex - visibleRows + 1;
		}
		updateText();
	}

	/**
	 * 刷新当前选中项的说明文字。
	 */
	protected final void updateText() {
		selectedText = getDetailText();
		if (selectedText == null || selectedText.trim().length() == 0) {
			textLines = 0;
		} else {
			textLines = Dice.countLines(Dice
					.prepareText(selectedText), contentWidth);
		}
		// A single line is moved down by 21 - lineHeight / 2 pixels; longer text starts at the
		// top.
		if (textLines == 1) {
			textOffset = 21 - Dice.lineHeight / 2;
		} else {
			textOffset = 0;
		}
	}

	/**
	 * 修改设置行的项数。
	 */
	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		// Depends on visibleRows, so setContentHeight must run first for the scrollbar decision to
		// hold.
		scrollable = rowCount > visibleRows;
	}
}
