import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The world's tables in /dat/data.dat: the scene tables before the items, the frame tables and
 * the enemy figures after the upgrade costs.
 */
public class World
{
    /* Chapter of each room: rooms 0-3 chapter 1, room 4 chapter 2, rooms 5-10 the challenge arenas */
    static final int[] SCENE_IDS = {1, 1, 1, 1, 2, 3, 3, 3, 3, 3, 3};

    /* Mini-map: room index + 1 in each cell, 0 for none; the arenas are not on it */
    static final int[][] GRID = {
        {1, 2, 3, 4},
        {0, 0, 0, 5},
    };

    /* Objects of each room: type, x, y, w, h in 8 px cells (the ground is row 36).
       0 player start (x, y the feet cell), 1 enemy (w its kind in ENEMIES), 5 item (w item id, h count),
       6 bonus pickup, 23..41 objects at x, y of size w, h */
    static final int[][][] OBJECTS = {
        // room 0: the start
        {
            {0, 3, 36, 0, 0},
            {25, 7, 34, 2, 2},
            {26, 17, 34, 2, 2},
            {35, 12, 32, 2, 4},
            {1, 22, 36, 0, 0},
        },
        // room 1: the lever opens the door before the right exit
        {
            {37, 6, 34, 2, 2},
            {40, 26, 30, 2, 6},
            {27, 10, 34, 2, 2},
            {28, 13, 34, 2, 2},
            {29, 16, 34, 2, 2},
            {1, 21, 36, 0, 0},
        },
        // room 2: the earth crystal on the platform, a breakable wall before the right exit
        {
            {23, 10, 30, 6, 1},
            {30, 4, 34, 2, 2},
            {31, 17, 33, 2, 3},
            {41, 20, 30, 2, 6},
            {5, 12, 29, 28, 1},
            {1, 14, 36, 0, 0},
        },
        // room 3: chapter 1 boss
        {
            {36, 0, 0, 0, 0},
            {0, 3, 36, 0, 0},
            {1, 22, 36, 1, 0},
        },
        // room 4: chapter 2, the last boss
        {
            {36, 0, 0, 0, 0},
            {0, 3, 36, 0, 0},
            {1, 22, 36, 2, 0},
        },
        // rooms 5-10: the arenas of challenges 0-5
        arena(0),
        arena(1),
        arena(2),
        arena(3),
        arena(4),
        arena(5),
    };

    /* Exits of each room: left, right (-1 for none) */
    static final int[][] LINKS = {
        {-1, 1},
        {0, 2},
        {1, 3},
        {2, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
    };

    /* Rooms of each group: chapter 1, chapter 2, the arenas */
    static final int[][] GROUPS = {
        {0, 1, 2, 3},
        {4},
        {5, 6, 7, 8, 9, 10},
    };

    /* Room flags: ground row, background colour index 0..3 */
    static final int[][] FLAGS = {
        {36, 0},
        {36, 0},
        {36, 0},
        {36, 0},
        {36, 1},
        {36, 2},
        {36, 2},
        {36, 2},
        {36, 2},
        {36, 2},
        {36, 2},
    };

    /* Challenges: time limit in seconds, base score, arena room, boss kind */
    static final int[][] VALUES = {
        {90, 500, 5, 3},
        {100, 800, 6, 4},
        {110, 1200, 7, 5},
        {120, 1600, 8, 6},
        {130, 2000, 9, 7},
        {150, 3000, 10, 8},
    };

    /* Player figures: hp, mp, attack, defense at level 1, and their gain a level */
    static final int[][] PARAMS = {{200, 100, 10, 5, 20, 10, 3, 2}};

    /* Drops by the kind given to spawnItem and spawnDrop: item id (-1 money), count */
    static final int[][] ANIM_FRAMES = {
        {20, 1},
        {-1, 5},
        {22, 1},
        {-1, 5},
        {-1, 5},
        {-1, 5},
        {-1, 5},
        {14, 1},
        {-1, 5},
        {-1, 5},
        {-1, 5},
        {-1, 10},
    };

    /* Effects by kind: sprite, action (0 hit spark) */
    static final int[][] EFFECT_FRAMES = {
        {39, 0},
    };

    /* Enemies by kind: sprite, hp, attack, defense, exp, money, speed, width.
       0 walker, 1 chapter 1 boss, 2 last boss, 3-8 the challenge bosses */
    static final int[][] ENEMIES = {
        {1, 40, 12, 2, 20, 15, 2, 18},
        {2, 200, 22, 8, 200, 300, 2, 40},
        {3, 900, 50, 15, 500, 800, 3, 40},
        {4, 300, 25, 6, 150, 0, 2, 40},
        {5, 500, 35, 9, 250, 0, 2, 40},
        {6, 800, 45, 12, 400, 0, 2, 40},
        {7, 1100, 55, 15, 600, 0, 2, 40},
        {8, 1500, 65, 18, 800, 0, 2, 40},
        {9, 2200, 80, 22, 1200, 0, 2, 40},
    };

    /* The arena of challenge i: flag object, player start, boss of kind 3 + i, three bonus pickups */
    static int[][] arena(int i)
    {
        // A new array is built on each call, so the six arenas share no rows.
        return new int[][] {
            {36, 0, 0, 0, 0},
            {0, 3, 36, 0, 0},
            {1, 22, 36, 3 + i, 0},
            {6, 8, 31, 0, 0},
            {6, 15, 31, 0, 0},
            {6, 22, 31, 0, 0},
        };
    }

    /**
     * There are no tags or offsets, so the field order is the format itself. Reordering these
     * writes shifts every later table.
     */
    static void write(DataOutputStream out) throws IOException
    {
        // Counts are single bytes, so a table of more than 255 entries would wrap.
        out.writeByte(SCENE_IDS.length);
        for (int i = 0; i < SCENE_IDS.length; i++)
        {
            // Chapter numbers are written one byte each.
            out.writeByte(SCENE_IDS[i]);
        }
        Generate.byteTable(out, GRID);
        out.writeByte(OBJECTS.length);
        for (int i = 0; i < OBJECTS.length; i++)
        {
            out.writeByte(OBJECTS[i].length);
            for (int j = 0; j < OBJECTS[i].length; j++)
            {
                // Exactly five values are written per object, with no width stored, so every
                // object row must hold at least five entries; a shorter row throws and any extra
                // entries are dropped.
                for (int k = 0; k < 5; k++)
                {
                    out.writeByte(OBJECTS[i][j][k]);
                }
            }
        }
        Generate.byteTable(out, LINKS);
        out.writeByte(GROUPS.length);
        for (int i = 0; i < GROUPS.length; i++)
        {
            out.writeByte(GROUPS[i].length);
            for (int j = 0; j < GROUPS[i].length; j++)
            {
                out.writeByte(GROUPS[i][j]);
            }
        }
        Generate.byteTable(out, FLAGS);
        out.writeByte(VALUES.length);
        // The width is taken from row 0 only, so every challenge row must have that same length
        // for the stream to stay aligned.
        out.writeByte(VALUES[0].length);
        for (int i = 0; i < VALUES.length; i++)
        {
            for (int j = 0; j < VALUES[i].length; j++)
            {
                // Each value takes two bytes, so it must lie in the short range; the largest here,
                // 3000, fits.
                out.writeShort(VALUES[i][j]);
            }
        }
        out.writeByte(PARAMS.length);
        out.writeByte(PARAMS[0].length);
        for (int i = 0; i < PARAMS.length; i++)
        {
            for (int j = 0; j < PARAMS[i].length; j++)
            {
                // Player figures take four bytes each, so they need no range check.
                out.writeInt(PARAMS[i][j]);
            }
        }
    }

    /**
     * The order is drops, then effects, then enemies.
     */
    static void writeFrames(DataOutputStream out) throws IOException
    {
        Generate.byteTable(out, ANIM_FRAMES);
        Generate.byteTable(out, EFFECT_FRAMES);
        // The count is of values, not enemies: 9 kinds × 8 fields = 72. No row width is written,
        // so the eight-field layout is fixed by convention.
        int count = ENEMIES.length * ENEMIES[0].length;
        // A short holds the count, so up to 65535 values fit.
        out.writeShort(count);
        for (int i = 0; i < ENEMIES.length; i++)
        {
            for (int j = 0; j < ENEMIES[i].length; j++)
            {
                out.writeInt(ENEMIES[i][j]);
            }
        }
    }
}
