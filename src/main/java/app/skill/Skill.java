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

    private byte hpPercent;
    private byte mpPercent;
    private byte spPercent;

    private short statusMask;

    private byte duration;

    public Skill() {
        super((byte) 5);

        this.damage = 0;
        this.statMask = 0;
        this.ratio = 0;
        this.hpPercent = 0;
        this.mpPercent = 0;
        this.spPercent = 0;
        this.statusMask = 0;
        this.duration = 0;
    }

    /**
     * {@inheritDoc}
     */

    public final void load(final DataInputStream dis) {
        try {
            super.readBase(dis);
            this.target = dis.readByte();
            this.damage = dis.readShort();
            this.mode = dis.readByte();

            this.statMask = dis.readByte();
            this.ratio = dis.readByte();
            this.hpPercent = dis.readByte();
            this.mpPercent = dis.readByte();
            this.spPercent = dis.readByte();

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
     * @param target
     *            角色目标
     * @param target2
     *            目标组
     */

    public final void applyEffect(final Hero caster, final Hero target,
            final Hero[] target2) {
        if (this.target == 0 && target2 == null
                || this.target == 1 && target == null) {
            return;
        }

        switch (this.target) {
        case 1:
            applyEffect(target);
            break;

        case 0:
            for (int i = 0; i < target2.length; ++i) {
                applyEffect(target2[i]);
            }
            break;
        default:
            break;
        }
    }

    private void applyEffect(final Hero hero2) {
        Hero hero = hero2;
        // 角色为空值或已死亡(跳過
        if (hero == null || hero.isDead()) {
            return;
        }

        // 减少HP
        hero.addStat((byte) 2, -Math.abs(this.damage));

        if (this.statMask != 0) {
            for (int i = 0; i < 5; ++i) {
                if ((this.statMask & 1 << i) != 0) {
                    // 属性加成处理
                    hero.removeBonus(i + 3);
                    hero.addBonus(i + 3, hero.getResist((byte) (1 << i))
                            * this.ratio / 100, this.duration);
                }
            }
        }

        int value, var;
        if (this.hpPercent != 100) {
            value = hpPercent;
            if (value < 0) {
                value += 256;
            }

            var = hero.getAttack() * value / 100 - hero.getAttack();

            hero.removeBonus(0);
            hero.addBonus(0, var, this.duration);
        }

        if (this.mpPercent != 100) {
            value = mpPercent;
            if (value < 0) {
                value += 256;
            }

            var = hero.getDefense() * value / 100 - hero.getDefense();
            hero.removeBonus(1);
            hero.addBonus(1, var, this.duration);
        }

        if (this.spPercent != 100) {
            value = spPercent;
            if (value < 0) {
                value += 256;
            }

            var = hero.getSpeed() * value / 100 - hero.getSpeed();
            hero.removeBonus(2);
            hero.addBonus(2, var, this.duration);
        }

        if (this.statusMask != 0) {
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
     * @param target
     *            目标角色
     * @return 动画效果显示图层
     */

    public final Sprite[] buildSprites(final Hero caster, final Hero target) {
        Sprite[] ret = null;
        if (target == null) {
            return ret;
        }

        /* ********** 动画效果初始化 ********** */
        int x = target.getPosX();
        int y = target.getPosY();
        y -= target.height / 2;

        // 数值类信息(伤害)
        if (this.damage != 0) {
            ret = new Sprite[1];
            x -= String.valueOf(this.damage).length() * GameData.redDigitsImage
                    .getWidth() / 10 / 2;
            ret[0] = ImageSprite.createIcon(this.damage, x, y,
                    GameData.redDigitsImage);
        }
        /* ********** 属性增益显示初始化 ********** */
        // 属性增益效果显示
        else if (this.statMask != 0) {
            for (int i = 0; i < 5; ++i) {
                if ((this.statMask & 1 << i) != 0) {
                    ret = new Sprite[2];

                    // 图标初始化
                    ret[0] = ImageSprite.createFull(this.ratio >= 100 ? BattleScreen.upIcon
                            : BattleScreen.downIcon, x
                            - BattleScreen.downIcon.getWidth(), y);

                    // 动画效果初始化
                    ret[1] = ImageSprite.createClip(GameData.elementsImage, x, y, i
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
                    ret = new Sprite[1];
                    x -= BattleScreen.statusImage.getWidth() / 13 / 2;
                    ret[0] = ImageSprite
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
        else if (this.hpPercent != 100) {
            int var = this.hpPercent;
            if (var < 0) {
                var += 256;
            }
            ret = new Sprite[2];

            ret[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);

            ret[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[0],
                    x, y);
        }
        // 状態上昇効果表示
        else if (this.mpPercent != 100) {
            int var = this.mpPercent;
            if (var < 0) {
                var += 256;
            }

            ret = new Sprite[2];

            ret[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);

            ret[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[1],
                    x, y);
        }
        // 状態上昇効果表示
        else if (this.spPercent != 100) {

            int var = this.spPercent;
            if (var < 0) {
                var += 256;
            }

            ret = new Sprite[2];

            ret[0] = ImageSprite.createFull(var >= 100 ? BattleScreen.upIcon
                    : BattleScreen.downIcon, x
                    - BattleScreen.downIcon.getWidth(), y);
            ret[1] = ImageSprite.createFull(
                    BattleScreen.stateIcons[2], x, y);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */

    public final boolean update() {
        return false;
    }

}
