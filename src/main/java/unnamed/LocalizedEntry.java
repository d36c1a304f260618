package unnamed;

/**
 * Holds three strings; the constructor takes name, then sheetName, then description, unlike the
 * field order.
 */
public final class LocalizedEntry {
   public String sheetName;
   public String description;
   public String name;

   public LocalizedEntry(String name, String sheetName, String description) {
      this.name = name;
      this.sheetName = sheetName;
      this.description = description;
   }
}
