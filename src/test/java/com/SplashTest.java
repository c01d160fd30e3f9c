/*
 * Checks what the game does at start-up and that its two save stores read back what they wrote.
 * The class-wide setup starts the host once, answering the music question with key code -6, so
 * both tests run after the splash has finished. The second test sets flags, saves, resets the
 * fields in memory, then loads and compares.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import util.getPoint;

public class SplashTest
{
    @BeforeClass
    public static void startWithMusic()
    {
        GameHost.start(-6);
    }

    /* F1 at the music question turns music on; the splash hands over to the title screen */
    @Test
    public void musicOnThenTitle()
    {
        assertTrue(SplashCanvas.musicOn);
        assertEquals(2, GameCanvas.screenId);
        assertEquals(70, getPoint.getVolume());
        // Once the title screen takes over, the splash canvas is no longer referenced.
        assertNull(MainMidlet.splashCanvas);
        assertNotNull(getPoint.images[17]);
    }

    /* What saveGame and saveNewGame store is what the next start reads back */
    @Test
    public void savesSurviveARestart()
    {
        GameCanvas.coinsRewarded = 1;
        GameCanvas.survivalUnlocked = true;
        GameCanvas.autoMpEnabled = false;
        GameCanvas.unlockedLevels[3] = true;
        // Both saves run before any field is reset, so the values checked below can only come back
        // through the loads.
        GameCanvas.saveGame();
        GameCanvas.saveNewGame();
        GameCanvas.coinsRewarded = 0;
        GameCanvas.survivalUnlocked = false;
        GameCanvas.autoMpEnabled = true;
        GameCanvas.unlockedLevels = new boolean[6];
        GameCanvas.storyStarted = false;
        GameCanvas.loadSaveGame();
        GameCanvas.loadNewGame();
        assertEquals(1, GameCanvas.coinsRewarded);
        assertTrue(GameCanvas.survivalUnlocked);
        assertFalse(GameCanvas.autoMpEnabled);
        assertTrue(GameCanvas.unlockedLevels[3]);
        assertTrue(GameCanvas.storyStarted);
    }
}
