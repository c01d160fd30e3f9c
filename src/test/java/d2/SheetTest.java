/*
 * Runs SubSprite against sprite 71 of the generated sheet. Action 1 there is the looping menu,
 * with four frames and one slot-4 rectangle in frame 0, so the tests pin down step wrapping,
 * holding on the last frame, and how stored offsets become screen rectangles.
 */
package d2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The sheet /ks.bin read through Scene.load, and SubSprite's frame and rectangle rules on sprite 71 action 1 */
public class SheetTest
{
    private final Scene scene = Scene.load("/ks.bin");

    /**
     * Placing the sprite at 120,160, the centre Sheet subtracts from screen pixels, makes the
     * stored offsets come back as screen coordinates.
     */
    private SubSprite menu(int x, int y)
    {
        SubSprite sprite = new SubSprite(scene, 71, true);
        sprite.setActionAt(1, x, y);
        return sprite;
    }

    @Test
    public void loopingAdvanceEndsAfterTheLastFrameAndRestarts()
    {
        SubSprite sprite = menu(120, 160);
        // Each advance before the last frame returns false and moves one step; the advance past
        // the last frame returns true and wraps to step 0.
        int frames = scene.frames[71][1].length;
        for (int step = 1; step < frames; step++)
        {
            assertFalse(sprite.advance(true));
            assertEquals(step, sprite.step);
        }
        assertTrue(sprite.advance(true));
        assertEquals(0, sprite.step);
    }

    @Test
    public void onceAdvanceStaysOnTheLastFrame()
    {
        SubSprite sprite = menu(120, 160);
        int frames = scene.frames[71][1].length;
        // With looping off, advancing from the last frame reports the end every time and leaves
        // the step there.
        sprite.setStep(frames - 1);
        assertTrue(sprite.advance(false));
        assertTrue(sprite.advance(false));
        assertEquals(frames - 1, sprite.step);
    }

    @Test
    public void readRectsGivesScreenRectanglesOfTheSlot()
    {
        int[] dst = new int[8];
        // The rectangle is stored as -120,-120, 240 by 80, so at 120,160 it reads back as x 0, y
        // 40; the return value is the number of rectangles written, and the unused four entries
        // stay 0.
        assertEquals(1, menu(120, 160).readRects(dst, 4));
        assertArrayEquals(new int[] {0, 40, 240, 80, 0, 0, 0, 0}, dst);
    }

    @Test
    public void readRectRangeLeavesTheCurrentFrame()
    {
        SubSprite sprite = menu(120, 160);
        // Action 0 has no rectangles, so readRects finds none, while readRectRange reads frame 0
        // of action 1 without switching the sprite away from action 0, step 0.
        sprite.setActionAt(0, 120, 160);
        int[] dst = new int[4];
        assertEquals(0, sprite.readRects(dst, 4));
        assertEquals(1, sprite.readRectRange(dst, 4, 1, 0));
        assertArrayEquals(new int[] {0, 40, 240, 80}, dst);
        assertEquals(0, sprite.action);
        assertEquals(0, sprite.step);
    }
}
