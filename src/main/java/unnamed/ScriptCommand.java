package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptCommand extends Action {
	private int startX;
	private int startY;
	private String commandName;

	public final void readFrom(DataInputStream dataInputStream)
			throws IOException {
		super.readFrom(dataInputStream);
		startX = dataInputStream.readByte();
		startY = dataInputStream.readByte();
		commandName = dataInputStream.readUTF();
	}

	public final void update() {
		GameHelper.showDialog(null, startX,
				startY, "D" + commandName);
	}
}
