/*
 * Reads a count-prefixed list of zones from a stage stream, each zone preceded by a type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectList
{
    public Zone[] entries;
    Layout map;
    Stage stage;


    public ObjectList(){ }

    public final void read(DataInputStream dis, Stage stage) throws IOException{
	Zone zone;
	this.stage = stage;
	this.map = stage.map;
	int count = dis.readByte();
	this.entries = new Zone[count];
	int idx = 0;
	while (idx < count) {
	    zone = null;
	    // Type 1 builds a MoveSegment and any other byte builds a SpawnZone; each then reads its
	    // own fields from the stream.
	    if (dis.readByte() == 1){
		zone = new MoveSegment();
		zone.load(dis, stage);

	    }else{
		zone = new SpawnZone();
		zone.load(dis, stage);
	    }
	    this.entries[idx] = zone;
	    ++idx;
	}
    }
}
