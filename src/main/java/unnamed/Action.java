package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Action {
    public int startDelay;

    public void readFrom(DataInputStream stream) throws IOException {
        startDelay = stream.readShort();
    }

    public abstract void update();
}
