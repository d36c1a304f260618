/*
 * A savable screen with a lifecycle: load resources, update and paint each frame, then release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen extends Savable {
    void load();

    void release();

    void paint(Graphics graphics);

    void update();
}
