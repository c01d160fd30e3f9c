/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that always
 * shows full screen. It is all the game uses of that API.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, defines no KEY_ constants and does not refuse addCommand.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
