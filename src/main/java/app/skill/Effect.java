/*
 * Base type for skill and item effects: each subclass reads the shared header through readBase and
 * then its own fields, after which callers use applyEffect to change heroes and buildSprites to
 * show the result. The type byte fixed by each constructor drives isStackable, categoryOf and
 * isEquipment.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import sprite.Hero;
import sprite.Sprite;

public abstract class Effect {
   public short skillId = -1;
   public byte type = -1;
   public String name = "";
   public String description = "";
   public short rank = 0;
   // 0 = every hero of the group, 1 = the chosen hero only
   public byte target = 1;
   public byte mode = 0;

   public Effect(byte type) {
      this.type = type;
   }

   public abstract void load(DataInputStream stream);

   // Whether the effect also reaches dead heroes.
   public abstract boolean reachesDead();

   public abstract void applyEffect(Hero caster, Hero chosen, Hero[] group);

   public abstract Sprite[] buildSprites(Hero caster, Hero chosen);

   /**
    * Reads the header that starts every record: skill id, name, description and rank, in that
    * order.
    */
   protected final void readBase(DataInputStream stream) throws IOException {
      this.skillId = stream.readShort();
      this.name = stream.readUTF();
      this.description = stream.readUTF();
      this.rank = stream.readShort();
   }

   public final boolean isStackable() {
      // Types 1 and 5 are stackable, and so is skill id 1001 whatever its type.
      return this.type == 1 || this.type == 5 || this.skillId == 1001;
   }

/**
 * Unlisted types, negatives included, fall to the default category 6 along with 2, 3 and 12 to 15.
 */
public static byte categoryOf(byte type) {
      switch(type) {
      case 1:
         return 1;
      case 2:
      case 3:
      case 12:
      case 13:
      case 14:
      case 15:
      default:
         return 6;
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         return 4;
      case 5:
         return 2;
      case 11:
         return 3;
      case 16:
         return 5;
      }
   }

   /**
    * Types 4, 6, 7, 8, 9, 10 (category 4), 11 and 16 count as equipment.
    */
   public final boolean isEquipment() {
      return categoryOf(this.type) == 4 || this.type == 16 || this.type == 11;
   }
}
