package d2;

import java.io.DataInputStream;
import java.io.IOException;

import util.getPoint;

/**
 * The sprite sheet. Each sprite has actions, each action frames, and each frame the image pieces
 * it is drawn from and the rectangles of its slots. File layout (big endian):
 * short sprites; per sprite: byte actions; per action: byte frames; per frame: byte pieces, each
 * byte image, short sx, sy, w, h, dx, dy, byte transform; byte rects, each byte slot, short x, y,
 * w, h. Offsets are from the sprite's position.
 */
public final class Scene
{
    /* frames[sprite][action][frame] = {pieces, 8 values a piece..., rects, 5 values a rect...} */
    public int[][][][] frames;

    /* Colour table of the sheet; null draws the colours as drawn */
    public int[] palette;

    /**
     * Read a sheet file
     */
    public static Scene load(String path)
    {
        Scene scene = new Scene();
        DataInputStream in = getPoint.openResource(path);
        // An IOException ends the load early. Sprites, actions and frames not yet reached stay
        // null, and the sheet is still returned.
        try
        {
            // All counts are signed. readShort allows up to 32767 sprites, and readByte caps
            // actions, frames, pieces and rects at 127 each.
            scene.frames = new int[in.readShort()][][][];
            for (int s = 0; s < scene.frames.length; s++)
            {
                scene.frames[s] = new int[in.readByte()][][];
                for (int a = 0; a < scene.frames[s].length; a++)
                {
                    scene.frames[s][a] = new int[in.readByte()][];
                    for (int f = 0; f < scene.frames[s][a].length; f++)
                    {
                        scene.frames[s][a][f] = readFrame(in);
                    }
                }
            }
            in.close();
        }
        catch (IOException e)
        {
        }
        return scene;
    }

    /**
     * One frame: the pieces, then the slot rectangles
     */
    private static int[] readFrame(DataInputStream in) throws IOException
    {
        int pieces = in.readByte();
        int[] piecePart = new int[pieces * 8];
        // Each piece takes 8 ints: image, sx, sy, w, h, dx, dy, transform. The six shorts keep
        // their sign, so offsets may be negative.
        for (int i = 0; i < piecePart.length; i += 8)
        {
            piecePart[i] = in.readByte();
            for (int j = 1; j < 7; j++)
            {
                piecePart[i + j] = in.readShort();
            }
            piecePart[i + 7] = in.readByte();
        }
        int rects = in.readByte();
        // The layout is one count, the pieces, one count, then the rects: 2 pieces and 3 rects
        // make 2 + 16 + 15 = 33 ints.
        int[] frame = new int[2 + piecePart.length + rects * 5];
        frame[0] = pieces;
        System.arraycopy(piecePart, 0, frame, 1, piecePart.length);
        // The rect count sits just before the first rect, so readers find it at 1 + frame[0] * 8.
        frame[1 + piecePart.length] = rects;
        for (int i = 2 + piecePart.length; i < frame.length; i += 5)
        {
            frame[i] = in.readByte();
            for (int j = 1; j < 5; j++)
            {
                frame[i + j] = in.readShort();
            }
        }
        return frame;
    }

    /**
     * A frame, or null where the sheet has none
     */
    public final int[] frame(int sprite, int action, int step)
    {
        // Only the action is checked on both sides. The sprite must already be in range, and step
        // must be in range and not negative.
        if (action < 0 || action >= frames[sprite].length || step >= frames[sprite][action].length)
        {
            return null;
        }
        return frames[sprite][action][step];
    }

    public final void setPalette(int[] colours)
    {
        palette = colours;
    }

    /**
     * Free every image the sheet draws from; each is loaded again on its next use
     */
    public final void release()
    {
        for (int s = 0; s < frames.length; s++)
        {
            freeImages(s);
        }
    }

    /**
     * Free the images one sprite draws from
     */
    public final void freeImages(int sprite)
    {
        for (int a = 0; a < frames[sprite].length; a++)
        {
            for (int f = 0; f < frames[sprite][a].length; f++)
            {
                int[] frame = frames[sprite][a][f];
                for (int p = 0; p < frame[0]; p++)
                {
                    getPoint.freeImage(frame[1 + p * 8]);
                }
            }
        }
    }
}
