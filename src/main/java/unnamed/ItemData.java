/*
 * Plain mutable record for an item's name, kind, level, rarity and stat values.
 */
package unnamed;

public final class ItemData {
    public String name;
    public byte kind;
    public byte level;
    public byte rarity;
    public int[] stats;

    public ItemData() {
    }
}
