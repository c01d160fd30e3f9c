package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import util.getPoint;

public class SplashTest
{
    /* F1 at the music question turns music on; the splash hands over to the title screen */
    @Test
    public void musicOnThenTitle()
    {
        GameHost.start(-6);
        assertTrue(SplashCanvas.musicOn);
        assertEquals(2, GameCanvas.screenId);
        assertEquals(70, getPoint.getVolume());
        assertEquals(null, MainMidlet.splashCanvas);
    }
}
