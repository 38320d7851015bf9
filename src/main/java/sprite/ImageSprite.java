package sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.Dice;

/**
 * 图标精灵。
 */

public final class ImageSprite extends Sprite {
	// *********************************************************************
	// 字段
	// *********************************************************************

	// 图标类型
	private byte iconType;

	// 图像
	private Image image;

	// 原像X坐标
	private int srcX;

	// 原像Y坐标
	private int srcY;

	// 宽
	private int srcWidth;

	// 高
	private int srcHeight;

	// 图标编号
	private int iconIndex;

	// *********************************************************************
	// constructor
	// *********************************************************************

	/**
	 * constructor
	 * 
	 * @param iconType
	 *            图标类型 (0: 静态图像, 1: 动态数值)
	 * @param image
	 *            图像
	 */

	private ImageSprite(final byte iconType, final Image image) {
		super((byte) 9);
		// Holds either a number (type 1, drawn with Dice.drawNumber) or a region of an image (type
		// 0).
		this.iconType = 1;

		this.image = null;

		this.srcX = 0;
		this.srcY = 0;
		this.srcWidth = 0;
		this.srcHeight = 0;

		this.iconIndex = 0;

		this.iconType = iconType;
		this.image = image;

		// New sprites start hidden, and paint draws nothing until setVisible(true) is called.
		setVisible(false);
	}

	// *********************************************************************
	// static public method/variable
	// *********************************************************************

	/*
	 * number 数值, posX 像素坐标(X坐标), posY 像素坐标(Y坐标), image 画像数据
	 */

	public static ImageSprite createIcon(final int number, final int posX,
			final int posY, final Image image) {
		final ImageSprite sprite = new ImageSprite((byte) 1, image);
		// 图标编号
		sprite.iconIndex = Math.abs(number);
		sprite.setPosX(posX);
		sprite.setPosY(posY);
		return sprite;
	}

	/*
	 * image 影象, posX 像素坐标(X坐标), posY 像素坐标(Y坐标), srcX 剪切起始点(X), srcY 剪切起始点(Y,
	 * 未使用), width 剪切宽, height 剪切高
	 */

	public static ImageSprite createClip(final Image image, final int posX,
			final int posY, final int srcX, final int srcY, final int width,
			final int height) {
		// 静态图标的创建
		final ImageSprite sprite = new ImageSprite((byte) 0, image);
		// 坐标(X坐标)
		sprite.setPosX(posX);
		// 坐标(Y坐标)
		sprite.setPosY(posY);

		// 画像切坐标(X坐标)
		sprite.srcX = srcX;
		// 画像切坐标(Y坐标)
		sprite.srcY = 0;
		// 画像切宽
		sprite.srcWidth = width;
		// 画像切高
		sprite.srcHeight = height;
		// Whatever srcY is passed in, the region always starts at row 0.
		return sprite;
	}

	/**
	 * 创建整图
	 */

	public static ImageSprite createFull(final Image image, final int posX,
			final int posY) {
		final ImageSprite sprite = new ImageSprite((byte) 0, image);
		sprite.setPosX(posX);
		sprite.setPosY(posY);

		sprite.srcX = 0;
		sprite.srcY = 0;
		// The region covers the whole image, so the image must not be null here.
		sprite.srcWidth = image.getWidth();
		sprite.srcHeight = image.getHeight();
		return sprite;
	}

	/**
	 * {@inheritDoc}
	 */

	public final void unload() {

	}

	/**
	 * {@inheritDoc}
	 */

	public final void reset() {
	}

	/**
	 * {@inheritDoc}
	 */

	public final void update() {
	}

	/**
	 * {@inheritDoc}
	 */

	public final void handleKey(final int key, final int heldKey) {
	}

	/**
	 * {@inheritDoc}
	 */

	public final void paint(final Graphics g, final int paramX, final int paramY) {
		// 像素显示判定
		if (!super.isVisible()) {
			return;
		}

		// image描画
		switch (this.iconType) {
		// 动态数值
		case 1:
			// Numbers are drawn at the sprite's own position, but regions are drawn at the paramX
			// and paramY the caller passes.
			Dice.drawNumber(g, this.image, this.iconIndex, getPosX(), getPosY());
			break;

		// 静态图像
		case 0:
			Dice.drawRegion(g, this.image, this.srcX, this.srcY, this.srcWidth,
					this.srcHeight, paramX
					, paramY, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public final String getTitle() {
		return null;
	}

}
