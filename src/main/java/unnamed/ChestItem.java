package unnamed;

public final class ChestItem {
    public int itemId;
    public byte type;
    public byte quality;
    public byte count;
    public byte flag;

    public final String grant() {
        if (type != 0 || itemId >= GameData.stages.length) {
            return null;
        }
        GameData.stages[itemId].advance(count);
        return GameData.stages[itemId].name;
    }
}
