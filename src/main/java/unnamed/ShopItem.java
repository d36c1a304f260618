/*
 * Item for sale that holds a kind, a restore percentage, three stats and a price, starting with a
 * count of 0.
 */
package unnamed;

public final class ShopItem extends Item {
   private int[] stats = new int[3];
   public static int[] dropChances = new int[]{30, 30, 30, 20, 20, 20, 20, 20, 15, 15, 10};
   public int restorePercent;
   public int kind;

   public ShopItem(int id, String name, int kind, String description, int restorePercent, int stat1, int stat2, int stat3, int duration, int price) {
      super(id, name, description, 0);
      this.kind = kind;
      this.restorePercent = restorePercent;
      this.stats[0] = stat1;
      this.stats[1] = stat2;
      this.stats[2] = stat3;
      this.price = price;
   }

   /**
    * Leaves out the name when it is empty and the price when it is zero; for example, name "Tea"
    * with price 50 gives "Tea，购买价格：50。".
    */
   public final String toString() {
      StringBuffer sb = new StringBuffer();
      if (!"".equals(this.name)) {
         sb.append(this.name + "，");
      }

      if (this.price != 0) {
         sb.append("购买价格：");
         sb.append(this.price);
         sb.append("。");
      }

      return sb.toString();
   }

}
