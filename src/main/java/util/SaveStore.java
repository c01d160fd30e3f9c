package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* Record store helper: one record per store, written and read as arrays in order */
public final class SaveStore
{
    /* The open store */
    private static RecordStore store;

    /* The pending record */
    private static ByteArrayOutputStream buffer;
    private static DataOutputStream output;

    /* The loaded record */
    private static DataInputStream input;

    /**
     * Open (create) a store; true when it already holds a record
     */
    public static final boolean open(final String name)
    {
        // The pending record starts empty on every open, even when the store cannot be opened.
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
        try
        {
            // Passing true creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(name, true);
            return store.getNumRecords() > 0;
        }
        catch (final RecordStoreException e)
        {
            store = null;
            return false;
        }
    }

    /**
     * Append the length, then the values, to the pending record
     */
    public static final void writeInts(final int[] values)
    {
        try
        {
            // The length goes first so the reader can size the array. Reads must follow the same
            // order and kinds as the writes.
            output.writeInt(values.length);
            for (int i = 0; i < values.length; i++)
            {
                output.writeInt(values[i]);
            }
        }
        catch (final IOException e)
        {
            /* A byte array stream does not fail */
        }
    }

    public static final void writeBooleans(final boolean[] values)
    {
        try
        {
            output.writeInt(values.length);
            for (int i = 0; i < values.length; i++)
            {
                output.writeBoolean(values[i]);
            }
        }
        catch (final IOException e)
        {
            /* A byte array stream does not fail */
        }
    }

    /**
     * Store the pending record as the only record of the store
     */
    public static final void commit()
    {
        final byte[] data = buffer.toByteArray();
        // The buffer is emptied before storing, so a failed save also drops the pending data.
        buffer.reset();
        try
        {
            // Record ids start at 1, so 0 means the store is still empty. Replacing the record
            // instead of adding keeps a single record.
            final int id = firstRecordId();
            if (id == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(id, data, 0, data.length);
            }
        }
        catch (final RecordStoreException e)
        {
            /* The save is lost; the game goes on */
        }
    }

    /**
     * Read the stored record for readInts and readBooleans
     */
    public static final void load()
    {
        try
        {
            // With no record, getRecord(0) throws an InvalidRecordIDException, which is a
            // RecordStoreException, and input becomes null.
            input = new DataInputStream(new ByteArrayInputStream(store.getRecord(firstRecordId())));
        }
        catch (final RecordStoreException e)
        {
            input = null;
        }
    }

    public static final int[] readInts()
    {
        try
        {
            // Reading past the end of the record gives null.
            final int[] values = new int[input.readInt()];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = input.readInt();
            }
            return values;
        }
        catch (final IOException e)
        {
            return null;
        }
    }

    public static final boolean[] readBooleans()
    {
        try
        {
            final boolean[] values = new boolean[input.readInt()];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = input.readBoolean();
            }
            return values;
        }
        catch (final IOException e)
        {
            return null;
        }
    }

    /**
     * Close the store (also after an open that failed)
     */
    public static final void close()
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (final RecordStoreException e)
        {
            /* Nothing left to do with it */
        }
        // Cleared even when closing failed, so writes need a new open.
        store = null;
        buffer = null;
        output = null;
        input = null;
    }

    /**
     * Id of the store's record, 0 when it has none
     */
    private static int firstRecordId() throws RecordStoreException
    {
        final RecordEnumeration records = store.enumerateRecords(null, null, false);
        final int id = records.hasNextElement() ? records.nextRecordId() : 0;
        // Frees the enumeration's resources.
        records.destroy();
        return id;
    }
}
