/*
 * Sprite that moves along a keyframed path by the owner Stage's clock. readFrom loads the draw
 * layer, the visible time window, the keyframes and a sprite sheet path. paint takes the owner's
 * current time, interpolates the position, picks the action of the keyframe in effect and the
 * offset since that action's run began, then draws the matching frame. intersects uses the same
 * lookups to test against a box. dropImages and reloadImages release and rebuild the sprite sheet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PathSprite extends Sprite {

  public int drawLayer;
  private PathKeyframe[] keyframes;
  private String resourcePath;

  private SpriteSheet spriteSet;
  private Stage owner;
  private int startTime;
  private int endTime;

  public PathSprite(int index, Stage stage) {
    owner = stage;
  }

  public final void paint(Graphics g, int offsetx, int offsety) {
    // The sprite draws only while startTime <= time < endTime.
    if (owner.time >= startTime ? owner.time < endTime : false) {
      Point point = locate(owner.time);
      int action = actionAt(owner.time);
      Frame frame = spriteSet.getAction(action).frameAt(frameOffset(owner.time));
      frame.paint(g, point.x - offsetx, point.y
              - offsety);
    }
  }

  /**
   * Returns the action of the keyframe just before the first keyframe later than time. For
   * example, keyframes at 0 (action 2) and 10 (action 5) give action 2 at time 4. A time at or
   * past the last keyframe returns 0.
   */
  private int actionAt(int time) {
    try {
      for (int i = 1; i < keyframes.length; i++) {
        if (keyframes[i].time > time) return keyframes[i - 1].action;
      }
    } catch (Exception e) {
    }
    return 0;
  }

  /**
   * Returns the time elapsed since the start of the run of consecutive keyframes that share the
   * current action, and frameAt uses it as a tick. For example, with keyframes at 0 (A), 10 (A)
   * and 20 (B) at time 15, current is the keyframe at 10, elapsed is 5, the run starts at 0, and
   * the result is 15. It returns -1 when time is past every keyframe.
   */
  private int frameOffset(int time) {
    PathKeyframe current = null; 
    PathKeyframe runStart = null; 
    int currentIndex = -1;
    int elapsed = 0;
    for (int k = 0; k < keyframes.length; k++) {
      if (keyframes[k].time > time) {
        current = keyframes[k - 1];
        currentIndex = k - 1;
        elapsed = time - current.time;
        break;
      }
      if (keyframes[k].time == time) {
        current = keyframes[k];
        currentIndex = k;
        elapsed = 0;
        break;
      }
    }
    if (current == null) return -1;

    // find the first point of the run that shares the current action
    for (int k = currentIndex - 1; k > -1; k--) {
      if (keyframes[k].action != current.action) {
        runStart = keyframes[k + 1];
        break;
      }
    }

    // When no earlier keyframe has a different action, the run starts at the first keyframe.
    if (runStart == null) runStart = keyframes[0];

    return elapsed + (current.time - runStart.time);
  }

  /**
   * Interpolates linearly within the first pair of keyframes whose later time is at or after time.
   * For example, (0,0) at 0 to (100,50) at 10 gives (40,20) at time 4. The result is also stored
   * in x and y. If no pair matches, the point is (-10000,-10000).
   */
  public final Point locate(int time) {
    Point point = null;

    int dx = 0; int dy = 0;
    for (int j = 1; j < keyframes.length; j++) {
      PathKeyframe to = keyframes[j];
      PathKeyframe from = keyframes[(j - 1)];
      if (to.time >= time) {
        dx = to.position.x - from.position.x;
        dy = to.position.y - from.position.y;
        int span = to.time - from.time;
        int elapsed = time - from.time;
        point = new Point(from.position.x + dx * elapsed / span,
                from.position.y + dy * elapsed / span);
        break;
      }
    }
    if (point == null) point = new Point(-10000, -10000);
    x = point.x;
    y = point.y;
    return point;
  }

  public final void readFrom(DataInputStream dataInputStream)
          throws IOException {
    drawLayer = dataInputStream.readByte();
    startTime = dataInputStream.readShort();
    endTime = dataInputStream.readShort();
    short arrSize = dataInputStream.readShort();
    keyframes = new PathKeyframe[arrSize];
    for (int i = 0; i < arrSize; i++) {
      PathKeyframe placement = new PathKeyframe();
      placement.position.x = dataInputStream.readShort();
      placement.position.y = dataInputStream.readShort();
      placement.action = dataInputStream.readShort();
      placement.time = dataInputStream.readShort();
      keyframes[i] = placement;
    }
    resourcePath = dataInputStream.readUTF();

    // A leading slash makes the sheet path absolute; reloadImages rebuilds the sheet the same way.
    spriteSet = new SpriteSheet("/" + resourcePath);
  }

  public final void reloadImages() {
    spriteSet = new SpriteSheet("/" + resourcePath);
  }

  public final void dropImages() {
    if (spriteSet != null) spriteSet.release();

    spriteSet = null;
  }

  /**
   * Checks the span of keyframe times rather than the startTime/endTime window that paint uses.
   * The frame bounds are offset by the x and y that locate just set, and touching edges count as
   * overlap.
   */
  public final boolean intersects(int boxx, int boxy, int boxw, int boxh) {
    if ((owner.time >= keyframes[0].time) && (owner.time <= keyframes[(keyframes.length - 1)].time)) {
      Point point = locate(owner.time);

      int action = actionAt(owner.time);
      Frame frame = spriteSet.getAction(action).frameAt(frameOffset(owner.time));
      if (frame != null) {
        Rect bounds = frame.bounds();

        return (x + bounds.left + bounds.width >= boxx) && 
                (x + bounds.left <= boxx + boxw) && 
                (y + bounds.top + bounds.height >= boxy) && 
                (y + bounds.top <= boxy + boxh);
      }
    }
    return false;
  }
}
