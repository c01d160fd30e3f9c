package util;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Drawing, text, image, resource and sound helper (skeleton: bodies to be written) */
public final class getPoint
{
    public static Graphics graphics;
    public static Image[] images = new Image[32];
    public static DataInputStream input;
    public static int playNum;

    public static int stringWidth(String s) { return 0; }
    public static void drawText(String s, int x, int y, int color) { }
    public static void drawString(Graphics g, String s, int x, int y, int color) { }
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int outlineColor, int color) { }
    public static void drawColoredString(Graphics g, String s, int x, int y, int[] rgb) { }
    public static String[] wrapText(String s, int width, boolean flag) { return null; }
    public static String[] wrapLines(String[] paragraphs, int width, boolean a, int b, int c, boolean d) { return null; }
    public static boolean drawLines(String[] lines, int x, int y, int height, int gap, int firstLine, int color) { return true; }
    public static void setTexts(String[] texts) { }
    public static void setNumberTexts(String[] texts) { }
    public static void prepare() { }
    public static void loadConfig(String path) { }
    public static void clear(Graphics g, int color) { }
    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) { }
    public static void fillArea(int x, int y, int w, int h, int color) { }
    public static void resetClip() { }
    public static Image loadImage(String path) { return null; }
    public static void cacheImage(int i) { }
    public static void freeImage(int i) { }
    public static void freeImages() { }
    public static void drawRegion(int i, int sx, int sy, int w, int h, int transform, int dx, int dy) { }
    public static void drawImageRegion(Graphics g, int i, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) { }
    public static void drawImagePart(Image img, int sx, int sy, int w, int h, int transform, int dx, int dy) { }
    public static void drawNumber(int i, int value, int a, int x, int y, int w, int h, int b, int c, int digitW, int digitH, int d) { }
    public static void enableSound() { }
    public static void playMusic(int id, int loops) { }
    public static void setVolume(int v) { }
    public static int getVolume() { return 0; }
    public static void setSoundState(int s) { }
    public static void tick() { }
    public static void shutdown() { }
    public static DataInputStream openResource(String path) { return null; }
}
