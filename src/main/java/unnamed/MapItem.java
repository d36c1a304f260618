/*
 * Plain map item holder; Layout fills name, position and visibility, and loads or clears image
 * from name.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapItem {
    public String name;
    public Image image;
    public int frame;
    public int x;
    public int y;
    public int width;
    public int height;
    public int speed;
    public boolean visible;
    public Layout map;

    public MapItem(Layout map) {
        this.map = map;
    }
}
