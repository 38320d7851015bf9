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

/**
 * Save-slot record holding one snapshot of game state; read() and serialize() must keep the exact
 * same field order, since the stream carries no tags.
 */
public final class SpriteSet
{
    private String label = "";
    private int version = 0;
    private String title = null;
    private int width = 0;
    private int height = 0;
    private byte[] data = null;
    private int duration = 0;
    private Hero[] units = null;
    private Hero[] objects = null;
    private Effect[] tiles = new Effect[256];
    private int[] tileFlags = new int[256];
    private Hashtable extras = null;
    private int[][] table = null;
    public static int counter = 0;
    private boolean enabled = true;

    public SpriteSet()
    {
        this.extras = new Hashtable();
    }

    /**
     * Returns false on any failure, leaving fields already read in place, so a partial read can
     * leave the object half-filled.
     */
    public final boolean read(DataInputStream dataInputStream)
    {
        try
        {
            this.version = dataInputStream.readInt();
            this.title = dataInputStream.readUTF();
            this.width = dataInputStream.readInt();
            this.height = dataInputStream.readInt();
            // Length is a signed short, so a payload over 32767 bytes does not round-trip through
            // serialize().
            this.data = new byte[dataInputStream.readShort()];
            // Read fully, as a single read() call may return fewer bytes than requested.
            dataInputStream.readFully(this.data);
            this.duration = dataInputStream.readInt();
            // Count of stored tile entries; each entry is index byte, item short, flag byte,
            // matching writeTiles().
            for (int i = 0, len = Dice.toShort(dataInputStream.readByte()); i < len; i++)
            {
                // Index ranges 0..255, which is why tiles and tileFlags are sized 256.
                int index = Dice.toIndex(dataInputStream.readByte());
                this.tiles[index] = GameData.getItem((int) dataInputStream.readShort());
                this.tileFlags[index] = Dice.toIndex(dataInputStream.readByte());
            }
            // Each row has one short per equip slot, so a change to Hero.equipSlotOrder changes
            // the record layout.
            this.table = new int[dataInputStream.readByte()][Hero.equipSlotOrder.length];
            for (int i = 0; i < this.table.length; i++)
            {
                for (int j = 0; j < this.table[i].length; j++)
                {
                    this.table[i][j] = dataInputStream.readShort();
                }
            }
            byte b = dataInputStream.readByte();
            // Object count is a signed byte; a negative value throws here and the read fails.
            this.objects = new Hero[b];
            for (int i = 0; i < b; i++)
            {
                this.objects[i] = new Hero();
                this.objects[i].readBase(dataInputStream);
                this.objects[i].applyClassStats();
                // Animation set is resolved from spriteId after class stats are applied; setAnimation
                // then starts the idle frame.
                this.objects[i].animationSet = GameData.spriteSets[this.objects[i].spriteId];
                this.objects[i].setAnimation(1, -1);
            }
            // units is derived from objects, never stored, so it must be rebuilt after objects
            // change.
            this.units = GameData.filterActive(this.objects);
            for (int i = 0, len = dataInputStream.readShort(); i < len; i++)
            {
                int index = Dice.toIndex(dataInputStream.readByte());
                short size = dataInputStream.readShort();
                // Entries with size zero are skipped, so writeExtras() writing 0 for a null buffer
                // reads back as absent.
                if (size > 0)
                {
                    byte[] b2 = new byte[size];
                    dataInputStream.readFully(b2);
                    this.extras.put(new Integer(index), b2);
                }
            }
            this.label = dataInputStream.readUTF();
            this.enabled = dataInputStream.readBoolean();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null on failure; streams are closed in every case.
     */
    public final byte[] serialize()
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(bo);
        try
        {
            dataOutputStream.writeInt(this.version);
            dataOutputStream.writeUTF(this.title);
            dataOutputStream.writeInt(this.width);
            dataOutputStream.writeInt(this.height);
            dataOutputStream.writeShort(this.data.length);
            dataOutputStream.write(this.data);
            dataOutputStream.writeInt(this.duration);
            this.writeTiles(dataOutputStream);
            // Row count is written as a byte, so more than 127 rows will not read back as written.
            dataOutputStream.writeByte(this.table.length);
            for (int i = 0; i < this.table.length; i++)
            {
                for (int j = 0; j < this.table[i].length; j++)
                {
                    dataOutputStream.writeShort(this.table[i][j]);
                }
            }
            dataOutputStream.writeByte(this.objects.length);
            for (int i = 0; i < this.objects.length; i++)
            {
                Hero h = this.objects[i];
                // Hero.toBytes() must emit exactly what readBase() consumes.
                dataOutputStream.write(h.toBytes());
            }
            this.writeExtras(dataOutputStream);
            dataOutputStream.writeUTF(this.label);
            dataOutputStream.writeBoolean(this.enabled);
            return bo.toByteArray();
        }
        catch (Exception e)
        {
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
        // Keys are written as one byte each; keys above 255 are truncated.
        dataOutputStream.writeShort((short) this.extras.size());
        Enumeration enumeration = this.extras.keys();
        Integer integer = null;
        byte[] buffer = null;
        while (enumeration.hasMoreElements())
        {
            integer = (Integer) enumeration.nextElement();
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
        if (this.tiles == null || this.tileFlags == null
                || this.tiles.length != this.tileFlags.length)
        {
            dataOutputStream.writeByte(0);
            return;
        }
        int count = 0;
        for (int i = 0; i < this.tiles.length; i++)
        {
            Effect tile = this.tiles[i];
            if (tile != null)
            {
                count++;
            }
        }
        // Count is written as one byte even though up to 256 tiles fit; 256 non-null tiles would
        // not round-trip.
        dataOutputStream.writeByte(Dice.toByte(count));
        Effect tile = null;
        for (int i = 0; i < this.tiles.length; i++)
        {
            tile = this.tiles[i];
            if (tile != null)
            {
                dataOutputStream.writeByte(i);
                dataOutputStream.writeShort(tile.skillId);
                dataOutputStream.writeByte(this.tileFlags[i]);
            }
        }
    }

    /**
     * Copies live game state into this record; arrays and the extras table are shared by
     * reference, not copied.
     */
    public final void captureState()
    {
        this.version = GameData.player.mapId;
        this.title = GameData.getCodeLabel(this.version);
        this.width = GameData.activeEntries[0].getTileX();
        this.height = GameData.activeEntries[0].getTileY();
        // Shared reference: later changes to GameData.slotValues also change this snapshot.
        this.data = GameData.slotValues;
        this.duration = GameData.gold;
        this.objects = new Hero[GameData.allEntries.length];
        for (int i = 0; i < GameData.allEntries.length; i++)
        {
            this.objects[i] = GameData.allEntries[i].copy();
            this.objects[i].animationSet = GameData.spriteSets[this.objects[i].spriteId];
            this.objects[i].setAnimation(1, -1);
        }
        this.units = GameData.filterActive(this.objects);
        this.tiles = GameData.slotItems;
        this.tileFlags = GameData.slotCounts;
        this.extras = GameData.savedBlobs;
        this.label = Dice.currentLabel();
        this.table = GameData.levelTable;
        this.enabled = GameData.soundOn;
    }

    /**
     * Pushes the snapshot back into GameData; heroes are copied, other arrays are handed over
     * shared.
     */
    public final void restoreState()
    {
        GameData.stage = this.version;
        GameData.spawnX = this.width;
        GameData.spawnY = this.height;
        GameData.slotValues = this.data;
        GameData.gold = this.duration;
        GameData.slotItems = this.tiles;
        GameData.slotCounts = this.tileFlags;
        GameData.allEntries = new Hero[this.objects.length];
        for (int i = 0; i < GameData.allEntries.length; i++)
        {
            GameData.allEntries[i] = this.objects[i].copy();
            GameData.allEntries[i].animationSet = this.objects[i].animationSet;
            // Re-equip after copy so equipment-derived stats match the restored items.
            GameData.allEntries[i].reequip();
        }
        GameData.activeEntries = GameData.filterActive(GameData.allEntries);
        GameData.savedBlobs = this.extras;
        GameData.levelTable = this.table;
        GameData.soundOn = this.enabled;
    }

    /**
     * Draws the slot summary: title left, label right-aligned at cellWidth, gold, then each active
     * unit spaced a quarter cell apart.
     */
    public final void draw(Graphics graphics, int screenX, int screenY, int cellWidth)
    {
        // Example: cellWidth 80 puts unit 0 at screenX+20 and unit 1 at screenX+40.
        int x = screenX + (cellWidth / 4);
        int y = screenY;
        graphics.setColor(0xFFFFFF);
        graphics.drawString(this.title, screenX, y, 20);
        graphics.drawString(this.label, screenX + cellWidth, y, 24);
        y += Dice.lineSpacing;
        graphics.drawImage(GameData.portraitImage, screenX, y, 20);
        Dice.drawImage(graphics, GameData.hudImage, this.duration, screenX + GameData.hudFrame + GameData.portraitImage.getWidth(), y);
        y += Dice.lineSpacing;
        y += 50;
        for (int i = 0; i < this.units.length; i++)
        {
            Hero h = this.units[i];
            h.advanceAnimation();
            h.paint(graphics, x + ((i * cellWidth) / 4), y);
            Dice.drawImage(graphics, GameData.fontImage, this.units[i].level, x + ((i * cellWidth) / 4) + 10, y - GameData.fontImage.getHeight() - GameData.cursorImage.getHeight());
            GameData.drawFrame(graphics, (byte) 2, x + ((i * cellWidth) / 4) + 10, y - GameData.cursorImage.getHeight());
        }
    }
}
