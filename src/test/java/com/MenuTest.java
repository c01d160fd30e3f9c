/*
 * The emulator starts once, with -7 at the splash and -5 to reach screen 3, and waits for the menu
 * to open. Tests share that one running game and run in name order, so
 * zNewGameOverAnOldOneAsksFirst, which leaves the menu for the world, runs last. open and moveTo
 * are also used by the other test classes to pick menu entries.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import util.getPoint;

/* The screens reached from the main menu; each test starts and ends on the menu */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @BeforeClass
    public static void startGame()
    {
        GameHost.start(-7);
        GameHost.press(-5);
        GameHost.waitForScreen(3);
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameCanvas.menuActive; } });
    }

    /* Move the menu cursor to an entry and act on it */
    static void open(int entry)
    {
        moveTo(entry);
        GameHost.press(-5);
    }

    static void moveTo(int entry)
    {
        assertEquals(3, GameCanvas.screenId);
        // At most seven -4 presses, one per entry; if the cursor never reaches the entry, the loop
        // stops without failing.
        for (int i = 0; i < 7 && GameCanvas.menuCursor != entry; i++)
        {
            GameHost.press(-4);
        }
    }

    @Test
    public void menuMovesOverSevenEntriesWithTheirHighlights()
    {
        assertEquals(GameCanvas.doorsWidth / 2, GameCanvas.slideOffset);
        moveTo(0);
        // Cursor and highlight differ: entry 1 expects highlight 2 and entry 6 expects 11.
        GameHost.press(54);
        assertEquals(1, GameCanvas.menuCursor);
        assertEquals(2, GameCanvas.menuHighlight);
        GameHost.press(52);
        GameHost.press(-3);
        assertEquals(6, GameCanvas.menuCursor);
        assertEquals(11, GameCanvas.menuHighlight);
    }

    @Test
    public void challengeListIsLockedBeforeTheStoryAndScrolls()
    {
        open(2);
        GameHost.waitForScreen(13);
        assertFalse(GameCanvas.survivalUnlocked);
        String[] firstHint = GameCanvas.hintLines;
        GameHost.press(-2);
        assertEquals(1, GameCanvas.challengeCursor);
        // Moving the cursor also switches the overlay sprite's action and replaces the hint lines,
        // so the first hint no longer matches.
        assertEquals(1, GameCanvas.overlaySprite.action);
        assertFalse(firstHint[0].equals(GameCanvas.hintLines[0]));
        // Back from the paused notice, the hint still follows the cursor.
        GameHost.canvas().hideNotify();
        GameHost.canvas().showNotify();
        // -7 closes the paused notice and returns to the list, keeping cursor 1's hint.
        GameHost.press(-7);
        GameHost.waitForScreen(13);
        assertFalse(firstHint[0].equals(GameCanvas.hintLines[0]));
        GameHost.press(-1);
        GameHost.press(-1);
        assertEquals(5, GameCanvas.challengeCursor);
        // survivalUnlocked is false here, so choosing entry 5 is refused and screen 13 stays.
        GameHost.press(-5);
        assertEquals(13, GameCanvas.screenId);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
    }

    @Test
    public void settingsChangeVolumeAndSwitchesAndSaveThem()
    {
        open(3);
        GameHost.waitForScreen(12);
        assertEquals(0, getPoint.getVolume());
        GameHost.press(-4);
        GameHost.press(-4);
        // Each -4 raises volume by 10 and -3 lowers it by 10.
        assertEquals(20, getPoint.getVolume());
        GameHost.press(-3);
        assertEquals(10, getPoint.getVolume());
        GameHost.press(-2);
        GameHost.press(-4);
        assertFalse(GameCanvas.autoHpEnabled);
        GameCanvas.autoHpEnabled = true;
        // Reloading the save brings back false, so the toggle was written as soon as it changed.
        GameCanvas.loadSaveGame();
        assertFalse(GameCanvas.autoHpEnabled);
        GameHost.press(-5);
        assertTrue(GameCanvas.autoHpEnabled);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
    }

    @Test
    public void helpTextIsWrappedToItsPanelAndScrolls()
    {
        open(4);
        GameHost.waitForScreen(9);
        for (int i = 0; i < GameCanvas.storyLines.length; i++)
        {
            // Every wrapped line fits the width of the first layout rectangle.
            assertTrue(getPoint.stringWidth(GameCanvas.storyLines[i]) <= GameCanvas.layoutRects[0][2]);
        }
        assertFalse(GameCanvas.scrollAtEnd);
        GameHost.press(-2);
        assertEquals(1, GameCanvas.scrollPos);
        GameHost.press(-1);
        GameHost.press(-1);
        // Scrolling up stops at 0 and does not go negative.
        assertEquals(0, GameCanvas.scrollPos);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
    }

    @Test
    public void hidingTheCanvasShowsThePausedNotice()
    {
        // hideNotify switches to screen 15 at once; -5 does not leave it, only -7 does.
        GameHost.canvas().hideNotify();
        assertEquals(15, GameCanvas.screenId);
        GameHost.canvas().showNotify();
        GameHost.press(-5);
        assertEquals(15, GameCanvas.screenId);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
    }

    @Test
    public void zNewGameOverAnOldOneAsksFirst()
    {
        // storyStarted makes the new-game entry ask on screen 5; -7 declines, and -6 confirms into
        // mode 0 and the world.
        GameCanvas.storyStarted = true;
        open(1);
        GameHost.waitForScreen(5);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
        GameHost.press(-5);
        GameHost.waitForScreen(5);
        GameHost.press(-6);
        assertEquals(0, GameWorld.mode);
        GameHost.waitForScreen(6);
    }
}
