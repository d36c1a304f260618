package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MoveSegment extends Zone {
    
    private Point start;
    private Point end;
    
    public final Point createEntity(int layer) {
        int dx = this.end.x - this.start.x;
        int dy = this.end.y - this.start.y;
        int totalHeight = this.top - this.left + 1;
        int relativeHeight = layer - this.left;
        
        Point result = new Point(
            this.start.x + dx * relativeHeight / totalHeight,
            this.start.y + dy * relativeHeight / totalHeight
        );
        return result;
    }
    
    public final void load(DataInputStream dis, Stage stage) throws IOException {
        super.load(dis, stage);
        this.start = new Point(dis.readShort(), dis.readShort());
        this.end = new Point(dis.readShort(), dis.readShort());
    }
}
