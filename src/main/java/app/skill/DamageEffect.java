/*
 * Subtracts a fixed value from stat 2 of the chosen hero or of each living hero in a group, and
 * shows the negated value in red digits over the chosen hero. load fills target and value;
 * applyEffect picks the heroes by target and applyDamage skips null and dead ones.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;

public final class DamageEffect extends Effect {
   /**
    * Subtracted from stat 2, so a negative value raises it.
    */
   private short value = 0;
   public short learnerId = 0;
   public short learnStep = 0;
   public byte alpha = 0;

   public DamageEffect() {
      super((byte)14);
   }

   public final void load(DataInputStream stream) {
      try {
         super.readBase(stream);
         this.target = stream.readByte();
         // One byte after target is read and discarded.
         stream.readByte();
         this.value = stream.readShort();
         this.learnerId = stream.readShort();
         this.learnStep = stream.readShort();
         this.alpha = stream.readByte();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
      // target 1 needs a chosen hero and target 0 a group; any other value goes to the chosen
      // hero, where a null is skipped.
      if ((this.target != 1 || chosen != null) && (this.target != 0 || group != null)) {
         if (this.target == 0) {
            for(int i = 0; i < group.length; ++i) {
               this.applyDamage(caster, group[i]);
            }
         } else {
            this.applyDamage(caster, chosen);
         }

      }
   }

   private void applyDamage(Hero caster, Hero hero) {
      if (hero != null) {
         // Dead heroes are skipped, matching reachesDead() returning false.
         if (hero.isDead()) {
            return;
         }

         hero.addStat((byte)2, -this.value);
      }
   }

   /**
    * chosen must not be null here. The minus sign of -value counts toward the centring width:
    * value 25 is drawn as "-25", three glyphs.
    */
   public final Sprite[] buildSprites(Hero caster, Hero chosen) {
      Sprite[] sprites = new Sprite[1];
      Image image = GameData.redDigitsImage;
      int amount = -this.value;
      sprites[0] = ImageSprite.createIcon(amount, chosen.getPosX() - String.valueOf(amount).length() * image.getWidth() / 10 / 2, chosen.getPosY() - chosen.height / 2, image);
      return sprites;
   }

   public final boolean reachesDead() {
      return false;
   }
}
