package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {

    public SpriteSheet sprite;
    public int frame;
    private int loops;
    public String path;


    public AnimatedSprite() {
        loops = -1;
    }

    public AnimatedSprite(String s, int i, int j) {
        loops = -1;
        loops = j;
        load(s, i);
    }

    public final void load(String s, int i) {
        path = (new StringBuffer()).append("/").append(s).toString();
        frame = i;
        sprite = new SpriteSheet((new StringBuffer()).append("/").append(s).toString());
        sprite.setAction(i, loops);
    }

    public final void paint(Graphics g, int i, int j) {
        if (!visible) {
            return;
        }
        sprite.setAction(frame, loops);
        if (sprite.isFinished()) {
            update();
            visible = false;
            return;
        } else {
            sprite.draw(g, (x + (width >> 1)) - i, getBottom() - j);
            return;
        }
    }

    public final void update() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }

    public final void release() {
        if (!visible) {
            return;
        }
        if (sprite != null) {
            update();
        }
        sprite = new SpriteSheet(path);
    }
}
