/*
 * A type-15 effect that reads only the shared header, changes no hero when applied, shows no
 * sprites and never reaches dead heroes.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import sprite.Hero;
import sprite.Sprite;

public final class EmptyEffect extends Effect {
   public EmptyEffect() {
      super((byte)15);
   }

   public final void load(DataInputStream stream) {
      try {
         super.readBase(stream);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final Sprite[] buildSprites(Hero caster, Hero chosen) {
      return null;
   }

   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
   }

   public final boolean reachesDead() {
      return false;
   }
}
