package unnamed;

public final class ItemData2 {
    public int level;
    public String title;
    public int count;
    public int cost;
    public String  description;
    public int rank;
    public String effectName;
}
