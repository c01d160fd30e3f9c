package com;

import javax.microedition.lcdui.Graphics;

import d2.Scene;
import d2.SubSprite;

/* An object of a room: a sprite with a type, a state and its row in the room's object table */
public class Entity extends SubSprite
{
    /* Scratch rectangles, room for 7 */
    public static int[] rects;

    /* Rectangles last read into rects */
    public static int rectCount;

    /* The world this entity lives in */
    public GameWorld scene;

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
        rects = new int[28];
        rectCount = 0;
    }

    public void setState(int newState)
    {
    }

    public void refresh()
    {
    }

    public void onEnter()
    {
    }

    public void update()
    {
    }

    public void paint(final Graphics g, final int xOffset, final int yOffset)
    {
    }

    public void finish()
    {
    }

    public void interact(final int x, final int y, final int w, final int h)
    {
    }
}
