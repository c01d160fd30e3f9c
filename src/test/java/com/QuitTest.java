package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest
{
    /* Quit asks first, then shows the exit screen, whose soft key ends the MIDlet */
    @Test
    public void quitAsksThenEndsFromTheExitScreen()
    {
        // Ends on the menu, so the confirm state below comes only from opening entry 6.
        GameHost.startAtMenu();
        MenuTest.open(6);
        assertTrue(GameCanvas.awaitingConfirm);
        assertEquals(3, GameCanvas.screenId);
        GameHost.press(-5);
        GameHost.waitForScreen(20);
        GameHost.press(-7);
        // Ending the MIDlet is seen only as MainMidlet.instance becoming null, polled by waitFor.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return MainMidlet.instance == null; } });
    }
}
