/*
 * Sprite that, when visible, draws its whole image at its position minus the view offset using the
 * stored transform; dropImages clears the image, and reloadImages does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite {

	public Image image;

	public String name;
	public byte transform;

	public final void dropImages() {
		image = null;
	}

	public final void reloadImages() {
	}

	public final void paint(Graphics g, int offsetx, int offsety) {
		if (!visible)
			return;
		Renderer.drawImageRegionFromOrigin(g, image, x - offsetx, y
				- offsety, 0, 0, image.getWidth(), image.getHeight(), transform);
	}
}
