/*
 * One map tile that draws a tileSize square from the top-left of its image with the stored
 * transform. If it has no image, it fills the square after setColor(0). index defaults to -1
 * unless given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTile {
	protected Image image;

	public int index = -1;
	private byte transform;

	public ImageTile() {
	}

	public ImageTile(Image image, int index) {
		this.image = image;
		this.index = index;
	}

	public final void draw(Graphics g, int dx, int dy) {
		if (image != null)
			Renderer.drawImageRegionFromOrigin(g, image, dx, dy, 0, 0,
					Layout.tileSize, Layout.tileSize, transform);
		else {
			g.setColor(0);
			g.fillRect(dx, dy, Layout.tileSize, Layout.tileSize);
		}
	}

	public final void setTransform(byte transform) {
		this.transform = transform;
	}
}
