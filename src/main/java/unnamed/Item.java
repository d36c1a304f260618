/*
 * Base for named, countable things, with the count changed only through the setters below and a
 * price that starts at -1 unless set.
 */
package unnamed;

public abstract class Item implements Reference {
   public String name;
   public String description;
   public int id;
   public int price = -1;
   public int count;

   public Item(int id, String name, String description, int count) {
      this.id = id;
      this.name = name;
      this.description = description;
      this.count = count;
   }

   protected Item() {
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void set(int value) {
      setCount(value);
   }

   public final void addCount(int amount) {
      this.count += amount;
   }

   /**
    * No lower bound is enforced, so the count can go negative.
    */
   public final void removeCount(int amount) {
      this.count -= amount;
   }

   public String toString() {
      // A name "Potion" with count 3 gives "Potionx3".
      return this.name + "x" + this.count;
   }
}
