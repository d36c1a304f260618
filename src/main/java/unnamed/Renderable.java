/*
 * Abstract drawable with a caption and a position set by the constructor; subclasses draw
 * themselves at an offset and release their resources.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
	public String caption;
	public int posX;
	public int posY;

	public abstract void draw(Graphics g, int offsetx, int offsety);
	public abstract void release();

	public Renderable(int x, int y) {
		posX = x;
		posY = y;
	}
}
