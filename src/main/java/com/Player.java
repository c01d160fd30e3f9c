package com;

/* The player's figures and inventory */
public final class Player
{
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

    public void addExp(int exp)
    {
    }

    public void addItem(int id, int count)
    {
    }

    public void addLevels(int levels)
    {
    }

    public void consumeItem(int id, int count)
    {
    }

    public boolean useItem(int id, int count)
    {
        return false;
    }

    public void sortItems()
    {
    }

    public void updateStats(boolean refill)
    {
    }

    public void updateCrit()
    {
    }

    public void unlockUltimateGear()
    {
    }
}
