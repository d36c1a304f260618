package unnamed;

public final class Option {

    public int index;
    public int value;
    public int timeout;
    public boolean bold;
    public String label;

    public Option(int i, int j, boolean flag, String s) {
        timeout = 30;
        index = i;
        value = j;
        bold = flag;
        label = s;
    }
}
