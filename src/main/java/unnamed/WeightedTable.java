package unnamed;

import java.io.DataInputStream;

public final class WeightedTable {
  public Frame[] items;
  protected short[] weights;

  protected final void load(int index, DataInputStream dataInputStream, SpriteSheet2 sprites) {
    try {
      dataInputStream.readByte();
      short count = dataInputStream.readShort();
      items = new Frame[count];
      weights = new short[count];
      for (int i = 0; i < count; i++) {
        items[i] = sprites.frames[dataInputStream.readShort()];
        weights[i] = dataInputStream.readShort();
      }
    } catch (Exception ex) {
    }
  }

  public final Frame pickItem(int tick) {
    int elapsed = 0;
    int totalWeight = 0;
    int time = tick * Settings.fontSize;
    for (int i = 0; i < items.length; i++) {
      totalWeight += weights[i];
    }
    if (time >= totalWeight) {
      time %= totalWeight;
    }
    for (int j = 0; j < items.length; j++) {
      if ((elapsed += weights[j]) > time) return items[j];
    }
    return null;
  }
}
