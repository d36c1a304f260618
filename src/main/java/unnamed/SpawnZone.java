/*
 * A zone whose camera follows one stage sprite, chosen by a byte index read after the base zone
 * fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnZone extends Zone {
		
	/**
	 * load must run first, because followed is set only there.
	 */
	public final Point cameraAt(int time) {
		return followed.locate(time);
	}

	public final void load(DataInputStream stream, Stage stage) throws IOException {
		super.load(stream, stage);
		followedIndex = stream.readByte();
		followed = stage.sprites[followedIndex];
	}

	private PathSprite followed;
	private int followedIndex;
}
