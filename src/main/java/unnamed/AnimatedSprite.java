/*
 * Plays one action of a sprite sheet loaded from a resource path, drawing it anchored at its
 * horizontal centre and bottom edge. Once the sheet reports the action finished, the sprite
 * releases the sheet and hides itself. The stored path lets reloadImages rebuild the sheet after
 * dropImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {

    public SpriteSheet sprite;
    public int action;
    private int loops;
    public String path;


    public AnimatedSprite() {
        loops = -1;
    }

    public AnimatedSprite(String sheet, int action, int loopCount) {
        loops = -1;
        loops = loopCount;
        load(sheet, action);
    }

    public final void load(String sheet, int action) {
        path = (new StringBuffer()).append("/").append(sheet).toString();
        this.action = action;
        sprite = new SpriteSheet((new StringBuffer()).append("/").append(sheet).toString());
        sprite.setAction(action, loops);
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!visible) {
            return;
        }
        sprite.setAction(action, loops);
        // After this branch the sheet is null and visible is false, so later paint calls stop at
        // the visibility check before touching the sheet.
        if (sprite.isFinished()) {
            dropImages();
            visible = false;
            return;
        } else {
            // Anchor point: for x 100, width 40 and offsetX 30, the sheet is drawn at 100 + 20 -
            // 30 = 90.
            sprite.draw(g, (x + (width >> 1)) - offsetX, getBottom() - offsetY);
            return;
        }
    }

    public final void dropImages() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    public final void reloadImages() {
        if (!visible) {
            return;
        }
        if (sprite != null) {
            dropImages();
        }
        sprite = new SpriteSheet(path);
    }
}
