/*
 * Holds one named animation set: a table of part images, a table of frames and a table of
 * animation sequences, all filled by read from one stream. The three sections must be read in that
 * order, because frames resolve their images through getPart and sequences resolve their frames
 * through getFrame. Callers get sequences through getAnimation, which hands out a fresh copy each
 * time.
 */
package anim;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import sprite.GameData;

import util.Dice;

public final class AnimSet
{
    private String name = null;
    /**
     * Keyed by Short, so lookups must use a Short; an Integer key of equal value would not match.
     */
    private Hashtable parts = null;
    private Hashtable frames = null;
    private Hashtable animations = null;

    public AnimSet(String name)
    {
        this.name = name;
        this.parts = new Hashtable();
        this.frames = new Hashtable();
        this.animations = new Hashtable();
    }

    public final void read(DataInputStream dataInputStream) throws IOException
    {
        short id = 0;
        String sheetName = null;
        FrameImage frameImage = null;
        short count = Dice.unsigned(dataInputStream.readByte());
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                id = Dice.unsigned(dataInputStream.readByte());
                sheetName = dataInputStream.readUTF();
                // An unknown sheet name is skipped, but its id and name are still consumed so the
                // stream stays aligned.
                if ((frameImage = GameData.findFrameSet(sheetName)) != null)
                {
                    this.parts.put(new Short(id), frameImage);
                }
            }
        }
        this.readFrames(dataInputStream);
        this.readAnimations(dataInputStream);
    }

    private void readAnimations(DataInputStream dataInputStream) throws IOException
    {
        short count = Dice.unsigned(dataInputStream.readByte());
        if (count <= 0)
        {
            return;
        }
        AnimCursor animCursor = null;
        for (int i = 0; i < count; i++)
        {
            animCursor = new AnimCursor();
            animCursor.read(dataInputStream, this);
            // A later sequence with the same index replaces an earlier one.
            this.animations.put(new Integer(animCursor.getSequenceIndex()), animCursor);
        }
    }

    private void readFrames(DataInputStream dataInputStream) throws IOException
    {
        short count = Dice.unsigned(dataInputStream.readByte());
        if (count <= 0)
        {
            return;
        }
        int index = 0;
        AnimFrame animFrame = null;
        for (int i = 0; i < count; i++)
        {
            animFrame = new AnimFrame();
            // Each frame's table index precedes its body in the stream.
            index = Dice.toIndex(dataInputStream.readByte());
            animFrame.read(dataInputStream, this);
            this.frames.put(new Integer(index), animFrame);
        }
    }

    public final String getName()
    {
        return this.name;
    }

    public final AnimFrame getFrame(int index)
    {
        return (AnimFrame) this.frames.get(new Integer(index));
    }

    public final FrameImage getPart(short id)
    {
        Object object;
        if ((object = this.parts.get(new Short(id))) == null)
        {
            return null;
        }
        return (FrameImage) object;
    }

    public final AnimCursor getAnimation(int sequenceIndex)
    {
        AnimCursor animCursor = null;
        if ((animCursor = (AnimCursor) this.animations.get(new Integer(sequenceIndex))) != null)
        {
            // The copy shares frame data with the stored cursor but has its own position, so
            // callers can play and stop it independently.
            return animCursor.copy();
        }
        return null;
    }

    public final FrameImage findPart(String name)
    {
        if (name == null || name.trim().length() == 0)
        {
            return null;
        }
        FrameImage frameImage = null;
        // Linear scan by sheet name; with duplicates, whichever the enumeration yields first is
        // returned.
        Enumeration elements = this.parts.elements();
        while (elements.hasMoreElements())
        {
            frameImage = (FrameImage) elements.nextElement();
            if (frameImage.getName().equals(name))
            {
                return frameImage;
            }
        }
        return null;
    }
}
