/*
 * Describes every sprite of the sheet as nested lists (sprite, action, frame) and serialises them,
 * each frame holding its pieces and its rectangles. build() clears and refills the static sheet
 * with 74 empty sprites, then each section method adds pieces through piece() and rectangles
 * through rect(). Those calls grow the action and frame lists on demand, so any index skipped
 * below a used one becomes an action with no frames. write() runs build() itself and then emits
 * counts and fields in nested order, rejecting any count above 127. Image sizes come from IMAGES,
 * and piece() rejects a source rectangle that does not fit its image.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/* The sprite sheet /ks.bin (format: d2.Scene) and its images; add a sprite as a method called from build() */
public class Sheet
{
    /* Images /img/<i>.png: index, width, height, colour */
    static final int[][] IMAGES = {
        {1, 480, 24, 0x34466e},
        {2, 240, 320, 0x0c1220},
        {3, 240, 320, 0x22304c},
        {4, 240, 320, 0x7084ac},
        {5, 240, 100, 0x3e5488},
        {6, 60, 3, 0xa8c8ff},
        {7, 240, 40, 0x3a4a72},
        {8, 240, 40, 0xf0b030},
        {9, 240, 80, 0x66768e},
        {10, 240, 80, 0x8a5a2a},
        {11, 40, 10, 0xffe070},
        {12, 60, 9, 0xffffff},
        {13, 16, 16, 0xb8c0d0},
        {14, 16, 16, 0x40a860},
        {15, 22, 11, 0xffe070},
        {16, 16, 16, 0xe04870},
        {17, 120, 16, 0xe8e8e8},
        {18, 16, 16, 0x40d8d0},
        {19, 16, 16, 0xb090f0},
        {20, 12, 12, 0xffd040},
        {21, 240, 100, 0x4a2e1e},
        {22, 240, 320, 0x101a30},
        {23, 24, 32, 0x3070e0},
        {24, 18, 24, 0x58a040},
        {25, 200, 100, 0x2c3c60},
        {26, 44, 48, 0xb03030},
        {27, 16, 32, 0xb07840},
        {28, 16, 48, 0x707888},
        {29, 200, 48, 0xfff0a0},
        {30, 48, 48, 0x8a7650},
        {31, 44, 48, 0x7a38b0},
    };

    /**
     * Sprite count, written as the sheet's first short; section methods must use sprite numbers
     * below it, since frame() looks them up with sheet.get.
     */
    static final int SPRITES = 74;
    /**
     * The centre ui and uiRect subtract, half of the 240x320 screen, so a sprite drawn at 120,160
     * puts its pieces back at the given screen pixels.
     */
    static final int CX = 120;
    static final int CY = 160;

    /**
     * Indexed by sprite, action, frame; each frame is a two-element array, [0] its pieces as img,
     * sx, sy, w, h, dx, dy, tr and [1] its rectangles as slot, x, y, w, h.
     */
    static final List<List<List<List<int[]>[]>>> sheet = new ArrayList<List<List<List<int[]>[]>>>();

    static void build()
    {
        // Clearing first lets build run again, as every write does, without appending a second
        // copy of each piece.
        sheet.clear();
        for (int s = 0; s < SPRITES; s++)
        {
            sheet.add(new ArrayList<List<List<int[]>[]>>());
        }
        // Each section writes its own sprite numbers and none is shared, so the order of these
        // calls does not change the bytes.
        icons();
        savePoint();
        equipment();
        menu();
        pause();
        overlays();
        player();
        enemies();
        objects();
        effects();
    }

    /**
     * Returns the frame for sprite s, action a, frame f, first appending empty actions and frames
     * up to those indices. For example, frame(72, 6, 0) on a fresh sprite 72 also creates actions
     * 0 to 5, each with no frames. Creating the generic array needs the suppressed unchecked cast.
     */
    @SuppressWarnings("unchecked")
    static List<int[]>[] frame(int s, int a, int f)
    {
        List<List<List<int[]>[]>> actions = sheet.get(s);
        while (actions.size() <= a)
        {
            actions.add(new ArrayList<List<int[]>[]>());
        }
        List<List<int[]>[]> frames = actions.get(a);
        while (frames.size() <= f)
        {
            frames.add(new List[]{new ArrayList<int[]>(), new ArrayList<int[]>()});
        }
        return frames.get(f);
    }

    /**
     * Checks the source rectangle against the image's width and height before storing, so a
     * 16-wide piece of the 16x32 object image passes and a 17-wide one throws; the dx, dy offsets
     * are not checked.
     */
    static void piece(int s, int a, int f, int img, int sx, int sy, int w, int h, int dx, int dy, int tr)
    {
        int[] size = image(img);
        if (sx < 0 || sy < 0 || sx + w > size[1] || sy + h > size[2])
        {
            throw new IllegalArgumentException("piece outside image " + img + " in sprite " + s + " action " + a);
        }
        frame(s, a, f)[0].add(new int[]{img, sx, sy, w, h, dx, dy, tr});
    }

    /**
     * Rectangles are stored without any check; slot is later written as one byte and the other
     * four values as shorts.
     */
    static void rect(int s, int a, int f, int slot, int x, int y, int w, int h)
    {
        frame(s, a, f)[1].add(new int[]{slot, x, y, w, h});
    }

    /* Pieces and rectangles given in screen pixels for a sprite placed at CX, CY */
    static void ui(int s, int a, int f, int img, int x, int y, int w, int h)
    {
        // Turns screen pixels into offsets from the centre, so a full-screen piece at 0,0 is
        // stored with dx -120, dy -160; the source is always the image's top-left w x h, which
        // must fit in that image.
        piece(s, a, f, img, 0, 0, w, h, x - CX, y - CY, 0);
    }

    static void uiRect(int s, int a, int f, int slot, int x, int y, int w, int h)
    {
        rect(s, a, f, slot, x - CX, y - CY, w, h);
    }

    /**
     * Image 4 forms the frame and the body image is inset by 2 px on every side, both in frame 0.
     * For example, panel(70, a, 3, 8, 52, 226, 156) puts a 222x152 piece of image 3 at 10,54.
     */
    static void panel(int s, int a, int body, int x, int y, int w, int h)
    {
        ui(s, a, 0, 4, x, y, w, h);
        ui(s, a, 0, body, x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * Full-screen background plus two slot-13 rectangles covering the top and bottom 24-px bars, y
     * 0 to 24 and 296 to 320.
     */
    static void screen(int s, int a, int bg)
    {
        ui(s, a, 0, bg, 0, 0, 240, 320);
        uiRect(s, a, 0, 13, 0, 0, 240, 24);
        uiRect(s, a, 0, 13, 0, 296, 240, 24);
    }

    /**
     * Keeps each count within the positive range of a signed byte; anything larger stops write
     * with an exception.
     */
    static int count(int n)
    {
        if (n > 127)
        {
            throw new IllegalArgumentException("more than 127 in a byte count");
        }
        return n;
    }

    /**
     * Looks images up by the index in column 0, not by array position; an index missing from
     * IMAGES throws.
     */
    static int[] image(int img)
    {
        for (int i = 0; i < IMAGES.length; i++)
        {
            if (IMAGES[i][0] == img)
            {
                return IMAGES[i];
            }
        }
        throw new IllegalArgumentException("no image " + img);
    }

    /* An action of one frame without pieces */
    static void empty(int s, int a)
    {
        // Creating frame 0 gives the action one frame whose piece and rectangle counts are both 0.
        frame(s, a, 0);
    }

    /* World images: 23 player, 24 enemy, 26 boss, 27 object, 28 door/lever, 29 effect, 30 ground, 31 second boss */
    static final int PLAYER = 23;
    static final int ENEMY = 24;
    static final int BOSS = 26;
    static final int OBJECT = 27;
    static final int DOOR = 28;
    static final int EFFECT = 29;
    static final int GROUND = 30;
    static final int BOSS2 = 31;

    /* The player's 16x32 body, feet centre at 0,0, lifted by up px */
    static void body(int a, int f, int img, int up)
    {
        // Offset -8 centres the 16-wide body on x 0, and -32 - up puts its bottom at y -up;
        // body(1, 1, PLAYER, 1) therefore draws the second walk frame one pixel higher.
        piece(0, a, f, img, 0, 0, 16, 32, -8, -32 - up, 0);
    }

    // 0: player, feet centre; 0 stand, 1 walk, 2 jump, 3 crouch, 4 attack right, 5 slide, 6 special, 7 hurt, 8 attack left
    static void player()
    {
        body(0, 0, PLAYER, 0);
        body(1, 0, PLAYER, 0);
        body(1, 1, PLAYER, 1);
        // Jump and crouch use shorter crops: jump is 28 high with its bottom 2 px above the feet,
        // crouch is 20 high resting on them.
        piece(0, 2, 0, PLAYER, 0, 0, 16, 28, -8, -30, 0);
        piece(0, 3, 0, PLAYER, 0, 0, 16, 20, -8, -20, 0);
        // The blade sits at y -22 in attack frames 0 and 1 and drops to -18 in frame 2. Action 4
        // places it right of the body at x 8; action 8 puts it at x -30, so its 22-px width ends
        // at -8, the body's left edge.
        int[] bladeY = {-22, -22, -18};
        for (int f = 0; f < 3; f++)
        {
            body(4, f, PLAYER, 0);
            piece(0, 4, f, EFFECT, 0, 0, 22, 6, 8, bladeY[f], 0);
            body(8, f, PLAYER, 0);
            piece(0, 8, f, EFFECT, 0, 0, 22, 6, -30, bladeY[f], 0);
        }
        // Slide is the image's full 24 width, 12 high, centred on x 0 and resting on the feet.
        piece(0, 5, 0, PLAYER, 0, 0, 24, 12, -12, -12, 0);
        for (int f = 0; f < 3; f++)
        {
            // The special effect grows each frame, 30x12, then 45x18, then 60x24, always centred
            // on x 0, y -28.
            int w = 30 + 15 * f;
            int h = 12 + 6 * f;
            body(6, f, PLAYER, 0);
            piece(0, 6, f, EFFECT, 0, 0, w, h, -w / 2, -28 - h / 2, 0);
        }
        // Hurt uses the body's shape but takes its pixels from the effect image.
        body(7, 0, EFFECT, 0);
    }

    /* A walking enemy: 0 walk (2 frames, the second 1 px up), 1 hurt; feet centre at 0,0 */
    static void walker(int s, int img, int w, int h)
    {
        // -w/2 and -h put the feet centre at 0,0. walker(1, ENEMY, 18, 24) gives offsets -9, -24,
        // which is exactly the 18x24 enemy image. The hurt action reuses frame 0's placement with
        // effect pixels, so w and h must fit both img and EFFECT.
        piece(s, 0, 0, img, 0, 0, w, h, -w / 2, -h, 0);
        piece(s, 0, 1, img, 0, 0, w, h, -w / 2, -h - 1, 0);
        piece(s, 1, 0, EFFECT, 0, 0, w, h, -w / 2, -h, 0);
    }

    // 1: walking enemy; 2: chapter 1 boss; 3: last boss; 4-9: the six challenge bosses
    static void enemies()
    {
        walker(1, ENEMY, 18, 24);
        walker(2, BOSS, 40, 48);
        walker(3, BOSS2, 40, 48);
        // Image and width for sprites 4 to 9. All are 48 high, and every width up to 44 fits both
        // boss images, which are 44x48.
        int[][] challenge = {{BOSS, 36}, {BOSS2, 38}, {BOSS, 42}, {BOSS2, 42}, {BOSS, 44}, {BOSS2, 44}};
        for (int i = 0; i < challenge.length; i++)
        {
            walker(4 + i, challenge[i][0], challenge[i][1], 48);
        }
    }

    /* Objects: position = the top-left of the map rectangle, action = the object's state */
    static void objects()
    {
        platform();
        // The five jar sprites skip 29, which the crate uses.
        int[] jars = {25, 26, 27, 28, 30};
        for (int i = 0; i < jars.length; i++)
        {
            jar(jars[i]);
        }
        crate();
        pot();
        saveStone();
        // Sprite 36 is written with one action of one frame holding no pieces or rectangles.
        empty(36, 0);
        lever();
        door();
        wall();
    }

    // 23: platform, 0 a 48x8 block
    static void platform()
    {
        // A 48x8 strip from the top of the 48x48 ground image, drawn from the object's top-left.
        piece(23, 0, 0, GROUND, 0, 0, 48, 8, 0, 0, 0);
    }

    // 25-28, 30: jars 16x16; 0 whole, 1 cracked (2 frames, the halves parting), 2 broken (a 16x4 piece)
    static void jar(int s)
    {
        piece(s, 0, 0, OBJECT, 0, 0, 16, 16, 0, 0, 0);
        for (int f = 0; f < 2; f++)
        {
            // Each cracked half is 7 px wide. Frame 0 leaves a 2-px gap from x 7 to 9; frame 1
            // moves the halves to -1 and 10, widening it to 4 px.
            piece(s, 1, f, OBJECT, 0, 0, 7, 16, -f, 0, 0);
            piece(s, 1, f, OBJECT, 0, 0, 7, 16, 9 + f, 0, 0);
        }
        // The 16x4 remnant sits at y 12, so its bottom stays on the jar's bottom edge at 16.
        piece(s, 2, 0, OBJECT, 0, 0, 16, 4, 0, 12, 0);
    }

    // 29: crate 16x16; 0 and 1 whole, 2 and 3 breaking (2 frames, sinking)
    static void crate()
    {
        for (int a = 0; a < 4; a++)
        {
            if (a < 2)
            {
                piece(29, a, 0, OBJECT, 0, 0, 16, 16, 0, 0, 0);
                continue;
            }
            // Breaking frames keep their bottom at y 16: 12 high at y 4, then 6 high at y 10.
            piece(29, a, 0, OBJECT, 0, 0, 16, 12, 0, 4, 0);
            piece(29, a, 1, OBJECT, 0, 0, 16, 6, 0, 10, 0);
        }
    }

    // 31: pot 16x20; 0 and 1 whole, 2 breaking (3 frames, shrinking)
    static void pot()
    {
        piece(31, 0, 0, OBJECT, 0, 0, 16, 20, 0, 0, 0);
        piece(31, 1, 0, OBJECT, 0, 0, 16, 20, 0, 0, 0);
        int[] h = {14, 8, 4};
        for (int f = 0; f < h.length; f++)
        {
            // Each breaking frame keeps its bottom at y 20, with heights 14, 8, 4 at y 6, 12, 16.
            piece(31, 2, f, OBJECT, 0, 0, 16, h[f], 0, 20 - h[f], 0);
        }
    }

    // 35: save point, a 16x32 pillar; slot 4 its bounds
    static void saveStone()
    {
        piece(35, 0, 0, OBJECT, 0, 0, 16, 32, 0, 0, 0);
        // The slot-4 rectangle covers exactly the 16x32 pillar.
        rect(35, 0, 0, 4, 0, 0, 16, 32);
    }

    /* One lever pose on its 16x4 base: -1 leaning left, 0 upright, 1 leaning right; slot 4 the bounds */
    static void leverPose(int a, int f, int lean)
    {
        if (lean == 0)
        {
            // Upright is one 4x16 stick at x 6, centred on the 16-wide base.
            piece(37, a, f, DOOR, 0, 0, 4, 16, 6, 0, 0);
        }
        else
        {
            // Leaning splits the stick into two 4x8 halves shifted 2 px opposite ways: lean 1 puts
            // the top half at x 8 and the bottom at x 4.
            piece(37, a, f, DOOR, 0, 0, 4, 8, 6 + 2 * lean, 0, 0);
            piece(37, a, f, DOOR, 0, 0, 4, 8, 6 - 2 * lean, 8, 0);
        }
        // The base is added after the stick, at y 12 to 16, and the slot-4 rectangle covers the
        // whole 16x16 lever.
        piece(37, a, f, GROUND, 0, 0, 16, 4, 0, 12, 0);
        rect(37, a, f, 4, 0, 0, 16, 16);
    }

    // 37: lever 8x16 on a 16x4 base; 0 off (left), 1 on (right), 2 switching on, 3 switching off (3 frames)
    static void lever()
    {
        leverPose(0, 0, -1);
        leverPose(1, 0, 1);
        // Switching on runs lean -1, 0, 1 over three frames and switching off runs 1, 0, -1, so
        // each ends in the pose of the action it leads to.
        for (int f = 0; f < 3; f++)
        {
            leverPose(2, f, f - 1);
            leverPose(3, f, 1 - f);
        }
    }

    // 40: door 16x48; 0 closed, 1 opening (4 frames, 48 to 12 high), 2 open (a 16x4 lintel), 3 closed, 4 closing
    static void door()
    {
        piece(40, 0, 0, DOOR, 0, 0, 16, 48, 0, 0, 0);
        for (int f = 0; f < 4; f++)
        {
            // Opening heights are 48, 36, 24, 12 and closing heights 12, 24, 36, 48, all hanging
            // from y 0.
            piece(40, 1, f, DOOR, 0, 0, 16, 48 - 12 * f, 0, 0, 0);
            piece(40, 4, f, DOOR, 0, 0, 16, 12 + 12 * f, 0, 0, 0);
        }
        piece(40, 2, 0, DOOR, 0, 0, 16, 4, 0, 0, 0);
        piece(40, 3, 0, DOOR, 0, 0, 16, 48, 0, 0, 0);
    }

    // 41: breakable wall 16x48; 0 and 1 whole, 2 and 3 crumbling (3 frames)
    static void wall()
    {
        for (int a = 0; a < 4; a++)
        {
            if (a < 2)
            {
                piece(41, a, 0, GROUND, 0, 0, 16, 48, 0, 0, 0);
                continue;
            }
            for (int f = 0; f < 3; f++)
            {
                // Crumbling keeps the bottom at y 48: heights 36, 24, 12 starting at y 12, 24, 36.
                piece(41, a, f, GROUND, 0, 0, 16, 36 - 12 * f, 0, 12 + 12 * f, 0);
            }
        }
    }

    /* A w x h piece of img centred on 0,0 */
    static void centred(int s, int a, int f, int img, int w, int h)
    {
        // -w/2 truncates toward zero, so for an odd size the extra pixel falls right of or below
        // the centre.
        piece(s, a, f, img, 0, 0, w, h, -w / 2, -h / 2, 0);
    }

    // 39: effects, centre; 0 hit spark, 1-8 empty, 9 bonus clear banner, 10 clear banner, 11 empty, 12 forge sparkle
    static void effects()
    {
        // The hit spark is square, 10, 16, then 8 px over its three frames.
        int[] spark = {10, 16, 8};
        for (int f = 0; f < spark.length; f++)
        {
            centred(39, 0, f, EFFECT, spark[f], spark[f]);
        }
        for (int a = 1; a <= 8; a++)
        {
            empty(39, a);
        }
        // Both banners are 200x40: action 9 is cut from the effect image, action 10 from image 7,
        // which is 240x40.
        centred(39, 9, 0, EFFECT, 200, 40);
        centred(39, 10, 0, 7, 200, 40);
        empty(39, 11);
        int[] sparkle = {24, 16, 24, 8};
        for (int f = 0; f < sparkle.length; f++)
        {
            centred(39, 12, f, EFFECT, sparkle[f], sparkle[f]);
        }
    }

    // 24: item icons, action = item id, 16x16 centred on 0,0
    static void icons()
    {
        // Icon actions are one per row of Generate.ITEMS, 36 in both.
        for (int id = 0; id < 36; id++)
        {
            // The id picks the image by range: 0-6 image 13, 7-13 image 14, 14-17 image 16, 20-22
            // image 18, and 18, 19 and 23-35 image 19. For example, id 20 gives image 18.
            int img = id <= 6 ? 13 : id <= 13 ? 14 : id <= 17 ? 16 : id >= 20 && id <= 22 ? 18 : 19;
            piece(24, id, 0, img, 0, 0, 16, 16, -8, -8, 0);
        }
    }

    // 38: save point, 0 rise, 1 float, 2 fly away; 12x12 centred on 0,0
    static void savePoint()
    {
        // The y of the 12x12 orb's centre per frame: rising from 0 to -24, bobbing between -24 and
        // -26, then leaving up to -80; the extra -6 centres the piece on those points.
        int[][] ys = {{0, -8, -16, -24}, {-24, -26}, {-32, -44, -60, -80}};
        for (int a = 0; a < ys.length; a++)
        {
            for (int f = 0; f < ys[a].length; f++)
            {
                piece(38, a, f, 20, 0, 0, 12, 12, -6, ys[a][f] - 6, 0);
            }
        }
    }

    // 70: equipment page; 0 weapons, 1-4 weapon forge/top/refine/top, 5 armors, 6-9 the same, 10 bag, 11 shop, 13 popup
    static void equipment()
    {
        for (int a = 0; a < 12; a++)
        {
            // Actions 0-4 select tab 0, 5-9 tab 1, 10 tab 2 and 11 tab 3. Mode is a % 5 for the
            // first ten and 0 for 10 and 11, so actions 0, 5, 10 and 11 get the list layout.
            int tab = a < 5 ? 0 : a < 10 ? 1 : a - 8;
            int mode = a >= 10 ? 0 : a % 5;
            screen(70, a, 2);
            for (int t = 0; t < 4; t++)
            {
                // Four 48-wide tabs, 52 apart from x 20 and ending at 224; the selected one uses
                // image 8.
                ui(70, a, 0, t == tab ? 8 : 7, 20 + 52 * t, 28, 48, 20);
            }
            panel(70, a, 3, 8, 52, 226, 156);
            panel(70, a, 3, 8, 212, 226, 80);
            uiRect(70, a, 0, 0, 100, 100, 40, 40);
            uiRect(70, a, 0, 7, 170, 304, 60, 9);
            if (mode == 0)
            {
                // List layout: five 28-px rows 30 apart from y 56, each with a slot-4 rectangle,
                // plus small slot-14 and slot-15 boxes at the right end of each row.
                for (int r = 0; r < 5; r++)
                {
                    ui(70, a, 0, 7, 12, 56 + 30 * r, 204, 28);
                    uiRect(70, a, 0, 4, 12, 56 + 30 * r, 204, 28);
                }
                // A slot-5 line and three slot-6 lines fill the lower panel.
                uiRect(70, a, 0, 5, 12, 214, 218, 18);
                for (int l = 0; l < 3; l++)
                {
                    uiRect(70, a, 0, 6, 16, 234 + 18 * l, 210, 18);
                }
                for (int r = 0; r < 5; r++)
                {
                    uiRect(70, a, 0, 14, 220, 58 + 30 * r, 10, 10);
                }
                for (int r = 0; r < 5; r++)
                {
                    uiRect(70, a, 0, 15, 220, 72 + 30 * r, 10, 10);
                }
                // Slots 16 and 17 mark the left and right ends of the tab row.
                uiRect(70, a, 0, 16, 6, 33, 10, 10);
                uiRect(70, a, 0, 17, 226, 33, 10, 10);
                continue;
            }
            ui(70, a, 0, 7, 12, 56, 204, 28);
            uiRect(70, a, 0, 4, 12, 56, 204, 28);
            uiRect(70, a, 0, 5, 12, 230, 218, 18);
            // Modes 1 and 3 draw two 36x36 boxes with a bar between them; modes 2 and 4 draw a
            // single 120x30 bar over three slot-6 lines.
            if (mode == 1 || mode == 3)
            {
                ui(70, a, 0, 2, 40, 96, 36, 36);
                ui(70, a, 0, 2, 164, 96, 36, 36);
                ui(70, a, 0, 8, 100, 110, 40, 8);
                uiRect(70, a, 0, 6, 12, 136, 218, 18);
                uiRect(70, a, 0, 6, 12, 154, 218, 18);
                uiRect(70, a, 0, 6, 40, 96, 36, 36);
                uiRect(70, a, 0, 6, 164, 96, 36, 36);
                uiRect(70, a, 0, 6, 12, 172, 218, 18);
                uiRect(70, a, 0, 6, 12, 190, 218, 16);
            }
            else
            {
                ui(70, a, 0, 8, 60, 96, 120, 30);
                for (int l = 0; l < 3; l++)
                {
                    uiRect(70, a, 0, 6, 20, 136 + 18 * l, 210, 18);
                }
            }
            uiRect(70, a, 0, 14, 220, 58, 10, 10);
            // Modes 1 and 2 get slot 17 on the right at x 220; modes 3 and 4 get slot 16 on the
            // left at x 10.
            uiRect(70, a, 0, mode <= 2 ? 17 : 16, mode <= 2 ? 220 : 10, 110, 10, 10);
        }
        // Action 13 is a 204x34 frame around a 200x30 body of image 21. Action 12 stays without
        // frames, because frame() only created it as a gap.
        ui(70, 13, 0, 4, 18, 143, 204, 34);
        ui(70, 13, 0, 21, 20, 145, 200, 30);
        uiRect(70, 13, 0, 4, 20, 145, 200, 30);
    }

    // 71: title/menu; 0 title background, 1 looping menu (slot 4 door), 2 3 4 7 8 10 11 highlight entries 1 0 2 3 4 5 6
    static void menu()
    {
        ui(71, 0, 0, 22, 0, 0, 240, 320);
        ui(71, 0, 0, 5, 20, 50, 200, 60);
        // The four menu frames share the background and seven 120x22 entries 26 px apart. Only the
        // 60x3 bar moves, 60 px per frame from x 0 to 180.
        for (int f = 0; f < 4; f++)
        {
            ui(71, 1, f, 22, 0, 0, 240, 320);
            for (int e = 0; e < 7; e++)
            {
                ui(71, 1, f, 7, 60, 130 + 26 * e, 120, 22);
            }
            ui(71, 1, f, 6, 60 * f, 124, 60, 3);
        }
        // The slot-4 rectangle exists only in frame 0, so readers of this action find it at step 0
        // alone.
        uiRect(71, 1, 0, 4, 0, 40, 240, 80);
        // Entry e's highlight goes into action highlight[e] and is 2 px larger on every side than
        // the entry. Actions 5, 6 and 9 remain without frames.
        int[] highlight = {3, 2, 4, 7, 8, 10, 11};
        for (int e = 0; e < 7; e++)
        {
            ui(71, highlight[e], 0, 8, 58, 128 + 26 * e, 124, 26);
        }
    }

    // 72: pause menu; 6..10 the five entries (entry a-6 highlighted), 11 return-to-menu question
    static void pause()
    {
        // Actions 0 to 5 of sprite 72 get no frames; the five entries are 140x28, 40 px apart from
        // y 80.
        for (int a = 6; a <= 10; a++)
        {
            screen(72, a, 2);
            panel(72, a, 3, 20, 50, 200, 236);
            for (int e = 0; e < 5; e++)
            {
                ui(72, a, 0, e == a - 6 ? 8 : 7, 50, 80 + 40 * e, 140, 28);
            }
        }
        // Action 11 is a smaller panel with no entries.
        screen(72, 11, 2);
        panel(72, 11, 3, 20, 110, 200, 100);
    }

    // 73: overlays; 0-5 challenges, 6 help, 7 settings, 8 screen 11, 9 reward, 10 dialogs, 11 more games, 12 notices, 15 upload
    static void overlays()
    {
        // Each challenge action lists six 120x18 entries and highlights entry a. Below them sits a
        // panel with body image 9, whose text area is slot 4, and slots 14 and 15 mark the list's
        // top and bottom.
        for (int a = 0; a < 6; a++)
        {
            screen(73, a, 2);
            panel(73, a, 3, 14, 28, 212, 160);
            for (int e = 0; e < 6; e++)
            {
                ui(73, a, 0, e == a ? 8 : 7, 60, 44 + 22 * e, 120, 18);
            }
            panel(73, a, 9, 14, 194, 212, 76);
            uiRect(73, a, 0, 4, 20, 200, 200, 64);
            uiRect(73, a, 0, 14, 115, 32, 10, 10);
            uiRect(73, a, 0, 15, 115, 175, 10, 10);
        }
        screen(73, 6, 2);
        panel(73, 6, 3, 10, 28, 220, 264);
        uiRect(73, 6, 0, 4, 16, 50, 208, 220);
        screen(73, 7, 2);
        panel(73, 7, 3, 14, 60, 212, 200);
        ui(73, 7, 0, 2, 40, 80, 160, 70);
        screen(73, 8, 2);
        panel(73, 8, 3, 14, 40, 212, 240);
        uiRect(73, 8, 0, 4, 22, 48, 196, 224);
        screen(73, 9, 2);
        panel(73, 9, 3, 10, 28, 220, 264);
        ui(73, 9, 0, 5, 20, 36, 200, 56);
        uiRect(73, 9, 0, 4, 20, 36, 200, 56);
        uiRect(73, 9, 0, 4, 20, 100, 200, 184);
        // Actions 10 to 12 share one panel, and 12 also gets a 208x96 block of image 5.
        for (int a = 10; a <= 12; a++)
        {
            screen(73, a, 2);
            panel(73, a, 3, 8, 28, 224, 264);
        }
        ui(73, 12, 0, 5, 16, 112, 208, 96);
        // Action 15 has no full-screen background, only a panel of body image 21 and the two bar
        // slots; actions 13 and 14 get no frames.
        panel(73, 15, 21, 20, 116, 200, 88);
        uiRect(73, 15, 0, 13, 0, 0, 240, 24);
        uiRect(73, 15, 0, 13, 0, 296, 240, 24);
    }

    /**
     * Each action, frame, piece and rectangle count is one byte. A piece is an image byte, six
     * shorts sx to dy and the tr byte, 14 bytes in all. A rectangle is a slot byte and four
     * shorts, 9 bytes.
     */
    static void write(DataOutputStream out) throws IOException
    {
        build();
        // Always 74 sprites; a sprite no section touches is written with an action count of 0.
        out.writeShort(sheet.size());
        for (List<List<List<int[]>[]>> actions : sheet)
        {
            out.writeByte(count(actions.size()));
            for (List<List<int[]>[]> frames : actions)
            {
                out.writeByte(count(frames.size()));
                for (List<int[]>[] frame : frames)
                {
                    out.writeByte(count(frame[0].size()));
                    for (int[] p : frame[0])
                    {
                        out.writeByte(p[0]);
                        for (int j = 1; j < 7; j++)
                        {
                            out.writeShort(p[j]);
                        }
                        out.writeByte(p[7]);
                    }
                    out.writeByte(count(frame[1].size()));
                    for (int[] r : frame[1])
                    {
                        out.writeByte(r[0]);
                        for (int j = 1; j < 5; j++)
                        {
                            out.writeShort(r[j]);
                        }
                    }
                }
            }
        }
        // Flushes so the caller's byte stream holds everything before it is read.
        out.flush();
    }
}
