package util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/* Drawing, text, image, resource and sound helper */
public final class getPoint
{
    /* Screen size */
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 320;

    /* Anchor of all text and images drawn here */
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /* Volume a sound start gets when it was off */
    private static final int DEFAULT_VOLUME = 70;

    /* The graphics of the current frame, set by GameCanvas.paint */
    public static Graphics graphics;

    /* Images by index, loaded on first use */
    public static Image[] images = new Image[32];

    /* Data file being read */
    public static DataInputStream input;

    /* Number of tracks started */
    public static int playNum;

    /* Texts of the data file */
    public static String[] texts;

    /* Number texts */
    public static String[] numberTexts;

    /* Lines of the config file (/dat/dat.txt: "name|url" each) */
    public static String[] config;

    /* Current track, kept while paused */
    private static Player player;

    /* Volume 0..100 in steps of 10 */
    private static int volume = DEFAULT_VOLUME;

    /**
     * Width of a text in the small font
     */
    public static final int stringWidth(final String s)
    {
        return ScreenMetrics.font.stringWidth(s);
    }

    public static final void drawText(final String s, final int x, final int y, final int color)
    {
        drawString(graphics, s, x, y, color);
    }

    public static final void drawString(final Graphics g, final String s, final int x, final int y, final int color)
    {
        // Font and colour are set on every call because the graphics are shared by all drawing.
        g.setFont(ScreenMetrics.font);
        g.setColor(color);
        g.drawString(s, x, y, TOP_LEFT);
    }

    /**
     * The text in outlineColor shifted one pixel each way, then in color on top
     */
    public static final void drawOutlinedString(final Graphics g, final String s, final int x, final int y,
            final int outlineColor, final int color)
    {
        // Four offset copies draw a one-pixel outline, then the text goes on top: five draws in
        // all.
        drawString(g, s, x - 1, y, outlineColor);
        drawString(g, s, x + 1, y, outlineColor);
        drawString(g, s, x, y - 1, outlineColor);
        drawString(g, s, x, y + 1, outlineColor);
        drawString(g, s, x, y, color);
    }

    /**
     * The text in the colour rgb = {red, green, blue}
     */
    public static final void drawColoredString(final Graphics g, final String s, final int x, final int y, final int[] rgb)
    {
        // Each part must be 0 to 255 or it spills into the next one. {255, 128, 0} gives 0xFF8000.
        drawString(g, s, x, y, (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
    }

    public static final String[] wrapText(final String s, final int width, final boolean flag)
    {
        return wrapLines(new String[] {s}, width, false, 0, 0, flag);
    }

    /**
     * Break the paragraphs into lines no wider than width, anywhere between two characters; each
     * paragraph and each "\n" starts a new line, an empty paragraph stays an empty line.
     * All callers pass the same fixed flag, flag, int, int, flag: they have no effect.
     */
    public static final String[] wrapLines(final String[] paragraphs, final int width, final boolean a, final int b,
            final int c, final boolean d)
    {
        final Vector lines = new Vector();
        for (int p = 0; p < paragraphs.length; p++)
        {
            final String s = paragraphs[p];
            int start = 0;
            for (int i = 0; i < s.length(); i++)
            {
                // The '\n' itself is dropped and ends the current line.
                if (s.charAt(i) == '\n')
                {
                    lines.addElement(s.substring(start, i));
                    start = i + 1;
                }
                else if (i > start && ScreenMetrics.font.substringWidth(s, start, i + 1 - start) > width)
                {
                    // The line breaks before character i, the first one that makes it too wide.
                    // The i > start test keeps at least one character per line, so a character
                    // wider than width still moves on.
                    lines.addElement(s.substring(start, i));
                    start = i;
                }
            }
            // The rest always becomes a line, so a trailing '\n' or an empty paragraph gives an
            // empty line.
            lines.addElement(s.substring(start));
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draw lines[firstLine..] one under the other while a line fits fully in height; true when
     * the last line is drawn
     */
    public static final boolean drawLines(final String[] lines, final int x, final int y, final int height,
            final int gap, final int firstLine, final int color)
    {
        final int step = ScreenMetrics.lineHeight + gap;
        int i = firstLine;
        while (i < lines.length && (i - firstLine) * step + ScreenMetrics.lineHeight <= height)
        {
            drawText(lines[i], x, y + (i - firstLine) * step, color);
            i++;
        }
        // Also true when firstLine is already past the end. false means lines remain below the
        // area.
        return i >= lines.length;
    }

    public static final void setTexts(final String[] dataTexts)
    {
        texts = dataTexts;
    }

    public static final void setNumberTexts(final String[] dataTexts)
    {
        numberTexts = dataTexts;
    }

    /**
     * Sound state at startup: no track, default volume
     */
    public static final void prepare()
    {
        shutdown();
        volume = DEFAULT_VOLUME;
    }

    /**
     * Read the non-empty lines of a UTF-8 text file into config
     */
    public static final void loadConfig(final String path)
    {
        final Vector lines = new Vector();
        try
        {
            final DataInputStream in = openResource(path);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // Bytes are collected first and decoded at once, so multi-byte UTF-8 characters are
            // never split.
            while ((b = in.read()) != -1)
            {
                bytes.write(b);
            }
            in.close();
            final String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            // Using <= reads the text after the last '\n'. A text ending in '\n' yields an empty
            // last line, which is dropped.
            while (start <= text.length())
            {
                int end = text.indexOf('\n', start);
                if (end < 0)
                {
                    end = text.length();
                }
                String line = text.substring(start, end);
                // Strips the '\r' of CRLF line ends.
                if (line.endsWith("\r"))
                {
                    line = line.substring(0, line.length() - 1);
                }
                if (line.length() > 0)
                {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        }
        catch (final IOException e)
        {
            /* An unreadable file leaves the lines read so far */
        }
        // config is always set, and is empty when nothing was read.
        config = new String[lines.size()];
        lines.copyInto(config);
    }

    public static final void clear(final Graphics g, final int color)
    {
        // Fills the fixed 240 x 320 screen, whatever the size of g.
        fillRect(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, color);
    }

    public static final void fillRect(final Graphics g, final int x, final int y, final int w, final int h, final int color)
    {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static final void fillArea(final int x, final int y, final int w, final int h, final int color)
    {
        fillRect(graphics, x, y, w, h, color);
    }

    public static final void resetClip()
    {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * The image path + ".png", null if missing
     */
    public static final Image loadImage(final String path)
    {
        try
        {
            return Image.createImage(path + ".png");
        }
        catch (final IOException e)
        {
            return null;
        }
    }

    /**
     * Load image i ("/img/i.png") unless it is loaded
     */
    public static final void cacheImage(final int i)
    {
        // Only indices 0 to 31 fit the array. A missing image stays null and is looked up again on
        // each use.
        if (images[i] == null)
        {
            images[i] = loadImage("/img/" + i);
        }
    }

    public static final void freeImage(final int i)
    {
        images[i] = null;
    }

    public static final void freeImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
    }

    /**
     * Draw a region of image i on graphics (transform: MIDP Sprite transform)
     */
    public static final void drawRegion(final int i, final int sx, final int sy, final int w, final int h,
            final int transform, final int dx, final int dy)
    {
        drawImageRegion(graphics, i, sx, sy, w, h, transform, dx, dy, TOP_LEFT);
    }

    public static final void drawImageRegion(final Graphics g, final int i, final int sx, final int sy, final int w,
            final int h, final int transform, final int dx, final int dy, final int anchor)
    {
        // Loading first lets freed images come back on their next draw.
        cacheImage(i);
        drawPart(g, images[i], sx, sy, w, h, transform, dx, dy, anchor);
    }

    public static final void drawImagePart(final Image img, final int sx, final int sy, final int w, final int h,
            final int transform, final int dx, final int dy)
    {
        drawPart(graphics, img, sx, sy, w, h, transform, dx, dy, TOP_LEFT);
    }

    /**
     * Draw the digits of value from image i, right-aligned and vertically centred in x, y, w, h.
     * The only caller passes a = 1, b = 0, c = 0, d = 1: they have no effect.
     */
    public static final void drawNumber(final int i, final int value, final int a, final int x, final int y,
            final int w, final int h, final int b, final int c, final int digitW, final int digitH, final int d)
    {
        final String digits = String.valueOf(value);
        // Digit d sits at d * digitW in image i, so value must not be negative. For right
        // alignment, value 305 with digitW 8, x 100 and w 50 gives left 126.
        final int left = x + w - digits.length() * digitW;
        final int top = y + (h - digitH) / 2;
        for (int k = 0; k < digits.length(); k++)
        {
            drawRegion(i, (digits.charAt(k) - '0') * digitW, 0, digitW, digitH, 0, left + k * digitW, top);
        }
    }

    /**
     * Sound on: a volume of 0 becomes the default, and a kept track plays again
     */
    public static final void enableSound()
    {
        // A volume of 0 means sound off, so turning sound on needs a level.
        if (volume == 0)
        {
            volume = DEFAULT_VOLUME;
        }
        setSoundState(2);
    }

    /**
     * Play /mus/id.mid loops times (-1 forever) in place of the current track
     */
    public static final void playMusic(final int id, final int loops)
    {
        // The old track is closed first. playNum counts every attempt, including those that fail.
        shutdown();
        playNum++;
        try
        {
            player = Manager.createPlayer(getPoint.class.getResourceAsStream("/mus/" + id + ".mid"), "audio/midi");
            // The player is realized first because the volume control is only available from then
            // on, and the loop count can only be set before start.
            player.realize();
            player.setLoopCount(loops);
            // Set before start so the first notes already play at the chosen volume.
            applyVolume();
            player.start();
        }
        catch (final Exception e)
        {
            /* No sound device or no track: silence */
        }
    }

    public static final void setVolume(final int v)
    {
        volume = v;
        applyVolume();
    }

    public static final int getVolume()
    {
        return volume;
    }

    /**
     * 3: pause the track, 2: resume it (if the volume is above 0), 6: close it for exit
     */
    public static final void setSoundState(final int s)
    {
        // Checked before the null test because shutdown copes with no track.
        if (s == 6)
        {
            shutdown();
            return;
        }
        if (player == null)
        {
            return;
        }
        try
        {
            if (s == 3)
            {
                player.stop();
            }
            else if (s == 2 && volume > 0)
            {
                // Reached only with volume above 0, so a paused track stays paused at volume 0.
                player.start();
            }
        }
        catch (final Exception e)
        {
            /* Sound failures only mean silence */
        }
    }

    public static final void tick()
    {
        /* Nothing to do per frame: the player loops by itself */
    }

    public static final void shutdown()
    {
        if (player != null)
        {
            try
            {
                player.close();
            }
            catch (final Exception e)
            {
                /* Sound failures only mean silence */
            }
            // With no track, later pause and resume calls do nothing until the next playMusic.
            player = null;
        }
    }

    public static final DataInputStream openResource(final String path)
    {
        return new DataInputStream(getPoint.class.getResourceAsStream(path));
    }

    /**
     * Draw a region of img on g; nothing when w or h is 0 or less
     */
    private static void drawPart(final Graphics g, final Image img, final int sx, final int sy, final int w, final int h,
            final int transform, final int dx, final int dy, final int anchor)
    {
        // Empty regions are skipped rather than passed to drawRegion.
        if (w > 0 && h > 0)
        {
            g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
        }
    }

    /**
     * Set the current track's volume
     */
    private static void applyVolume()
    {
        if (player == null)
        {
            return;
        }
        try
        {
            final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // A player without a volume control plays at its own level.
            if (control != null)
            {
                control.setLevel(volume);
            }
        }
        catch (final Exception e)
        {
            /* Sound failures only mean silence */
        }
    }
}
