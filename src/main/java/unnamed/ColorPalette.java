/*
 * Holds three parallel tables indexed by the same position: two colour values and a one-letter
 * code per entry, with the two colour tables differing only at index 0.
 */
package unnamed;

public abstract class ColorPalette {
   public static final int[] colors;
   public static final int[] colorsAlt;
   public static final char[] colorCodes;

   /**
    * Linear scan that returns the first matching position, so a duplicate code would never be
    * found past its first entry; an unknown code gives -1, which callers must check before
    * indexing the colour tables.
    */
   public static int indexOfCode(char code) {
      for(int i = 0; i < colorCodes.length; ++i) {
         if (colorCodes[i] == code) {
            return i;
         }
      }

      return -1;
   }

   static {
      colors = new int[]{0, 0, 16777215, 16711680, 65280, 16776960};
      colorsAlt = new int[]{16777215, 0, 16777215, 16711680, 65280, 16776960};
      colorCodes = new char[]{'D', 'B', 'W', 'R', 'G', 'Y'};
   }
}
