/*
 * Defines a battle skill effect whose parameters are read from a data stream. When applied, it
 * damages heroes and changes their stat bonuses and status. It also builds the sprites that show
 * the result. load must run first to fill the fields. applyEffect then works on one chosen hero or
 * on each hero of a group, depending on target, and the private per-hero method applies damage,
 * resist-based bonuses, attack/defense/speed ratio bonuses and status flags in that order.
 * buildSprites reads the same fields to pick a single visual cue.
 */
package app.skill;

import app.battle.BattleScreen;
import java.io.DataInputStream;
import java.io.IOException;
import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;

public final class Skill extends Effect {

    /** 技能原始伤害值 */
    private short damage;

    /** 属性加成位掩码 */
    private byte statMask;

    /** 加成比 */
    private byte ratio;

    /**
     * Percentages stored in a byte and read back as unsigned 0 to 255. A value of 100 leaves the
     * stat unchanged and is skipped, and 150 arrives as the byte -106.
     */
    private byte attackRatio;
    private byte defenseRatio;
    private byte speedRatio;

    /**
     * Status bits passed whole to Hero.applyStatus; zero means the skill changes no status.
     */
    private short statusMask;

    /**
     * Length passed to every addBonus call, and used as the hero's turn counter when a status
     * takes hold.
     */
    private byte duration;

    /**
     * Every parameter starts at zero until load fills it, so an unloaded skill's ratios count as
     * 0% rather than as unchanged.
     */
    public Skill() {
        super((byte) 5);

        this.damage = 0;
        this.statMask = 0;
        this.ratio = 0;
        this.attackRatio = 0;
        this.defenseRatio = 0;
        this.speedRatio = 0;
        this.statusMask = 0;
        this.duration = 0;
    }

    /**
     * {@inheritDoc}
     */

    public final void load(final DataInputStream dis) {
        // The read order must match the stream layout byte for byte: base fields, target, damage,
        // mode, five ratio bytes, status mask, duration. An IOException is printed and leaves the
        // fields not yet read at their previous values.
        try {
            super.readBase(dis);
            this.target = dis.readByte();
            this.damage = dis.readShort();
            this.mode = dis.readByte();

            this.statMask = dis.readByte();
            this.ratio = dis.readByte();
            this.attackRatio = dis.readByte();
            this.defenseRatio = dis.readByte();
            this.speedRatio = dis.readByte();

            this.statusMask = dis.readShort();
            this.duration = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行效果。
     * 
     * @param caster
     *            施法者
     * @param chosen
     *            角色目标
     * @param group
     *            目标组
     */

    public final void applyEffect(final Hero caster, final Hero chosen,
            final Hero[] group) {
        // Returns quietly when the argument the target mode needs is null. Target 0 uses group, 1
        // uses chosen, and any other value does nothing in the switch below.
        if (this.target == 0 && group == null
                || this.target == 1 && chosen == null) {
            return;
        }

        switch (this.target) {
        case 1:
            applyEffect(chosen);
            break;

        case 0:
            // Null or dead members are skipped by the per-hero method, so a group may contain
            // empty slots.
            for (int i = 0; i < group.length; ++i) {
                applyEffect(group[i]);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each bonus slot is cleared with removeBonus before the new value is added, so a repeated
     * cast replaces the earlier bonus instead of stacking on it.
     */
    private void applyEffect(final Hero hero) {
        // 角色为空值或已死亡(跳過
        if (hero == null || hero.isDead()) {
            return;
        }

        // 减少HP
        hero.addStat((byte) 2, -Math.abs(this.damage));

        if (this.statMask != 0) {
            for (int i = 0; i < 5; ++i) {
                // Bit i maps to bonus slot i + 3 and to resist key 1 << i. The amount is resist *
                // ratio / 100 with ratio signed, e.g. resist 20 and ratio 50 give 10.
                if ((this.statMask & 1 << i) != 0) {
                    // 属性加成处理
                    hero.removeBonus(i + 3);
                    hero.addBonus(i + 3, hero.getResist((byte) (1 << i))
                            * this.ratio / 100, this.duration);
                }
            }
        }

        int value, var;
        // The ratio becomes a delta from the current value: attack 40 with byte -106 (150
        // unsigned) gives 40 * 150 / 100 - 40 = 20, and a ratio of 50 gives -20. Slots 0, 1 and 2
        // take the attack, defense and speed deltas.
        if (this.attackRatio != 100) {
            value = attackRatio;
            if (value < 0) {
                value += 256;
            }

            var = hero.getAttack() * value / 100 - hero.getAttack();

            hero.removeBonus(0);
            hero.addBonus(0, var, this.duration);
        }

        if (this.defenseRatio != 100) {
            value = defenseRatio;
            if (value < 0) {
                value += 256;
            }

            var = hero.getDefense() * value / 100 - hero.getDefense();
            hero.removeBonus(1);
            hero.addBonus(1, var, this.duration);
        }

        if (this.speedRatio != 100) {
            value = speedRatio;
            if (value < 0) {
                value += 256;
            }

            var = hero.getSpeed() * value / 100 - hero.getSpeed();
            hero.removeBonus(2);
            hero.addBonus(2, var, this.duration);
        }

        if (this.statusMask != 0) {
            // If the hero ends with no status flags at all, the counter is cleared and the method
            // ends. Otherwise the counter is set to duration only when this cast applied
            // something.
            final boolean applied = hero.applyStatus(this.statusMask);

            if (hero.getStatusFlags() == 0) {
                hero.setTurnCounter(0);
                return;
            }

            if (applied) {
                hero.setTurnCounter(this.duration);
            }
        }

    }

    /**
     * 构建动画效果显示图层。
     * 
     * @param caster
     *            施法者
     * @param chosen
     *            目标角色
     * @return 动画效果显示图层
     */

    public final Sprite[] buildSprites(final Hero caster, final Hero chosen) {
        // Returns null when chosen is null or no field calls for a display. Otherwise exactly one
        // branch fills the array, checked in the order damage, statMask, statusMask, then attack,
        // defense and speed ratio.
        Sprite[] sprites = null;
        if (chosen == null) {
            return sprites;
        }

        /* ********** 动画效果初始化 ********** */
        int x = chosen.getPosX();
        int y = chosen.getPosY();
        // The anchor is the target's position raised by half its height.
        y -= chosen.height / 2;

        // 数值类信息(伤害)
        if (this.damage != 0) {
            sprites = new Sprite[1];
            // Centers the number on the anchor: a digit is a tenth of the digit sheet's width, so
            // damage 123 on a 100-pixel sheet shifts x left by 3 * 10 / 2 = 15.
            x -= String.valueOf(this.damage).length() * GameData.redDigitsImage
                    .getWidth() / 10 / 2;
            sprites[0] = ImageSprite.createIcon(this.damage, x, y,
                    GameData.redDigitsImage);
        }
        /* ********** 属性增益显示初始化 ********** */
        // 属性增益效果显示
        else if (this.statMask != 0) {
            for (int i = 0; i < 5; ++i) {
                if ((this.statMask & 1 << i) != 0) {
                    // Only the lowest set bit is shown. Sprite 0 is the up icon when ratio is at
                    // least 100 and the down icon otherwise, placed one icon width left of x.
                    // Sprite 1 is frame i of a sheet split into five equal columns.
                    sprites = new Sprite[2];

                    // 图标初始化
                    sprites[0] = ImageSprite.createFull(this.ratio >= 100 ? BattleScreen.upIcon
                            : BattleScreen.downIcon, x
                            - BattleScreen.downIcon.getWidth(), y);

                    // 动画效果初始化
                    sprites[1] = ImageSprite.createClip(GameData.elementsImage, x, y, i
                            * GameData.elementsImage.getWidth() / 5, 0,
                            GameData.elementsImage.getWidth() / 5,
                            GameData.elementsImage.getHeight());
                    break;
                }
            }
        }
        /* ********** 状态变化显示初始化 ********** */
        // 状態異常効果表示
        else if (this.statusMask != 0) {
            // Frame i - 1 of the 13-frame sheet: only bits 1 to 13 have an icon.
            for (int i = 1; i < 14; ++i) {
                if ((this.statusMask & 1 << i) != 0) {
                    sprites = new Sprite[1];
                    // Shifts x left by half a frame so the status icon is centered on the target.
                    x -= BattleScreen.statusImage.getWidth() / 13 / 2;
                    sprites[0] = ImageSprite
                            .createClip(
                                    BattleScreen.statusImage,
                                    x,
                                    y,
                                    (i - 1) * BattleScreen.statusImage
                                            .getWidth() / 13,
                                    0,
                                    BattleScreen.statusImage.getWidth() / 13,
                                    BattleScreen.statusImage.getHeight());
                    break;
                }
            }

        }
        // 状態上昇効果表示
        else if (this.attackRatio != 100) {
            // Uses the same unsigned conversion as applyEffect to pick the arrow, so a ratio of
            // 150 shows the up icon. stateIcons 0, 1 and 2 go with the attack, defense and speed
            // branches.
            int var = this.attackRatio;
            if (var < 0) {
                var += 256;
            }
            sprites = new Sprite[2];

            sprites[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);

            sprites[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[0],
                    x, y);
        }
        // 状態上昇効果表示
        else if (this.defenseRatio != 100) {
            int var = this.defenseRatio;
            if (var < 0) {
                var += 256;
            }

            sprites = new Sprite[2];

            sprites[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);

            sprites[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[1],
                    x, y);
        }
        // 状態上昇効果表示
        else if (this.speedRatio != 100) {

            int var = this.speedRatio;
            if (var < 0) {
                var += 256;
            }

            sprites = new Sprite[2];

            sprites[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);
            sprites[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[2], x, y);
        }

        return sprites;
    }

    /**
     * {@inheritDoc}
     */

    public final boolean reachesDead() {
        // Always false for this effect type.
        return false;
    }

}
