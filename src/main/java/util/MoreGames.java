package util;

import javax.microedition.midlet.MIDlet;

/* More games list (skeleton) */
public final class MoreGames
{
    public static void open(int w, int h) { }
    public static void close() { }
    public static void paint(int color) { }
    public static void scroll(int dir) { }
    public static void launch(MIDlet midlet) { }
}
