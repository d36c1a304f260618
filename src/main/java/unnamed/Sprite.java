/*
 * Base for drawable objects that have a position, a size and a visibility flag. Subclasses paint
 * themselves and drop or reload their images, and the base class offers a rectangle overlap test.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	public int actorType;

	public int x;

	public int y;

	public int width;

	public int height;

	public boolean visible = true;

	public int getBottom() {
		return y + height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public abstract void paint(Graphics g, int screenX, int screenY);

	public abstract void dropImages();

	public abstract void reloadImages();

	/**
	 * Edges that only touch count as overlapping, because each test uses strict comparisons.
	 */
	public boolean intersects(final int left, final int top, final int areaWidth, final int areaHeight) {
		if (x + width < left || x > left + areaWidth || y + height < top || y > top + areaHeight) {
			return false;
		}
		return true;
	}
}
