/*
 * Loads a packed resource archive from the classpath into memory and serves its entries by name as
 * raw bytes, images or AnimSets. The archive holds a short entry count, then a UTF name and int
 * size for each entry, then all entry bodies in the same order. open checks a static cache first,
 * and only store fills that cache; a bundle loaded by open is returned without being cached.
 */
package io;

import anim.AnimSet;

import util.Dice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceBundle
{
    private String[] names = null;
    private int[] sizes = null;
    private byte[][] entries = null;
    /**
     * Shared by every caller; keyed by the name passed to store.
     */
    private static Hashtable cache = new Hashtable();

    public static ResourceBundle open(String name)
    {
        if (name == null)
        {
            return null;
        }
        ResourceBundle bundle = null;
        if ((bundle = (ResourceBundle) cache.get(name)) != null)
        {
            return bundle;
        }
        ResourceBundle loaded = new ResourceBundle(name);
        // A missing resource, a non-positive count or an error before the entry bodies are
        // allocated leaves these null, and open then returns null.
        if (loaded.names != null && loaded.sizes != null && loaded.entries != null)
        {
            return loaded;
        }
        return null;
    }

    private ResourceBundle(String name)
    {
        this.loadArchive(name);
    }

    private void loadArchive(String name)
    {
        if (name == null)
        {
            return;
        }
        InputStream in = null;
        DataInputStream data = null;
        try
        {
            in = this.getClass().getResourceAsStream(name);
            if (in == null)
            {
                return;
            }
            data = new DataInputStream(in);
            int count = data.readShort();
            if (count <= 0)
            {
                return;
            }
            this.names = new String[count];
            this.sizes = new int[count];
            for (int i = 0; i < count; i++)
            {
                this.names[i] = data.readUTF();
                this.sizes[i] = data.readInt();
            }
            // Bodies follow the whole name table, so every name and size must be read first.
            this.entries = new byte[count][];
            for (int i = 0; i < count; i++)
            {
                this.entries[i] = new byte[this.sizes[i]];
                // Read fully, as one read may return fewer bytes than the entry holds.
                data.readFully(this.entries[i]);
            }
            // stored entry bytes are XOR-ed with 1
            for (int i = 0; i < this.entries.length; i++)
            {
                for (int j = 0; j < this.entries[i].length; j++)
                {
                    int v = this.entries[i][j];
                    // Example: a stored byte 0x41 becomes 0x40, and 0x40 becomes 0x41.
                    v ^= 1;
                    this.entries[i][j] = (byte) v;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            Dice.close(in);
            Dice.close(data);
        }
    }

    public final byte[] find(String name)
    {
        if (this.names == null || this.entries == null || name == null || this.sizes == null)
        {
            return null;
        }
        for (int i = 0; i < this.names.length; i++)
        {
            // Exact, case-sensitive match; the first entry with that name wins.
            if (this.names[i].equals(name))
            {
                // Returns the bundle's own array, so changes made by a caller show in later
                // lookups.
                return this.entries[i];
            }
        }
        return null;
    }

    public final Image findImage(String name)
    {
        byte[] data;
        if ((data = this.find(name)) == null)
        {
            return null;
        }
        // Image.createImage decodes the bytes as an image file such as PNG.
        return Image.createImage(data, 0, data.length);
    }

    public final AnimSet findAnimation(String name)
    {
        if (name == null)
        {
            return null;
        }
        byte[] data;
        // Animation entries are stored under the set name plus .ani, while the AnimSet keeps the
        // bare name.
        if ((data = this.find(new StringBuffer().append(name).append(".ani").toString())) == null)
        {
            return null;
        }
        DataInputStream dataInputStream = Dice.openStream(data);
        try
        {
            AnimSet set = new AnimSet(name);
            set.read(dataInputStream);
            return set;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Closed in finally so the stream is released whether read succeeds or throws.
            Dice.close(dataInputStream);
        }
    }

    public final String toString()
    {
        String string = null;
        if (this.names != null)
        {
            for (int i = 0; i < this.names.length; i++)
            {
                string = new StringBuffer().append(string).append(this.names[i]).append("\n").toString();
            }
        }
        return string;
    }

    /**
     * A null bundle is ignored; an existing entry with the same name is replaced.
     */
    public static void store(ResourceBundle bundle, String name)
    {
        if (bundle == null)
        {
            return;
        }
        cache.put(name, bundle);
    }
}
