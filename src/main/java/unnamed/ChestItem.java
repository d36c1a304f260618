/*
 * One chest entry: grant adds count to shop item itemId and returns its name, or null when type is
 * non-zero or itemId is past the table.
 */
package unnamed;

public final class ChestItem {
    public int itemId;
    public byte type;
    public byte quality;
    public byte count;
    public byte flag;

    public final String grant() {
        if (type != 0 || itemId >= GameData.shopItems.length) {
            return null;
        }
        GameData.shopItems[itemId].addCount(count);
        return GameData.shopItems[itemId].name;
    }
}
