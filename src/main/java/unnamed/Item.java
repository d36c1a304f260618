package unnamed;

public abstract class Item implements Reference {
   public String name;
   public String description;
   public int id;
   public int price = -1;
   public int position;

   public Item(int id, String name, String description, int position) {
      this.id = id;
      this.name = name;
      this.description = description;
      this.position = position;
   }

   protected Item() {
   }

   public final void setPosition(int position) {
      this.position = position;
   }

   public final void set(int value) {
      setPosition(value);
   }

   public final void advance(int amount) {
      this.position += amount;
   }

   public final void retreat(int amount) {
      this.position -= amount;
   }

   public String toString() {
      return this.name + "x" + this.position;
   }
}
