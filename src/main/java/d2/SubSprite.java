package d2;

import javax.microedition.lcdui.Graphics;

import util.getPoint;

/* One animated sprite of the sheet */
public class SubSprite
{
    /* The sheet */
    public Scene sheet;

    /* Sprite index in the sheet */
    public int sprite;

    /* Current action */
    public short action;

    /* Current frame of the action */
    public int step;

    /* Position */
    public int x;
    public int y;

    /**
     * Constructor
     */
    public SubSprite(Scene scene, int spriteIndex, boolean hasPalette)
    {
        sheet = scene;
        sprite = spriteIndex;
    }

    public final void setActionAt(int newAction, int newX, int newY)
    {
        setAction(newAction);
        setPosition(newX, newY);
    }

    /**
     * Start an action from its first frame
     */
    public final void setAction(int newAction)
    {
        action = (short) newAction;
        step = 0;
    }

    public final void setStep(int n)
    {
        step = n;
    }

    public final void setPosition(int newX, int newY)
    {
        x = newX;
        y = newY;
    }

    /**
     * Go to the next frame. True when the last frame has ended: a loop starts again, otherwise
     * the sprite stays on the last frame.
     */
    public final boolean advance(boolean loop)
    {
        // An action past the sprite's last counts as having no frames, so advance reports the end
        // at once.
        int count = action < sheet.frames[sprite].length ? sheet.frames[sprite][action].length : 0;
        // With 4 frames, steps 0 to 2 move on and return false. On step 3 it returns true.
        if (step + 1 < count)
        {
            step++;
            return false;
        }
        if (loop)
        {
            step = 0;
        }
        return true;
    }

    public final void paint(Graphics g)
    {
        draw(g, 0, 0);
    }

    /**
     * Draw the current frame, shifted by the camera offset
     */
    public final void draw(Graphics g, int xOffset, int yOffset)
    {
        int[] frame = sheet.frame(sprite, action, step);
        if (frame == null)
        {
            return;
        }
        // Pieces start at index 1, 8 values apart. The transform is stored last but is passed
        // before the position.
        for (int i = 1; i < 1 + frame[0] * 8; i += 8)
        {
            getPoint.drawImageRegion(g, frame[i], frame[i + 1], frame[i + 2], frame[i + 3], frame[i + 4],
                    frame[i + 7], x - xOffset + frame[i + 5], y - yOffset + frame[i + 6],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The rectangles of a slot in the current frame, as x, y, w, h on the screen
     */
    public final int readRects(int[] dst, int slot)
    {
        return readRectRange(dst, slot, action, step);
    }

    /**
     * The rectangles of a slot in another action and frame
     */
    public final int readRectRange(int[] dst, int slot, int otherAction, int frameIndex)
    {
        int[] frame = sheet.frame(sprite, otherAction, frameIndex);
        if (frame == null)
        {
            return 0;
        }
        int count = 0;
        int start = 2 + frame[0] * 8;
        // frame[start - 1] is the rect count. Rects that no longer fit in dst, at 4 values each,
        // are skipped and not counted.
        for (int i = start; i < start + frame[start - 1] * 5; i += 5)
        {
            if (frame[i] == slot && count * 4 + 3 < dst.length)
            {
                // Offset by the sprite's position only, not by a camera offset.
                dst[count * 4] = x + frame[i + 1];
                dst[count * 4 + 1] = y + frame[i + 2];
                dst[count * 4 + 2] = frame[i + 3];
                dst[count * 4 + 3] = frame[i + 4];
                count++;
            }
        }
        return count;
    }

    /**
     * Show another sprite of the sheet
     */
    public final void reload(int spriteIndex, boolean hasPalette, boolean keepPosition, boolean restart)
    {
        // The flags make no difference: this always restarts at action 0, frame 0, and keeps the
        // position.
        sprite = spriteIndex;
        setAction(0);
    }

    /**
     * Free the images of this sprite; they are loaded again when it is next drawn
     */
    public final void release()
    {
        // Images are cached by index for every user, so other sprites drawing from the same images
        // reload them on their next draw.
        sheet.freeImages(sprite);
    }
}
