/*
 * Runs the side-view action game one screen-sized room at a time, with all state reached through
 * the static instance and player. init copies the object tables, builds sprites and the player,
 * and picks the start room from mode: a new game empties the story record, a continue reads it,
 * and a challenge sets a timer and its own room. enterRoom turns a room's object rows into the
 * start point, enemy records, item records and TimedEntity objects. Each frame, update moves the
 * player and runs the objects, enemies, pickups and usable objects in that order, lateUpdate ticks
 * the message and effects, and paint draws everything. Defeated enemies and picked-up items are
 * marked -1 in sceneObjects so that re-entering a room skips them.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import d2.SubSprite;
import util.GameUtil;
import util.SaveStore;
import util.ValueTable;
import util.getPoint;

/* The side-view action world: one screen a room */
public final class GameWorld
{
    /* 0 new story, 1 continue, 2 challenge */
    public static int mode;
    /**
     * Index into sceneValues of the challenge being played; read only when mode is 2.
     */
    public static int challengeIndex;
    public static Player player;
    /**
     * Bonus pickups (item id -2) collected in the current challenge; init resets it to 0 when a
     * challenge starts.
     */
    public static int bonusCount;
    public static int[] levelScores;
    public static String timeText;
    public static int levelId;
    public static int difficulty;
    public static SubSprite effectSprite;
    public static SubSprite resultSprite;

    /* Tables read by GameCanvas.loadData */
    public static byte[] sceneIds;
    /**
     * Mini-map cells: 0 is empty, any positive value is one more than the room index it shows.
     */
    public static byte[][] sceneGrid;
    public static byte[][][] sceneObjects;
    /**
     * Per room, [0] is the room reached past the left edge and [1] the room past the right edge;
     * moveBy only follows values of 0 or more.
     */
    public static byte[][] sceneLinks;
    /**
     * Row c-1 holds chapter c's rooms, and [0] is the room the chapter starts in.
     */
    public static byte[][] sceneGroups;
    /**
     * Per room, [0] is the ground row in 8-pixel cells and [1] picks one of three background
     * colours.
     */
    public static byte[][] sceneFlags;
    /**
     * Per challenge, [0] is its time in seconds, [1] the starting value copied into levelScores
     * and [2] the room it starts in.
     */
    public static short[][] sceneValues;
    /**
     * Row 0 holds the player's base figures, which Player.updateStats reads.
     */
    public static int[][] sceneParams;
    public static String[] itemNames;
    public static byte[] itemKinds;
    /**
     * For potions 14 to 17 this is the amount drink restores.
     */
    public static short[] itemValues;
    public static byte[] forgeJade;
    public static short[] forgePrices;
    public static short[] itemPrices;
    public static short[][] upgradeCosts;
    /**
     * Per drop kind, [0] is the item id and [1] the count that spawnItem places.
     */
    public static byte[][] animFrames;
    /**
     * Per effect kind, [0] is the sprite index and [1] the action spawnEffect plays.
     */
    public static byte[][] effectFrames;

    /* The world of the running game */
    public static GameWorld instance;

    /* Object rows as the data file gave them; a new world starts from them */
    private static byte[][][] freshObjects;

    /* Set by object type 36: a boss room, whose exits stay shut while its boss lives */
    public boolean bossRoom;

    /* Chapter of the story (1 or 2) and the current room */
    public int chapter;
    public int room;

    /* The room's objects, by their row */
    public TimedEntity[] objects;

    /* Enemies: {kind, x, y, hp, direction, hurt frames, row} and their sprites */
    public Vector enemies = new Vector();
    public Vector enemySprites = new Vector();

    /* Items lying in the room: {item id (-1 money, -2 bonus), count, x, y, row} */
    public Vector items = new Vector();

    /* Effects being played */
    public Vector effects = new Vector();

    /* Player position (feet), speed, facing and timers */
    public int px;
    public int py;
    public int vy;

    /* Sideways speed of a jump with 1 or 3 */
    public int jumpDx;
    public int facing = 1;
    public boolean onGround;
    public int attackFrames;
    public int specialFrames;
    public int slideFrames;
    public int hurtFrames;
    public boolean crouching;
    public SubSprite playerSprite;
    public SubSprite itemSprite;

    /* Message at the bottom, and how long it stays */
    public String message;
    public int messageFrames;

    /* The mini-map is shown */
    public boolean showMap;

    /* The activation offer waits to be shown */
    public boolean offerPending;

    /* Frames left in a challenge */
    public int framesLeft;

    /* An HP or MP shortage was already told */
    public boolean hpShortTold;
    public boolean mpShortTold;

    /* MP a special attack costs */
    static final int SPECIAL_COST = 20;

    /* Height of the status line */
    static final int STATUS_HEIGHT = 16;

    /**
     * Every static method works through instance, so a GameWorld must be built before init or
     * enterRoom runs.
     */
    public GameWorld()
    {
        instance = this;
    }

    /**
     * Build the world for GameWorld.mode: a new story, the saved story, or a challenge
     */
    public static void init()
    {
        // Taken only on the first init, while sceneObjects still holds the rows as loaded, before
        // any are marked -1.
        if (freshObjects == null)
        {
            freshObjects = copyRows(sceneObjects);
        }
        // A deep copy, so enemies and items removed in one run are back in the next and
        // freshObjects never changes.
        sceneObjects = copyRows(freshObjects);
        effectSprite = new SubSprite(GameCanvas.spriteSheet, 39, false);
        resultSprite = new SubSprite(GameCanvas.spriteSheet, 39, false);
        // init needs instance to exist already, because the player and item sprites hang off it.
        instance.playerSprite = new SubSprite(GameCanvas.spriteSheet, 0, false);
        instance.itemSprite = new SubSprite(GameCanvas.spriteSheet, 24, false);
        levelScores = new int[sceneValues.length];
        for (int i = 0; i < levelScores.length; i++)
        {
            levelScores[i] = sceneValues[i][1];
        }
        player = new Player();
        instance.chapter = 1;
        // The first room of chapter 1, used unless a save or a challenge replaces it.
        int startRoom = sceneGroups[0][0];
        if (mode == 0)
        {
            // A new game clears the story save and the survival records; purchases stay.
            SaveStore.open("XQ2_story");
            // An empty first record is what loadProgress reads as no save, so a later continue
            // starts a fresh story.
            SaveStore.writeInts(new int[0]);
            SaveStore.commit();
            SaveStore.close();
            GameCanvas.survivalUnlocked = false;
            GameCanvas.unlockedLevels = new boolean[6];
            GameCanvas.unlockedLevels[0] = true;
            GameCanvas.clearedLevels = new boolean[6];
            GameCanvas.bonusCleared = new boolean[6];
            GameCanvas.saveGame();
        }
        else if (loadProgress())
        {
            startRoom = instance.room;
        }
        if (mode == 2)
        {
            // endRun puts these back when the challenge ends, so HP and MP spent in a challenge
            // are not kept.
            player.savedHp = player.hp;
            player.savedMp = player.mp;
            player.wasHit = false;
            bonusCount = 0;
            // A frame lasts 75 ms here: 60 seconds gives 60000 / 75 = 800 frames.
            instance.framesLeft = sceneValues[challengeIndex][0] * 1000 / 75;
            // The challenge's own room replaces any saved room, and the saved position is not
            // used.
            startRoom = sceneValues[challengeIndex][2];
            enterRoom(startRoom, -1, -1);
            return;
        }
        // The offer comes back on continue for a save made in chapter 2 while the bonus flag is
        // still off.
        instance.offerPending = instance.chapter == 2 && !GameCanvas.hasBonusFlag;
        // The saved position is reused only in the saved room and only with px above 0. defeat
        // saves px 0 on a chapter change, so the new chapter starts at its start row.
        if (instance.room == startRoom && instance.px > 0)
        {
            enterRoom(startRoom, instance.px, instance.py);
        }
        else
        {
            enterRoom(startRoom, -1, -1);
        }
    }

    /**
     * Copies all three levels, so writing into a row of the copy never touches the source rows.
     */
    static byte[][][] copyRows(byte[][][] rows)
    {
        byte[][][] copy = new byte[rows.length][][];
        for (int i = 0; i < rows.length; i++)
        {
            copy[i] = new byte[rows[i].length][];
            for (int j = 0; j < rows[i].length; j++)
            {
                copy[i][j] = new byte[rows[i][j].length];
                System.arraycopy(rows[i][j], 0, copy[i][j], 0, rows[i][j].length);
            }
        }
        return copy;
    }

    /**
     * Build a room from its object rows. The player stands at x, y, or at the room's start row
     */
    public static void enterRoom(int newRoom, int x, int y)
    {
        // Clearing the lists first means no enemy, item or effect carries over from the room being
        // left.
        GameWorld w = instance;
        w.room = newRoom;
        levelId = newRoom;
        w.bossRoom = false;
        w.enemies.removeAllElements();
        w.enemySprites.removeAllElements();
        w.items.removeAllElements();
        w.effects.removeAllElements();
        byte[][] map = sceneObjects[newRoom];
        w.objects = new TimedEntity[map.length];
        // Without a given position the player stands at x 24 on the ground, unless a type 0 row
        // below sets a start cell.
        w.px = x < 0 ? 24 : x;
        w.py = y < 0 ? ground() : y;
        w.vy = 0;
        for (int i = 0; i < map.length; i++)
        {
            byte[] row = map[i];
            // A start row counts only when no position was passed in; entering from an edge keeps
            // the given x and y.
            if (row[0] == 0 && x < 0)
            {
                w.px = row[1] * 8;
                w.py = row[2] * 8;
            }
            else if (row[0] == 1)
            {
                // Direction -1 means every enemy first walks left, and hp comes from the kind
                // table. Keeping row i lets defeat mark the row as gone.
                w.enemies.addElement(new int[]{row[3], row[1] * 8, row[2] * 8, enemyValue(row[3], 1), -1, 0, i});
                w.enemySprites.addElement(new SubSprite(GameCanvas.spriteSheet, enemyValue(row[3], 0), false));
            }
            else if (row[0] == 5 || row[0] == 6)
            {
                // Type 5 is an item whose id is in row[3]; type 6 is a bonus, id -2. row[4] is the
                // count in both cases.
                w.items.addElement(new int[]{row[0] == 5 ? row[3] : -2, row[4], row[1] * 8, row[2] * 8, i});
            }
            else if (row[0] >= 23)
            {
                // Rows marked -1, and types 2 to 4 and 7 to 22, match no branch and are skipped.
                // The sprite index is the type itself.
                TimedEntity e = new TimedEntity(GameCanvas.spriteSheet, row[0], false);
                e.world = w;
                e.type = row[0];
                e.index = i;
                e.map = map;
                e.cellX = row[1];
                e.cellY = row[2];
                e.bounds[0] = row[1] * 8;
                e.bounds[1] = row[2] * 8;
                e.bounds[2] = row[3] * 8;
                e.bounds[3] = row[4] * 8;
                e.setPosition(e.bounds[0], e.bounds[1]);
                // setState(0) comes before refresh, so solid is computed from the starting state.
                e.setState(0);
                e.refresh();
                w.objects[i] = e;
            }
        }
        // This runs in a second pass so that find sees doors in rows after the lever, and every
        // onEnter runs with the whole room built.
        for (int i = 0; i < w.objects.length; i++)
        {
            if (w.objects[i] != null)
            {
                // A lever drives the doors of its room.
                w.objects[i].mode = w.objects[i].type == 37 && w.find(40) != null ? 1 : 0;
                w.objects[i].onEnter();
            }
        }
    }

    /* A figure of an enemy kind: sprite, hp, attack, defense, exp, money, speed, width */
    static int enemyValue(int kind, int field)
    {
        // Eight figures per kind, in the order given above: kind 2, field 3 (defense) reads
        // values[19].
        return ValueTable.values[kind * 8 + field];
    }

    static int ground()
    {
        // Ground y in pixels, for example a ground row of 35 gives y 280.
        return sceneFlags[instance.room][0] * 8;
    }

    /* The first object of a type in the room */
    TimedEntity find(int type)
    {
        // When a room has several objects of the type, the one with the lowest row wins.
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] != null && objects[i].type == type)
            {
                return objects[i];
            }
        }
        return null;
    }

    static boolean overlaps(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
    {
        // The test is strict, so rectangles that only share an edge do not overlap: x 0 and width
        // 10 against x2 10 fails on 10 < 10.
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /* The player's body, standing at x, meets the rectangle */
    boolean bodyMeets(int x, int x2, int y2, int w2, int h2)
    {
        // The body is 16 pixels wide, centred on x, and 30 high, ending at the feet.
        return overlaps(x - 8, py - 30, 16, 30, x2, y2, w2, h2);
    }

    public static void update()
    {
        GameWorld w = instance;
        // The offer screen is opened once and this frame does nothing else.
        if (w.offerPending)
        {
            // An offer brought back by continue is no first unlock: no survival notice after it.
            w.offerPending = false;
            GameCanvas.prevSurvivalUnlocked = GameCanvas.survivalUnlocked;
            openOffer();
            return;
        }
        // These two keys switch to screens 7 and 8 before any movement, so the world stands still
        // on that frame.
        if (GameCanvas.isKeyPressed(0x20))
        {
            GameCanvas.changeScreen(7, true, false, true);
            return;
        }
        if (GameCanvas.isKeyPressed(0x40))
        {
            GameCanvas.changeScreen(8, true, false, true);
            return;
        }
        if (GameCanvas.isKeyPressed(0x100))
        {
            w.showMap = !w.showMap;
        }
        // The player moves first, so objects, enemies, pickups and usable objects all see this
        // frame's position.
        w.movePlayer();
        for (int i = 0; i < w.objects.length; i++)
        {
            if (w.objects[i] != null)
            {
                w.objects[i].update();
            }
        }
        w.updateEnemies();
        w.pickUpItems();
        w.useObjects();
        if (mode == 2)
        {
            w.framesLeft--;
            // The remaining frames are turned back into seconds. With 800 frames left this is 60,
            // shown as 1:00, and 65 seconds shows as 1:05.
            int seconds = w.framesLeft * 75 / 1000;
            timeText = (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
            if (w.framesLeft <= 0)
            {
                endRun();
                return;
            }
        }
        // This is checked after the timer, so a timeout and a death on the same frame call endRun
        // only once.
        if (player.hp <= 0)
        {
            endRun();
        }
    }

    /**
     * Walking, jumping, crouching, sliding and attacks from the held keys
     */
    void movePlayer()
    {
        int dx = 0;
        // Crouching needs the ground and stops walking below, but a slide already under way goes
        // on.
        crouching = onGround && GameCanvas.isKeyHeld(0x40002);
        // A slide moves 8 pixels per frame in the facing direction and overrides walking, so a
        // 6-frame slide covers 48 pixels.
        if (slideFrames > 0)
        {
            slideFrames--;
            dx = facing * 8;
        }
        else if (!crouching)
        {
            if (GameCanvas.isKeyHeld(0x4004))
            {
                dx = -4;
                facing = -1;
            }
            else if (GameCanvas.isKeyHeld(0x10008))
            {
                dx = 4;
                facing = 1;
            }
        }
        // Gravity is added later in this call, so the rise is 14+12+10+8+6+4+2 = 56 pixels before
        // the fall.
        if (onGround && (GameCanvas.isKeyPressed(0x1001) || GameCanvas.isKeyPressed(0x800) || GameCanvas.isKeyPressed(0x2000)))
        {
            vy = -16;
            jumpDx = 0;
            // Only the sideways jump keys set a facing and a drift of 4 pixels per frame, and they
            // cancel a slide.
            if (!GameCanvas.isKeyPressed(0x1001))
            {
                facing = GameCanvas.isKeyPressed(0x800) ? -1 : 1;
                jumpDx = facing * 4;
                slideFrames = 0;
            }
        }
        // In the air without walking input the jump drift carries on; a walking key overrides it.
        if (!onGround && dx == 0)
        {
            dx = jumpDx;
        }
        // Sliding needs item 28 in the bag.
        if (onGround && (GameCanvas.isKeyPressed(0x20000) || GameCanvas.isKeyPressed(0x80000)) && player.owns(28))
        {
            facing = GameCanvas.isKeyPressed(0x20000) ? -1 : 1;
            slideFrames = 6;
        }
        // The attack lands when the counter reaches 1. This call takes it from 3 to 2, so the hit
        // comes on the next frame.
        if (GameCanvas.isKeyPressed(0x8010) && attackFrames == 0)
        {
            attackFrames = 3;
        }
        if (GameCanvas.isKeyPressed(0x200) && player.specialLevel > 0 && specialFrames == 0)
        {
            // The MP is paid when the key is pressed, and autoUse may at once drink an MP potion
            // if this cost left MP below a quarter.
            if (player.mp >= SPECIAL_COST)
            {
                player.mp -= SPECIAL_COST;
                specialFrames = 3;
                autoUse();
            }
            else
            {
                say(GameCanvas.magicShortLabel);
            }
        }
        // The sideways move comes before gravity, so solid objects and room links are checked at
        // the old height.
        moveBy(dx);
        // Fall speed grows by 2 per frame and is capped at 10 pixels.
        vy = vy + 2 > 10 ? 10 : vy + 2;
        int oldY = py;
        py += vy;
        onGround = false;
        if (py >= ground())
        {
            py = ground();
            vy = 0;
            onGround = true;
        }
        // Type 23 objects are one-way platforms. They catch the player only when falling, when the
        // feet cross their top edge this frame and when px is strictly inside their width.
        for (int i = 0; i < objects.length; i++)
        {
            TimedEntity e = objects[i];
            if (e != null && e.type == 23 && vy >= 0 && oldY <= e.bounds[1] && py >= e.bounds[1]
                    && px > e.bounds[0] && px < e.bounds[0] + e.bounds[2])
            {
                py = e.bounds[1];
                vy = 0;
                onGround = true;
            }
        }
        // Landing ends the jump drift, so the next jump starts with no sideways speed.
        if (onGround)
        {
            jumpDx = 0;
        }
        if (attackFrames > 0)
        {
            attackFrames--;
            if (attackFrames == 1)
            {
                // A 24 by 20 box just in front of the body, from 8 to 28 pixels above the feet.
                hit(facing > 0 ? px + 8 : px - 32, py - 28, 24, 20, 1);
            }
        }
        if (specialFrames > 0)
        {
            specialFrames--;
            if (specialFrames == 1)
            {
                // The special strikes 60 pixels on each side, with damage multiplied by 2 +
                // specialLevel, for example 4 at level 2.
                hit(px - 60, py - 40, 120, 40, 2 + player.specialLevel);
            }
        }
        if (hurtFrames > 0)
        {
            hurtFrames--;
        }
        playerSprite.setPosition(px, py);
        // Priority from highest: hurt (the first 5 of the 15 hurt frames), slide, special, attack
        // (4 right, 8 left), air, crouch, walk, stand.
        int action = hurtFrames > 10 ? 7 : slideFrames > 0 ? 5 : specialFrames > 0 ? 6 : attackFrames > 0 ? (facing > 0 ? 4 : 8)
                : !onGround ? 2 : crouching ? 3 : dx != 0 ? 1 : 0;
        // The animation restarts only when the action changes; otherwise it moves on one frame.
        if (action != playerSprite.action)
        {
            playerSprite.setAction(action);
        }
        else
        {
            playerSprite.advance(true);
        }
    }

    /**
     * Move sideways, stopped by solid objects; an edge leads to the linked room
     */
    void moveBy(int dx)
    {
        int x = px + dx;
        for (int i = 0; i < objects.length; i++)
        {
            TimedEntity e = objects[i];
            // A blocked move is dropped whole, with no partial step up to the obstacle. This also
            // stops knockback from enemies.
            if (e != null && e.solid && bodyMeets(x, e.bounds[0], e.bounds[1], e.bounds[2], e.bounds[3]))
            {
                return;
            }
        }
        // Inside 0 to 240 the move just happens. Past an edge, a link below 0 keeps the player
        // where they were.
        int link = x < 0 ? sceneLinks[room][0] : x > 240 ? sceneLinks[room][1] : -2;
        if (link == -2)
        {
            px = x;
        }
        else if (link >= 0 && !(bossRoom && enemies.size() > 0))
        {
            // The player enters the new room at the far side, at 232 when leaving to the left and
            // at 8 when leaving to the right, at the same height.
            enterRoom(link, x < 0 ? 232 : 8, py);
        }
    }

    /**
     * An attack over an area: enemies lose HP, objects are struck
     */
    void hit(int x, int y, int w, int h, int times)
    {
        // The loop runs backwards because defeat removes the enemy at i from both lists.
        for (int i = enemies.size() - 1; i >= 0; i--)
        {
            int[] en = (int[]) enemies.elementAt(i);
            int width = enemyValue(en[0], 7);
            // The enemy's box is its table width, centred on en[1], and 40 high above its feet.
            if (overlaps(x, y, w, h, en[1] - width / 2, en[2] - 40, width, 40))
            {
                // Attack minus defense, at least 1, times the multiplier, doubled on a crit. For
                // example, attack 30 against defense 12 gives 18; a level 2 special gives 72, and
                // 144 with a crit.
                int damage = player.attack - enemyValue(en[0], 3);
                damage = (damage < 1 ? 1 : damage) * times;
                if (GameUtil.randomInt(0, 100) < player.critRate)
                {
                    damage *= 2;
                }
                en[3] -= damage;
                // Four hurt frames freeze the enemy's walk in updateEnemies and show its hurt
                // action.
                en[5] = 4;
                spawnEffect(0, en[1], en[2] - 20);
                if (en[3] <= 0)
                {
                    defeat(i, en);
                }
            }
        }
        for (int i = 0; i < objects.length; i++)
        {
            TimedEntity e = objects[i];
            // Objects in the area are struck too, whatever their type.
            if (e != null && overlaps(x, y, w, h, e.bounds[0], e.bounds[1], e.bounds[2], e.bounds[3]))
            {
                e.interact(x, y, w, h);
            }
        }
    }

    /**
     * An enemy falls: exp and money, and a boss ends its chapter or challenge
     */
    void defeat(int i, int[] en)
    {
        enemies.removeElementAt(i);
        enemySprites.removeElementAt(i);
        // Marking the row -1 keeps the enemy gone when the room is entered again in this run;
        // init's copy brings it back in the next run.
        sceneObjects[room][en[6]][0] = -1;
        player.addExp(enemyValue(en[0], 4));
        player.money += enemyValue(en[0], 5);
        // Kind 0 only gives exp and money. Defeating any other kind ends the challenge or the
        // chapter.
        if (en[0] == 0)
        {
            return;
        }
        if (mode == 2)
        {
            GameCanvas.unlockLevel(challengeIndex);
            GameCanvas.switchScreen(10, true);
        }
        else if (chapter == 1)
        {
            GameCanvas.unlockLevel(0);
            chapter = 2;
            room = sceneGroups[1][0];
            // px 0 makes init skip the saved position on continue, so chapter 2 opens at its start
            // row.
            px = 0;
            saveProgress(true, true);
            enterRoom(room, -1, -1);
            if (!GameCanvas.hasBonusFlag)
            {
                openOffer();
            }
        }
        else
        {
            GameCanvas.creditsLines = getPoint.texts;
            GameCanvas.creditsScroll = 320;
            GameCanvas.creditsFromMenu = true;
            GameCanvas.creditsActive = true;
        }
    }

    /* The activation offer, over the world */
    static void openOffer()
    {
        // Dialog kind 0 is set before the screen is pushed, so screen 17 opens with it.
        GameCanvas.dialogKind = 0;
        GameCanvas.pushScreenFull(17, true, false, true);
    }

    void updateEnemies()
    {
        for (int i = 0; i < enemies.size(); i++)
        {
            int[] en = (int[]) enemies.elementAt(i);
            SubSprite sprite = (SubSprite) enemySprites.elementAt(i);
            int width = enemyValue(en[0], 7);
            // While hurt, an enemy does not walk.
            if (en[5] > 0)
            {
                en[5]--;
            }
            else
            {
                en[1] += en[4] * enemyValue(en[0], 6);
                // It turns round once its centre leaves the strip from half its width to 240 minus
                // half its width.
                if (en[1] < width / 2 || en[1] > 240 - width / 2)
                {
                    en[4] = -en[4];
                }
            }
            sprite.setPosition(en[1], en[2]);
            if (sprite.action != (en[5] > 0 ? 1 : 0))
            {
                sprite.setAction(en[5] > 0 ? 1 : 0);
            }
            sprite.advance(true);
            // Contact hurts only when hurtFrames is 0, which gives the player 15 frames without
            // damage after each hit.
            if (hurtFrames == 0 && bodyMeets(px, en[1] - width / 2, en[2] - 40, width, 40))
            {
                int damage = enemyValue(en[0], 2) - player.defense;
                player.hp -= damage < 1 ? 1 : damage;
                player.wasHit = true;
                hurtFrames = 15;
                // The knockback goes through moveBy, so it respects solid objects and can carry
                // the player into a linked room.
                moveBy(en[1] < px ? 12 : -12);
                autoUse();
            }
        }
    }

    /**
     * With the auto-use switches on, a potion is taken when HP or MP runs low, the bigger first
     */
    void autoUse()
    {
        // The threshold is a quarter of the maximum, for example below 50 with maxHp 200. hp above
        // 0 keeps a dead player from drinking.
        if (GameCanvas.autoHpEnabled && player.hp > 0 && player.hp < player.maxHp / 4)
        {
            hpShortTold = drink(15, 14, GameCanvas.autoBigBloodText, GameCanvas.autoSmallBloodText,
                    GameCanvas.bloodShortText, hpShortTold);
        }
        if (GameCanvas.autoMpEnabled && player.mp < player.maxMp / 4)
        {
            mpShortTold = drink(17, 16, GameCanvas.autoBigMagicText, GameCanvas.autoSmallMagicText,
                    GameCanvas.magicShortText, mpShortTold);
        }
    }

    /* Drink the big or else the small potion; true when the shortage has been told */
    boolean drink(int big, int small, String bigText, String smallText, String shortText, boolean told)
    {
        // The big potion is used while one is owned, and the small one only when no big one is
        // left.
        int id = player.owns(big) ? big : player.owns(small) ? small : -1;
        if (id < 0)
        {
            if (!told)
            {
                say(shortText);
            }
            // Returning true makes callers store that the shortage was told, so the message shows
            // once until a potion is drunk again.
            return true;
        }
        // Ids 14 and 15 restore HP, any other id restores MP, and neither goes above its maximum.
        if (id == 14 || id == 15)
        {
            player.hp = Math.min(player.maxHp, player.hp + itemValues[id]);
        }
        else
        {
            player.mp = Math.min(player.maxMp, player.mp + itemValues[id]);
        }
        player.useItem(id, 1);
        say(id == big ? bigText : smallText);
        return false;
    }

    void pickUpItems()
    {
        for (int i = items.size() - 1; i >= 0; i--)
        {
            int[] item = (int[]) items.elementAt(i);
            // A pickup is a 16 by 16 box centred on the item's point.
            if (bodyMeets(px, item[2] - 8, item[3] - 8, 16, 16))
            {
                if (item[0] == -1)
                {
                    player.money += item[1];
                }
                else if (item[0] == -2)
                {
                    bonusCount++;
                }
                else
                {
                    player.addItem(item[0], item[1]);
                    player.sortItems();
                    say(itemNames[item[0]]);
                }
                // Drops from spawnItem carry row -1 and have no row to mark.
                if (item[4] >= 0)
                {
                    sceneObjects[room][item[4]][0] = -1;
                }
                items.removeElementAt(i);
            }
        }
    }

    /**
     * Levers and save points the player stands at, used with 0
     */
    void useObjects()
    {
        // This is cleared every frame, so it is true only while the player stands at a save point.
        player.atSavePoint = false;
        for (int i = 0; i < objects.length; i++)
        {
            TimedEntity e = objects[i];
            if (e == null || !bodyMeets(px, e.bounds[0], e.bounds[1], e.bounds[2], e.bounds[3]))
            {
                continue;
            }
            if (e.type == 35)
            {
                player.atSavePoint = true;
                // The save keeps the place and the inventory, and is made only when the key is
                // pressed on this frame.
                if (GameCanvas.isKeyPressed(0x400))
                {
                    saveProgress(true, true);
                    say(GameCanvas.saveDoneText);
                }
                else if (messageFrames == 0)
                {
                    say(GameCanvas.needSaveText);
                }
            }
            else if (e.type == 37 && e.state < 2)
            {
                if (GameCanvas.isKeyPressed(0x400))
                {
                    e.modeParam = 0;
                    e.setState(e.state == 0 ? 2 : 3);
                }
                else if (messageFrames == 0)
                {
                    say(GameCanvas.enableKeyText);
                }
            }
        }
    }

    void say(String text)
    {
        // A message stays for 20 frames; lateUpdate counts them down.
        message = text;
        messageFrames = 20;
    }

    /**
     * Death or a challenge's time out: back to the menu; the story save stays, and what the
     * player used up in a challenge stays used
     */
    static void endRun()
    {
        if (mode == 2)
        {
            // HP and MP go back to the values held when the challenge began, and the save keeps
            // the story's place.
            player.hp = player.savedHp;
            player.mp = player.savedMp;
            saveProgress(false, true);
        }
        GameCanvas.switchScreen(3, true);
    }

    public static void lateUpdate()
    {
        GameWorld w = instance;
        if (w.messageFrames > 0)
        {
            w.messageFrames--;
        }
        for (int i = w.effects.size() - 1; i >= 0; i--)
        {
            // An effect is removed once advance(false) returns true; the backward loop keeps the
            // removal index-safe.
            if (((SubSprite) w.effects.elementAt(i)).advance(false))
            {
                w.effects.removeElementAt(i);
            }
        }
    }

    public static void paint()
    {
        GameWorld w = instance;
        Graphics g = getPoint.graphics;
        GameUtil.drawTarget = g;
        getPoint.resetClip();
        // Background colour by sceneFlags[room][1]: 0, 1 or anything else.
        getPoint.fillArea(0, 0, 240, 320, sceneFlags[w.room][1] == 0 ? 0x203040 : sceneFlags[w.room][1] == 1 ? 0x402030 : 0x302820);
        getPoint.fillArea(0, ground(), 240, 320 - ground(), 0x505a40);
        for (int i = 0; i < w.objects.length; i++)
        {
            TimedEntity e = w.objects[i];
            if (e != null)
            {
                // Type 35 objects go through their own paint; every other object is drawn through
                // draw.
                if (e.type == 35)
                {
                    e.paint(g, 0, 0);
                }
                else
                {
                    e.draw(g, 0, 0);
                }
            }
        }
        for (int i = 0; i < w.items.size(); i++)
        {
            int[] item = (int[]) w.items.elementAt(i);
            // Money and bonus items (ids below 0) share action 18; other items use their id as the
            // action.
            w.itemSprite.setActionAt(item[0] < 0 ? 18 : item[0], item[2], item[3]);
            w.itemSprite.paint(g);
        }
        for (int i = 0; i < w.enemySprites.size(); i++)
        {
            ((SubSprite) w.enemySprites.elementAt(i)).paint(g);
        }
        // While hurt, the player is drawn only on even frames, which makes the sprite blink.
        if (w.hurtFrames % 2 == 0)
        {
            w.playerSprite.paint(g);
        }
        for (int i = 0; i < w.effects.size(); i++)
        {
            ((SubSprite) w.effects.elementAt(i)).paint(g);
        }
        // The status line is drawn after the world so nothing covers it.
        getPoint.resetClip();
        getPoint.fillArea(0, 0, 240, STATUS_HEIGHT, 0);
        getPoint.drawText("HP" + player.hp + "/" + player.maxHp + " MP" + player.mp + "/" + player.maxMp + " "
                + GameCanvas.moneyLabel + player.money + (mode == 2 ? " " + timeText : ""), 2, 1, 0xffffff);
        if (w.message != null && w.messageFrames > 0)
        {
            getPoint.drawText(w.message, (240 - getPoint.stringWidth(w.message)) / 2, 300, 0xffffff);
        }
        if (w.showMap)
        {
            paintMap();
        }
    }

    /* The mini-map from sceneGrid, the current room marked */
    static void paintMap()
    {
        for (int r = 0; r < sceneGrid.length; r++)
        {
            for (int c = 0; c < sceneGrid[r].length; c++)
            {
                if (sceneGrid[r][c] > 0)
                {
                    // Cells are 30 by 20 apart from 60, 40, and the cell whose value minus 1 is
                    // the current room is highlighted.
                    getPoint.fillArea(60 + c * 30, 40 + r * 20, 28, 18,
                            sceneGrid[r][c] - 1 == instance.room ? 0xf0b030 : 0x607090);
                }
            }
        }
    }

    /**
     * Leaving the world: its sprites and rooms are dropped; the player stays for the screens
     * that show the result
     */
    public static void release()
    {
        // The player and the static tables are kept; only the room's objects and lists are
        // emptied.
        instance.objects = new TimedEntity[0];
        instance.enemies.removeAllElements();
        instance.enemySprites.removeAllElements();
        instance.items.removeAllElements();
        instance.effects.removeAllElements();
    }

    /* Pause menu entry 2: the mini-map */
    public static void handleMenuItem()
    {
        instance.showMap = true;
    }

    /**
     * Save the story: the figures and inventory, and with withPlace the chapter, room and
     * position (without it those of the last save stay). All callers save the inventory.
     */
    public static void saveProgress(boolean withPlace, boolean withInventory)
    {
        // The record order is place, then 15 figures, then six lists; loadProgress reads them back
        // in that same order.
        int[] place = {instance.chapter, instance.room, instance.px, instance.py};
        // Without withPlace, the place of the last save is read back and written again, so a
        // challenge save never moves the story's position.
        if (SaveStore.open("XQ2_story") && !withPlace)
        {
            SaveStore.load();
            int[] old = SaveStore.readInts();
            if (old != null && old.length == 4)
            {
                System.arraycopy(old, 0, place, 0, 4);
            }
        }
        Player p = player;
        SaveStore.writeInts(place);
        SaveStore.writeInts(new int[]{p.hp, p.mp, p.money, p.level, p.exp, p.weaponRefine, p.armorRefine,
                p.weaponCritLevel, p.armorHpLevel, p.swordJade, p.armorJade, p.purpleJade, p.hpUpgrades,
                p.mpUpgrades, p.specialLevel});
        SaveStore.writeInts(p.weapons[0]);
        SaveStore.writeInts(p.weapons[1]);
        SaveStore.writeInts(p.armors[0]);
        SaveStore.writeInts(p.armors[1]);
        SaveStore.writeInts(p.items[0]);
        SaveStore.writeInts(p.items[1]);
        SaveStore.commit();
        SaveStore.close();
    }

    /**
     * Read the story save into the player and the place; false when there is none
     */
    static boolean loadProgress()
    {
        boolean found = SaveStore.open("XQ2_story");
        int[] place = null;
        if (found)
        {
            SaveStore.load();
            place = SaveStore.readInts();
        }
        // A missing record, or the empty one a new game writes, means no save.
        if (place == null || place.length == 0)
        {
            SaveStore.close();
            return false;
        }
        int[] f = SaveStore.readInts();
        Player p = player;
        // The lists are read before updateStats, because attack and defense come from the equipped
        // items in slot 0.
        p.weapons[0] = SaveStore.readInts();
        p.weapons[1] = SaveStore.readInts();
        p.armors[0] = SaveStore.readInts();
        p.armors[1] = SaveStore.readInts();
        p.items[0] = SaveStore.readInts();
        p.items[1] = SaveStore.readInts();
        SaveStore.close();
        p.level = f[3];
        p.exp = f[4];
        p.weaponRefine = f[5];
        p.armorRefine = f[6];
        p.weaponCritLevel = f[7];
        p.armorHpLevel = f[8];
        p.swordJade = f[9];
        p.armorJade = f[10];
        p.purpleJade = f[11];
        p.hpUpgrades = f[12];
        p.mpUpgrades = f[13];
        p.specialLevel = f[14];
        // The figures go in before updateStats so the maximums are right. HP and MP are set after
        // it, so its clamping does not change the saved values.
        p.updateStats(false);
        p.money = f[2];
        p.hp = f[0];
        p.mp = f[1];
        instance.chapter = place[0];
        instance.room = place[1];
        instance.px = place[2];
        instance.py = place[3];
        return true;
    }

    public void removeEntity(int index)
    {
        objects[index] = null;
    }

    /**
     * A lever was switched: its doors open (1) or close (0)
     */
    public void postEvent(int[] event)
    {
        for (int i = 0; i < objects.length; i++)
        {
            TimedEntity e = objects[i];
            if (e == null)
            {
                continue;
            }
            if (e.type == event[0] && e.cellX == event[1] && e.cellY == event[2])
            {
                e.modeParam = 1;
            }
            else if (e.type == 40)
            {
                e.setState(event[3] == 1 ? 1 : 4);
            }
        }
    }

    /* A drop at the player */
    public void spawnDrop()
    {
        // The drop appears in the player's cell, two cells above the feet: px 100 becomes cell 12,
        // which is x 96.
        spawnItem(11, px / 8, py / 8 - 2);
    }

    public void spawnEffect(int kind, int x, int y)
    {
        SubSprite effect = new SubSprite(GameCanvas.spriteSheet, effectFrames[kind][0], false);
        effect.setActionAt(effectFrames[kind][1], x, y);
        effects.addElement(effect);
    }

    /* An item of a drop kind at a cell */
    public void spawnItem(int kind, int x, int y)
    {
        // Cell coordinates become pixels, and row -1 means a pickup leaves no row to mark.
        items.addElement(new int[]{animFrames[kind][0], animFrames[kind][1], x * 8, y * 8, -1});
    }
}
