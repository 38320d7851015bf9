/*
 * Draws one animation frame as a set of image parts, each a rectangle id in a FrameImage placed at
 * its own offset from the anchor. AnimSet.read calls read after the part images are loaded,
 * because each part image is looked up through the AnimSet by a one-byte image id.
 */
package anim;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import util.Dice;

public final class AnimFrame 
{
    private FrameImage[] parts = null;
    private short[] partIds = null;
    private short[] offsetsX = null;
    private short[] offsetsY = null;
    /**
     * Read from the stream and only reported by isVisible; draw does not check it.
     */
    private boolean visible = false;

    public final void draw(Graphics graphics, int offsetX, int offsetY, boolean mirrored)
    {
        if (this.partIds == null || this.parts == null)
        {
            return;
        }
        int rectIndex = 0;
        int drawX = 0;
        for (int i = 0; i < this.parts.length; i++)
        {
            if (mirrored)
            {
                rectIndex = this.parts[i].indexOf(this.partIds[i]);
                // A missing part is skipped, as drawPart skips it unmirrored.
                if (rectIndex < 0 || rectIndex >= this.parts[i].srcWidth.length)
                {
                    continue;
                }
                // Mirroring reflects the part about offsetX: with offsetX 100, part offset 10 and
                // width 20 it is drawn at 70, covering 70..90 instead of 110..130.
                drawX = (offsetX - this.offsetsX[i]) - this.parts[i].srcWidth[rectIndex];
            }
            else
            {
                drawX = offsetX + this.offsetsX[i];
            }
            this.parts[i].drawPart(graphics, this.partIds[i], drawX, offsetY + this.offsetsY[i], mirrored);
        }
    }

    public final void read(DataInputStream dataInputStream, AnimSet animSet)
    {
        try
        {
            short[] imageIds;
            this.visible = dataInputStream.readBoolean();
            short count = Dice.unsigned(dataInputStream.readByte());
            if (count <= 0)
            {
                return;
            }
            imageIds = new short[count];
            this.partIds = new short[count];
            this.parts = new FrameImage[count];
            this.offsetsX = new short[count];
            this.offsetsY = new short[count];
            for (int i = 0; i < count; i++)
            {
                // Per part the stream holds a rect id byte, an image id byte, then x and y offsets
                // as shorts.
                this.partIds[i] = Dice.unsigned(dataInputStream.readByte());
                imageIds[i] = Dice.unsigned(dataInputStream.readByte());
                this.parts[i] = animSet.getPart(imageIds[i]);
                this.offsetsX[i] = dataInputStream.readShort();
                this.offsetsY[i] = dataInputStream.readShort();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final boolean isVisible()
    {
        return this.visible;
    }
}
