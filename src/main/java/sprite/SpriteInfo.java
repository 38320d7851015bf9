package sprite;

/**
 * 精灵信息
 */

public final class SpriteInfo {

    /** 类型 */
    public short typeId;

    /** 属性 */
    public int flags;

    /** 宽 */
    public short width;

    /** 高 */
    public short height;

    /** 左上X轴偏移量 */
    public short offsetX;

    /** 左上Y轴偏移量 */
    public short offsetY;

    /** 接触裁决(X坐标) */
    public short hitX;

    /** 接触裁决(Y坐标) */
    public short hitY;

    /** 接触裁决(宽) */
    public short hitWidth;

    /** 接触裁决(高) */
    public short hitHeight;

    public SpriteInfo() {
        this.typeId = (short) -1;
        this.flags = -1;
        this.width = (short) -1;
        this.height = (short) -1;
        this.offsetX = (short) -1;
        this.offsetY = (short) -1;
        this.hitX = (short) -1;
        this.hitY = (short) -1;
        this.hitWidth = (short) -1;
        this.hitHeight = (short) -1;
    }

}
