/*
 * Plays a sprite-sheet action at a fixed position until it finishes, then frees the sheet and
 * removes itself from the shared GameData.effects list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画类
 */
public final class AnimatedEffect extends Renderable {
	public AnimatedEffect(SpriteSheet animation, int x, int y, int action,
			int loops) {
		super(x, y);
		this.animation = animation;
		animAction = action;
		animLoops = loops;
		animation.setAction(action, loops);
	}

	public SpriteSheet animation;

	private int animAction;
	private int animLoops;

	/**
	 * The x and y arguments are ignored; the position given to the constructor is the one drawn.
	 */
	public final void draw(Graphics g, int x, int y) {
		animation.setAction(animAction, animLoops);

		if (!animation.isFinished()) {
			animation.draw(g, posX, posY);
		} else {
			release();
			GameData.effects.removeElement(this);
		}
	}

	public final void release() {
		animation.release();
		animation = null;
	}
}
