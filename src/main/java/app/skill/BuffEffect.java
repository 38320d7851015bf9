/*
 * Reads a type-12 effect from a data stream and applies it to one hero or to each hero of a group.
 * Each attack, defense or speed ratio becomes a bonus with a duration, a calculated HP change plus
 * flat and percentage HP, MP and SP amounts are added, and status bits are set with a turn
 * counter. applyEffect checks pickMode against the targets given, adds mpCost and spCost to the
 * caster's stats 4 and 6 once, then runs applyBuff for each hero. buildSprites separately picks
 * one number, status icon or arrow pair to show over the chosen hero. load must run first so the
 * fields hold the stream's values.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.battle.BattleScreen;
import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;
import util.Dice;

public final class BuffEffect extends Effect {
   /**
    * 0 applies to every hero of the group and 1 requires a chosen hero; any other value also goes
    * to the chosen hero, where a null is skipped by applyBuff.
    */
   public byte pickMode = 1;
   public byte hitMode = 2;
   /**
    * Example of the unsigned reading: a stored -56 becomes -56 + 256 = 200, which doubles the
    * stat.
    */
   private byte attackRatio = 100;
   private byte defenseRatio = 100;
   private byte speedRatio = 100;
   private byte element = 0;
   private short baseValue = 0;
   private short statusMask = 0;
   /**
    * The same turn count goes both to the stat bonuses and to the status turn counter.
    */
   private byte duration = 0;
   private short hpAmount = 0;
   private byte hpPercent = 0;
   private short mpAmount = 0;
   private short spAmount = 0;
   public short mpCost = 0;
   public short spCost = 0;
   public short imageIndex = -1;

   public BuffEffect() {
      super((byte)12);
   }

   /**
    * Fields are read in stream order; on an IOException the trace is printed and the fields not
    * yet read keep their previous values.
    */
   public final void load(DataInputStream stream) {
      try {
         super.readBase(stream);
         this.mode = stream.readByte();
         this.pickMode = stream.readByte();
         this.hitMode = stream.readByte();
         this.attackRatio = stream.readByte();
         this.defenseRatio = stream.readByte();
         this.speedRatio = stream.readByte();
         this.element = stream.readByte();
         this.baseValue = stream.readShort();
         this.statusMask = stream.readShort();
         this.duration = stream.readByte();
         // One byte between duration and hpAmount is read and discarded so the later reads stay
         // aligned.
         stream.readByte();
         this.hpAmount = stream.readShort();
         this.hpPercent = stream.readByte();
         this.mpAmount = stream.readShort();
         this.spAmount = stream.readShort();
         this.imageIndex = stream.readShort();
         this.mpCost = stream.readShort();
         this.spCost = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows only the first nonzero effect in this priority: calculated HP change, hpAmount,
    * hpPercent, spAmount, mpAmount, status icon, then stat arrows.
    */
   public final Sprite[] buildSprites(Hero caster, Hero chosen) {
      if (chosen == null) {
         return null;
      } else {
         Sprite[] sprites = null;
         Image image = GameData.greenDigitsImage;
         int amount = 0;
         int x = chosen.getPosX();
         // y is raised by half the hero's height; only the arrow pair uses x and y, while the
         // other branches recompute their positions.
         int y = chosen.getPosY() - chosen.height / 2;
         // calculateHpChange may roll the dice, so it is evaluated once here; applyBuff rolls its
         // own, so the shown number can differ from the one applied.
         int hpChange;
         if ((hpChange = this.calculateHpChange(chosen)) != 0) {
            // Negative results use the red digits and positive ones the green digits; the
            // magnitude is drawn either way.
            image = hpChange < 0 ? GameData.redDigitsImage : GameData.greenDigitsImage;
            amount = Math.abs(hpChange);
         } else if (this.hpAmount != 0) {
            amount = this.hpAmount;
         } else if (this.hpPercent != 0) {
            // Example: stat 3 of 250 with hpPercent 20 shows 250 * 20 / 100 = 50.
            amount = chosen.getStat(3) * this.hpPercent / 100;
         } else if (this.spAmount != 0) {
            amount = this.spAmount;
         } else {
            if (this.mpAmount != 0) {
               amount = this.mpAmount;
               Sprite[] numbers = new Sprite[1];
               // The digit sheet is split into ten glyphs, so width / 10 is one glyph, and the
               // number is shifted left by half its glyph count times that width. Example: amount
               // 120 on a 100-pixel sheet shifts 3 * 100 / 10 / 2 = 15 pixels.
               numbers[0] = ImageSprite.createIcon(amount, chosen.getPosX() - String.valueOf(amount).length() * image.getWidth() / 10 / 2, chosen.getPosY() - chosen.height / 2, image);
               return numbers;
            }

            // A zero or negative mask goes to the arrow branch instead; a positive mask whose only
            // set bits lie outside 1 to 13, such as 1, ends at the final return null.
            if (this.statusMask > 0) {
               // the status sheet holds 13 frames side by side
               for(int bit = 1; bit < 14; ++bit) {
                  // Only the lowest set bit gets an icon. The frame index is bit - 1, so only bits
                  // 1 to 13 have one.
                  if ((this.statusMask & 1 << bit) != 0) {
                     Sprite[] icons = new Sprite[1];
                     // One frame is a thirteenth of the sheet width; it is centred on the hero and
                     // clipped starting (bit - 1) frames from the left.
                     int iconX = chosen.getPosX() - BattleScreen.statusImage.getWidth() / 13 / 2;
                     int iconY = chosen.getPosY() - chosen.height / 2;
                     icons[0] = ImageSprite.createClip(BattleScreen.statusImage, iconX, iconY, (bit - 1) * BattleScreen.statusImage.getWidth() / 13, 0, BattleScreen.statusImage.getWidth() / 13, BattleScreen.statusImage.getHeight());
                     return icons;
                  }
               }
            } else {
               Image arrow;
               int ratio;
               // Only the first ratio that differs from 100 gets arrows, checked in the order
               // attack, defense, speed; a ratio of 100 or more picks the up arrow.
               if (this.attackRatio != 100) {
                  ratio = this.attackRatio < 0 ? this.attackRatio + 256 : this.attackRatio;
                  sprites = new Sprite[2];
                  arrow = ratio >= 100 ? BattleScreen.upIcon : BattleScreen.downIcon;
                  // The arrow sits one icon width to the left of the stat's state icon, which is
                  // drawn at x.
                  sprites[0] = ImageSprite.createFull(arrow, x - BattleScreen.downIcon.getWidth(), y);
                  sprites[1] = ImageSprite.createFull(BattleScreen.stateIcons[0], x, y);
               } else if (this.defenseRatio != 100) {
                  ratio = this.defenseRatio < 0 ? this.defenseRatio + 256 : this.defenseRatio;
                  sprites = new Sprite[2];
                  arrow = ratio >= 100 ? BattleScreen.upIcon : BattleScreen.downIcon;
                  sprites[0] = ImageSprite.createFull(arrow, x - BattleScreen.downIcon.getWidth(), y);
                  sprites[1] = ImageSprite.createFull(BattleScreen.stateIcons[1], x, y);
               } else if (this.speedRatio != 100) {
                  ratio = this.speedRatio < 0 ? this.speedRatio + 256 : this.speedRatio;
                  sprites = new Sprite[2];
                  arrow = ratio >= 100 ? BattleScreen.upIcon : BattleScreen.downIcon;
                  sprites[0] = ImageSprite.createFull(arrow, x - BattleScreen.downIcon.getWidth(), y);
                  sprites[1] = ImageSprite.createFull(BattleScreen.stateIcons[2], x, y);
               }

               // Null when all three ratios are 100.
               return sprites;
            }

            return null;
         }

         Sprite[] numbers = new Sprite[1];
         int numberX = chosen.getPosX() - String.valueOf(amount).length() * image.getWidth() / 10 / 2;
         int numberY = chosen.getPosY() - chosen.height / 2;
         numbers[0] = ImageSprite.createIcon(amount, numberX, numberY, image);
         return numbers;
      }
   }

   /**
    * The costs are added to the caster before any target is checked, so they apply even when every
    * target is then skipped as null or dead.
    */
   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
      if (caster != null) {
         if (this.pickMode != 0 || group != null) {
            if (this.pickMode != 1 || chosen != null) {
               caster.addStat((byte)4, this.mpCost);
               caster.addStat((byte)6, this.spCost);
               if (this.pickMode == 0) {
                  for(int i = 0; i < group.length; ++i) {
                     this.applyBuff(caster, group[i]);
                  }
               } else {
                  this.applyBuff(caster, chosen);
               }

            }
         }
      }
   }

   /**
    * Each stat bonus is computed from the hero's current attack, defense or speed before any HP
    * change, then the calculated HP change, the status bits and the flat and percentage amounts
    * follow in that order.
    */
   private void applyBuff(Hero caster, Hero hero) {
      if (hero != null) {
         // Dead heroes are affected only when reachesDead() allows it.
         if (!hero.isDead() || this.reachesDead()) {
            int scaled = 0;
            int delta = 0;
            int ratio;
            // ratios are stored as unsigned bytes, 100 meaning unchanged
            if (this.attackRatio != 100) {
               ratio = this.attackRatio < 0 ? this.attackRatio + 256 : this.attackRatio;
               // Example: attack 80 with ratio 150 gives scaled 120 and a delta of +40; ratio 50
               // gives 40 and a delta of -40, passed to addBonus with duration.
               scaled = hero.getAttack() * ratio / 100;
               delta = scaled - hero.getAttack();
               hero.removeBonus(0);
               hero.addBonus(0, delta, this.duration);
            }

            if (this.defenseRatio != 100) {
               ratio = this.defenseRatio < 0 ? this.defenseRatio + 256 : this.defenseRatio;
               scaled = hero.getDefense() * ratio / 100;
               delta = scaled - hero.getDefense();
               hero.removeBonus(1);
               hero.addBonus(1, delta, this.duration);
            }

            if (this.speedRatio != 100) {
               ratio = this.speedRatio < 0 ? this.speedRatio + 256 : this.speedRatio;
               scaled = hero.getSpeed() * ratio / 100;
               delta = scaled - hero.getSpeed();
               hero.removeBonus(2);
               hero.addBonus(2, delta, this.duration);
            }

            int hpChange = this.calculateHpChange(hero);
            hero.addStat((byte)2, hpChange);
            int percent;
            // Percent is at least 1 even when the change is zero or negative; a stat 3 of zero
            // would throw on division.
            if ((percent = hpChange * 100 / hero.getStat(3)) <= 0) {
               percent = 1;
            }

            hero.addStat((byte)13, percent);
            // The turn counter is reset to 0 whenever the hero ends with no status flags;
            // otherwise it is set to duration only when applyStatus returns true.
            if (this.statusMask != 0) {
               boolean applied = hero.applyStatus(this.statusMask);
               if (hero.getStatusFlags() == 0) {
                  hero.setTurnCounter(0);
               } else if (applied) {
                  hero.setTurnCounter(this.duration);
               }
            }

            hero.addStat((byte)2, this.hpAmount);
            // Integer division: stat 3 of 99 at 10 percent adds 9.
            hero.addStat((byte)2, hero.getStat(3) * this.hpPercent / 100);
            hero.addStat((byte)4, this.mpAmount);
            hero.addStat((byte)6, this.spAmount);
         }
      }
   }

   /**
    * Starts from Hero.calcDamage for this element and baseValue; a negative result on a boosted
    * hero is scaled by (50 + roll) / 100. Example: -100 with a roll of 20 becomes -70.
    */
   private int calculateHpChange(Hero hero) {
      int result;
      if ((result = Hero.calcDamage(this.element, this.baseValue, hero)) < 0 && hero.boosted) {
         result = result * (50 + Dice.random(50)) / 100;
      }

      return result;
   }

   /**
    * True only for a negative mask with bit 0 set; because buildSprites draws status icons only
    * for positive masks, such a mask never shows an icon there.
    */
   public final boolean reachesDead() {
      return this.statusMask < 0 && (this.statusMask & 1) != 0;
   }
}
