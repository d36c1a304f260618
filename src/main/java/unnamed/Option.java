/*
 * Holds a text label with a position, a bold flag and a timeout that starts at 30.
 */
package unnamed;

public final class Option {

    public int x;
    public int y;
    public int timeout;
    public boolean bold;
    public String label;

    public Option(int posX, int posY, boolean isBold, String text) {
        timeout = 30;
        x = posX;
        y = posY;
        bold = isBold;
        label = text;
    }
}
