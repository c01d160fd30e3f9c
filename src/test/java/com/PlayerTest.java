package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class PlayerTest
{
    private Player p;

    /* Level 0: hp 200, mp 100, attack 10, defense 5, gains 20, 10, 3, 2; gear 0, 6, 7, 13: 10, 150, 5, 75 */
    @Before
    public void setUp()
    {
        // These tables replace the loaded ones, so every number below follows from them.
        GameWorld.sceneParams = new int[][] {{200, 100, 10, 5, 20, 10, 3, 2}};
        GameWorld.itemValues = new short[] {10, 20, 35, 55, 80, 110, 150, 5, 10, 18, 28, 40, 55, 75, 100, 300,
            50, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 0, 5, 1, 12000};
        GameWorld.upgradeCosts = new short[][] {{1, 500, 1}, {2, 1000, 2}};
        p = new Player();
    }

    /* The first n slots of a list as "id:count" */
    private static String slots(int[][] list, int n)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < n; i++)
        {
            text.append(i > 0 ? " " : "").append(list[0][i]).append(':').append(list[1][i]);
        }
        return text.toString();
    }

    /* 100 exp for level 1, then 200 and 300 more (a double level up) refill; the cap is 98 */
    @Test
    public void addExpRaisesLevelsAndRefills()
    {
        // 99 is one short of the 100 needed.
        p.addExp(99);
        assertEquals(0, p.level);
        p.addExp(1);
        assertEquals("level 1, hp 220", "level " + p.level + ", hp " + p.hp);
        // 550 covers 200 for level 2 and 300 for level 3, leaving 50; level 3 refills to 200 +
        // 3×20 hp and 100 + 3×10 mp.
        p.addExp(550);
        assertEquals("level 3, exp 50, hp 260, mp 130", "level " + p.level + ", exp " + p.exp + ", hp " + p.hp + ", mp " + p.mp);
        // Even past the cap, a large gain stops at level 98.
        p.addLevels(200);
        p.addExp(100000);
        assertEquals(98, p.level);
    }

    /* Same ids stack, jade has its counter and a bag stack, key items and gear are held once */
    @Test
    public void addItemStacks()
    {
        // Pairs of id and count: 14 stacks to 5, jade 20 goes both to its counter and the bag, 23
        // and gear 1 are held once.
        int[] adds = {14, 2, 20, 4, 14, 3, 23, 1, 23, 1, 1, 1, 1, 1};
        for (int i = 0; i < adds.length; i += 2)
        {
            p.addItem(adds[i], adds[i + 1]);
        }
        assertEquals("14:5 20:4 23:1 -1:0", slots(p.items, 4));
        assertEquals(4, p.swordJade);
        assertEquals("0:0 1:1 -1:0", slots(p.weapons, 3));
    }

    /* True only for the last one of a stack; the bag is then compacted in id order */
    @Test
    public void useItemReportsAnEmptyStack()
    {
        p.addItem(16, 1);
        p.addItem(14, 2);
        p.addItem(15, 1);
        p.sortItems();
        assertEquals("14:2 15:1 16:1", slots(p.items, 3));
        // False while one is left; true when the last one is used and the slot empties.
        assertFalse(p.useItem(14, 1));
        assertTrue(p.useItem(14, 1));
        assertEquals("15:1 16:1 -1:0", slots(p.items, 3));
    }

    @Test
    public void consumePurpleJade()
    {
        p.addItem(22, 5);
        p.consumeItem(22, 2);
        // The counter and the bag stack fall together, and an empty stack leaves the bag.
        assertEquals("3 22:3", p.purpleJade + " " + slots(p.items, 1));
        p.consumeItem(22, 3);
        assertEquals("0 -1:0", p.purpleJade + " " + slots(p.items, 1));
    }

    /* Upgrades add 100 each, armor refines 20 each; without refill hp and mp are only clamped */
    @Test
    public void updateStatsCountsUpgrades()
    {
        p.level = p.armorHpLevel = p.weaponCritLevel = 2;
        p.hpUpgrades = p.mpUpgrades = 1;
        p.hp = 9999;
        p.updateStats(false);
        // HP: 200 + 2×20 + 100 + 2×20 = 380. MP: 100 + 2×10 + 100 = 220, with the current 100
        // kept. Attack: 10 + 2×3 + 10 = 26. Defense: 5 + 2×2 + 5 = 14.
        assertEquals("hp 380/380, mp 100/220, attack 26, defense 14, crit 11", "hp " + p.hp + "/" + p.maxHp + ", mp " + p.mp
            + "/" + p.maxMp + ", attack " + p.attack + ", defense " + p.defense + ", crit " + p.critRate);
    }

    /* Tiers 6 and 13, both refines full, crit and hp refines at the summed gains (1 + 2), no refill */
    @Test
    public void unlockUltimateGear()
    {
        p.hp = 50;
        p.unlockUltimateGear();
        // Attack 10 + 150 and defense 5 + 75; max HP 200 + 3×20 = 260 while HP stays 50.
        assertEquals("6 13 2 2 14 50/260 160 80", p.weapons[0][0] + " " + p.armors[0][0] + " " + p.weaponRefine + " "
            + p.armorRefine + " " + p.critRate + " " + p.hp + "/" + p.maxHp + " " + p.attack + " " + p.defense);
    }
}
