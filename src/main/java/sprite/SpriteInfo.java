/*
 * Holds one level's values: the experience needed, a spell id and stat values. The constructor
 * sets every field to -1 until it is filled.
 */
package sprite;

/**
 * 精灵信息
 */

public final class SpriteInfo {

    /** 等级 */
    public short level;

    /** 升到该等级所需经验 */
    public int expNeeded;

    /** 习得法术 */
    public short spellId;

    /** 最大HP */
    public short maxHp;

    /** 最大MP */
    public short maxMp;

    /** 最大SP */
    public short maxSp;

    /** 攻击 */
    public short attack;

    /** 幸运 */
    public short luck;

    /** 防御 */
    public short defense;

    /** 速度 */
    public short speed;

    public SpriteInfo() {
        this.level = (short) -1;
        this.expNeeded = -1;
        this.spellId = (short) -1;
        this.maxHp = (short) -1;
        this.maxMp = (short) -1;
        this.maxSp = (short) -1;
        this.attack = (short) -1;
        this.luck = (short) -1;
        this.defense = (short) -1;
        this.speed = (short) -1;
    }

}
