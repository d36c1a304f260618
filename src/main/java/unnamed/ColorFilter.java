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
    int[] arrayOfInt = new int[5];
    arrayOfInt[0] = -256;
    arrayOfInt[1] = -65536;
    arrayOfInt[2] = -16776961;
    arrayOfInt[3] = -16711936;
    arrayOfInt[4] = -1;
    colorPalette = arrayOfInt;
  }

  public final String toString() {
    String str = "";

    str = new StringBuffer().append(str).append("[").append(left).append(",").append(top).append(",").append(right).append(",").append(bottom).append("]").toString();

    return str;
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
