/*
 * Base for timed actions: readFrom takes a big-endian signed short start time, and subclasses
 * supply update.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Action {
    public int startTime;

    public void readFrom(DataInputStream stream) throws IOException {
        startTime = stream.readShort();
    }

    public abstract void update();
}
