/*
 * Full-screen canvas that passes painting and key input to the current Scene and drives that scene
 * from its own loop thread. setGame must supply the scene before any paint, key or run call.
 * hideNotify pauses the scene and sets a paused flag. While paused, paint draws only a centred
 * message on a filled background, and the next key press or release resumes the scene instead of
 * reaching it. run ticks and repaints each pass until quit sets the shared stopped flag, then
 * exits the application.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Refreshable, Runnable {
	private boolean paused;
	private Scene game;
	public static boolean popupOpen = false;

	private static long elapsedMillis = 0L;

	private static boolean stopped;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected final void hideNotify() {
		super.hideNotify();
		game.pause();
		paused = true;
	}

	protected final void showNotify() {
		super.showNotify();
	}

	public final void paint(Graphics g) {
		if (paused) {
			g.setColor(0);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(16777215);
			g.drawString("按任意键继续", GameData.screenWidth >> 1, GameData.screenHeight >> 1, 65);
			return;
		}
		game.paint(g);
	}

	public final void setGame(Scene game) {
		this.game = game;
	}

	protected final void keyPressed(int keyValue) {
		if (paused) {
			paused = false;
			game.resume();
			return;
		}
		game.keyPressed(keyValue);
	}

	protected final void keyReleased(int keyValue) {
		if (paused) {
			paused = false;
			game.resume();
			return;
		}
		game.keyReleased(keyValue);
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
		GameData.resetState();
	}

	public final void run() {
		System.currentTimeMillis();
		while (!stopped) {
			elapsedMillis += 1000L;
			long passStart = System.currentTimeMillis();
			game.tick();
			repaint();
			serviceRepaints();
			System.currentTimeMillis();
			try {
				// Sleeps for whatever is left of Settings.tickMillis after the tick and repaint,
				// but at least 1 ms. For example, a 50 ms tick with a 35 ms pass sleeps 15 ms, and
				// a pass that overruns sleeps 1 ms.
				Thread.sleep(Math.max(1L, Settings.tickMillis - (System.currentTimeMillis() - passStart)));
			} catch (InterruptedException e) {}
			System.currentTimeMillis();
			System.currentTimeMillis();
		}
		MainLet.quitApp();
	}

	public final void quit() {
		stopped = true;
	}
}
