/*
 * Checks that a SaveStore commit replaces the stored data: after two commits the store holds one
 * record, and loading reads back the ints of the second write.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest
{
    /* The host with its in-memory record stores, no MIDlet */
    @BeforeClass
    public static void setUpHost()
    {
        org.microemu.app.Headless.main(new String[0]);
    }

    @Test
    public void commitKeepsOnlyTheLastRecord() throws Exception
    {
        SaveStore.open("twice");
        SaveStore.writeInts(new int[] {1});
        SaveStore.commit();
        SaveStore.writeInts(new int[] {2, 2});
        SaveStore.commit();
        SaveStore.close();

        // The store is opened directly, with create off, so its records are counted apart from
        // SaveStore.
        final RecordStore store = RecordStore.openRecordStore("twice", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        SaveStore.open("twice");
        SaveStore.load();
        assertArrayEquals(new int[] {2, 2}, SaveStore.readInts());
        SaveStore.close();
    }
}
