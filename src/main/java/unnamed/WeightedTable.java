/*
 * Timed frame sequence. load skips one byte, reads a count, then for each frame reads an index
 * into the given sheet's frames and a duration, silently stopping on any read error. frameAt turns
 * a tick count into milliseconds, wraps that by the total duration, and returns the frame whose
 * cumulative duration first exceeds it.
 */
package unnamed;

import java.io.DataInputStream;

public final class WeightedTable {
  public Frame[] frames;
  protected short[] durations;

  protected final void load(int index, DataInputStream dataInputStream, SpriteSheetData sprites) {
    try {
      dataInputStream.readByte();
      short count = dataInputStream.readShort();
      frames = new Frame[count];
      durations = new short[count];
      for (int i = 0; i < count; i++) {
        frames[i] = sprites.frames[dataInputStream.readShort()];
        durations[i] = dataInputStream.readShort();
      }
    } catch (Exception ex) {
    }
  }

  /**
   * For example, with durations 100 and 200 and a tickMillis of 50, tick 7 is 350 ms, which wraps
   * to 50 and gives frame 0.
   */
  public final Frame frameAt(int tick) {
    int elapsed = 0;
    int totalDuration = 0;
    int time = tick * Settings.tickMillis;
    for (int i = 0; i < frames.length; i++) {
      totalDuration += durations[i];
    }
    if (time >= totalDuration) {
      time %= totalDuration;
    }
    for (int j = 0; j < frames.length; j++) {
      if ((elapsed += durations[j]) > time) return frames[j];
    }
    return null;
  }
}
