/*
 * Holds a timed movement between two points read from a data stream. load reads the base zone data
 * first, then the start and end coordinates, and cameraAt interpolates linearly between them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MoveSegment extends Zone {
    
    private Point start;
    private Point end;
    
    /**
     * Uses truncating integer division over endTime - startTime + 1 steps. Example: from (0,0) to
     * (100,0) over times 0 to 9 gives x = 90 at time 9.
     */
    public final Point cameraAt(int time) {
        int dx = this.end.x - this.start.x;
        int dy = this.end.y - this.start.y;
        int duration = this.endTime - this.startTime + 1;
        int elapsed = time - this.startTime;
        
        return new Point(
            this.start.x + dx * elapsed / duration,
            this.start.y + dy * elapsed / duration
        );
    }
    
    public final void load(DataInputStream dis, Stage stage) throws IOException {
        super.load(dis, stage);
        this.start = new Point(dis.readShort(), dis.readShort());
        this.end = new Point(dis.readShort(), dis.readShort());
    }
}
