package com;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import util.ScreenMetrics;

/* Splash screen */
public final class SplashCanvas extends FullCanvas implements Runnable
{
    /* Screen width */
    private int screenWidth = 240;

    /* Screen height */
    private int screenHeight = 320;

    /* 'Yes' text */
    public static String yes = "是";

    /* No text */
    public static String no = "否";

    /* Game title text */
    public static String gameTitle = "手机游戏";

    /* Index of the current stage */
    private int stage = 0;

    /* Splash data image */
    private Image logoImage;

    /* Splash sprites */
    private Image[] sprites;

    /* Sprite frame rectangles */
    private int[] frameRects;

    /* Sprite frame offsets */
    private int[] frameOffsets;

    /* Menu item position */
    public int[] columnX;

    /* Animation script */
    public int[][] script;

    /* Index of the current script */
    public int scriptIndex;

    /* Menu running */
    private boolean running;

    /* Frame animation */
    private int animation;

    /* Frame interval */
    private long frameInterval = 40;

    /* Last frame time */
    private long lastFrameTime;

    /* Current time */
    private long now ;

    /* Flag to show skip event occur */
    public boolean skipRequested = false;

    /* MIDI player */
    public Player player;

    /* Music question text */
    public static String musicPrompt = "\u662f\u5426\u6253\u5f00\u97f3\u4e50\uff1f";

    /* Loading text */
    public static String loadingText = "\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026";

    /* Default font */
    public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /* Music switcher */
    public static boolean musicOn = false;

    /**
     * Constructor
     */
    public SplashCanvas()
    {
        // running must be true before the thread starts, otherwise its loop would exit at once.
        running = true;
        /* Start the main loop */
        new Thread(this).start();

    }

    /**
     * Update GUI state
     */
    private final synchronized void updateStage()
    {
        switch (stage)
        {
            /* Stop updating */
            case 1:
                break;
            case 0:

                /* Frame layout tables */
                frameRects = new int[]{0, 0, 177, 63, 177, 14, 7, 10, 177, 26, 5, 8, 177, 26, 5, 8};
                frameOffsets = new int[]{-91, -63, -33, -59, -37, -58, -41, -58};

                /* Load the logo and the first sprite */
                sprites = new Image[9];
                logoImage = loadImage("gameLogo");
                loadSprite(3);

                /* Compute menu item position */
                columnX = new int[]{
                        (screenWidth - 176) / 2 + 35,
                        (screenWidth - 176) / 2 + 88,
                        (screenWidth - 176) / 2 + 140};

                /* Compute script */
                script = buildScript();

                /* Start with logo */
                scriptIndex = 0;
                animation = 0;
                // Stage 0 runs once: it loads resources, then goes straight to the prompt stage 2.
                stage = 2;

                break;
            case 2:

                /* Load all the menu elements */
                if (animation == 0) {
                    // All nine sprites are loaded on the first prompt frame. loadSprite skips
                    // indexes already loaded, such as 3.
                    for (int i = 0; i <= 8; i++)
                    {
                        /* Load a sprite */
                        loadSprite(i);
                    }
                }

                /* Check for user input */
                if (skipRequested)
                {
                    /* Try to play music */
                    if (musicOn)
                    {
                        playMusic();
                    }

                    /* Switch to the script stage */
                    animation = 0;
                    // Leaving the prompt always goes to the script stage 4, with or without music.
                    stage = 4;
                    return;
                }

                /* Update the animation step */
                animation++;
                break;
            case 3:
                /* Check for logo stop time */
                if (animation == 24)
                {
                    /* Release the splash */
                    animation = 0;

                    /* Switch to main menu */
                    stage = 4;
                } else {
                    animation++;
                }
                break;
            case 4:

                /* Check for script end */
                if (animation == script
                        [scriptIndex][script[scriptIndex].length - 1])
                {
                    /* Reset animation */
                    animation = 0;

                    /* Go next script item */
                    scriptIndex++;

                    /* Exit the main menu */
                    if (scriptIndex >= script.length) {

                        /* Release buffers */
                        columnX = null;
                        // After the last row, the images and player are released before the
                        // loading stage, and sprites keeps its length with null entries.
                        script = null;
                        logoImage = null;
                        for (int i = 0; i < sprites.length; i++)
                        {
                            sprites[i] = null;
                        }

                        /* Release player */
                        if (player != null)
                        {
                            try
                            {
                                /* Stop playback */
                                player.stop();

                                /* Deallocate */
                                player.deallocate();

                                /* Close the stream */
                                player.close();

                                /* Release resource */
                                player = null;
                            }
                            catch (MediaException e)
                            {

                                e.printStackTrace();
                            }
                        }

                        /* Loading stage */
                        stage = 7;
                    }

                    /* Try to wait for next */
                    break;
                } else {
                    // Returning instead of breaking has the same effect here, since nothing
                    // follows the switch.
                    animation++;
                    return;
                }

            case 5:
                /* Check for stop time */
                if (animation == 24)
                {
                    /* Release logo */
                    sprites[3] = null;
                    sprites[4] = null;

                    /* Load logo */
                    loadSprite(5);

                    /* Start the logo */
                    animation = 0;
                    stage = 6;
                } else {
                    animation++;
                }
                break;
            case 6:
                /* Check for logo stop time */
                if (animation == 24)
                {
                    /* Release the splash */
                    sprites[5] = null;
                    animation = 0;

                    /* Switch to main menu */
                    stage = 7;
                } else {
                    animation++;
                }
                break;
            case 7:
                /* Loading stage */
                if (animation > 0 ) {
                    // animation is 0 on the first loading frame, so one frame with the loading
                    // text is painted before the game is created.
                    startGame();

                    /* Stop this class */

                    running = false;
                }

                /* Update the animation time */
                animation++;
                break;
        }
    }

    /**
     * Paint method
     */
    protected final synchronized void paint(final Graphics g)
    {
        switch (stage)
        {
            case 0:
            case 1:
                return;
            case 2:

                /* Clear the screen */
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Draw the game logo */
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2 - (logoImage.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                /* Draw sprite 3 below the game logo */
                g.drawImage(sprites[3], screenWidth / 2, screenHeight / 2 + (logoImage.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                /* Show music MIDI prompt */
                if (animation >= 20)
                {
                    /* Show music prompt */
                    g.setColor(0xFFFFFF);
                    // The prompt is drawn only from frame 20 on, which matches the frame from
                    // which keyPressed accepts a choice.
                    g.setFont(font);
                    g.drawString(musicPrompt,
                            (screenWidth - SplashCanvas.font.stringWidth(musicPrompt)) / 2,
                            screenHeight - (ScreenMetrics.lineHeight * 3), 0);

                    /* Choice */
                    g.drawString(yes, 2,
                            screenHeight - (ScreenMetrics.lineHeight + (ScreenMetrics.lineHeight / 2)), 0);
                    g.drawString(no,
                            screenWidth - (ScreenMetrics.charWidth + 2),
                            screenHeight - (ScreenMetrics.lineHeight + (ScreenMetrics.lineHeight / 2)), 0);
                }


                break;
            case 3:
                /* Clear the screen */
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Logo */
                g.drawImage(sprites[0], screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.VCENTER);

                /* Show game title */
                g.setColor(0xFFFFFF);
                g.setFont(font);
                g.drawString(gameTitle,
                        (screenWidth - SplashCanvas.font.stringWidth(gameTitle)) / 2, screenHeight / 10 * 7, 0);
                break;
            case 4:
                /* Clear the screen */
                g.setColor(0x1B1B1B);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Draw the menu layer */
                g.drawImage(sprites[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                /* Show the menu items */
                for (int i = 0; i < 3; i++)
                {
                    /* Check for script index */
                    if (script[scriptIndex][i * 2] > -1)
                    {
                        // Each row holds three pairs of values: a sprite index and a y offset from
                        // the center. An index of -1 hides that column.
                        g.drawImage(sprites[script[scriptIndex][i * 2]],
                                columnX[i] +
                                        ((i > 0) && ((script[scriptIndex][i * 2] == 7) ||
                                                (script[scriptIndex][i * 2] == 8)) ? -1 : 0),
                                (screenHeight / 2 + script[scriptIndex][i * 2 + 1]),
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 5:
                /* Clear the screen */
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Draw sprites 4 and 3 */
                g.drawImage(sprites[4], screenWidth / 2, screenHeight / 2 + 10,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawImage(sprites[3], screenWidth / 2, screenHeight / 2 - 60,
                        Graphics.HCENTER | Graphics.TOP);

                /* Cover with white stripes */
                for (int i = 0; i < 11; i++)
                {
                    // The stripe height is 8 - animation for frames 0 to 7, 0 for frames 8 to 16,
                    // and animation - 16 for later frames. At frame 3 the stripes are 5 pixels
                    // high.
                    g.fillRect(0, (screenHeight / 2 - 60) + (8 * i), screenWidth,
                            (24 - animation - 16 > 0 ?
                                    (24 - animation - 16) :
                                    (24 - animation > 8 ? 0 : (8 - (24 - animation)))));
                }
                break;
            case 6:
                /* Clear the screen */
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Set the clip area */
                g.setClip(screenWidth / 2 + frameOffsets[0],
                        (screenHeight / 2 - 10) + frameOffsets[1],
                        frameRects[2],
                        frameRects[3]);
                g.drawImage(sprites[5],
                        screenWidth / 2 + frameOffsets[0],
                        (screenHeight / 2 - 10) + frameOffsets[1],
                        Graphics.LEFT | Graphics.TOP);

                /* Show moving splashs */

                final int pieces = ((animation / 2) & 0x3) + 1;
                for (int i = 1; i < pieces; i++)
                {
                    /* Show the splash items */
                    g.setClip(screenWidth / 2 + frameOffsets[i * 2],
                            (screenHeight / 2 - 10) + frameOffsets[i * 2 + 1],
                            frameRects[i * 4 + 3],
                            frameRects[i * 4 + 3]);
                    g.drawImage(sprites[5],
                            (screenWidth / 2 + frameOffsets[i * 2]) -  frameRects[i * 4],
                            ((screenHeight / 2 - 10) + frameOffsets[i * 2 + 1]) -  frameRects[i * 4 + 1],
                            0);
                }
                break;

            case 7:
                /* Clear the screen */
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);

                /* Show loading text */
                g.setColor(0xFFFFFF);
                g.setFont(font);
                g.drawString(loadingText,
                        (screenWidth - font.stringWidth(loadingText)) / 2,
                        screenHeight - (ScreenMetrics.lineHeight * 2), 0);
                break;
        }
    }

    /**
     * Main loop
     */
    public final void run()
    {
        while (running)
        {
            /* Get current time */
            now  = System.currentTimeMillis();

            /* Frame limit */
            if ((now >= lastFrameTime + frameInterval) || (now < lastFrameTime)) {

                /* Update the timer */
                lastFrameTime = System.currentTimeMillis();

                /* Just update the screen */
                try
                {
                    /* Step the loading */
                    updateStage();

                    /* Try and draw the intro screen */
                    repaint();

                    /* Service all pending repaints */
                    serviceRepaints();

                }
                catch (final Exception e)
                {
                }
            }

            /* Yield for a while */
            Thread.yield();
        }
    }

    /**
     * Load a menu sprite
     */
    private final void loadSprite(final int index)
    {
        /* Check for existance */
        if (sprites[index] != null)
        {
            // An already loaded image is kept, so repeated loads reuse it.
            return;
        }

        /* Load the image */
        sprites[index] = loadImage("sp" + index);
    }

    /**
     * Load an image
     */
    private final Image loadImage(final String name)
    {
        Image img = null;
        /* Grab the image resource */
        try {
            img = Image.createImage("/sp/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The result is null when the resource is missing, and drawing it would then fail.
        return img;
    }

    /**
     * Start the game
     */
    private final void startGame()
    {
        /* Create and add canvas */
        new GameCanvas();

        /* Free */
        MainMidlet.splashCanvas = null;
    }

    /**
     * Get the music playing status
     */
    public static final boolean isMusicOn()
    {
        return musicOn;
    }

    /**
     * Play music
     */
    public final void playMusic()
    {
        try
        {
            /* Create the MIDI player */
            player = Manager.createPlayer(getClass().getResourceAsStream("/sp/sp_sound.mid"), "audio/midi");

            /* Realize */
            player.realize();

            /* Prefetch */
            player.prefetch();

            /* Start playback */
            player.start();

            /* Change the volume */
            final VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            // MMAPI volume levels range from 0 to 100. Any failure, including a missing control,
            // silently leaves music off.
            volume.setLevel(70);
        }
        catch (final Exception e)
        {
        }
    }

    /**
     * Key pressed event
     */
    protected final void keyPressed(final int key)
    {
        /* Soft keys may come with either sign */
        final int code = Math.abs(key);
        // Keys are ignored until the prompt is visible at frame 20. Key code 6 accepts music and 7
        // declines it.
        if (animation >= 20) {
            /* Check key code */
            if (code == 6)
            {
                /* Try to continue the loading */
                skipRequested = true;
                /* Use music */
                musicOn = true;
            } else if (code == 7)
            {
                /* Try to continue the loading */
                skipRequested = true;
                /* No music */
                musicOn = false;
            }
        }
    }

    /**
     * Pointer pressed event
     */
    protected final void pointerPressed(final int x, final int y)
    {
        /* Check touch region */
        if (y >= screenHeight - (ScreenMetrics.lineHeight * 2))
        {
            /* Check left soft key region */
            if (x <= (ScreenMetrics.charWidth * 2))
            {
                /* Excute left key event */
                keyPressed(6);
            } else if ((x >= screenWidth - (ScreenMetrics.charWidth * 2))) {
                /* Excute right key event */
                keyPressed(7);
            }
        }
    }

    public final int[][] buildScript() {
        return new int[][]
                {
                        {3,0,1,0,2,0, 12},
                        {3,2,1,2,2,2, 1},
                        {3,8,1,8,2,8, 1},
                        {3,14,1,14,2,14, 1},
                        {-1,-1,-1,-1,-1,-1, 1},
                        {-1,-1,6,0,-1,-1, 1},
                        {-1,-1,7,0,-1,-1, 1},
                        {-1,-1,8,-1,-1,-1, 1},
                        {-1,-1,-1,-1,-1,-1, 1},
                        {-1,-1,6,0,-1,-1, 1},
                        {-1,-1,7,0,6,0, 1},
                        {-1,-1,8,-1,7,0, 1},
                        {6,0,-1,-1,8,-1, 1},
                        {7,0,6,0,-1,-1, 1},
                        {8,-1,7,0,6,0, 1},
                        {-1,-1,8,-1,7,0, 1},
                        {6,0,-1,-1,8,-1, 1},
                        {7,0,6,0,-1,-1, 1},
                        {8,-1,3,14,6,0, 1},
                        {-1,-1,3,12,7,0, 1},
                        {6,0,3,2,8,-1, 1},
                        {7,0,3,-1,-1,-1, 1},
                        {8,-1,3,-5,6,0, 1},
                        {-1,-1,3,-4,7,0, 1},
                        {4,14,3,0,8,-1, 1},
                        {4,12,3,0,-1,-1, 1},
                        {4,2,3,0,6,0, 1},
                        {4,-1,3,0,7,0, 1},
                        {4,-5,3,0,8,-1, 1},
                        {4,-4,3,0,-1,-1, 1},
                        {4,14,3,0,5,0, 1},
                        {4,12,3,0,5,0, 1},
                        {4,4,3,0,5,0, 1},
                        {4,0,3,0,5,0, 24}};

    }
}
