package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ObjectList
{
    public Zone[] entries;
    Layout stage;
    Stage scenario;


    public ObjectList(){ }

    public final void read(DataInputStream dis, Stage stage) throws IOException{
	int type;
	Zone obj;
	this.scenario = stage;
	this.stage = stage.map;
	int count = dis.readByte();
	this.entries = new Zone[count];
	int idx = 0;
	while (idx < count) {
	    obj = null;
	    if ((type = dis.readByte()) == 1){
		obj = new MoveSegment();
		obj.load(dis, stage);

	    }else{
		obj = new SpawnZone();
		obj.load(dis, stage);
	    }
	    this.entries[idx] = obj;
	    ++idx;
	}
    }
}
