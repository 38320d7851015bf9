package ui;

import app.skill.Effect;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;
import util.Dice;

public final class SkillEffect extends Effect {
   public int spCost;
   private int scale = 0;

   public SkillEffect() {
      super((byte)17);
      this.spCost = 0;
   }

   // Amount of the effect, depending on the skill kind and the caster's stat for it.
   private int calcValue(Hero caster, Hero target) {
      if (caster == null) {
         return 0;
      } else {
         if (this.skillId >= 0 && this.skillId < caster.extraValues.length) {
            // The stored stat is turned into a percent of scale, which load reads from the stream;
            // a scale of 0 makes this divide by zero.
            int percent = caster.extraValues[this.skillId] * 100 / this.scale;
            switch(this.skillId) {
            case 0:
               // Kind 0 grows linearly with the percent, e.g. 50% gives 50 * 2 + 100 = 200.
               return percent * 200 / 100 + 100;
            case 1:
               // Kind 1 returns a random amount in one of three bands by percent, and 0 if the
               // percent is above 100.
               if (percent <= 50) {
                  return Dice.random(45) + 55;
               } else if (percent > 50 && percent < 100) {
                  return Dice.random(900) + 100;
               } else {
                  return percent == 100 ? Dice.random(9000) + 1000 : 0;
               }
            case 2:
               if (target == null) {
                  return 0;
               }

               int damage;
               // Kind 2 adds 40% to 99% of the computed damage on top of it, e.g. damage 50 with a
               // roll of 20 gives 50 + 50 * 60 / 100 = 80.
               return (damage = caster.calcDamageTo(target, false)) + damage * (Dice.random(60) + 40) / 100;
            default:
            }
         }
         return 0;
      }
   }

   public final boolean equals(Object other) {
      return super.equals(other);
   }

   public final void load(DataInputStream in) {
      try {
         super.readBase(in);
         // Fields are read in stream order, base data first, then spCost, then scale; an
         // IOException leaves the later fields as they were.
         this.spCost = in.readShort();
         this.scale = in.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final Sprite[] buildSprites(Hero caster, Hero target) {
      Sprite[] sprites = new Sprite[1];
      Image image = GameData.redDigitsImage;
      int value;
      // Centres the number on the target, taking the gauge image as ten equal digit cells; a null
      // target fails here.
      sprites[0] = ImageSprite.createIcon(value = this.calcValue(caster, target), target.getPosX() - String.valueOf(value).length() * image.getWidth() / 10 / 2, target.getPosY() - target.height / 2, image);
      return sprites;
   }

   public final boolean reachesDead() {
      return false;
   }

   public final void applyEffect(Hero caster, Hero target, Hero[] party) {
      if (caster != null && target != null) {
         // The caster pays spCost from stat 6 and the target loses the computed value from stat 2,
         // both only when caster and target are non-null.
         caster.addStat((byte)6, -this.spCost);
         target.addStat((byte)2, -this.calcValue(caster, target));
      }
   }
}
