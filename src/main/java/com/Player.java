package com;

/* The player's figures and inventory */
public final class Player
{
    /* Highest level (the shop refuses to raise it from here) */
    static final int MAX_LEVEL = 98;

    /* Item id ranges */
    static final int LAST_WEAPON = 6;
    static final int LAST_ARMOR = 13;
    static final int SWORD_JADE = 20;
    static final int ARMOR_JADE = 21;
    static final int PURPLE_JADE = 22;
    private static final int FIRST_KEY_ITEM = 23;
    private static final int LAST_KEY_ITEM = 29;

    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int savedHp;
    public int savedMp;
    public int money;
    public int level;
    public int attack;
    public int defense;
    public int critRate;
    public int specialLevel;

    /* Experience gathered towards the next level */
    public int exp;

    /* Item ids (-1 for empty) and counts (0 marks the equipped weapon or armor) */
    public int[][] weapons;
    public int[][] armors;
    public int[][] items;

    public int weaponRefine;
    public int armorRefine;
    public int weaponCritLevel;
    public int armorHpLevel;
    public int swordJade;
    public int armorJade;
    public int purpleJade;
    public int hpUpgrades;
    public int mpUpgrades;
    public boolean wasHit;

    /* Standing at a save point */
    public boolean atSavePoint;

    /**
     * A fresh player at level 0 with the first weapon (0) and armor (7) equipped
     */
    public Player()
    {
        weapons = emptyList(5);
        armors = emptyList(5);
        items = emptyList(20);
        weapons[0][0] = 0;
        // Armor ids start right after the last weapon id.
        armors[0][0] = LAST_WEAPON + 1;
        updateStats(true);
        savedHp = hp;
        savedMp = mp;
    }

    public void addExp(int exp)
    {
        boolean raised = false;

        this.exp += exp;
        // Several levels may rise at once. At level 0, 350 exp rises to level 1 (100 used) and
        // then level 2 (200 used), leaving 50. At the top level, exp keeps adding up.
        while (level < MAX_LEVEL && this.exp >= expForNextLevel())
        {
            this.exp -= expForNextLevel();
            level++;
            raised = true;
        }
        if (raised)
        {
            updateStats(true);
        }
    }

    public void addItem(int id, int count)
    {
        if (id < 0)
        {
            return;
        }
        if (id <= LAST_WEAPON)
        {
            addGear(weapons, id);
            return;
        }
        if (id <= LAST_ARMOR)
        {
            addGear(armors, id);
            return;
        }
        // Jade raises its counter and also takes a bag slot.
        addJade(id, count);

        int slot = find(items, id);

        if (slot >= 0)
        {
            /* Key items are held once */
            if (id < FIRST_KEY_ITEM || id > LAST_KEY_ITEM)
            {
                items[1][slot] += count;
            }
            return;
        }
        // With no free slot the item is lost, though a jade counter has already risen.
        slot = find(items, -1);
        if (slot >= 0)
        {
            items[0][slot] = id;
            items[1][slot] = id >= FIRST_KEY_ITEM && id <= LAST_KEY_ITEM ? 1 : count;
        }
    }

    public void addLevels(int levels)
    {
        level += levels;
        if (level > MAX_LEVEL)
        {
            level = MAX_LEVEL;
        }
        updateStats(true);
    }

    public void consumeItem(int id, int count)
    {
        // The jade counter drops even when the bag lacks the item.
        addJade(id, -count);

        int slot = find(items, id);

        if (id < 0 || slot < 0)
        {
            return;
        }
        items[1][slot] -= count;
        // An empty stack frees its slot, and the sort moves the free slot behind the held items.
        if (items[1][slot] <= 0)
        {
            items[0][slot] = -1;
            items[1][slot] = 0;
            sortItems();
        }
    }

    public boolean useItem(int id, int count)
    {
        int slot = find(items, id);

        if (id < 0 || slot < 0)
        {
            return false;
        }

        // Read before consuming: true when this use empties the stack.
        boolean usedUp = items[1][slot] <= count;

        consumeItem(id, count);
        return usedUp;
    }

    public void sortItems()
    {
        /* Insertion sort by id, with the empty slots (-1) last */
        for (int i = 1; i < items[0].length; i++)
        {
            int id = items[0][i];
            int count = items[1][i];
            int j = i - 1;

            while (j >= 0 && comesAfter(items[0][j], id))
            {
                items[0][j + 1] = items[0][j];
                items[1][j + 1] = items[1][j];
                j--;
            }
            items[0][j + 1] = id;
            items[1][j + 1] = count;
        }
    }

    public void updateStats(boolean refill)
    {
        /* hp, mp, attack, defense at level 0, then the gain per level of each */
        final int[] params = GameWorld.sceneParams[0];

        // Level 3 with 1 HP upgrade and armor HP level 2 gives params[0] + 3 * params[4] + 100 +
        // 40.
        maxHp = params[0] + level * params[4] + hpUpgrades * 100 + armorHpLevel * 20;
        maxMp = params[1] + level * params[5] + mpUpgrades * 100;
        // Slot 0 holds the equipped gear, and its item value adds to attack and defense.
        attack = params[2] + level * params[6] + GameWorld.itemValues[weapons[0][0]];
        defense = params[3] + level * params[7] + GameWorld.itemValues[armors[0][0]];
        updateCrit();
        // Without a refill, HP and MP are only capped at their new maximums.
        if (refill || hp > maxHp)
        {
            hp = maxHp;
        }
        if (refill || mp > maxMp)
        {
            mp = maxMp;
        }
    }

    public void updateCrit()
    {
        /* +3 per refine level, as the refine screen promises */
        critRate = 5 + weaponCritLevel * 3;
    }

    public void unlockUltimateGear()
    {
        int gain = 0;

        for (int i = 0; i < GameWorld.upgradeCosts.length; i++)
        {
            // Both crit and HP levels become the sum of column 2 of all upgrade costs.
            gain += GameWorld.upgradeCosts[i][2];
        }
        equip(weapons, LAST_WEAPON);
        equip(armors, LAST_ARMOR);
        weaponRefine = GameWorld.upgradeCosts.length;
        armorRefine = GameWorld.upgradeCosts.length;
        weaponCritLevel = gain;
        armorHpLevel = gain;
        updateStats(false);
    }

    /**
     * Experience needed to rise from the current level
     */
    private int expForNextLevel()
    {
        // Level 0 needs 100, level 4 needs 500.
        return (level + 1) * 100;
    }

    /**
     * Ids -1 and counts 0 in n slots
     */
    private static int[][] emptyList(int n)
    {
        final int[][] list = new int[2][n];

        for (int i = 0; i < n; i++)
        {
            list[0][i] = -1;
        }
        return list;
    }

    /**
     * Whether the bag holds the item
     */
    public boolean owns(int id)
    {
        return find(items, id) >= 0;
    }

    /**
     * Slot holding the id in a list, or -1
     */
    private static int find(int[][] list, int id)
    {
        for (int i = 0; i < list[0].length; i++)
        {
            if (list[0][i] == id)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the stack with id a belongs after the one with id b
     */
    private static boolean comesAfter(int a, int b)
    {
        if (a == -1)
        {
            // An empty slot comes after any item but not after another empty one, so the sort
            // never swaps two empties.
            return b != -1;
        }
        return b != -1 && a > b;
    }

    /**
     * Puts a weapon or armor not owned yet in the first free slot (count 1: not equipped)
     */
    private static void addGear(int[][] list, int id)
    {
        if (find(list, id) >= 0)
        {
            return;
        }

        final int slot = find(list, -1);

        if (slot >= 0)
        {
            list[0][slot] = id;
            list[1][slot] = 1;
        }
    }

    /**
     * Equips a weapon or armor in slot 0 and drops any other copy of it from the list
     */
    private static void equip(int[][] list, int id)
    {
        list[0][0] = id;
        list[1][0] = 0;
        // From the end down to slot 1; each copy found is removed by shifting the rest left and
        // emptying the last slot.
        for (int i = list[0].length - 1; i > 0; i--)
        {
            if (list[0][i] == id)
            {
                for (int j = i; j < list[0].length - 1; j++)
                {
                    list[0][j] = list[0][j + 1];
                    list[1][j] = list[1][j + 1];
                }
                list[0][list[0].length - 1] = -1;
                list[1][list[0].length - 1] = 0;
            }
        }
    }

    /**
     * Changes the jade counter of items 20, 21 and 22 (never below 0)
     */
    private void addJade(int id, int count)
    {
        if (id == SWORD_JADE)
        {
            // Below 0 the counter stops at 0; consuming more jade than held leaves 0.
            swordJade = swordJade + count < 0 ? 0 : swordJade + count;
        }
        else if (id == ARMOR_JADE)
        {
            armorJade = armorJade + count < 0 ? 0 : armorJade + count;
        }
        else if (id == PURPLE_JADE)
        {
            purpleJade = purpleJade + count < 0 ? 0 : purpleJade + count;
        }
    }
}
