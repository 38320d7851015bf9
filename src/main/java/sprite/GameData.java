package sprite;

import anim.AnimSet;
import anim.FrameImage;
import app.skill.BuffEffect;
import app.skill.DamageEffect;
import app.skill.Effect;
import app.skill.EmptyEffect;
import app.skill.RecoverEffect;
import app.skill.Skill;
import app.skill.StatusEffect;
import io.ResourceBundle;
import main.GameCanvas;
import main.ScriptCommand;
import ui.SkillEffect;
import ui.TileMap;
import util.Dice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Central static game-data registry.
 * Holds loaded game data (heroes, items, monsters, animations, images), the inventory,
 * MIDI playback and record-store persistence helpers.
 */
public final class GameData
{
    public static Hero[] allEntries = null;
    public static AnimSet[] heroAnimSets = null;
    public static boolean[] musicEnabled = {false};
    public static boolean loaded = false;
    public static boolean followersShown = true;
    public static boolean cheatEnabled = false;
    public static boolean unlockedAll = false;
    public static int tier = 1;
    public static int rank = 1;
    public static String[] names = null;
    public static Hashtable savedBlobs = new Hashtable();
    public static final int[] hpBarColors = {16775680, 16775680, 16748800, 16748800};
    public static final int[] mpBarColors = {65310, 65310, 41491, 41491};
    public static final int[] spBarColors = {982271, 982271, 2236156, 2236156};
    public static final int[] gaugeBarColors = {16775680, 16775680, 13676807, 13676807};
    
    public static short[] locationIds = null;
    public static String[] locationNames = null;
    
    /**
    * Pick a random phrase from phrase array
    */
    public static void pickPhrase() 
    {
        if(phraseTable == null || phraseTable.length==0) return;
        int idx = Dice.nextInt(phraseTable.length);
        currentPhrase = phraseTable[idx];
    }
    
    /**
     * Finds the hero entry with the given ID from all loaded heroes.
     * Returns null if no hero matches the ID.
     */
    public static Hero findEntry(short id)
    {
        if(allEntries  == null)
            return null;
        
        for(int i=0;i<allEntries.length;i++)
        {
            if(allEntries[i].spriteId == id)
                return allEntries[i];
        }
        
        return null;
    }
    
    /**
     * Finds the active hero entry with the given ID from active heroes.
     * Returns null if no active hero matches the ID.
     */
    public static Hero findActiveEntry(short id)
    {
        if(activeEntries  == null)
            return null;
        
        for(int i=0;i<activeEntries.length;i++)
        {
            if(activeEntries[i].spriteId == id)
                return activeEntries[i];
        }
        
        return null;
    }
    
    /**
     * Activates a hero for gameplay by setting its active and visible flags,
     * rebuilding the active heroes list, and assigning the animation set.
     */
    public static void activate(Hero entry)
    {
        if(entry == null) return;
        entry.setActive(true);
        entry.setVisible(true);
        
        activeEntries = filterActive(allEntries);
        
        if(entry.animationSet != null) return;
        entry.animationSet = heroAnimSets[entry.spriteId];
        
    }
    
    /**
     * Deactivates a hero by clearing its active flag and animation set,
     * then rebuilds the active heroes list.
     */
    public static void deactivate(Hero entry)
    {
        if(entry == null) return;
        entry.setActive(false);
        entry.animationSet = null;
        activeEntries = filterActive(allEntries);
    }
    
    /**
     * Loads all heroes and the stored equipment from /c.dat, assigns their animation sets
     * and skills, then rebuilds the active list and resets the start map and spawn point.
     */
    public static void loadEntries()
    {
        InputStream in = null;
        DataInputStream dis = null;
        
        try
        {
            in = Hero.class.getResourceAsStream("/c.dat");
            if(in != null)
            {
                dis = new DataInputStream(in);
                
                // Row count of the stored equipment and the hero count both come from this single
                // signed byte, so one value sizes both arrays; a value of 128 or more reads as
                // negative and the array allocation throws.
                int heroCount = dis.readByte();
                // One column per equipment slot: the width follows Hero.equipSlotOrder, so the
                // file must hold exactly that many shorts per row or every later read is shifted.
                storedEquipment = new int[heroCount][Hero.equipSlotOrder.length];
                
                for(int i=0;i<storedEquipment.length;i++)
                {
                    for (int j = 0; j < storedEquipment[i].length; j++)
                    {
                        storedEquipment[i][j] = dis.readShort();
                    }
                }
                
                allEntries = new Hero[heroCount];
      
                for(int i=0;i<allEntries.length;i++)
                {
                    allEntries[i] = new Hero();
                    allEntries[i].load(dis);
                    allEntries[i].applyClassStats();
                    
                    // Copies each odd stat into the even slot before it (3 into 2, 5 into 4, 7
                    // into 6) after class stats are applied, so each hero starts with those pairs
                    // equal.
                    allEntries[i].stats[2] = allEntries[i].stats[3];
                    allEntries[i].stats[4] = allEntries[i].stats[5];
                    allEntries[i].stats[6] = allEntries[i].stats[7];

                    // Indexes heroAnimSets by spriteId, so heroAnimSets must be loaded before this
                    // method and hold an entry for every hero id in the file.
                    allEntries[i].animationSet = heroAnimSets[allEntries[i].spriteId];

                    // startingSkillIds has four entries, so spriteId must lie in 0..3 here or the
                    // lookup throws.
                    allEntries[i].learnSkill(startingSkillIds[allEntries[i].spriteId]);

                    // Re-applies the active flag that load() read, in case setActive does more
                    // than store the flag.
                    if(allEntries[i].isActive())
                        allEntries[i].setActive(true);
                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // On a read failure the whole hero list is dropped, and the filterActive call below
            // then leaves activeEntries null as well.
            allEntries = null;
        }
        finally
        {
            Dice.close(dis);
            Dice.close(in);
        }

        // Runs even after a failure; filterActive returns null for a null list.
        activeEntries = filterActive(allEntries);

        // Start map
        nextMapId = 1;
        // The start point is fixed here at 29,12 and replaces the field defaults of 20,20.
        spawnX = 29;
        spawnY = 12;

    }
    
    /**
     * Reads the map section with the given id from /map/&lt;fileNumber&gt;.m.
     * 
     * @return The map read, or null if the file or section is missing or reading fails
     */
    public static ScriptCommand loadScript(int mapId, short sectionId)
    {
        InputStream in = null;
        DataInputStream dis = null;
        
        try
        {
            in = GameData.class.getResourceAsStream("/map/"+mapId+".m");
            // A missing map file returns before the try body; the finally block still runs and
            // closes the null streams through Dice.close.
            if(in == null) return null;

            dis = new DataInputStream(in);
            
            // Skip the 8-byte header
            dis.readFully(new byte[8]);
            
            // Number of sections in the file
            int sectionCount = Dice.toSlot(dis.readByte());
            if(sectionCount > 0)
            {
                // Read the whole section table, summing sizes before the wanted section
                int offset = 0;
                int i=0;
                boolean found = false;
                // The whole table is always read, even after a match, so the stream ends up at the
                // start of the section data; the skip below is measured from there.
                while (i < sectionCount) {
                    byte entryId = dis.readByte();
                    int size = dis.readInt();

                    if (!found) {
                        // A short id is compared with a signed byte id, so only ids in -128..127
                        // can match.
                        if (sectionId != entryId) {
                            // Sums only the sizes of sections listed before the match. Example:
                            // sizes 100, 40, 60 with the wanted id third gives a skip of 140.
                            offset += size;
                        } else {
                            found = true;
                        }
                    }

                    i++;
                }
                
                if(!found) return null;
                
                // The earlier sections are read through, as skip may move fewer bytes than asked.
                dis.readFully(new byte[offset]);
                
                //Set current map data
                ScriptCommand script = ScriptCommand.read(dis, null);
                // currentScriptId changes only when a section is found and parsed without an
                // exception.
                currentScriptId = sectionId;
                
                return script;
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            Dice.close(dis);
            Dice.close(in);
        }

        return null;
    }

    public static byte getSlotValue(byte id){
        // Maps the signed id to an index through Dice.toSlot; anything outside 0..255 reads as 0
        // and a write to it is ignored.
        int slot = Dice.toSlot(id);
        if(slot < 0 || slot > slotValues.length-1) return 0;
        return slotValues[slot];
    }

    public static void setSlotValue(byte id, byte value) {
        int slot = Dice.toSlot(id);
        if (slot < 0 || slot > slotValues.length-1) return;
        slotValues[slot] = value;
    }
    
    /**
     * Loads the experience table from /exp.dat into expTable.
     * Each entry is stored at the index given by its type id minus one.
     */
    public static void loadExpTable()
    {
        InputStream in = null;
        DataInputStream dis = null;

        try
        {
            in = GameData.class.getResourceAsStream("/exp.dat");
            if(in == null) return;
            
            dis = new DataInputStream(in);
            
            // Number of rows
            int rowCount = dis.readByte();
            
            // Number of columns
            int levelCount = dis.readByte();
            
            // The column count from the header only sizes the rows; each row then reads its own
            // count, which must not exceed that width.
            SpriteInfo[][] expT = new SpriteInfo[rowCount][levelCount];
            
            SpriteInfo expInfo = null;
            
            for (int i = 0; i < rowCount; i++)
            {
                // The per-row count is read through Dice.toSlot, so it is not limited by the
                // signed-byte range of the header.
                levelCount = Dice.toSlot(dis.readByte());
                
                for (int j = 0; j < levelCount; j++)
                {
                    expInfo = new SpriteInfo();
                     // A failed field read is only logged, and the partly filled entry is still
                     // stored below; level may then still hold its default.
                     try
                    {
                        expInfo.level =  dis.readShort();
                        expInfo.expNeeded = dis.readInt();
                        expInfo.spellId= dis.readShort();
                        expInfo.maxHp= dis.readShort();
                        expInfo.maxMp= dis.readShort();
                        expInfo.maxSp= dis.readShort();
                        expInfo.attack= dis.readShort();
                        expInfo.luck= dis.readShort();
                        expInfo.defense= dis.readShort();
                        expInfo.speed= dis.readShort();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    
                    // Type ids start at 1
                    expT[i][expInfo.level - 1] = expInfo;
                }
            }
            
            // expTable is replaced only after every row has been read, so an IOException part way
            // leaves the earlier table in place.
            expTable = expT;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            Dice.close(dis);
            Dice.close(in);
        }
    }
    
    private static Effect[] cachedItems = null;
    private static short[] itemIdIndex = null;
    private static int[] itemOffsets = null;
    private static byte[] itemData = null;
    
    /**
     * Loads item index data from file for efficient item lookup.
     * Reads item IDs, offsets, and raw item data, then sorts the index for binary search.
     */
    public static void loadItemIndex()
    {
        InputStream in = Effect.class.getResourceAsStream("/i.dat");
        if(in == null) return;
        
        DataInputStream dis = new DataInputStream(in);
        
        try
        {
            //Read item count
            int num = dis.readInt();
            
            // A zero or negative count returns early and keeps any earlier index.
            if(num <= 0) return;
            
            itemIdIndex = new short[num];
            itemOffsets = new int[num];
            
            int i=0;
            while(i < num)
            {
                itemIdIndex[i] = dis.readShort();
                // Each offset is a position inside itemData, counted from the start of the raw
                // data block read below.
                itemOffsets[i] = dis.readInt();
                i++;
            }
            
            num = dis.readInt();
            itemData = new byte[num];
            // Read fully, as a single read may return fewer bytes than requested.
            dis.readFully(itemData);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return;
        }
        finally
        {
            Dice.close(in);
            Dice.close(dis);
        }
        
        // Runs only on success, because the catch returns. The index must be sorted by id for the
        // binary search in getItem through Dice.findIndex.
        sortByKey(itemIdIndex, itemOffsets);
    }
    
    /** 
     * Sorts two parallel arrays by the first array in ascending order.
     * Implements a simple bubble sort.
     */
    private static void sortByKey(short[] keys, int[] offsets)
    {
        if (keys == null || keys.length <= 1)
        {
            return;
        }

        // The two arrays are swapped as pairs, so differing lengths would separate ids from their
        // offsets; in that case nothing is sorted.
        if (offsets == null || offsets.length != keys.length)
        {
            return;
        }

        short key;
        int v;
        // Each pass carries the smallest remaining key down to position i-1. Equal keys are never
        // swapped, so their order is kept.
        for (int i = 1; i < keys.length; i++)
        {
            for (int j = keys.length - 1; j >= i; j--)
            {
                if (keys[j] < keys[j - 1])
                {
                    key = keys[j - 1];
                    keys[j - 1] = keys[j];
                    keys[j] = key;

                    v = offsets[j - 1];
                    offsets[j - 1] = offsets[j];
                    offsets[j] = v;
                }
            }
        }
    }
    
    public static DamageEffect[] learnableSkills = null;
    /**
     * Loads the items of /item15.dat into the learnableSkills array, sorted by ID.
     */
    public static void loadLearnableSkills(){
        Effect[] items = loadItemList("/item15.dat");
        if(items  == null) return;
        
        learnableSkills = new DamageEffect[items.length];
        for(int i = 0; i < items.length; i++){
            // Every entry in this file must read as type 14, or the cast throws
            // ClassCastException. A null from readItem is copied as null and then breaks sortById.
            learnableSkills[i] = (DamageEffect) items[i];
        }
        
        // Sorted so getLearnableSkill can use the binary search in findById.
        sortById(learnableSkills);
    }
    
    /* Skill Effect */
    private static SkillEffect[] skills = null;
    /**
     * Loads skill data from /fb_skill.dat into the skills array, sorted by ID.
     */
    public static void loadSkills(){
        Effect[] items = loadItemList("/fb_skill.dat");
        if(items  == null) return;
        
        skills = new SkillEffect[items.length];
        for(int i = 0; i < items.length; i++){
            // Every entry must read as type 17, which is the only type that yields a SkillEffect.
            skills[i] = (SkillEffect) items[i];
        }
        
        // getSkill depends on this ascending-id order.
        sortById(skills);
    }
    
    /**
     * Loads a list of items from a data file and returns an array of Effect objects.
     */
    private static Effect[] loadItemList(String path) 
    {
        InputStream in = null;
        DataInputStream dis = null;

        Effect[] items = null;

        try {
            in = Effect.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }

            dis = new DataInputStream(in);
            
            // Read number of items
            int num = dis.readShort();
            items = new Effect[num];

            for (int i = 0; i < items.length; i++) {
                items[i] = readItem(dis);
            }

            return items;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            Dice.close(dis);
            Dice.close(in);
        }

        return null;
    }
    
    /**
     * Creates and loads an Effect object from the input stream.
     * It reads the type from the stream, creates the appropriate Effect subclass, loads its data.
     * Returns null if loading fails.
     */
    private static Effect readItem(DataInputStream dis)
    {
        Effect effect = null;
        byte type = 0;
        try
        {
            type = dis.readByte();

            // A type with no case leaves effect null, and effect.load then throws
            // NullPointerException, which this method does not catch.
            switch(type)
            {
                case 1:
                    effect = new RecoverEffect();
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 16:
                    // These eight types share one class and differ only by the type passed to the
                    // constructor.
                    effect = new StatusEffect(type);
                    break;
                case 5:
                    effect = new Skill();
                    break;
                case 12:
                    effect = new BuffEffect();
                    break;
                case 14:
                    effect = new DamageEffect();
                    break;
                case 15:
                    effect = new EmptyEffect();
                    break;
                case 17:
                    effect = new SkillEffect();
                    break;
            }
            effect.load(dis);

            return effect;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

         return null;
    }
    
    /**
     * Loads a monster by its ID from the loaded monster data.
     * Searches the monster IDs linearly and reads the corresponding data block.
     * 
     * @param monsterId The unique ID of the monster to load
     * @return A new Character instance with the monster's data, or null if not found
     */
    public static Character loadMonster(short monsterId)
    {
        // Throws if loadMonsterData has not filled monsterIds, because the array is not checked
        // for null.
        for(int i=0;i<monsterIds.length;i++)
        {
            if(monsterIds[i] != monsterId) continue;
            
            //Found monster
            ByteArrayInputStream bais = new ByteArrayInputStream(monsterData, monsterOffsets[i], monsterData.length-monsterOffsets[i]);
            DataInputStream dis = new DataInputStream(bais);
            Character m = new Character();
            m.load(dis);
            // Close streams
            Dice.close(bais);
            Dice.close(dis);
            
            return m;
        }
        
        return null;
    }
    
    //Monster data storage
    private static short[] monsterIds = null;
    private static int[] monsterOffsets = null;
    private static byte[] monsterData = null;
    
    /**
     * Load monster data from resource file.
     * Reads monster IDs, offsets, and raw data from /monster.dat resource.
     */
    public static void loadMonsterData()
    {
        InputStream in = null;
        DataInputStream dis = null;

        try
        {
            // Open monster data file
            in = Character.class.getResourceAsStream("/monster.dat");
            if (in == null)
            {
                return;
            }

            dis = new DataInputStream(in);
            
            //Read number of monsters
            int num = dis.readShort();
            monsterIds = new short[num];
            monsterOffsets = new int[num];
            
            for(int i=0;i<num;i++)
            {
                monsterIds[i] = dis.readShort();
                monsterOffsets[i] = dis.readInt();
            }
            
            //Read monster data into memory
            num = dis.readInt();
            monsterData = new byte[num];
            // As with item data, read fully.
            dis.readFully(monsterData);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            Dice.close(in);
            Dice.close(dis);
        }
    }
    
    public static ScriptCommand currentScript = null;
    public static short currentScriptId = -3;
    public static SpriteInfo[][] expTable = null;
    
    public static void  captureState(SpriteSet s)
    {
        if(s == null) return;
        
        // The current map is stored in savedBlobs before the sprite set captures its state.
        saveCurrentMapState();
        s.captureState();
    }
     
    public static SpriteSet[] loadSwords()
    {
        byte[] data = Dice.readRecord("sword");
        if(data == null) return null;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        SpriteSet[] swords = readSwords(dis);
        
        // Close data stream
        Dice.close(bais);
        Dice.close(dis);
        
        return swords;
    }
    
    /**
     * Reads and deserializes sword data from a data input stream.
     * 
     * Format:
     * 1. The number of swords (2 bytes)
     * 2. For each sword:
     *    - A boolean telling whether the sword is null
     *    - If not null, the sword data
     * 
     * Returns null if the count is not positive, if any sword fails to read,
     * or on an IOException.
     */
    private static SpriteSet[] readSwords(DataInputStream dis)
    {
        SpriteSet[] swords = null;
        boolean isNull = false;
        try
        {
            // Read the number of swords
            int num = dis.readShort();
            // A count of zero reads as no swords, which matches the writeShort(0) that
            // serializeSwords writes for a null array.
            if(num <= 0) return null;
            
            swords = new SpriteSet[num];
            
            // Read each sword's data
            for(int i = 0; i < swords.length; i++)
            {
                // Check if this entry is null
                isNull = dis.readBoolean();
                
                // If not null, read the sword data
                if(!isNull)
                {
                    swords[i] = new SpriteSet();
                    // One bad entry throws away the whole array instead of keeping the swords
                    // already read.
                    if(!swords[i].read(dis))
                    {
                        swords[i] = null;
                        return null;
                    }
                }
            }
            
            return swords;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Saves the given sword array to the "sword" record.
     */
    public static void saveSwords(SpriteSet[] swords)
    {
        Dice.writeRecord("sword", serializeSwords(swords));
    }
    
    /**
     * Stores the current map's state under its id in savedBlobs.
     */
    public static void saveCurrentMapState()
    {
        if(tileMap == null) return;
        
        byte[] data = tileMap.saveObjectState();
        // The key is the map id boxed as Integer, so lookups must use an Integer with the same
        // value. A later save for the same id replaces the earlier one.
        savedBlobs.put(new Integer(tileMap.mapId), data);
    }
    
    /**
     * Serializes an array of SpriteSet objects into a byte array.
     * 
     * Null entries are marked with a boolean flag; others are written
     * using each SpriteSet's serialize() method.
     */
    private static byte[] serializeSwords(SpriteSet[] swords)
    {
        // Initialize streams
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] result = null;
        
        try
        {
            // Check if swords array is null
            if(swords == null)
            {
                // Write 0 to indicate no swords
                dos.writeShort(0);
            }
            else
            {
                // Write the number of swords
                dos.writeShort(swords.length);
                
                // Process each sword
                for(int i = 0; i < swords.length; i++)
                {
                    // Check if current sword is null
                    if(swords[i] == null)
                    {
                        // Write true to mark as null sword
                        dos.writeBoolean(true);
                    }
                    else
                    {
                        // Write false to indicate valid sword data follows
                        dos.writeBoolean(false);
                        
                        // Write the sword's data
                        dos.write(swords[i].serialize());
                    }
                }
            }
            
            // Get the final byte array
            result = baos.toByteArray();
        }
        catch(IOException e)
        {
            result = null;
            e.printStackTrace();
        }
        finally
        {
            // Clean up resources
            Dice.close(baos);
            Dice.close(dos);
        }
        
        return result;
    }
    
    public static void drawSign(Graphics g, byte index, int x, int y)
    {
        // Picks frame number index from a horizontal strip of frames, each signWidth pixels
        // wide. Example: direction 2 with a 16-pixel frame starts at x=32.
        Dice.drawRegion(g, signImage, index*signWidth, 0,
                signWidth, signImage.getHeight(),
                x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Filters an array of heroes to return only active heroes.
     * Creates a new array containing only heroes that have been activated.
     */
    public static Hero[] filterActive(Hero[] allList)
    {
        if(allList == null) return null;
        
        int activeNum = 0;
        for(int i=0;i<allList.length;i++)
        {
            // Two passes: the first counts the active heroes so the result array has exact size.
            // Any null hero entry throws here.
            if(allList[i].isActive())
                activeNum++;
        }
        
        Hero[] actives = new Hero[activeNum];
        int j =0;
        for(int i=0;i<allList.length;i++)
        {
            if(allList[i].isActive())
            {
                actives[j++] = allList[i];

                // Stops early once all counted heroes are placed, which skips the rest of the
                // list.
                if(j >= activeNum)
                    return actives;
            }
        }
        return actives;
    }
    
    public static Hero[] activeEntries = null;
    /**
     * Retrieves an item by its ID, either from cache or by loading it from the data file.
     * If the item is not in cache, loads it from the data file and adds it to the cache.
     * Uses binary search for efficient item lookup.
     */
    public static Effect getItem(int itemId) 
    {
        // The cache is searched first. It stays sorted by skillId because insertSorted is the only
        // place entries are added.
        Effect item = findById(cachedItems, itemId);
        
        if(item != null) return item;
        
        //Look up index
        int idx = Dice.findIndex(itemIdIndex, itemId);
        // Also negative when the index was never loaded, provided Dice.findIndex handles a null
        // array.
        if(idx < 0) return null;
        
        //Load from data
        ByteArrayInputStream bais = new ByteArrayInputStream(itemData, itemOffsets[idx], itemData.length-itemOffsets[idx]);
        DataInputStream dis = new DataInputStream(bais);
        item = readItem(dis);
        
        // Close data stream
        Dice.close(bais);
        Dice.close(dis);
        
        //Cache
        cachedItems = insertSorted(cachedItems, item);
        
        return item;
    }
    
    /**
     * Inserts an item into a sorted array at the correct position based on its ID.
     * Creates a new array with the item inserted and returns it.
     */
    private static  Effect[] insertSorted(Effect[] list, Effect item)
    {
        if (item == null) return list;

        Effect[] newList = null;
        if (list == null)
        {
            newList = new Effect[1];
            newList[0] = item;
        }
        else
        {
            newList = new Effect[list.length + 1];

            int i = 0;
            // Stops at the first entry whose id is equal or larger, so a new item goes before any
            // entry with the same id.
            for (i = 0; i < list.length; i++)
            {
                if (list[i].skillId >= item.skillId)//Found
                {
                    break;
                }
                newList[i] = list[i];
            }

            //Set
            newList[i] = item;
            i++;

            //Copy rest
            for (; i < newList.length; i++)
            {
                // Entries after the insert point move up one place. Example: inserting id 5 into
                // ids 2,7 gives 2,5,7.
                newList[i] = list[i-1];
            }
        }

        return newList;
    }
    
    /**
     * Removes an item from the cache by its ID.
     * Shifts remaining items to fill the gap and creates a new array.
     */
    public static void removeItem(short itemId)
    {
        if (cachedItems == null) return;

        int j = 0;
        while (j < cachedItems.length)
        {
            // Removes only the first match; the cache holds at most one entry per id, since
            // getItem checks the cache before adding.
            if (itemId == cachedItems[j].skillId)//Found
            {
                break;
            }
            j++;
        }

        //Not found
        if(j < 0 || j >= cachedItems.length) return;

        //Remove
        if (cachedItems.length == 1)
        {
            cachedItems = null;
            return;
        }
        
        //Create new list and copy
        Effect[] newList = new Effect[cachedItems.length-1];

        System.arraycopy(cachedItems, 0, newList, 0, j); //Copy front
        // Closes the gap. Example: removing j=1 from a length-3 array copies one element from
        // index 2 to index 1.
        System.arraycopy(cachedItems, j+1, newList, j, cachedItems.length-j-1); //Copy from rear 2 front

        cachedItems = newList;
    }
    
    /**
     * Retrieves a spell item by ID from the item system.
     * Returns a BuffEffect if the item is of type 12, null otherwise.
     * If the item is not found, returns null.
     * 
     * @param spellId The ID of the spell to retrieve
     * @return The spell as a BuffEffect, or null if not found
     */
    public static BuffEffect getSpell(int spellId)
    {
        Effect w = getItem(spellId);
        if(w == null)
            return null;

        //Check type
        if(w.type != 12) return null;

        //Convert to object
        return (BuffEffect) w;
    }
    
    /**
     * Retrieves a DamageEffect from the learnableSkills array by its ID.
     * Uses binary search for efficient lookup in the sorted learnableSkills array.
     */
    public static DamageEffect getLearnableSkill(int itemId)
    {
        Effect e = findById(learnableSkills, itemId);
        if(e  == null) return null;
        
        return (DamageEffect) e;
    }
    
    /**
     * Retrieves a skill by its ID.
     * Uses binary search to find the skill in the sorted skills array.
     * Returns null if the skill is not found.
     */
    public static SkillEffect getSkill(int skillId)
    {
        Effect skill = findById(skills, skillId);
        if(skill  == null) return null;
        
        return (SkillEffect) skill;
    }
    
    /**
     * Binary search by ID in an array sorted by ID.
     * Returns null if the array is null or no entry matches.
     */
    private static Effect findById(Effect[] list, int id)
    {
        if(list == null) return null;
        
        int low = 0;
        int high = list.length - 1;
        while(low <= high)
        {
            // For an array under 2^30 entries, low+high cannot overflow.
            int mid = (low + high) / 2;
            if(list[mid].skillId == id) return list[mid];
            
            if(list[mid].skillId < id)
            {
                low = mid + 1;
                continue;
            }
            high = mid - 1;
        }
        
        return null;
    }
    
    /**
     * Stored equipment ids read from /c.dat, one column per hero equipment slot.
     */
    public static int[][] storedEquipment = null;
    
    /**
     * Adds n copies of the item with the given ID to the inventory.
     * Returns the result of addItemToSlot.
     */
    public static int addItem(int id, int n)
    {
        Effect item = getItem(id);
        return addItemToSlot(item, n);
    }
    
    /**
     * Checks if an item can be added to the inventory.
     * Returns true if the item can be added successfully, false otherwise.
     * Considers gold, item stacking, and inventory space limitations.
     */
    public static boolean canAdd(int id, int n)
    {
        //Check
        if(id == -1)
        {
            // An id of -1 means gold; a negative n is a removal, allowed while the total stays at
            // or above 0. No upper gold limit is checked here.
            if(gold+n >= 0)
                return true;

            return false;
        }

        //Get item
        Effect item = getItem(id);
        if(item == null) return false;
        
        //Check space available
        if(n > 256) return false;
        if(n == 0) return true;
        if(n > 0)
        {
            // isStackable() true means the item stacks in one slot; false means each copy takes its own
            // slot.
            if(item.isStackable())
            {
                //Find slot
                int slot = findSlotOf(item);
                // No stack exists yet, so a new one needs a free slot, as addItemToSlot does.
                if(slot <0) return findFreeSlot() >= 0; //Found empty slot

                //Check count
                int num = slotCounts[slot];
                if(num+n <= 256) return true; //Found available slot
            }
            else
            {
                //Calculate free slots
                int freeNum = 0;
                for(int i=0;i<slotItems.length;i++)
                {
                    if(slotItems[i] == null)
                        freeNum++;
                }
                if(n <= freeNum)//Slot accepted
                {
                    return true;
                }
            }
            return false;
        }
        
        //Removing: check the current count
        int num = countItem(getItem(id));
        // n is negative here, so this checks that at least -n copies are held.
        if(num+n >= 0) return true;
        
        return false;
    }
    
    /**
     * Byte values indexed by an unsigned byte ID.
     */
    public static byte[] slotValues = new byte[256];
    // Inventory
    public static int gold = 0;
    // Slot structure
    public static Effect[] slotItems = new Effect[256]; // Slot for items
    /**
     * A stack's count goes up to 256 and is capped there by addItemToSlot and applyReward.
     */
    public static int[] slotCounts = new int[256]; // Slot for item count
    
    /**
     * Checks if a specific item slot is currently equipped by any hero.
     * Returns true if the slot is equipped, false otherwise.
     */
    public static boolean isEquipped(int slot)
    {
        if(slot < 0 || slot >= slotItems.length)
            return false;
        
        // Throws if activeEntries is null, for example before loadEntries has run.
        for(int i=0; i<activeEntries.length; i++)
        {
            if(activeEntries[i].indexOfItem(slot) >= 0)
                return true;
        }
        
        return false;
    }
    
    /**
     * Lists slots holding items of the given category (0 for any),
     * optionally skipping equipped slots.
     */
    public static int[] listItemsByType(byte type, boolean skipEquipped)
    {
        //Match type
        Vector v = new Vector();
        for (int i = 0; i < slotItems.length; i++)
        {
            if (slotItems[i] != null 
                && (type == 0 || 
                    Effect.categoryOf(slotItems[i].type) == type)
               )
            {
                if(skipEquipped && isEquipped(i)) continue;
                
                //Found
                v.addElement(new Integer(i));
            }
        }

        if (v.isEmpty()) return null;

        //Convert to array
        int[] list = new int[v.size()];
        for(int i=0;i<list.length;i++)
            list[i] = ((Integer) v.elementAt(i)).intValue();
        
        return list;
    }
    
    /**
     * Lists item slots that contain items of the specified type.
     * Scans the item slots and returns an array of slot indices that match the specified type.
     */
    public static int[] listItemsOfType(byte type)
    {
        //Match type
        Vector v = new Vector();
        for (int i = 0; i < slotItems.length; i++)
        {
            if (slotItems[i] != null 
                && slotItems[i].type == type
               )
            {
                //Found
                v.addElement(new Integer(i));
            }
        }

        if (v.isEmpty()) return null;

        //Convert to array
        int[] list = new int[v.size()];
        for(int i=0;i<list.length;i++)
            list[i] = ((Integer) v.elementAt(i)).intValue();
        
        return list;
    }

    /**
     * Uses an item from the inventory.
     * Reduces the item count in the inventory.
     * For non-stackable items, removes them one by one and
     * unequips the slot from any heroes who have it equipped.
     */
    public static boolean useItem(Effect item, int count)
    {
        if (item == null || count <= 0) return false;

        boolean used = false;
        int slot = 0;
        //If item can stack
        if(item.isStackable())
        {
            slot = findSlotOf(item);
            // A stackable item that is not held gives slot -1, and reduceSlot then returns false
            // without a change.
            used = reduceSlot(slot, count);
        }
        else
        {
            //Item can't stack, slot value always one
            for (int i = 0; i < count; i++)
            {
                //Find item slot
                slot = findSlotOf(item);

                //Cut down 1 item
                used = reduceSlot(slot, 1);

                //Check equipped slot
                for(int j=0; j<activeEntries.length; j++)
                {
                    // A slot that has just been emptied is unequipped from every active hero that
                    // holds it. This runs even when the slot still holds copies.
                    int idx = activeEntries[j].indexOfItem(slot);
                    if(idx >= 0)
                        activeEntries[j].equipAt(-1, idx);
                }
            }
        }
        
        return used;
    }
    
    /**
     * Adds an item to the inventory.
     * For stackable items, it adds them to an existing stack if available.
     * For non-stackable items, it finds a free slot for each copy.
     * Returns the last slot index used, -1 if the input is invalid or space runs out
     * for non-stackable items, or -2 if no slot is available for a new stack.
     */
    public static int addItemToSlot(Effect item, int count)
    {
        //Check if item is null
        if (item == null || count <=0) return -1;

        int slot = -1;

        //If item can stack
        int toAdd = 0;
        if (item.isStackable())
        {
            slot = findSlotOf(item);
            if(slot < 0)
            {
                //Find empty slot
                slot = findFreeSlot();
                if(slot <0) return -2; //No slot available
                //Set
                toAdd = (count > 256)?256:count; //Set limit
                slotItems[slot] = item;
                slotCounts[slot] = toAdd;
            }
            else //Item already in slot, add number
            {
                // An existing stack is also capped at 256, with the overflow silently lost.
                slotCounts[slot]+=count;
                //Limit
                if(slotCounts[slot] > 256) slotCounts[slot]=256;

                return slot;
            }
        }
        else //Add one by one to empty slot
        {
            //Item can't stack
            for (int i = 0; i < count; i++)
            {
                //Find empty slot
                slot = findFreeSlot();
                // Copies placed before space ran out stay in the inventory, even though -1 is
                // returned.
                if(slot<0) return -1; //Not enough space

                //Set
                slotItems[slot] = item;
                slotCounts[slot] = 1;
            }
        }

        return slot;
    }
    
    /**
     * Finds the first free/empty slot in the inventory.
     * Returns the index of the first empty slot, or -1 if no free slot is available.
     */
    private static int findFreeSlot()
    {
        for(int i=0;i<slotItems.length;i++)
        {
            if(slotItems[i] == null)
                return i;
        }
        
        return -1;
    }
    
    /**
     * Gets the item in the specified slot.
     * Returns null if the slot is empty or if the slot index is invalid.
     */
    public static Effect getSlotItem(int slot)
    {
        if (slot < 0 || slot >= slotItems.length) return null;

        return slotItems[slot];
    }
    
    /**
     * Gets the count of items in the specified slot.
     * Returns 0 if the slot index is invalid.
     */
    public static int getSlotCount(int slot)
    {
        if (slot < 0 || slot >= slotItems.length) return 0;

        return slotCounts[slot];
    }
    
    /**
     * Finds the slot index where a specific item is stored.
     * Returns -1 if the item is not found in any slot.
     */
    private static int findSlotOf(Effect item)
    {
        if (item == null || slotItems == null) return -1;

        for (int i = 0; i < slotItems.length; i++)
        {
            if (slotItems[i] == null) continue;
            
            // Items match by reference, so this relies on getItem returning the one cached
            // instance for each id.
            if (slotItems[i] == item) return i;
        }
        
        return -1;
    }
    
    /**
     * Counts the total number of copies of a specific item in the inventory.
     * For stackable items, returns the stack count in the item's slot.
     * For non-stackable items, counts the number of slots containing that item.
     */
    public static int countItem(Effect item)
    {
        if (item == null) return 0;

        int cnt = 0;
        //Check stacking
        if (item.isStackable())
        {
            //Find its slot
            int slot = findSlotOf(item);
            if(slot < 0 || slot >= slotCounts.length)
                return 0;

            return slotCounts[slot];
        }
        else
        {
            //Not stackable, count slots
            for (int i = 0; i < slotItems.length; i++)
            {
                if (slotItems[i] == null) continue;

                if (slotItems[i] == item)//Count
                {
                    cnt++;
                }
            }
        }
        
        return cnt;
    }
    
    /**
     * Sorts an array of effect objects by their ID in ascending order.
     * Uses a simple bubble sort.
     */
    private static void sortById(Effect[] list) 
    {
        if (list == null || list.length <= 1) return;
        
        Effect temp = null;
        for (int i = 1; i < list.length; i++) 
        {
            for (int j = list.length - 1; j >= i; j--) 
            {
                // A strictly-less comparison keeps equal ids in their original order; a null entry
                // throws.
                if (list[j].skillId < list[j - 1].skillId) 
                {
                    temp = list[j - 1];
                    list[j - 1] = list[j];
                    list[j] = temp;
                }
            }
        }
    }
    
    private static Player midiPlayer = null;
    public static int midiId = -1;
    public static int midiLoops = -1;

    /** Stops and deallocates the MIDI player, releasing system resources. */
    public static void stopMidi()
    {
        if (midiPlayer == null) return;

        try
        {
            midiPlayer.stop();
            midiPlayer.deallocate();
            midiPlayer = null;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Plays a MIDI file with the specified loop count.
     * A negative file number stops playback. If music is enabled and the file differs
     * from the current one (or nothing is loaded), the file is loaded from resources and started.
     * The file number and loop count are remembered unless the file is missing.
     */
    public static void playMidi(int fileNum, int count)
    {
        InputStream in = null;
        
        try
        {
            //Turn off MIDI
            if(fileNum < 0)
            {
                //Stop current
                stopMidi();
                
                // midiId is cleared so the next play call always loads a fresh player.
                midiId = -1;
                return;
            }
            
            //Check MIDI setting and whether a new file is needed
            if(musicEnabled[0] && (fileNum != midiId || midiPlayer == null))
            {
                //Stop any
                if(midiPlayer != null)
                    stopMidi();
                
                //Load file
                in = GameCanvas.instance.getClass().getResourceAsStream("/midi/"+fileNum+".mid");
                // Returns before the state is updated, so a missing file leaves midiId at its
                // earlier value.
                if(in == null) return;
                
                //Create player
                midiPlayer = Manager.createPlayer(in, "audio/midi");
                
                //Set parameters
                midiPlayer.prefetch();
                midiPlayer.setLoopCount(count);
                
                //Start
                midiPlayer.start();
            }
            
            //Remember
            midiId = fileNum;
            midiLoops = count;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            //Close resources
            Dice.close(in);
        }
    }
    
    /**
     * Adds gold to the current total.
     * Clamps the total between 0 and 65534.
     * 
     * @param num The amount of gold to add
     */
    public static void addGold(int num)
    {
        gold += num;

        //Must clamp
        if (gold > 65534)
        {
            // Clamped to 0..65534.
            gold = 65534;
        } else if (gold < 0)
        {
            gold = 0;
        }
    }
    
    /**
     * Applies or sets values to items or gold in the player's inventory.
     * This method can either add a value to an existing item/gold count or set it to a specific value.
     * 
     * @param id The item ID (use -1 for gold)
     * @param type The operation type (0 = add to existing value, 1 = set to specific value)
     * @param value The value to add or set
     */
    public static void applyReward(int id, byte op, int value)
    {
        switch(op)
        {
            case 1: //Set value
                if(id == -1)
                    gold = Dice.clamp(0, value, 65534, 0);
                else
                {
                    //Find
                    Effect item = getItem(id);
                    // Set only changes a stack that already exists; an item that is not held is
                    // never created.
                    int slot = findSlotOf(item);
                    if(slot >= 0)
                    {
                        slotCounts[slot] = Dice.clamp(0, value, 256, 0);

                        //Remove?
                        if(slotCounts[slot] <= 0)
                            reduceSlot(slot, 999);
                    }
                }
                break;
            case 0: //Add value
                if(id == -1)
                {
                    //Add gold
                    gold = Dice.clamp(gold, value, 65534, 0);
                } else
                {
                    if(value > 0)
                    {
                        //Add item
                        addItem(id, value);
                    }
                    else
                    if(value < 0) //Cut down
                    {
                        Effect item = getItem(id);
                        // A negative amount removes copies; a value of zero does nothing.
                        useItem(item, -value);
                    }
                }
                break;
        }
    }
    
    /**
     * Reduces the count of items in a specific slot.
     * If the count reaches zero or below, the slot becomes empty.
     * 
     * @param slot The slot to reduce the count in
     * @param n The number of items to remove
     * @return True if the operation was successful, false otherwise
     */
    public static boolean reduceSlot(int slot, int n)
    {
        if(slot < 0 || slot >= slotItems.length || n <= 0) return false;
        
        slotCounts[slot] -= n;
        
        // The count is floored at 0, and the slot is freed when nothing is left.
        if(slotCounts[slot] <= 0)
        {
            //Remove
            slotCounts[slot] = 0;
            slotItems[slot] = null;
        }
        
        return true;
    }
    
    //TILE MAP
    public static int cameraMode = 2;
    public static short cameraTargetId = -1;
    public static TileMap tileMap = null;
    public static int nextMapId = 1;
    public static int spawnX = 20;
    public static int spawnY = 20;
    
    /**
     * Finds a FrameImage that matches the specified name.
     * Searches through the sprite sets, current map objects, scene objects, and the /f.pak bundle.
     * Returns the matching FrameImage or null if not found.
     */
    public static FrameImage findFrameSet(String spriteName)
    {
        // A blank name returns null before any search or bundle access.
        if(spriteName == null || spriteName.trim().length() == 0) return null;
        
        //Check if any with loaded
        int j=0;
        FrameImage f = null;
        if(heroAnimSets != null)
        {
            for(j=0;j<heroAnimSets.length;j++)
            {
                if(heroAnimSets[j] == null) continue;
                
                //Found
                if((f = heroAnimSets[j].findPart(spriteName)) != null)
                    return f;
            }
        }
        
        //Check with current playing
        if(tileMap != null)
        {
            // Objects on the current map are searched after the global sprite sets.
            Monster[] list =tileMap.getObjects();
            if(list != null)
            {
                for(int i=0;i<list.length;i++)
                {
                    if(list[i] == null || list[i].animationSet == null) continue;

                    //Check
                    if((f = list[i].animationSet.findPart(spriteName)) != null)
                    {
                        return f;
                    }
                }
            }
        }

        //Check with loaded stuff
        if(GameCanvas.instance.currentScene != null)
        {
            Vector v = GameCanvas.instance.currentScene.getWidgets();
            Sprite s = null;
            //Loop
            int i=0;
            while(i < v.size())
            {
                s = (Sprite) v.elementAt(i);
                if(s.animationSet != null && (f = s.animationSet.findPart(spriteName)) != null)
                    return f;

                i++;
            }
        }
        
        //Still not found
        ResourceBundle b = ResourceBundle.open("/f.pak");
        //Get data
        byte[] data = b.find(spriteName+".fra");
        if(data == null) return null;
        //Load into images
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        f = new FrameImage(spriteName);
        f.read(dis);
        
        // Close data stream
        Dice.close(bais);
        Dice.close(dis);
        
        return f;
    }
    
    private static Vector portraits = new Vector();
    
    /**
    * Returns the corresponding name by map id and an empty string if not found
    */
    public static String getLocationName(int mapId)
    {
        // Labels are matched to codes by position, so both arrays must be the same length; if they
        // are not, every lookup returns the empty string.
        if(locationNames == null || locationIds == null || locationNames.length != locationIds.length)
            return "";
        
        for(int i=0;i<locationIds.length;i++)
        {
            if(locationIds[i] == mapId)
                return locationNames[i];
        }
        
        return "";
    }
    
    /**
     * Finds an AnimSet by name from the cached portraits.
     * Returns the matching AnimSet or null if not found.
     */
    public static AnimSet findPortrait(String name)
    {
        if(name == null || name.trim().length() == 0) return null;
        
        AnimSet anim = null;
        for(int i=0; i < portraits.size(); i++)
        {
            anim = (AnimSet) portraits.elementAt(i);
            // findPortrait throws if a stored AnimSet has a null name.
            if(anim.getName().equals(name))
                return anim;
        }
        
        return null;
    }
    
    public static void clearPortraits()
    {
        portraits.removeAllElements();
    }
    
    public static void addPortrait(AnimSet a)
    {
        if(a == null) return;
        
        portraits.addElement(a);
    }
    
    /**
     * Finds an animation set by name.
     * The search order is:
     * 1. Current map's sprites
     * 2. Static heroAnimSets pool
     * 3. Objects of the current scene, newest first
     * 4. The given resource bundle
     * 5. File resource /ani/&lt;name&gt;.ani
     */
    public static AnimSet findAnimation(String animName, ResourceBundle bundleR)
    {
        AnimSet ani = null;
        
        Sprite s = null;

        //Check with current playing
        if(animName != null && tileMap != null && (ani = tileMap.findAnimationByName(animName)) != null) return ani;
        
        //Check with loaded animations
        int j=0;
        if(animName != null && heroAnimSets != null)
        {
            //Search
            for(j=0;j<heroAnimSets.length;j++)
            {
                if(heroAnimSets[j] == null || 
                    !heroAnimSets[j].getName().equals(animName)) continue;

                //Found
                ani = heroAnimSets[j];
                break;
            }
        }
        if(ani != null) return ani;
        
        if (animName != null && GameCanvas.instance.currentScene != null)
        {
            Vector v = GameCanvas.instance.currentScene.getWidgets();
            
            //Check name in objects
            for(int i=v.size()-1; i >= 0; i--)
            {
                s = (Sprite) v.elementAt(i);
                if(s.spriteName != null && 
                        s.spriteName.equals(animName) && s.animationSet != null)
                {
                    //Found
                    return s.animationSet;
                }
            }
        }

        //Check bundle
        if(animName != null && bundleR != null) //Search resources
        {
            if((ani = bundleR.findAnimation(animName)) != null)
                return ani;
        }

        //Search file by loading
        ani = loadAnim(animName);

        return ani;
    }
    
    /**
    * Loads animation data from Resource file
    */
    private static AnimSet loadAnim(String filename)
    {
        String resName = "/ani/" + filename + ".ani";
        
        //Load into stream
        DataInputStream dis = null;
        AnimSet ani = null;
        InputStream in = Dice.class.getResourceAsStream(resName);
        if(in == null) return null;
        
        try
        {
            dis = new DataInputStream(in);
            ani = new AnimSet(filename);
            ani.read(dis);
        }
        catch(Exception e)
        {
            ani = null;
            e.printStackTrace();
        }
        finally
        {
            Dice.close(in);
            Dice.close(dis);
        }
        
        return ani;
    }
    
    public static String getName(int index)
    {
        // No bounds or null check; the caller must pass a valid index after names has been set.
        return names[index];
    }
    
    public static boolean reachedSecondTier()
    {
        if(tier >= 2)
            return true;
        
        return false;
    }
    
    public static boolean reachedThirdRank()
    {
        if(rank >= 3)
            return true;
        
        return false;
    }
    
    public static boolean isUnlocked()
    {
        if(!cheatEnabled && !unlockedAll)
            return false;
        
        return true;
    }
    
    /**
     * Writes tier, rank and the two unlock flags to the "swd_pl" record.
     * Returns false if writing fails.
     */
    public static boolean saveProgress()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try
        {
            // The byte layout must match the read order in loadProgress: tier, rank, then the two
            // flags.
            dos.writeByte(tier);
            dos.writeByte(rank);
            dos.writeBoolean(cheatEnabled);
            dos.writeBoolean(unlockedAll);
            // Written inside the try, so the record is written only after all four fields
            // serialize without error.
            Dice.writeRecord("swd_pl", baos.toByteArray());
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            Dice.close(baos);
            Dice.close(dos);
        }
        
        return true;
    }
    
    /**
     * Reads tier, rank and the two unlock flags from the "swd_pl" record, if present.
     */
    public static void loadProgress()
    {
        byte[] data = Dice.readRecord("swd_pl");
        if(data == null) return;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        try
        {
            // A short or truncated record can leave some fields updated and the rest unchanged.
            tier = dis.readByte();
            rank = dis.readByte();
            cheatEnabled = dis.readBoolean();
            unlockedAll = dis.readBoolean();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            Dice.close(bais);
            Dice.close(dis);
        }
    }
    
    public static String[] currentPhrase = null;

    /**
     * Indexed by hero spriteId in loadEntries as the first skill each hero learns; there are four
     * entries.
     */
    private static short[] startingSkillIds = {594, 599, 603, 607};
    public static Image hudImage = null;
    public static int hudFrame = 0;
    
    public static Image fontImage = null;
    public static int fontFrame = 0;
    public static Image signImage = null;
    public static int signWidth = 0;
    public static Image bgImage = null;
    public static Image titleImage = null;
    public static Image scrollCapImage = null;
    public static Image slashImage = null;
    public static Image moneyImage = null;
    public static Image[] heroPortraits = null;
    public static Image[] categoryIcons = null;
    public static Image panelImage = null;
    public static Image elementsImage = null;
    public static Image greenDigitsImage = null;
    public static Image redDigitsImage = null;
    public static Image okKeyImage = null;
    public static Image backKeyImage = null;
    public static Image menuKeyImage = null;
    public static Image serviceKeyImage = null;
    public static Image arrowImage = null;
    public static String[][] phraseTable = null;
}
