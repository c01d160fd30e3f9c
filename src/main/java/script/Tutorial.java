package script;

/* Tutorial progress; only the debug panel reads it */
public final class Tutorial
{
    /* Step reached in each tutorial */
    public static int[] steps = new int[1];
}
