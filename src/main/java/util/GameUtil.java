package util;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/* Shared game helpers */
public final class GameUtil
{
    /* The graphics the world paints its entities into */
    public static Graphics drawTarget;

    /* Random source */
    private static Random random = new Random();

    /**
     * A random number from min up to max - 1
     */
    public static int randomInt(int min, int max)
    {
        // max must be above min; randomInt(3, 6) gives 3, 4 or 5.
        return min + random.nextInt(max - min);
    }
}
