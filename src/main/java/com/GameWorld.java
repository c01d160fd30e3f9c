package com;

import d2.SubSprite;

/* The side-view action world */
public final class GameWorld
{
    /* 0 new story, 1 continue, 2 challenge */
    public static int mode;
    public static int challengeIndex;
    public static Player player;
    public static int bonusCount;
    public static int[] levelScores;
    public static String timeText;
    public static int levelId;
    public static int difficulty;
    public static SubSprite effectSprite;
    public static SubSprite resultSprite;

    /* Tables read by GameCanvas.loadData */
    public static byte[] sceneIds;
    public static byte[][] sceneGrid;
    public static byte[][][] sceneObjects;
    public static byte[][] sceneLinks;
    public static byte[][] sceneGroups;
    public static byte[][] sceneFlags;
    public static short[][] sceneValues;
    public static int[][] sceneParams;
    public static String[] itemNames;
    public static byte[] itemKinds;
    public static short[] itemValues;
    public static byte[] forgeJade;
    public static short[] forgePrices;
    public static short[] itemPrices;
    public static short[][] upgradeCosts;
    public static byte[][] animFrames;
    public static byte[][] effectFrames;

    /* Set by object type 36 */
    public boolean layoutRects;

    public static void init()
    {
    }

    public static void update()
    {
    }

    public static void lateUpdate()
    {
    }

    public static void paint()
    {
    }

    public static void release()
    {
    }

    public static void handleMenuItem()
    {
    }

    public static void saveProgress(boolean a, boolean b)
    {
    }

    public void removeEntity(int index)
    {
    }

    public void postEvent(int[] event)
    {
    }

    public void spawnDrop()
    {
    }

    public void spawnEffect(int kind, int x, int y)
    {
    }

    public void spawnItem(int kind, int x, int y)
    {
    }
}
