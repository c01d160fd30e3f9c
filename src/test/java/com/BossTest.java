package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import util.ScreenMetrics;

/* Chapter 1 played through its rooms to the boss, and the activation offer that follows */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest
{
    /**
     * The game starts once for the class, so both tests share it; name order runs the chapter one
     * test first, and the second test starts its new game over the game the first one finished.
     */
    @BeforeClass
    public static void startGame()
    {
        GameHost.startAtMenu();
    }

    /* Walk right from the room's right edge until the next room is entered */
    static void walkRight(final int nextRoom)
    {
        // At px 230 the player is near the right edge, so holding -4 crosses into the next room;
        // if the room never becomes nextRoom, waitFor fails after 20 seconds.
        GameWorld.instance.px = 230;
        GameHost.canvas().keyPressed(-4);
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameWorld.instance.room == nextRoom; } });
        GameHost.canvas().keyReleased(-4);
        GameHost.sleep(200);
    }

    @Test
    public void chapterOneThroughTheBossToTheUnpaidOffer()
    {
        MenuTest.open(1);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
        walkRight(1);
        GameWorld w = GameWorld.instance;

        // The door holds the way until the lever is switched with 0.
        w.px = 180;
        // From px 180, two steps right must leave the player in room 1 with its right side, px +
        // 8, still left of the door's left bound.
        GameHost.press(-4);
        GameHost.press(-4);
        assertEquals(1, w.room);
        assertTrue(w.px + 8 <= GameWorld.instance.find(40).bounds[0]);
        w.px = 56;
        GameHost.sleep(200);
        // 48 is the MIDP code of the 0 key, pressed with the player at px 56 by the lever.
        GameHost.press(48);
        // Door state 2 is open and passable, as LeverTest checks.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameWorld.instance.find(40).state == 2; } });
        walkRight(2);

        // The breakable wall is struck down.
        w.px = 140;
        // Facing 1 turns the strike to the right, toward the wall.
        w.facing = 1;
        GameHost.press(-5);
        // find returns null once the wall is gone from the room.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameWorld.instance.find(41) == null; } });
        walkRight(3);
        assertTrue(w.bossRoom);

        // The boss is left at 1 HP, so this one strike ends the fight and the chapter.
        GameHost.strikeBoss();
        GameHost.waitForScreen(17);
        assertTrue(GameCanvas.survivalUnlocked);
        assertEquals(0, GameCanvas.dialogKind);
        assertEquals(2, w.chapter);

        // The send fails under the host; F2 leaves for the menu and the survival notice.
        GameHost.press(-6);
        // Phase 4 follows the failed send; the flag stays false, so the game stays unactivated.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameCanvas.dialogPhase == 4; } });
        assertFalse(GameCanvas.hasBonusFlag);
        GameHost.press(-7);
        GameHost.waitForScreen(14);
        GameHost.press(-7);
        GameHost.waitForScreen(3);

        // Continue brings the same offer back while the game is not activated.
        MenuTest.open(0);
        GameHost.waitForScreen(17);
        assertEquals(0, GameCanvas.dialogKind);
        GameHost.press(-7);
        GameHost.waitForScreen(3);

        // Activated (only a test can set it), continue leads to chapter 2, whose boss ends in the credits.
        GameCanvas.hasBonusFlag = true;
        MenuTest.open(0);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
        w = GameWorld.instance;
        // sceneGroups[1] lists chapter 2's rooms; continuing starts at its first one.
        assertEquals(GameWorld.sceneGroups[1][0], w.room);
        GameHost.strikeBoss();
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameCanvas.creditsActive; } });
        // Scrolling starts near the 320 pixel screen height, within 40.
        assertEquals(320, GameCanvas.creditsScroll, 40);
        // With the last line still on the screen, the credits run on.
        GameCanvas.creditsScroll = -GameCanvas.creditsLines.length * (ScreenMetrics.lineHeight + 2);
        GameHost.sleep(300);
        assertTrue(GameCanvas.creditsActive);
        GameHost.press(-7);
        GameHost.waitForScreen(16);
        GameHost.waitForScreen(3);
    }

    @Test
    public void paidOfferGoesOnIntoChapterTwosBossRoom()
    {
        // A new game over the finished one, not activated, straight into the chapter 1 boss room.
        GameCanvas.hasBonusFlag = false;
        // Resetting the flag makes the offer come back.
        MenuTest.open(1);
        GameHost.waitForScreen(5);
        GameHost.press(-6);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
        // With -1, -1 no start point is given; sceneGroups[0][3] is chapter 1's boss room.
        GameWorld.enterRoom(GameWorld.sceneGroups[0][3], -1, -1);
        GameHost.strikeBoss();
        GameHost.waitForScreen(17);

        // Marked paid as SmsSender's success leaves it (only a test can); F2 goes back to the world.
        GameCanvas.hasBonusFlag = true;
        // Phase 3 with the flag set is the state a successful send leaves.
        GameCanvas.dialogPhase = 3;
        GameHost.press(-7);
        GameHost.waitForScreen(6);
        GameWorld w = GameWorld.instance;
        assertEquals(GameWorld.sceneGroups[1][0], w.room);
        assertEquals(2, ((int[]) w.enemies.elementAt(0))[0]);
    }
}
