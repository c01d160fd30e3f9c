package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import d2.Scene;

/* Room objects as the world joins them, without the host */
public class LeverTest
{
    /**
     * CombatTest calls this before each test. The order matters: data and sprite sheet load before
     * the world, and the player comes last.
     */
    @BeforeClass
    public static void loadWorld()
    {
        Entity.init();
        GameCanvas.loadData();
        GameCanvas.spriteSheet = Scene.load("/ks.bin");
        new GameWorld();
        GameWorld.player = new Player();
    }

    /**
     * Null slots in objects are empty and are skipped.
     */
    static void run(int frames)
    {
        for (int f = 0; f < frames; f++)
        {
            for (int i = 0; i < GameWorld.instance.objects.length; i++)
            {
                if (GameWorld.instance.objects[i] != null)
                {
                    GameWorld.instance.objects[i].update();
                }
            }
        }
    }

    /* The lever's event opens the door, which then lets the player through; switched back, it shuts */
    @Test
    public void leverOpensAndClosesTheDoor()
    {
        GameWorld.enterRoom(1, 60, 288);
        TimedEntity lever = GameWorld.instance.find(37);
        TimedEntity door = GameWorld.instance.find(40);
        assertEquals(1, lever.mode);
        assertTrue(door.solid);
        // State 2 on the lever sends its event, and within 12 frames the lever rests at 1 and the
        // door opens.
        lever.setState(2);
        run(12);
        assertEquals(1, lever.state);
        assertEquals(2, door.state);
        assertFalse(door.solid);
        // modeParam 0 with state 3 switches it back and shuts the door.
        lever.modeParam = 0;
        lever.setState(3);
        run(12);
        assertEquals(0, lever.state);
        assertEquals(3, door.state);
        assertTrue(door.solid);
    }

    /* A struck jar breaks once, marks its row used and drops an item at its centre */
    @Test
    public void struckJarBreaksAndDrops()
    {
        GameWorld.enterRoom(0, 24, 288);
        TimedEntity jar = GameWorld.instance.find(25);
        // A second strike must not break the jar again or drop a second item.
        jar.interact(0, 0, 240, 320);
        jar.interact(0, 0, 240, 320);
        // -1 in its map row marks it used.
        assertEquals(-1, jar.map[jar.index][0]);
        assertEquals(1, GameWorld.instance.items.size());
        // One frame moves the broken jar on to state 2.
        run(1);
        assertEquals(2, jar.state);
    }
}
