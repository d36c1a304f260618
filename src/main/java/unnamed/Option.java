package unnamed;

public final class Option {

    public int index;
    public int value;
    public int timeout;
    public boolean bold;
    public String label;

    public Option(int posX, int posY, boolean isBold, String text) {
        timeout = 30;
        index = posX;
        value = posY;
        bold = isBold;
        label = text;
    }
}
