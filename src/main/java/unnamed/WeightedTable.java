package unnamed;

import java.io.DataInputStream;

public final class WeightedTable {
  public Frame[] items;
  protected short[] weights;

  protected final void load(int param1, DataInputStream dataInputStream, SpriteSheet2 sprites) {
    try {
      dataInputStream.readByte();
      short arrSize = dataInputStream.readShort();
      items = new Frame[arrSize];
      weights = new short[arrSize];
      for (int i = 0; i < arrSize; i++) {
        items[i] = sprites.frames[dataInputStream.readShort()];
        weights[i] = dataInputStream.readShort();
      }
    } catch (Exception ex) {
    }
  }

  public final Frame pickItem(int param) {
    int i = 0;
    int totalWeight = 0;
    int i2 = param * Settings.fontSize;
    for (int i3 = 0; i3 < items.length; i3++) {
      totalWeight += weights[i3];
    }
    if (i2 >= totalWeight) {
      i2 %= totalWeight;
    }
    for (int j = 0; j < items.length; j++) {
      if ((i += weights[j]) > i2) return items[j];
    }
    return null;
  }
}
