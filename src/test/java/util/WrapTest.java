/*
 * Checks getPoint's text wrapping and paged line drawing on an off-screen 240x320 image, with
 * widths and heights taken from ScreenMetrics.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrapTest
{
    /* The host's device (fonts, images), no MIDlet; then a screen-sized image to draw on */
    @BeforeClass
    public static void setUpDevice()
    {
        org.microemu.app.Headless.main(new String[0]);
        getPoint.graphics = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void wrapsWithinWidthAndKeepsEmptyParagraph()
    {
        final String text = "天下武功唯快不破，少年持剑走江湖，一路斩妖除魔，终成一代大侠。天下武功唯快不破，少年持剑走江湖。";
        // Seven character widths, far shorter than the text, so it must break into more than three
        // lines.
        final int width = ScreenMetrics.charWidth * 7;
        final String[] lines = getPoint.wrapLines(new String[] {text, ""}, width, false, 0, 0, true);
        final StringBuffer joined = new StringBuffer();
        // The last line is skipped here because it comes from the empty second paragraph; joining
        // the others must give the text back with nothing lost or added.
        for (int i = 0; i < lines.length - 1; i++)
        {
            assertTrue(lines[i], getPoint.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 3);
        assertEquals(text, joined.toString());
        assertEquals("", lines[lines.length - 1]);
    }

    @Test
    public void drawLinesTellsWhetherTheLastLineIsShown()
    {
        final String[] lines = {"一", "二", "三", "四", "五"};
        final int twoLines = 2 * (ScreenMetrics.lineHeight + 2);
        assertFalse(getPoint.drawLines(lines, 0, 0, twoLines, 2, 0, 0xffffff));
        assertTrue(getPoint.drawLines(lines, 0, 0, twoLines, 2, 3, 0xffffff));
    }
}
