package com;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/* Runs the game in MicroEmulator inside the test JVM and drives it with keys */
final class GameHost
{
    interface Condition
    {
        boolean holds();
    }

    /* Start the MIDlet and answer the splash's music question with the given soft key */
    static void start(int musicKey)
    {
        // This must come before the MIDlet starts, so that the threads it starts inherit its
        // context.
        HostFix.inheritMIDletContext();
        // The device is 240 by 320, the size the hit areas and credits checks use.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "com.MainMidlet"});
        waitFor(new Condition() { public boolean holds() { return MainMidlet.splashCanvas != null; } });
        final SplashCanvas splash = MainMidlet.splashCanvas;
        waitFor(new Condition() { public boolean holds() { return splash.isShown(); } });
        sleep(1200);
        splash.keyPressed(musicKey);
        waitFor(new Condition() { public boolean holds() { return GameCanvas.screenId == 2; } });
    }

    /* Start and go on to the main menu with its doors open */
    static void startAtMenu()
    {
        start(-7);
        // 53 is the MIDP code of the 5 key.
        press(53);
        waitFor(new Condition() { public boolean holds() { return GameCanvas.menuActive; } });
    }

    static GameCanvas canvas()
    {
        // This is a ClassCastException while any other displayable is current.
        return (GameCanvas) Display.getDisplay(MainMidlet.instance).getCurrent();
    }

    /* Press and release a key, a few frames apart */
    static void press(int code)
    {
        GameCanvas canvas = canvas();
        canvas.keyPressed(code);
        // Press and release are 250 ms apart, so the game loop sees the key held for at least one
        // frame.
        sleep(250);
        canvas.keyReleased(code);
        sleep(250);
    }

    /* Leave the room's boss 1 HP, held still, and strike it from its left */
    static void strikeBoss()
    {
        GameWorld w = GameWorld.instance;
        int[] boss = (int[]) w.enemies.elementAt(0);
        boss[3] = 1;
        boss[5] = 100;
        // Standing 30 pixels left and facing right puts the boss inside the strike.
        w.px = boss[1] - 30;
        w.facing = 1;
        press(-5);
    }

    static void waitFor(Condition condition)
    {
        // Waits give up after 20 seconds and report the screen and error text.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out; screen " + GameCanvas.screenId + ", error " + GameCanvas.errorText);
            }
            sleep(20);
        }
    }

    static void waitForScreen(final int screen)
    {
        waitFor(new Condition() { public boolean holds() { return GameCanvas.screenId == screen; } });
    }

    static void sleep(long ms)
    {
        try
        {
            // An interrupt ends the sleep early without notice.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }
}
