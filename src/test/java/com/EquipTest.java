package com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* The equipment page over the world: forge, refine, bag and shop, and the refusals */
public class EquipTest
{
    @Test
    public void forgeRefineBagAndShop()
    {
        GameHost.startAtMenu();
        MenuTest.open(1);
        GameHost.waitForScreen(6);
        Player p = GameWorld.player;
        // Money and materials for every page below; HP 50 leaves room to show the potion's effect.
        p.money = 10000;
        p.addItem(20, 3);
        p.addItem(22, 2);
        p.addItem(14, 2);
        p.hp = 50;
        GameHost.press(-7);
        GameHost.waitForScreen(8);

        // Forge: jade and money for the next tier.
        GameHost.press(-5);
        assertEquals(4, GameCanvas.shopMode);
        // Forging takes the weapon from tier 0 to 1 for 200 money and one sword jade: 10000 to
        // 9800, 3 to 2.
        GameHost.press(-5);
        assertEquals(1, p.weapons[0][0]);
        assertEquals(9800, p.money);
        assertEquals(2, p.swordJade);

        // Refine: purple jade and money for crit; short of money it is refused.
        GameHost.press(-4);
        assertEquals(5, GameCanvas.shopMode);
        // One refine takes one purple jade and brings crit to 8.
        GameHost.press(-5);
        assertEquals(1, p.weaponRefine);
        assertEquals(1, p.purpleJade);
        assertEquals(8, p.critRate);
        p.money = 0;
        // With no money the refine is refused and its level stays 1.
        GameHost.press(-5);
        assertEquals(GameCanvas.notEnoughMoneyText, GameCanvas.popupText);
        assertEquals(1, p.weaponRefine);
        GameHost.press(-1);

        // Bag: a small HP potion is drunk.
        GameHost.press(-1);
        GameHost.press(-4);
        GameHost.press(-4);
        assertEquals(2, GameCanvas.shopMode);
        GameHost.press(-5);
        assertEquals(50 + GameWorld.itemValues[14], p.hp);
        GameHost.press(-1);

        // Shop: sword jade bought after the confirmation.
        p.money = 1000;
        GameHost.press(-4);
        assertEquals(3, GameCanvas.shopMode);
        // Two steps down select item 20; the first press of -5 picks it and the second confirms.
        GameHost.press(-2);
        GameHost.press(-2);
        assertEquals(20, GameCanvas.shopItemIds[0][GameCanvas.shopSelIndex]);
        GameHost.press(-5);
        GameHost.press(-5);
        assertEquals(1000 - GameWorld.itemPrices[20], p.money);
        // The purchase adds 5 sword jade, 2 to 7.
        assertEquals(7, p.swordJade);
        GameHost.press(-7);
        GameHost.press(-7);
        GameHost.waitForScreen(6);

        // Activated, the shop lists the coin exchange, whose purchase stays unpaid.
        GameCanvas.hasBonusFlag = true;
        GameHost.press(-7);
        GameHost.waitForScreen(8);
        GameHost.press(-3);
        assertEquals(35, GameCanvas.shopItemIds[0][0]);
        int money = p.money;
        GameHost.press(-5);
        GameHost.waitForScreen(17);
        assertEquals(1, GameCanvas.dialogKind);
        // The send fails under the host, so no money changes.
        GameHost.press(-6);
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return GameCanvas.dialogPhase == 4; } });
        assertEquals(money, p.money);
    }
}
