package util;

/* Record store helper (skeleton) */
public final class SaveStore
{
    public static boolean open(String name) { return false; }
    public static void writeInts(int[] values) { }
    public static void writeBooleans(boolean[] values) { }
    public static void commit() { }
    public static void load() { }
    public static int[] readInts() { return null; }
    public static boolean[] readBooleans() { return null; }
    public static void close() { }
}
