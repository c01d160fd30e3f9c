package util;

/* The enemy figures from the last block of the data file */
public final class ValueTable
{
    /* All figures, in file order */
    public static int[] values;

    /**
     * Keeps the given array itself, so later changes to it show here.
     */
    public static void setValues(int[] table)
    {
        values = table;
    }
}
