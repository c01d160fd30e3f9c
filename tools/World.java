import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The world's tables in /dat/data.dat: the scene tables before the items, the frame tables and
 * the enemy figures after the upgrade costs.
 */
public class World
{
    /* Chapter of each room */
    static final int[] SCENE_IDS = {1};

    /* Mini-map: room index + 1 in each cell, 0 for none */
    static final int[][] GRID = {{1}};

    /* Objects of each room: type, x, y, w, h in 8 px cells */
    static final int[][][] OBJECTS = {{}};

    /* Exits of each room: left, right (-1 for none) */
    static final int[][] LINKS = {{-1, -1}};

    /* Rooms of each chapter */
    static final int[][] GROUPS = {{0}};

    /* Room flags: ground row */
    static final int[][] FLAGS = {{36}};

    /* Challenges: time limit in seconds, base score, arena room */
    static final int[][] VALUES = {{0, 0, 0}};

    /* Player figures: hp, mp, attack, defense at level 1, and their gain a level */
    static final int[][] PARAMS = {{200, 100, 10, 5, 20, 10, 3, 2}};

    /* Sprite action of each object state, by type */
    static final int[][] ANIM_FRAMES = {{0}};

    /* Effects: sprite, action */
    static final int[][] EFFECT_FRAMES = {{0, 0}};

    /* Enemies: sprite, hp, attack, defense, exp, money, speed, width */
    static final int[][] ENEMIES = {{0, 0, 0, 0, 0, 0, 0, 0}};

    static void write(DataOutputStream out) throws IOException
    {
        out.writeByte(SCENE_IDS.length);
        for (int i = 0; i < SCENE_IDS.length; i++)
        {
            out.writeByte(SCENE_IDS[i]);
        }
        Generate.byteTable(out, GRID);
        out.writeByte(OBJECTS.length);
        for (int i = 0; i < OBJECTS.length; i++)
        {
            out.writeByte(OBJECTS[i].length);
            for (int j = 0; j < OBJECTS[i].length; j++)
            {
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
        out.writeByte(VALUES[0].length);
        for (int i = 0; i < VALUES.length; i++)
        {
            for (int j = 0; j < VALUES[i].length; j++)
            {
                out.writeShort(VALUES[i][j]);
            }
        }
        out.writeByte(PARAMS.length);
        out.writeByte(PARAMS[0].length);
        for (int i = 0; i < PARAMS.length; i++)
        {
            for (int j = 0; j < PARAMS[i].length; j++)
            {
                out.writeInt(PARAMS[i][j]);
            }
        }
    }

    static void writeFrames(DataOutputStream out) throws IOException
    {
        Generate.byteTable(out, ANIM_FRAMES);
        Generate.byteTable(out, EFFECT_FRAMES);
        int count = ENEMIES.length * ENEMIES[0].length;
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
