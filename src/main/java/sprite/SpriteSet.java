/*
 * Holds one saved game snapshot and moves it between the live game state in GameData, a byte array
 * and the screen. captureState fills it from GameData and serialize turns it into bytes; read
 * parses those bytes back and restoreState pushes the fields into GameData. read and serialize
 * must keep the same field order: map id, map name, spawn position, slot values, gold, slot items,
 * stored equipment, heroes, extra blobs, label and the followers flag. draw paints a summary of
 * the snapshot.
 */
package sprite;

import app.skill.Effect;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import util.Dice;

public final class SpriteSet
{
    private String label = "";
    private int mapId = 0;
    private String mapName = null;
    private int spawnX = 0;
    private int spawnY = 0;
    private byte[] slotValues = null;
    private int gold = 0;
    private Hero[] activeHeroes = null;
    private Hero[] heroes = null;
    /**
     * Indexed by a slot number read as one byte; slotCounts holds the count for the same slot.
     */
    private Effect[] slotItems = new Effect[256];
    private int[] slotCounts = new int[256];
    /**
     * Extra data blobs keyed by an Integer index; the index is stored as a single byte.
     */
    private Hashtable extras = null;
    /**
     * One row per stored set, each with Hero.equipSlotOrder.length shorts.
     */
    private int[][] storedEquipment = null;
    public static int pageHeight = 0;
    private boolean followersShown = true;

    public SpriteSet()
    {
        this.extras = new Hashtable();
    }

    public final boolean read(DataInputStream dataInputStream)
    {
        try
        {
            this.mapId = dataInputStream.readInt();
            this.mapName = dataInputStream.readUTF();
            this.spawnX = dataInputStream.readInt();
            this.spawnY = dataInputStream.readInt();
            // Slot values are stored as a short length followed by the raw bytes.
            this.slotValues = new byte[dataInputStream.readShort()];
            // Read fully, as a single read() call may return fewer bytes than requested.
            dataInputStream.readFully(this.slotValues);
            this.gold = dataInputStream.readInt();
            for (int i = 0, len = Dice.unsigned(dataInputStream.readByte()); i < len; i++)
            {
                // Index ranges 0..255, which is why slotItems and slotCounts are sized 256.
                int index = Dice.toIndex(dataInputStream.readByte());
                this.slotItems[index] = GameData.getItem(dataInputStream.readShort());
                this.slotCounts[index] = Dice.toIndex(dataInputStream.readByte());
            }
            // The row count is one byte; each row's width is not stored and comes from
            // Hero.equipSlotOrder, so changing that array changes the format.
            this.storedEquipment = new int[dataInputStream.readByte()][Hero.equipSlotOrder.length];
            for (int i = 0; i < this.storedEquipment.length; i++)
            {
                for (int j = 0; j < this.storedEquipment[i].length; j++)
                {
                    this.storedEquipment[i][j] = dataInputStream.readShort();
                }
            }
            byte b = dataInputStream.readByte();
            // The hero count is a signed byte; a negative value throws and read returns false.
            this.heroes = new Hero[b];
            for (int i = 0; i < b; i++)
            {
                this.heroes[i] = new Hero();
                this.heroes[i].readBase(dataInputStream);
                this.heroes[i].applyClassStats();
                // Animation set is resolved from spriteId after class stats are applied; setAnimation
                // then starts the idle frame.
                this.heroes[i].animationSet = GameData.heroAnimSets[this.heroes[i].spriteId];
                this.heroes[i].setAnimation(1, -1);
            }
            // activeHeroes is derived from heroes, never stored, so it must be rebuilt after heroes
            // change.
            this.activeHeroes = GameData.filterActive(this.heroes);
            for (int i = 0, len = dataInputStream.readShort(); i < len; i++)
            {
                int index = Dice.toIndex(dataInputStream.readByte());
                short size = dataInputStream.readShort();
                // Zero-size blobs are not stored, matching writeExtras, which writes a null blob
                // as size 0.
                if (size > 0)
                {
                    byte[] b2 = new byte[size];
                    dataInputStream.readFully(b2);
                    this.extras.put(new Integer(index), b2);
                }
            }
            this.label = dataInputStream.readUTF();
            this.followersShown = dataInputStream.readBoolean();
            return true;
        }
        catch (Exception e)
        {
            // Any failure returns false and keeps the fields set so far, so after a false result
            // the object is only partly filled.
            e.printStackTrace();
            return false;
        }
    }

    public final byte[] serialize()
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bo);
        try
        {
            dataOutputStream.writeInt(this.mapId);
            dataOutputStream.writeUTF(this.mapName);
            dataOutputStream.writeInt(this.spawnX);
            dataOutputStream.writeInt(this.spawnY);
            dataOutputStream.writeShort(this.slotValues.length);
            dataOutputStream.write(this.slotValues);
            dataOutputStream.writeInt(this.gold);
            this.writeTiles(dataOutputStream);
            dataOutputStream.writeByte(this.storedEquipment.length);
            for (int i = 0; i < this.storedEquipment.length; i++)
            {
                for (int j = 0; j < this.storedEquipment[i].length; j++)
                {
                    dataOutputStream.writeShort(this.storedEquipment[i][j]);
                }
            }
            dataOutputStream.writeByte(this.heroes.length);
            for (int i = 0; i < this.heroes.length; i++)
            {
                Hero h = this.heroes[i];
                // read parses each hero with Hero.readBase, so toBytes must write exactly what
                // readBase reads.
                dataOutputStream.write(h.toBytes());
            }
            this.writeExtras(dataOutputStream);
            dataOutputStream.writeUTF(this.label);
            dataOutputStream.writeBoolean(this.followersShown);
            return bo.toByteArray();
        }
        catch (Exception e)
        {
            // Any exception, such as a null mapName or slotValues on an object never filled by
            // read or captureState, makes serialize return null.
            e.printStackTrace();
            return null;
        }
        finally
        {
            Dice.close(bo);
            Dice.close(dataOutputStream);
        }
    }

    private void writeExtras(DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeShort((short) this.extras.size());
        Enumeration enumeration = this.extras.keys();
        Integer integer = null;
        byte[] buffer = null;
        while (enumeration.hasMoreElements())
        {
            integer = (Integer) enumeration.nextElement();
            // writeByte keeps only the low 8 bits, so keys must stay within 0..255 to read back
            // unchanged.
            dataOutputStream.writeByte(integer.shortValue());
            buffer = (byte[]) this.extras.get(integer);
            if (buffer == null)
            {
                dataOutputStream.writeShort(0);
                continue;
            }
            dataOutputStream.writeShort(buffer.length);
            dataOutputStream.write(buffer);
        }
    }

    /**
     * Writes a zero count byte on mismatch, the one byte read() expects here.
     */
    private void writeTiles(DataOutputStream dataOutputStream) throws IOException
    {
        if (this.slotItems == null || this.slotCounts == null
                || this.slotItems.length != this.slotCounts.length)
        {
            dataOutputStream.writeByte(0);
            return;
        }
        // Non-null slots are counted first because the count byte must come before the entries.
        int count = 0;
        for (int i = 0; i < this.slotItems.length; i++)
        {
            Effect tile = this.slotItems[i];
            if (tile != null)
            {
                count++;
            }
        }
        dataOutputStream.writeByte(Dice.toByte(count));
        Effect tile = null;
        for (int i = 0; i < this.slotItems.length; i++)
        {
            tile = this.slotItems[i];
            if (tile != null)
            {
                // Each entry is a slot index byte, the item's skillId short and a count byte, the
                // layout read expects.
                dataOutputStream.writeByte(i);
                dataOutputStream.writeShort(tile.skillId);
                dataOutputStream.writeByte(this.slotCounts[i]);
            }
        }
    }

    public final void captureState()
    {
        this.mapId = GameData.tileMap.mapId;
        this.mapName = GameData.getLocationName(this.mapId);
        // The spawn point is the tile of the first active entry, so at least one entry must be
        // active.
        this.spawnX = GameData.activeEntries[0].getTileX();
        this.spawnY = GameData.activeEntries[0].getTileY();
        // The arrays and table taken here are shared by reference, so later changes in GameData
        // show in this snapshot; heroes are instead rebuilt one by one through copy().
        this.slotValues = GameData.slotValues;
        this.gold = GameData.gold;
        this.heroes = new Hero[GameData.allEntries.length];
        for (int i = 0; i < GameData.allEntries.length; i++)
        {
            this.heroes[i] = GameData.allEntries[i].copy();
            // Same animation setup as read, so a captured snapshot draws like a loaded one.
            this.heroes[i].animationSet = GameData.heroAnimSets[this.heroes[i].spriteId];
            this.heroes[i].setAnimation(1, -1);
        }
        this.activeHeroes = GameData.filterActive(this.heroes);
        this.slotItems = GameData.slotItems;
        this.slotCounts = GameData.slotCounts;
        this.extras = GameData.savedBlobs;
        this.label = Dice.currentLabel();
        this.storedEquipment = GameData.storedEquipment;
        this.followersShown = GameData.followersShown;
    }

    public final void restoreState()
    {
        // Only the target map id is set; the map itself is not loaded here.
        GameData.nextMapId = this.mapId;
        GameData.spawnX = this.spawnX;
        GameData.spawnY = this.spawnY;
        GameData.slotValues = this.slotValues;
        GameData.gold = this.gold;
        GameData.slotItems = this.slotItems;
        GameData.slotCounts = this.slotCounts;
        GameData.allEntries = new Hero[this.heroes.length];
        for (int i = 0; i < GameData.allEntries.length; i++)
        {
            GameData.allEntries[i] = this.heroes[i].copy();
            GameData.allEntries[i].animationSet = this.heroes[i].animationSet;
            GameData.allEntries[i].reequip();
        }
        // activeEntries is filtered again because it is derived from allEntries.
        GameData.activeEntries = GameData.filterActive(GameData.allEntries);
        GameData.savedBlobs = this.extras;
        GameData.storedEquipment = this.storedEquipment;
        GameData.followersShown = this.followersShown;
    }

    public final void draw(Graphics graphics, int screenX, int screenY, int cellWidth)
    {
        // Heroes are spaced a quarter of cellWidth apart, starting a quarter in: with screenX 0
        // and cellWidth 160 they stand at 40, 80, 120 and 160.
        int x = screenX + (cellWidth / 4);
        int y = screenY;
        graphics.setColor(0xFFFFFF);
        graphics.drawString(this.mapName, screenX, y, Graphics.TOP | Graphics.LEFT);
        // The label is right-aligned at the cell's right edge, opposite the map name.
        graphics.drawString(this.label, screenX + cellWidth, y, Graphics.TOP | Graphics.RIGHT);
        y += Dice.lineHeight;
        graphics.drawImage(GameData.greenDigitsImage, screenX, y, Graphics.TOP | Graphics.LEFT);
        Dice.drawNumber(graphics, GameData.hudImage, this.gold, screenX + GameData.hudFrame + GameData.greenDigitsImage.getWidth(), y);
        y += Dice.lineHeight;
        // Leaves 50 pixels above the hero row; y is where heroes are painted, and the level number
        // and sign are drawn above it.
        y += 50;
        for (int i = 0; i < this.activeHeroes.length; i++)
        {
            Hero h = this.activeHeroes[i];
            // Advancing here ties the hero animation speed to how often draw is called.
            h.advanceAnimation();
            h.paint(graphics, x + ((i * cellWidth) / 4), y);
            // The level sits one font height above the sign, which sits directly above y.
            Dice.drawNumber(graphics, GameData.fontImage, this.activeHeroes[i].level, x + ((i * cellWidth) / 4) + 10, y - GameData.fontImage.getHeight() - GameData.signImage.getHeight());
            GameData.drawSign(graphics, (byte) 2, x + ((i * cellWidth) / 4) + 10, y - GameData.signImage.getHeight());
        }
    }
}
