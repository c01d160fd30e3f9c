package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* A challenge from the list: its arena, its timer, its boss, and the reward screen */
public class ChallengeTest
{
    @Test
    public void bossDefeatedInTimeGivesTheReward()
    {
        GameHost.startAtMenu();
        GameCanvas.introSeen = true;
        MenuTest.open(2);
        GameHost.waitForScreen(13);
        GameHost.press(-5);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
        GameWorld w = GameWorld.instance;
        assertEquals(2, GameWorld.mode);
        assertEquals(GameWorld.sceneValues[0][2], w.room);
        assertTrue(GameWorld.timeText.startsWith("1:"));
        int money = GameWorld.player.money;
        int[] boss = (int[]) w.enemies.elementAt(0);
        boss[3] = 1;
        boss[5] = 100;
        w.px = boss[1] - 20;
        w.facing = 1;
        GameHost.press(-5);
        GameHost.waitForScreen(10);
        assertTrue(GameCanvas.clearedLevels[0]);
        assertTrue(GameCanvas.unlockedLevels[1]);
        assertEquals(money + GameCanvas.bonusCosts[0], GameWorld.player.money);
        GameHost.press(-7);
        GameHost.waitForScreen(3);
    }
}
