package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnZone extends Zone {
		
	public final Point createEntity(int depth) {
		return spawner.locate(depth);
	}

	public final void load(DataInputStream stream, Stage stage) throws IOException {
		super.load(stream, stage);
		spawnerIndex = stream.readByte();
		spawner = stage.layerA[spawnerIndex];
	}

	private PathSprite spawner;
	private int spawnerIndex;
}
