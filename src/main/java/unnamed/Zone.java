/*
 * Base of the timed camera zones: load reads two type bytes, then the start and end time and the
 * width and height as shorts, and subclasses read their own data after calling it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Zone {
	public int startTime, endTime;
	public int width = 100;
	public int height = 100;
	private byte typeId;
	private byte subType;

	public abstract Point cameraAt(int time);

	public void load(DataInputStream stream, Stage stage) throws IOException {
		typeId = stream.readByte();
		subType = stream.readByte();
		startTime = stream.readShort();
		endTime = stream.readShort();
		width = stream.readShort();
		height = stream.readShort();
	}

}
