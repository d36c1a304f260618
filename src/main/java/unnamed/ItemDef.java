/*
 * Plain holder of public fields with no behaviour; numbers start at zero and the string at null.
 */
package unnamed;

public final class ItemDef {
   public String title;
   public int kind;
   public int width;
   public int height;
   public int cost;
   public int duration;
   public int range;
}
