/*
 * Holds a rectangle given by four edges plus a kind code, alongside a shared five-entry colour
 * table; toString prints only the four edges, while copy duplicates all five fields into a new
 * instance.
 */
package unnamed;

public final class ColorFilter {
  public int left;
  public int top;
  public int right;
  public int bottom;
  public int kind;

  public static final int[] colorPalette;

  static 
  {
    colorPalette = new int[] {-256, -65536, -16776961, -16711936, -1};
  }

  public final String toString() {
    return new StringBuffer().append("[").append(left).append(",").append(top).append(",").append(right).append(",").append(bottom).append("]").toString();
  }

  public final ColorFilter copy() {
    ColorFilter copy = new ColorFilter();
    copy.left = left;
    copy.top = top;
    copy.right = right;
    copy.bottom = bottom;
    copy.kind = kind;
    return copy;
  }
}
