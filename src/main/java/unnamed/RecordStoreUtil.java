package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Utility wrapper for RMS operations.
 * Supports reading and writing UTF strings.
 */
public final class RecordStoreUtil {

    /**
     * Read a UTF string from a specific record in a record store.
     * Returns null on any failure.
     */
    public static String readRecordString(String storeName, int recordId) {
        // Any failure, such as a missing store, a bad record id or malformed UTF, returns null.
        // The store is never created here.
        RecordStore rs = null;

        try {
            // open store (no creation)
            rs = RecordStore.openRecordStore(storeName, false);

            // read raw bytes from record
            byte[] data = rs.getRecord(recordId);

            // wrap raw bytes into a memory stream
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            // wrap stream into a DataInputStream for typed reading
            DataInputStream dis = new DataInputStream(bais);

            // read UTF string from stream
            String value = dis.readUTF();

            // close store
            rs.closeRecordStore();

            return value;
        } catch (Exception e) {
            // a store that was opened is closed again
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Write a UTF string into a record store.
     * If the store has any record, the given record is overwritten; otherwise a new one is added.
     */
    public static void writeRecordString(String storeName, int recordId, String value) throws Exception {
        // Creates the store if it is absent. If the store already has a record, recordId must name
        // an existing one. If it is empty, addRecord picks the id itself (1 in a fresh RMS store)
        // and recordId is ignored.
        RecordStore rs = RecordStore.openRecordStore(storeName, true);

        // output buffer for stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // wrap buffer into DataOutputStream for typed writing
        DataOutputStream dos = new DataOutputStream(baos);

        // write UTF string into stream
        dos.writeUTF(value);

        // get bytes to store
        byte[] data = baos.toByteArray();

        // check record count
        if (rs.getNumRecords() >= 1) {
            // overwrite existing record
            rs.setRecord(recordId, data, 0, data.length);
        } else {
            // create new record
            rs.addRecord(data, 0, data.length);
        }

        // close store
        rs.closeRecordStore();
    }
}
