package unnamed;

public final class LocalizedEntry {
   public String key;
   public String description;
   public String title;

   public LocalizedEntry(String title, String key, String description) {
      this.title = title;
      this.key = key;
      this.description = description;
   }
}
