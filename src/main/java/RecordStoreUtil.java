/*
 * Static helpers that keep one value per RMS record store, in record 1. saveBytes() overwrites
 * record 1 or adds it when it is missing, and loadBytes() returns record 1 or null for an empty
 * store. saveLong() and saveUtf() encode with DataOutputStream before saving, and readLong() and
 * readUtf() decode the bytes from loadBytes(). The saving methods report failures as
 * RecordStoreException with the store name in the message.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil {
    /**
     * Tries to overwrite record 1 first. A new store has no record 1, so setRecord throws
     * InvalidRecordIDException and the data is added instead, taking ID 1 because record IDs in a
     * store start at 1. Messages say "update" for the overwrite path and "save" for the add path.
     */
    public static void saveBytes(byte data[], String recordStoreName)
            throws RecordStoreException {

        RecordStore rs = null;

        try {

            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.setRecord(1, data, 0, data.length);

            rs.closeRecordStore();
        } catch (InvalidRecordIDException e) {
            try {
                rs = RecordStore.openRecordStore(recordStoreName, true);
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            } catch (RecordStoreFullException e1) {

                throw new RecordStoreException("RecordStore full trying to "
                        + "save " + recordStoreName + "\n\n" + e1.toString());
            } catch (RecordStoreNotFoundException e1) {

                throw new RecordStoreException("RecordStore not found trying "
                        + "to save " + recordStoreName + "\n\n" + e1.toString());
            } catch (RecordStoreNotOpenException e1) {

                throw new RecordStoreException("RecordStore not open trying "
                        + "to save " + recordStoreName + "\n\n" + e1.toString());
            } finally {
                try {
                    // This close runs even after the close above has succeeded; any exception it
                    // raises is only printed.
                    rs.closeRecordStore();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (RecordStoreFullException e) {

            throw new RecordStoreException("RecordStore full trying to "
                    + "update " + recordStoreName + "\n\n" + e.toString());
        } catch (RecordStoreNotFoundException e) {

            throw new RecordStoreException("RecordStore not found trying to "
                    + "update " + recordStoreName + "\n\n" + e.toString());
        } catch (RecordStoreNotOpenException e) {

            throw new RecordStoreException("RecordStore not open trying to "
                    + "update " + recordStoreName + "\n\n" + e.toString());
        }
    }

    /**
     * Writes the value as 8 big-endian bytes; readLong() reverses this. The catch blocks only
     * rethrow, so callers see the original exceptions.
     */
    public static void saveLong(long value, String recordStoreName)
            throws IOException, RecordStoreException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeLong(value);
            saveBytes(baos.toByteArray(), recordStoreName);
        } catch (RecordStoreException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * writeUTF stores a 2-byte length and then modified UTF-8 bytes, and throws
     * UTFDataFormatException, an IOException, when the encoding is longer than 65535 bytes.
     */
    public static void saveUtf(String str, String recordStoreName)
            throws IOException, RecordStoreException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeUTF(str);
            saveBytes(baos.toByteArray(), recordStoreName);
        } catch (RecordStoreException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Opening with create set to true means a missing store is created empty and yields null
     * instead of an error. On failure the store is closed and the first error is rethrown, but if
     * that close fails, its error is thrown instead.
     */
    public static byte[] loadBytes(String recordStoreName)
            throws RecordStoreException {

        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);

            if (rs.getNumRecords() > 0) {
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreException e2) {
                throw e2;
            }
            throw e;
        }
        return data;
    }

    public static boolean hasRecordStore(String recordStoreName) {
        boolean foundStore = false;
        // listRecordStores returns null when the suite owns no stores, which is handled just
        // below.
        String[] stores = RecordStore.listRecordStores();

        if (stores == null) {

            return false;
        } else {
            for (int x = 0; x < stores.length; x++) {
                foundStore = stores[x].equals(recordStoreName);

                if (foundStore) {
                    // Setting the index past the end stops the loop on the first match, so
                    // foundStore stays true.
                    x = stores.length;
               } // end if (foundStore == true)
           } // end for (int x = 0; x < stores.length; x++)
        } // end if (stores == null)

        return foundStore;
    }

    /**
     * Null input gives 0. Eight bytes from saveLong(42) read back as 42, while fewer than 8 bytes
     * raise EOFException.
     */
    public static long readLong(byte[] value) throws IOException {
        if (value == null) {
            return 0;
        }

        long longValue = 0;
        DataInputStream dataInputStream =
                new DataInputStream(new ByteArrayInputStream(value));

        try {
            longValue = dataInputStream.readLong();
        } catch (IOException e) {
            throw e;
        }
        return longValue;
    }

    /**
     * Null input gives an empty string; otherwise the bytes are read in the format that saveUtf()
     * writes.
     */
    public static String readUtf(byte[] value) throws IOException {

        if (value == null) {
            return "";
        }

        String strValue = null;
        DataInputStream dataInputStream =
                new DataInputStream(new ByteArrayInputStream(value));

        try {

            strValue = dataInputStream.readUTF();
        } catch (IOException e) {
            throw e;
        }

        return strValue;
    }
}
