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
   private short attack = 0;
   private short defense = 0;
   private short magic = 0;
   private short agility = 0;
   private short luck = 0;
   private short resist = 0;
   private short extra = 0;
   private short duration = 0;

   public RecoverEffect() {
      super((byte)1);
   }

   /**
    * The stream stores extra before resist, unlike the field order; reordering these reads would
    * swap them.
    */
   public final void load(DataInputStream stream) {
      try {
         super.readBase(stream);
         this.duration = stream.readShort();
         this.target = stream.readByte();
         this.hpAmount = stream.readShort();
         this.hpPercent = stream.readByte();
         this.mpAmount = stream.readShort();
         this.mpPercent = stream.readByte();
         this.spAmount = stream.readShort();
         this.spPercent = stream.readByte();
         this.attack = stream.readShort();
         this.defense = stream.readShort();
         this.magic = stream.readShort();
         this.agility = stream.readShort();
         this.luck = stream.readShort();
         this.extra = stream.readShort();
         this.resist = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private void applyRecover(Hero hero) {
      if (hero != null) {
         if (!hero.isDead() || this.update()) {
            // duration is passed as the status bits, and update() tests the same value.
            hero.applyStatus(this.duration);
            // Clears the turn counter once the hero has no status left.
            if (hero.getStatusFlags() == 0) {
               hero.setTurnCounter(0);
            }

            hero.addStat((byte)2, this.hpAmount);
            // Percent parts use signed bytes and truncate; 10 percent of a max of 95 adds 9.
            hero.addStat((byte)2, hero.getStat(3) * this.hpPercent / 100);
            hero.addStat((byte)4, this.mpAmount);
            hero.addStat((byte)4, hero.getStat(5) * this.mpPercent / 100);
            hero.addStat((byte)6, this.spAmount);
            hero.addStat((byte)6, hero.getStat(7) * this.spPercent / 100);
            hero.addStat((byte)3, this.attack);
            hero.addStat((byte)5, this.defense);
            hero.addStat((byte)7, this.magic);
            hero.addStat((byte)8, this.agility);
            hero.addStat((byte)10, this.luck);
            hero.addStat((byte)11, this.extra);
            hero.addStat((byte)9, this.resist);
         }
      }
   }

   /**
    * Needs a chosen hero for target 1 and a group for target 0; other values act on the chosen
    * hero.
    */
   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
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
    * Shows only the first nonzero field in this order; null when everything is zero.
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
         } else if (this.attack != 0) {
            amount = this.attack;
         } else if (this.defense != 0) {
            amount = this.defense;
         } else if (this.magic != 0) {
            amount = this.magic;
         } else if (this.agility != 0) {
            amount = this.agility;
         } else if (this.luck != 0) {
            amount = this.luck;
         } else if (this.resist != 0) {
            amount = this.resist;
         } else {
            if (this.extra == 0) {
               return null;
            }

            amount = this.extra;
         }

         Image image = GameData.greenDigitsImage;
         int numberX = chosen.getPosX() - String.valueOf(amount).length() * image.getWidth() / 10 / 2;
         int numberY = chosen.getPosY() - chosen.height / 2;
         Sprite[] sprites;
         (sprites = new Sprite[1])[0] = ImageSprite.createIcon(amount, numberX, numberY, image);
         return sprites;
      }
   }

   public final boolean update() {
      // Reaches dead heroes only when duration is negative and its lowest bit is set.
      return this.duration < 0 && (this.duration & 1) != 0;
   }
}
