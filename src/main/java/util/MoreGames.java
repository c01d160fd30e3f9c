package util;

import javax.microedition.midlet.MIDlet;

/* More games list: one game at a time, scrolled left and right, launched by its link */
public final class MoreGames
{
    /* Names and links of the games, from getPoint.config */
    private static String[] names;
    private static String[] urls;

    /* The game shown */
    private static int current;

    /* Its name, wrapped to the text area */
    private static String[] nameLines;

    /* Text area width and area height */
    private static int width;
    private static int height;

    /**
     * Take the list from the config lines "name|url"
     */
    public static final void open(final int w, final int h)
    {
        width = w;
        height = h;
        names = new String[getPoint.config.length];
        urls = new String[getPoint.config.length];
        for (int i = 0; i < names.length; i++)
        {
            final String line = getPoint.config[i];
            // Every line needs a '|'. The name is what comes before the first one, and the link is
            // everything after it.
            final int bar = line.indexOf('|');
            names[i] = line.substring(0, bar);
            urls[i] = line.substring(bar + 1);
        }
        // The config needs at least one line, or selecting the first game fails.
        select(0);
    }

    public static final void close()
    {
        names = null;
        urls = null;
        nameLines = null;
    }

    /**
     * The current name centred in the area, "n/total" under it
     */
    public static final void paint(final int color)
    {
        final String count = (current + 1) + "/" + names.length;
        // The name lines plus the count line are centred: with height 200 and line height 16, two
        // name lines start at (200 - 48) / 2 = 76.
        int y = (height - (nameLines.length + 1) * ScreenMetrics.lineHeight) / 2;
        for (int i = 0; i < nameLines.length; i++)
        {
            // Centred on the 240-pixel screen width, not on width.
            getPoint.drawText(nameLines[i], (240 - getPoint.stringWidth(nameLines[i])) / 2, y, color);
            y += ScreenMetrics.lineHeight;
        }
        getPoint.drawText(count, (240 - getPoint.stringWidth(count)) / 2, y, color);
    }

    /**
     * Previous (-1) or next (1) game, wrapping around
     */
    public static final void scroll(final int dir)
    {
        // Adding the length keeps the sum non-negative for -1, since % keeps the sign: with 5
        // games, 0 goes to 4.
        select((current + dir + names.length) % names.length);
    }

    /**
     * Open the current game's link
     */
    public static final void launch(final MIDlet midlet)
    {
        try
        {
            midlet.platformRequest(urls[current]);
        }
        catch (final Exception e)
        {
            /* No link handler: nothing happens */
        }
    }

    private static void select(final int index)
    {
        current = index;
        nameLines = getPoint.wrapText(names[index], width, true);
    }
}
