/*
 * Reads a type-1 effect holding flat and percentage HP, MP and SP amounts, additions to stats 3, 5
 * and 7 to 11, and status bits. applyEffect picks the chosen hero or each group member by target,
 * and applyRecover applies every amount in a fixed order. buildSprites shows only the first
 * nonzero amount as a green number.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;

public final class RecoverEffect extends Effect {
   private short hpAmount = 0;
   private short mpAmount = 0;
   private short spAmount = 0;
   private byte hpPercent = 0;
   private byte mpPercent = 0;
   private byte spPercent = 0;
   private short maxHpAmount = 0;
   private short maxMpAmount = 0;
   private short maxSpAmount = 0;
   private short attackAmount = 0;
   private short luck = 0;
   private short defenseAmount = 0;
   private short speedAmount = 0;
   private short statusMask = 0;

   public RecoverEffect() {
      super((byte)1);
   }

   /**
    * The stream stores speedAmount before defenseAmount, unlike the field order; reordering these reads would
    * swap them.
    */
   public final void load(DataInputStream stream) {
      try {
         super.readBase(stream);
         this.statusMask = stream.readShort();
         this.target = stream.readByte();
         this.hpAmount = stream.readShort();
         this.hpPercent = stream.readByte();
         this.mpAmount = stream.readShort();
         this.mpPercent = stream.readByte();
         this.spAmount = stream.readShort();
         this.spPercent = stream.readByte();
         this.maxHpAmount = stream.readShort();
         this.maxMpAmount = stream.readShort();
         this.maxSpAmount = stream.readShort();
         this.attackAmount = stream.readShort();
         this.luck = stream.readShort();
         this.speedAmount = stream.readShort();
         this.defenseAmount = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * applyStatus is called even when statusMask is 0, and the turn counter is only cleared when no
    * status flags remain; no duration is set here.
    */
   private void applyRecover(Hero hero) {
      if (hero != null) {
         if (!hero.isDead() || this.reachesDead()) {
            // statusMask is passed as the status bits, and reachesDead() tests the same value.
            hero.applyStatus(this.statusMask);
            if (hero.getStatusFlags() == 0) {
               hero.setTurnCounter(0);
            }

            hero.addStat((byte)2, this.hpAmount);
            // Percentages use the hero's stats 3, 5 and 7 at that moment with integer division,
            // e.g. stat 3 of 150 at 10 percent adds 15; the max-stat additions come after, so they
            // do not enlarge this heal.
            hero.addStat((byte)2, hero.getStat(3) * this.hpPercent / 100);
            hero.addStat((byte)4, this.mpAmount);
            hero.addStat((byte)4, hero.getStat(5) * this.mpPercent / 100);
            hero.addStat((byte)6, this.spAmount);
            hero.addStat((byte)6, hero.getStat(7) * this.spPercent / 100);
            hero.addStat((byte)3, this.maxHpAmount);
            hero.addStat((byte)5, this.maxMpAmount);
            hero.addStat((byte)7, this.maxSpAmount);
            hero.addStat((byte)8, this.attackAmount);
            hero.addStat((byte)10, this.luck);
            hero.addStat((byte)11, this.speedAmount);
            hero.addStat((byte)9, this.defenseAmount);
         }
      }
   }

   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
      // target 1 needs a chosen hero and target 0 a group; any other value goes to the chosen hero
      // alone.
      if (this.target != 1 || chosen != null) {
         if (this.target != 0 || group != null) {
            if (this.target == 0) {
               for(int i = 0; i < group.length; ++i) {
                  this.applyRecover(group[i]);
               }
            } else {
               this.applyRecover(chosen);
            }

         }
      }
   }

   /**
    * Tests the amounts in the same order applyRecover adds them, except that defenseAmount is
    * tested before speedAmount; a status-only effect returns null.
    */
   public final Sprite[] buildSprites(Hero caster, Hero chosen) {
      if (chosen == null) {
         return null;
      } else {
         int amount = 0;
         if (this.hpAmount != 0) {
            amount = this.hpAmount;
         } else if (this.hpPercent != 0) {
            amount = chosen.getStat(3) * this.hpPercent / 100;
         } else if (this.mpAmount != 0) {
            amount = this.mpAmount;
         } else if (this.mpPercent != 0) {
            amount = chosen.getStat(5) * this.mpPercent / 100;
         } else if (this.spAmount != 0) {
            amount = this.spAmount;
         } else if (this.spPercent != 0) {
            amount = chosen.getStat(7) * this.spPercent / 100;
         } else if (this.maxHpAmount != 0) {
            amount = this.maxHpAmount;
         } else if (this.maxMpAmount != 0) {
            amount = this.maxMpAmount;
         } else if (this.maxSpAmount != 0) {
            amount = this.maxSpAmount;
         } else if (this.attackAmount != 0) {
            amount = this.attackAmount;
         } else if (this.luck != 0) {
            amount = this.luck;
         } else if (this.defenseAmount != 0) {
            amount = this.defenseAmount;
         } else {
            if (this.speedAmount == 0) {
               return null;
            }

            amount = this.speedAmount;
         }

         // The green sheet is used even for a negative amount, whose minus sign counts as a glyph
         // in the centring.
         Image image = GameData.greenDigitsImage;
         int numberX = chosen.getPosX() - String.valueOf(amount).length() * image.getWidth() / 10 / 2;
         int numberY = chosen.getPosY() - chosen.height / 2;
         Sprite[] sprites;
         (sprites = new Sprite[1])[0] = ImageSprite.createIcon(amount, numberX, numberY, image);
         return sprites;
      }
   }

   public final boolean reachesDead() {
      // Reaches dead heroes only when statusMask is negative and its lowest bit is set.
      return this.statusMask < 0 && (this.statusMask & 1) != 0;
   }
}
