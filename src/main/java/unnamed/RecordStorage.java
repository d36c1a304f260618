/*
 * Buffers values written through a DataOutputStream into an in-memory byte array, and reads back
 * record 1 of a MIDP record store. The store name is a static shared by every instance, so the
 * most recently constructed instance decides which store GameSaver.save and readRecord open.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    static String databaseName;
    RecordStore recordStore = null;
    DataOutputStream dataOut;
    ByteArrayOutputStream byteBuffer;

    public RecordStorage(String databaseName) {
        RecordStorage.databaseName = databaseName;
        try {
            // Opening with create set to true and closing again makes sure the store exists; any
            // failure here is ignored.
            this.recordStore = RecordStore.openRecordStore(RecordStorage.databaseName, true);
            this.recordStore.closeRecordStore();
        } catch (Exception ignored) {
        }
        this.byteBuffer = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.byteBuffer);
    }

    /**
     * Each write method drops IOException silently, and values only reach byteBuffer; callers must
     * flush and store the bytes themselves.
     */
    public final void writeInt(int value) {
        try {
            this.dataOut.writeInt(value);
        } catch (IOException ignored) {
        }
    }

    public final void writeByte(byte value) {
        try {
            this.dataOut.writeByte(value);
        } catch (IOException ignored) {
        }
    }

    public final void writeBoolean(boolean value) {
        try {
            this.dataOut.writeBoolean(value);
        } catch (IOException ignored) {
        }
    }

    public final void writeString(String value) {
        try {
            this.dataOut.writeUTF(value);
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null when the store cannot be opened or has no record 1; the finally closes the
     * store even when getRecord fails.
     */
    public final byte[] readRecord() {
        byte[] record = null;

        try {
            this.recordStore = RecordStore.openRecordStore(databaseName, true);
            try {
                record = this.recordStore.getRecord(1);
            } finally {
                this.recordStore.closeRecordStore();
            }
        } catch (Exception ignored) {
        }

        return record;
    }
}
