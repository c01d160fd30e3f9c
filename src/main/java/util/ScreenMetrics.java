package util;

import javax.microedition.lcdui.Font;

/* Text metrics of the small font, known before any canvas exists */
public final class ScreenMetrics
{
    /* The font all game text is drawn with */
    public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /* Height of one text line */
    public static int lineHeight = font.getHeight();

    /* Width of one CJK character */
    public static int charWidth = font.charWidth('\u4e2d');
}
