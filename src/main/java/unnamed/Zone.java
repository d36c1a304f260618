package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Zone {
	public int left, top;
	public int width = 100;
	public int height = 100;
	private byte typeId;
	private byte subType;

	public abstract Point createEntity(int depth);

	public void load(DataInputStream stream, Stage layerA) throws IOException {
		typeId = stream.readByte();
		subType = stream.readByte();
		left = stream.readShort();
		top = stream.readShort();
		width = stream.readShort();
		height = stream.readShort();
	}

}
