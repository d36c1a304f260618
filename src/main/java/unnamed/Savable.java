/*
 * Contract for objects that write their state to a RecordStorage and read it back from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Savable {
    void write(RecordStorage storage);

    void read(DataInputStream stream) throws IOException;

}
