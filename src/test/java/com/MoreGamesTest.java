package com;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MoreGamesTest
{
    /* The more-games entry asks the platform for the page and ends the game */
    @Test
    public void moreGamesEntryEndsTheGame()
    {
        GameHost.startAtMenu();
        MenuTest.open(5);
        // The entry ends the MIDlet, which leaves MainMidlet.instance null.
        GameHost.waitFor(new GameHost.Condition() { public boolean holds() { return MainMidlet.instance == null; } });
        assertNull(MainMidlet.instance);
    }
}
