/*
 * Each test rebuilds the world and a new Player through LeverTest.loadWorld, enters room 0 in mode
 * 0 at 24, 288, then calls world methods directly and checks them against GameWorld's tables.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/* Damage, crits, defeats, auto-use and the special attack, on room 0's walker, without the host */
public class CombatTest
{
    GameWorld w;
    /**
     * The first enemy's own array in the list, so writing walker[3] sets that enemy's hp.
     */
    int[] walker;

    @Before
    public void enterRoom()
    {
        LeverTest.loadWorld();
        w = GameWorld.instance;
        GameWorld.mode = 0;
        GameWorld.enterRoom(0, 24, 288);
        walker = (int[]) w.enemies.elementAt(0);
        w.playerSprite = new d2.SubSprite(GameCanvas.spriteSheet, 0, false);
        // These key fields are static, so input left by an earlier test would otherwise reach
        // movePlayer.
        GameCanvas.pressedKeys = 0;
        GameCanvas.heldKeys = 0;
    }

    @Test
    public void touchHurtsByAttackLessDefenseAndMarksTheHit()
    {
        Player p = GameWorld.player;
        w.px = walker[1];
        int hp = p.hp;
        w.updateEnemies();
        // Touch damage is max(1, enemy column 2 minus defense), and an immediate second update
        // takes nothing more.
        assertEquals(hp - Math.max(1, GameWorld.enemyValue(0, 2) - p.defense), p.hp);
        assertTrue(p.wasHit);
        w.updateEnemies();
        assertEquals(hp - Math.max(1, GameWorld.enemyValue(0, 2) - p.defense), p.hp);
    }

    @Test
    public void critDoublesAndADefeatGivesExpAndMoney()
    {
        Player p = GameWorld.player;
        int plain = p.attack - GameWorld.enemyValue(0, 3);
        p.critRate = 0;
        w.hit(0, 0, 240, 320, 1);
        assertEquals(GameWorld.enemyValue(0, 1) - plain, walker[3]);
        p.critRate = 100;
        w.hit(0, 0, 240, 320, 1);
        // A crit doubles the hit: with plain 5 the two hits take 5 and 10, 15 in all, which is 3 *
        // plain.
        assertEquals(GameWorld.enemyValue(0, 1) - 3 * plain, walker[3]);
        // At 1 hp the next hit defeats the walker, which leaves the list and pays its columns 4
        // and 5 to the new player.
        walker[3] = 1;
        w.hit(0, 0, 240, 320, 1);
        assertEquals(0, w.enemies.size());
        assertEquals(GameWorld.enemyValue(0, 4), p.exp);
        assertEquals(GameWorld.enemyValue(0, 5), p.money);
    }

    @Test
    public void lowHpDrinksTheBiggerPotionFirstThenTellsTheShortage()
    {
        Player p = GameWorld.player;
        GameCanvas.autoHpEnabled = true;
        p.addItem(14, 1);
        p.addItem(15, 1);
        p.hp = 10;
        // At hp 10 the larger potion, id 15, goes first, then 14; with neither left hp stays 10
        // and the shortage is shown.
        w.autoUse();
        assertEquals(Math.min(p.maxHp, 10 + GameWorld.itemValues[15]), p.hp);
        assertEquals(GameCanvas.autoBigBloodText, w.message);
        p.hp = 10;
        w.autoUse();
        assertEquals(GameCanvas.autoSmallBloodText, w.message);
        p.hp = 10;
        w.autoUse();
        assertEquals(10, p.hp);
        assertEquals(GameCanvas.bloodShortText, w.message);
    }

    @Test
    public void specialAttackCostsMpAndIsRefusedWhenShort()
    {
        Player p = GameWorld.player;
        GameCanvas.autoMpEnabled = false;
        // Bit 0x200 asks for the special: at specialLevel 0 nothing starts, and at level 1 it
        // takes SPECIAL_COST from full mp.
        GameCanvas.pressedKeys = 0x200;
        w.movePlayer();
        assertEquals(0, w.specialFrames);
        p.specialLevel = 1;
        w.movePlayer();
        assertEquals(p.maxMp - GameWorld.SPECIAL_COST, p.mp);
        assertTrue(w.specialFrames > 0);
        w.specialFrames = 0;
        p.mp = GameWorld.SPECIAL_COST - 1;
        w.movePlayer();
        assertEquals(GameCanvas.magicShortLabel, w.message);
    }
}
