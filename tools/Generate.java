/*
 * Builds every binary resource the game loads from tables kept in readable form. These are the
 * sprite sheet from Sheet, a data file of texts, world tables, items and refine costs, a
 * plain-text games list, solid-colour PNGs and two short MIDI tunes. main takes the resource root
 * as its only argument, defaulting to src/main/resources, and writes each file beneath it,
 * creating folders as needed. The data file uses DataOutputStream's big-endian numbers and
 * modified UTF-8 strings, so the order of fields here must match the game's reader exactly.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's binary resources from the readable tables below and in Sheet:
 * /ks.bin, /dat/data.dat, /dat/dat.txt, the flat-colour placeholder images and the music.
 * Run: javac -d /tmp/gen tools/*.java && java -cp /tmp/gen Generate src/main/resources
 */
public class Generate
{
    /* Texts given to getPoint.setTexts; the world shows them as the credits */
    static final String[] TEXTS = {"制作人员", "", "策划：示例软件", "程序：示例软件", "美术：示例软件", "音乐：示例软件", "", "感谢您的游玩"};

    /* Items: name, kind, value, forge jade, forge price, price in hundreds.
       Kinds: 0 weapon, 1 armor, 2 HP potion, 3 MP potion, 4 material, 5 key item, 6 shop service */
    static final Object[][] ITEMS = {
        {"木剑", 0, 10, 1, 200, 0}, {"青铜剑", 0, 20, 2, 500, 0}, {"狱火剑", 0, 35, 3, 1000, 0},
        {"碧血剑", 0, 55, 5, 2000, 0}, {"七星剑", 0, 80, 8, 4000, 0}, {"倚天剑", 0, 110, 10, 8000, 0},
        {"轩辕剑", 0, 150, 0, 0, 0},
        {"布衣", 1, 5, 1, 200, 0}, {"皮甲", 1, 10, 2, 500, 0}, {"铁甲", 1, 18, 3, 1000, 0},
        {"锁子甲", 1, 28, 5, 2000, 0}, {"玄铁甲", 1, 40, 8, 4000, 0}, {"金缕甲", 1, 55, 10, 8000, 0},
        {"龙鳞甲", 1, 75, 0, 0, 0},
        {"小血瓶", 2, 100, 0, 0, 1}, {"大血瓶", 2, 300, 0, 0, 3}, {"小法力瓶", 3, 50, 0, 0, 1},
        {"大法力瓶", 3, 150, 0, 0, 3}, {"金钱", 4, 0, 0, 0, 0}, {"宝箱", 4, 0, 0, 0, 0},
        {"剑玉", 4, 0, 0, 0, 5}, {"甲玉", 4, 0, 0, 0, 5}, {"紫玉", 4, 0, 0, 0, 8},
        {"钥匙", 5, 0, 0, 0, 0}, {"蓝符", 5, 0, 0, 0, 0}, {"红符", 5, 0, 0, 0, 0},
        {"风之结晶", 5, 0, 0, 0, 0}, {"冰之结晶", 5, 0, 0, 0, 0}, {"地之结晶", 5, 0, 0, 0, 0},
        {"火之结晶", 5, 0, 0, 0, 0}, {"体力上限", 6, 100, 0, 0, 20}, {"法力上限", 6, 100, 0, 0, 20},
        {"王者君临", 6, 0, 0, 0, 100}, {"人物等级", 6, 5, 0, 0, 50}, {"必杀等级", 6, 1, 0, 0, 3},
        {"兑换金钱", 6, 12000, 0, 0, 0}};

    /* Refine rows: purple jade, money, gain */
    static final int[][] UPGRADE_COSTS = {{1, 500, 1}, {2, 1000, 1}, {3, 2000, 1}, {4, 4000, 1}, {5, 8000, 1}};

    /* Splash images: name, width, height, colour */
    static final Object[][] SPLASH = {
        {"gameLogo", 176, 60, 0xc08030}, {"sp0", 176, 120, 0x303848}, {"sp1", 16, 16, 0x808080},
        {"sp2", 16, 16, 0x808080}, {"sp3", 40, 16, 0xe0c060}, {"sp4", 40, 16, 0xc04040},
        {"sp5", 177, 63, 0x4060a0}, {"sp6", 12, 12, 0xf0f0f0}, {"sp7", 10, 10, 0xb0b0b0},
        {"sp8", 8, 8, 0x707070}};

    /* More games list: name|url */
    static final String[] MORE_GAMES = {"示例游戏一|http://games.example/1", "示例游戏二|http://games.example/2",
        "示例游戏三|http://games.example/3"};

    public static void main(String[] args) throws Exception
    {
        File root = new File(args.length > 0 ? args[0] : "src/main/resources");
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        // Sheet.write rebuilds the sheet from scratch before writing, so repeated runs give the
        // same bytes.
        Sheet.write(new DataOutputStream(sheet));
        write(new File(root, "ks.bin"), sheet.toByteArray());
        write(new File(root, "dat/data.dat"), data());
        StringBuffer list = new StringBuffer();
        // Each entry becomes one line ending in a newline, and the whole list is encoded as UTF-8.
        for (int i = 0; i < MORE_GAMES.length; i++)
        {
            list.append(MORE_GAMES[i]).append('\n');
        }
        write(new File(root, "dat/dat.txt"), list.toString().getBytes("UTF-8"));
        // Each IMAGES row gives file index, width, height and colour, so the row starting 1, 480,
        // 24 becomes img/1.png at 480x24.
        for (int i = 0; i < Sheet.IMAGES.length; i++)
        {
            int[] row = Sheet.IMAGES[i];
            png(new File(root, "img/" + row[0] + ".png"), row[1], row[2], row[3]);
        }
        // A 172x2 bar outside the IMAGES table.
        png(new File(root, "img/load.png"), 172, 2, 0xe0b040);
        for (int i = 0; i < SPLASH.length; i++)
        {
            // SPLASH cells are Objects, so width, height and colour are unboxed by cast; a cell
            // typed as anything but an Integer throws ClassCastException here.
            png(new File(root, "sp/" + SPLASH[i][0] + ".png"), (Integer) SPLASH[i][1], (Integer) SPLASH[i][2],
                    (Integer) SPLASH[i][3]);
        }
        // Arguments are MIDI note numbers, one quarter note each.
        midi(new File(root, "sp/sp_sound.mid"), new int[]{60, 64, 67, 72, 67, 64});
        midi(new File(root, "mus/3.mid"), new int[]{57, 60, 64, 62, 60, 59, 57, 52});
    }

    /* /dat/data.dat in the order GameCanvas.loadData reads it */
    static byte[] data() throws IOException
    {
        // Texts, world tables, items and refine costs are written in this order, with the world's
        // frames last; moving any block shifts every later read.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Counts go out as single bytes, keeping only the low 8 bits, so a table with more than
        // 255 rows would be miscounted.
        out.writeByte(TEXTS.length);
        for (int i = 0; i < TEXTS.length; i++)
        {
            out.writeUTF(TEXTS[i]);
        }
        World.write(out);
        out.writeByte(ITEMS.length);
        for (int i = 0; i < ITEMS.length; i++)
        {
            out.writeUTF((String) ITEMS[i][0]);
            // writeByte keeps 8 bits and writeShort 16, so kind, forge jade and price in hundreds
            // must fit a byte, while value and forge price must fit a short (12000 and 8000 here
            // do).
            out.writeByte((Integer) ITEMS[i][1]);
            out.writeShort((Integer) ITEMS[i][2]);
            out.writeByte((Integer) ITEMS[i][3]);
            out.writeShort((Integer) ITEMS[i][4]);
            out.writeByte((Integer) ITEMS[i][5]);
        }
        out.writeByte(UPGRADE_COSTS.length);
        // The column count comes from the first row, so every refine row must have the same three
        // columns.
        out.writeByte(UPGRADE_COSTS[0].length);
        for (int i = 0; i < UPGRADE_COSTS.length; i++)
        {
            for (int j = 0; j < UPGRADE_COSTS[i].length; j++)
            {
                out.writeShort(UPGRADE_COSTS[i][j]);
            }
        }
        World.writeFrames(out);
        return bytes.toByteArray();
    }

    /* A table of byte rows, all of one length */
    static void byteTable(DataOutputStream out, int[][] rows) throws IOException
    {
        // Writes the row count, then the first row's length, then every cell as one byte; an empty
        // table writes 0, 0 and nothing more, and rows of other lengths would put a reader out of
        // step.
        out.writeByte(rows.length);
        out.writeByte(rows.length == 0 ? 0 : rows[0].length);
        for (int i = 0; i < rows.length; i++)
        {
            for (int j = 0; j < rows[i].length; j++)
            {
                out.writeByte(rows[i][j]);
            }
        }
    }

    /**
     * Fills a w x h image with one colour and saves it as PNG, creating the parent folders first;
     * TYPE_INT_RGB has no alpha, so the images are fully opaque.
     */
    static void png(File file, int w, int h, int rgb) throws IOException
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /* A short tune, a quarter note each, on the piano */
    static void midi(File file, int[] notes) throws Exception
    {
        // At 4 ticks per quarter note, note i sounds from tick 4i to 4i+4 on channel 0 at velocity
        // 90, so the six-note tune lasts 24 ticks.
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        for (int i = 0; i < notes.length; i++)
        {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 4));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 4));
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // MIDI file type 0 holds a single track, which matches the one track built above.
        MidiSystem.write(sequence, 0, out);
        out.close();
    }

    static void write(File file, byte[] content) throws IOException
    {
        // Creates missing folders, then overwrites any existing file with the given bytes.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }
}
