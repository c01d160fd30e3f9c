package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* Challenges from the list: arena, timer, bonus, boss and reward; then a time out */
public class ChallengeTest
{
    /**
     * The menu must be on screen; -2 moves the list cursor down until it reaches index, with no
     * bound on the presses.
     */
    static GameWorld enterChallenge(int index)
    {
        MenuTest.open(2);
        GameHost.waitForScreen(13);
        while (GameCanvas.challengeCursor != index)
        {
            GameHost.press(-2);
        }
        GameHost.press(-5);
        GameHost.waitForScreen(6);
        GameHost.sleep(300);
        assertEquals(2, GameWorld.mode);
        // sceneValues[index][2] is the room that challenge opens in.
        assertEquals(GameWorld.sceneValues[index][2], GameWorld.instance.room);
        return GameWorld.instance;
    }

    @Test
    public void bonusClearPaysAndUnlocksThenTimeOutPaysNothing()
    {
        GameHost.startAtMenu();
        GameCanvas.survivalUnlocked = true;
        GameWorld w = enterChallenge(0);
        // The timer starts above one minute.
        assertTrue(GameWorld.timeText.startsWith("1:"));
        Player p = GameWorld.player;
        int money = p.money;
        int hp = p.hp;

        // A bonus floats above the ground: a jump takes it.
        w.px = 64;
        GameHost.press(-1);
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameWorld.bonusCount == 1; } });
        // The strike waits for the landing.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameWorld.instance.onGround; } });

        GameHost.strikeBoss();
        GameHost.waitForScreen(10);
        assertFalse(p.wasHit);
        assertTrue(GameCanvas.showBonus);
        // Score is the level score, 10 for the one bonus, and the HP left: 500 + 10 + 200 gives
        // 710.
        assertEquals(GameWorld.levelScores[0] + 10 + hp, GameCanvas.battleScore);
        assertTrue(GameCanvas.clearedLevels[0]);
        assertTrue(GameCanvas.unlockedLevels[1]);
        assertEquals(money + GameCanvas.rewardMoney[0], p.money);
        assertEquals(1, p.swordJade);

        // The first bonus clear shows the survival notice for that boss.
        GameHost.press(-7);
        GameHost.waitForScreen(14);
        assertTrue(GameCanvas.bonusCleared[0]);
        GameHost.press(-7);
        GameHost.waitForScreen(3);

        // Time runs out in the next challenge: back to the menu, nothing paid or unlocked.
        w = enterChallenge(1);
        money = p.money;
        // Two frames left make the timer run out almost at once.
        w.framesLeft = 2;
        GameHost.waitForScreen(3);
        assertEquals(money, GameWorld.player.money);
        assertFalse(GameCanvas.clearedLevels[1]);
        assertFalse(GameCanvas.unlockedLevels[2]);
    }
}
