/*
 * Holds equipment bonuses whose record layout depends on the type passed to the constructor: load
 * reads the shared header and then the fields of that layout, filling bonuses, resistances and
 * wearerMask. Type 5 and unlisted types read nothing. applyEffect, buildSprites and reachesDead do
 * nothing, so the loaded values are reached only through the public fields.
 */
package app.skill;

import java.io.DataInputStream;
import java.io.IOException;

import sprite.Hero;
import sprite.Sprite;

public final class StatusEffect extends Effect {
   public short attackBonus = 0;
   public short defenseBonus = 0;
   public short agilityBonus = 0;
   public byte hpBonus = 0;
   public byte mpBonus = 0;
   public byte spBonus = 0;
   public byte wearerMask = 0;
   public byte flags = 0;
   public short speedBonus = 0;
   public short lifeBonus = 0;
   public short spiritBonus = 0;
   public short bodyBonus = 0;
   /**
    * Five slots, allocated in the constructor so load can fill them by index.
    */
   public short[] resistBonuses;
   public short spCost = 0;
   /**
    * -1 until a type-11 record sets it from a signed byte.
    */
   public int skillBit = -1;

   public StatusEffect(byte type) {
      super(type);
      this.resistBonuses = new short[5];
   }

   public final void load(DataInputStream stream) {
      try {
         // Each case reads a different layout, so a wrong type misaligns every read after the
         // header.
         switch(this.type) {
         case 4:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.flags = stream.readByte();
            this.speedBonus = stream.readShort();
            // Skips a short and a byte so wearerMask is read at its position.
            stream.readShort();
            stream.readByte();
            this.wearerMask = stream.readByte();
            break;
         // Not even the header is read, so skillId stays -1 and name stays empty.
         case 5:
         default:
            return;
         case 6:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.wearerMask = stream.readByte();
            break;
         case 7:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.flags = stream.readByte();
            // Example: with the first and third masks set in flags and resist 10, slots 0 and 2
            // get 10 and the rest stay 0.
            byte resist = stream.readByte();

            // one shared value goes to every resistance selected by the flags
            for(int i = 0; i < Hero.bitMasks.length; ++i) {
               if ((this.flags & Hero.bitMasks[i]) != 0) {
                  this.resistBonuses[i] = (short)resist;
               }
            }

            this.hpBonus = stream.readByte();
            this.mpBonus = stream.readByte();
            this.spBonus = stream.readByte();
            this.wearerMask = stream.readByte();
            break;
         case 8:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.hpBonus = stream.readByte();
            this.mpBonus = stream.readByte();
            this.spBonus = stream.readByte();
            this.wearerMask = stream.readByte();
            break;
         case 9:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.flags = stream.readByte();
            // Same flag scheme as type 7, but the record carries bodyBonus as a short in place of
            // spBonus.
            byte sharedResist = stream.readByte();

            for(int i = 0; i < Hero.bitMasks.length; ++i) {
               if ((this.flags & Hero.bitMasks[i]) != 0) {
                  this.resistBonuses[i] = (short)sharedResist;
               }
            }

            this.hpBonus = stream.readByte();
            this.mpBonus = stream.readByte();
            this.bodyBonus = stream.readShort();
            this.wearerMask = stream.readByte();
            break;
         case 10:
            super.readBase(stream);
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();

            // Each of the five resistances gets its own byte here instead of one shared value.
            for(int i = 0; i < 5; ++i) {
               this.resistBonuses[i] = (short)stream.readByte();
            }

            this.spiritBonus = stream.readShort();
            this.wearerMask = stream.readByte();
            break;
         case 11:
            // The inner catch also covers the outer one, so a failure here only leaves wearerMask at
            // its old value.
            try {
               super.readBase(stream);
               this.skillBit = stream.readByte();
               // Types 11 and 16 carry no wearer mask in the stream and always get 15 (all four heroes).
               this.wearerMask = 15;
            } catch (IOException e) {
               e.printStackTrace();
            }
            break;
         case 16:
            super.readBase(stream);
            this.lifeBonus = stream.readShort();
            this.spiritBonus = stream.readShort();
            this.bodyBonus = stream.readShort();
            this.attackBonus = stream.readShort();
            this.defenseBonus = stream.readShort();
            this.agilityBonus = stream.readShort();
            this.spCost = stream.readShort();
            // Replaces the description read by readBase with one built from spCost and each
            // nonzero bonus, positives shown with a plus sign; zero bonuses leave empty gaps
            // between the spaces.
            this.description = "消耗" + this.spCost + "点体力," + (this.lifeBonus != 0 ? "命" + (this.lifeBonus > 0 ? "+" : "") + this.lifeBonus : "") + " " + (this.spiritBonus != 0 ? "灵" + (this.spiritBonus > 0 ? "+" : "") + this.spiritBonus : "") + " " + (this.bodyBonus != 0 ? "体" + (this.bodyBonus > 0 ? "+" : "") + this.bodyBonus : "") + " " + (this.attackBonus != 0 ? "攻" + (this.attackBonus > 0 ? "+" : "") + this.attackBonus : "") + " " + (this.defenseBonus != 0 ? "防" + (this.defenseBonus > 0 ? "+" : "") + this.defenseBonus : "") + " " + (this.agilityBonus != 0 ? "敏" + (this.agilityBonus > 0 ? "+" : "") + this.agilityBonus : "");
            this.wearerMask = 15;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void applyEffect(Hero caster, Hero chosen, Hero[] group) {
   }

   public final Sprite[] buildSprites(Hero caster, Hero chosen) {
      return null;
   }

   public final boolean reachesDead() {
      return false;
   }
}
