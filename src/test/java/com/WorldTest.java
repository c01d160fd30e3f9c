package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The story world as the menu starts it: new game, saving, death, continue */
public class WorldTest
{
    /**
     * Waits for screen 6, then 300 ms more so the world is running before the test reads it.
     */
    static void enterWorld(int entry)
    {
        MenuTest.open(entry);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
    }

    @Test
    public void newGameSaveDeathAndContinue()
    {
        GameHost.startAtMenu();
        GameCanvas.unlockedLevels[2] = true;
        enterWorld(1);
        GameWorld w = GameWorld.instance;
        assertEquals(0, w.room);
        assertEquals(0, GameWorld.player.level);
        assertEquals(GameWorld.player.maxHp, GameWorld.player.hp);
        // Starting a new game clears unlockedLevels[2], set true just above.
        assertFalse(GameCanvas.unlockedLevels[2]);

        // The save point: standing at it offers the save, 0 saves.
        GameWorld.player.money = 777;
        // Moving the player and sleeping lets the world mark atSavePoint before 48 is pressed.
        w.px = 100;
        GameHost.sleep(300);
        assertTrue(GameWorld.player.atSavePoint);
        GameHost.press(48);
        assertEquals(GameCanvas.saveDoneText, w.message);

        // Death ends the run; the save stays.
        GameWorld.player.money = 5;
        GameWorld.player.hp = 0;
        GameHost.waitForScreen(3);
        enterWorld(0);
        assertEquals(777, GameWorld.player.money);
        assertEquals(100, GameWorld.instance.px);
        assertEquals(1, GameWorld.mode);
    }
}
