/*
 * Script action that reads a speaker index, a bubble style and the text after the base fields;
 * when updated, it shows a dialog for that speaker with the text prefixed by 'D'.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptCommand extends Action {
	private int speakerIndex;
	private int bubbleStyle;
	private String text;

	public final void readFrom(DataInputStream dataInputStream)
			throws IOException {
		super.readFrom(dataInputStream);
		speakerIndex = dataInputStream.readByte();
		bubbleStyle = dataInputStream.readByte();
		text = dataInputStream.readUTF();
	}

	public final void update() {
		GameHelper.showDialog(null, speakerIndex,
				bubbleStyle, "D" + text);
	}
}
