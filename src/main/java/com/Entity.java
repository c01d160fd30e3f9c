package com;

import javax.microedition.lcdui.Graphics;

import d2.Scene;
import d2.SubSprite;

/* An object of a room: a sprite with a type, a state and its row in the room's object table */
public abstract class Entity extends SubSprite
{
    /* Scratch rectangles, room for 7 */
    public static int[] rects;

    /* Rectangles last read into rects */
    public static int rectCount;

    /* The world this entity lives in */
    public GameWorld world;

    /* Object type, state, and index of its row in map */
    public int type;
    public int state;
    public int index;

    /* Mode and its parameter, from the object row */
    public int mode;
    public int modeParam;

    /* Cell of the object */
    public int cellX;
    public int cellY;

    /* Bounds, x, y, w, h */
    public int[] bounds = new int[4];

    /* The room's object rows, {type, x, y, w, h} each */
    public byte[][] map;

    /* Blocks the player's way */
    public boolean solid;

    /**
     * Constructor
     */
    public Entity(final Scene sheet, final int spriteIndex, final boolean hasPalette)
    {
        super(sheet, spriteIndex, hasPalette);
    }

    /**
     * Allocate the shared scratch space
     */
    public static void init()
    {
        // Four ints a rectangle, so 7 rectangles take 28 slots.
        rects = new int[28];
        rectCount = 0;
    }

    /**
     * Enter a state; its animation is the action of the same number
     */
    public void setState(int newState)
    {
        state = newState;
        setAction(newState);
    }

    /**
     * A door blocks the way unless open (state 2); a wall until it crumbles (state 2 or 3)
     */
    public void refresh()
    {
        // setState does not update solid, so this has to run again after a state change before
        // moveBy reads solid.
        solid = (type == 40 && state != 2) || (type == 41 && state < 2);
    }

    /**
     * Called once per object by enterRoom, after every object of the room exists and its mode is
     * set.
     */
    public abstract void onEnter();

    public abstract void update();

    public abstract void paint(final Graphics g, final int xOffset, final int yOffset);

    public abstract void finish();

    /**
     * Receives the attack rectangle of any hit that overlaps the object's bounds.
     */
    public abstract void interact(final int x, final int y, final int w, final int h);
}
