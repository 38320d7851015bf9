/*
 * Base for animated sprites. It keeps a facing direction, a tile position derived from the
 * inherited pixel position, and an AnimSet from which the current AnimCursor is picked. setPosX
 * and setPosY always refresh the tile coordinates, so movement should go through them.
 * loadAnimationSet must run before setAnimation or setDirection, which do nothing without a set.
 * paint draws the current cursor unless the point is well off screen.
 */
package sprite;

import anim.AnimCursor;
import anim.AnimSet;
import io.ResourceBundle;
import main.GameCanvas;
import ui.UiComponent;

import javax.microedition.lcdui.Graphics;

/**
 * 动画精灵。
 */

public abstract class Sprite extends UiComponent {
    /** 像素显示 **/
    protected boolean visible;

    /** sprite文件名 **/
    public String spriteName;

    /** 动画集 */
    public AnimSet animationSet;

    /** 当前播放动画 */
    public AnimCursor animator;

    /** 动画帧(当前帧) */
    public int currentAnimation;

    /** 编号 */
    public short spriteId;
    public byte idle;

    /** 默认移动步长 [像素/帧]。 */
    private byte defaultStep;

    /** MAP移动方向 */
    private byte direction;

    /** x坐标(块坐标) */
    private int tileX;

    /** y坐标(块坐标) */
    private int tileY;

    /** 反转 */
    public boolean flipped;

    /**
     * Defaults: 20 by 50 size, facing 2, a four-pixel step and no animation until one is loaded.
     */
    public Sprite(final byte kind) {
        super(kind);
        // 像素显示
        this.visible = true;

        // sprite文件名
        this.spriteName = null;

        // 动画集
        this.animationSet = null;

        // 当前播放动画
        this.animator = null;

        // 动画帧(当前帧)
        this.currentAnimation = 0;
        this.spriteId = -1;

        this.idle = 1;
        // 宽
        this.width = 20;
        // 高
        this.height = 50;

        this.defaultStep = 4;
        this.direction = 2;

        this.tileX = 0;
        this.tileY = 0;

        // 反转
        this.flipped = false;
    }

    /**
     * {@inheritDoc}
     */

    public void paint(final Graphics g, final int paramX, final int paramY) {
        // With no animator there is nothing to draw.
        if (this.animator == null) {
            return;
        }

        // 画面外的像素跳过描画。
        if (paramX <= -this.width / 2
                || paramX >= GameCanvas.screenWidth + this.width / 2
                || paramY <= 0 || paramY >= GameCanvas.screenHeight + 50) {
            // Culls using half the width beyond each side edge and 50 pixels below the screen,
            // while any y at or above 0 is skipped.
            return;
        }

        this.animator.draw(g, paramX, paramY);
    }

    /**
     * {@inheritDoc}
     */

    public final void loadAnimationSet(final ResourceBundle rb) {
        // sprite数据取得
        this.animationSet = GameData.findAnimation(this.spriteName, null);
    }

    /**
     * 设置动画帧。
     *
     * @param frame
     *            帧码
     * @param repeats
     *            重复动画帧数
     */

    public final void setAnimation(final int animation, final int repeats) {
        if (this.animationSet == null) {
            return;
        }

        AnimCursor ac;
        // A missing animation sets animator to null, which stops painting, and leaves
        // currentAnimation unchanged.
        if ((ac = this.animationSet.getAnimation(animation)) == null) {
            this.animator = ac;
            return;
        }
        // 设置帧动画
        this.currentAnimation = animation;
        this.animator = ac;
        // The cursor restarts from its first frame with the given loop limit and the sprite's
        // current flip.
        this.animator.reset();
        this.animator.setLoopLimit(repeats);
        this.animator.setMirrored(this.flipped);
    }

    public final void advanceAnimation() {
        if (this.animator != null) {
            // 动画更新
            this.animator.advance();
        }
    }

    public final boolean isAnimationDone() {
        if (this.animator == null) {
            return true;
        }

        return this.animator.isFinished();
    }

    public final void step(final byte direction) {
        // Moves defaultStep pixels, four unless changed.
        moveInDirection(direction, (short) this.defaultStep);
    }

    public final void moveInDirection(final byte direction, final short distance) {
        // 按方向移动。
        switch (direction) {
        // Direction 0 adds to x, 1 subtracts from x, 2 adds to y and 3 subtracts from y; any other
        // value leaves the position alone.
        case 0:
            setPosX(this.posX + distance);
            break;
        case 1:
            setPosX(this.posX - distance);
            break;
        case 2:
            setPosY(this.posY + distance);
            break;
        case 3:
            setPosY(this.posY - distance);
            break;
        default:
            break;
        }
    }

    public final int getFrameIndex() {
        if (this.animator == null) {
            // -1 marks that no animation is loaded.
            return -1;
        }

        return this.animator.getFrameIndex();
    }

    public final void setDirection(final byte direction,
            final boolean walking, final boolean forceRefresh) {
        if (this.animationSet == null) {
            return;
        }

        // 根据朝向取得动画编号。
        int animation = 0;
        // Directions 0 to 3 pick animations 0 to 3, and direction 4 or any other value returns
        // without change. When not walking, 4 is added: direction 2 standing gives 6.
        switch (direction) {
        case 0:
            animation = 0;
            break;
        case 1:
            animation = 1;
            break;
        case 2:
            animation = 2;
            break;
        case 3:
            animation = 3;
            break;
        case 4:
        default:
            return;
        }

        // 非正面时。
        if (!walking) {
            animation += 4;
        }

        // 值改变或强制刷新时。
        if (this.currentAnimation != animation || forceRefresh) {
            // 设置动画帧
            setAnimation(animation, -1);
        }
    }

    public final void setDirectionValue(final byte direction) {
        // Accepts 0 to 4 only; any other value keeps the previous direction.
        if (direction < 0 || direction > 4) {
            return;
        }

        this.direction = direction;
    }

    public static byte opposite(final int dir) {
        byte opposite;
        // Swaps 0 with 1 and 2 with 3; 4 and anything else give 4.
        switch (dir) {
        case 0:
            opposite = 1;
            break;
        case 1:
            opposite = 0;
            break;
        case 2:
            opposite = 3;
            break;
        case 3:
            opposite = 2;
            break;
        case 4:
        default:
            opposite = 4;
            break;
        }
        return opposite;
    }

    public final byte getDirection() {
        return this.direction;
    }

    private void updateTile() {
        // Integer division truncates toward zero, so pixel 47 is tile 2 and pixel -8 is tile 0.
        this.tileX = this.posX / 16;
        this.tileY = this.posY / 16;
    }

    public final void setPosX(final int posX) {
        super.setPosX(posX);
        updateTile();
    }

    public final void setPosY(final int posY) {
        super.setPosY(posY);
        updateTile();
    }

    public final int getTileX() {
        return this.tileX;
    }

    public final int getTileY() {
        return this.tileY;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }
}
