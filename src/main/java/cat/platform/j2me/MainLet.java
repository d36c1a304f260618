/*
 * Entry point: the first startApp builds the canvas and game, links them both ways, shows the
 * canvas and starts its thread, while later calls only show it again. destroyApp stops the music
 * and quits the canvas.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SimpleGame;

public final class MainLet extends MIDlet {
	public static MainLet instance;
	private GameCanvas canvas;
	private SimpleGame game;

	public MainLet() {
		// quitApp reaches this MIDlet through instance, which is set here.
		instance = this;
	}

	protected final void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			game = new SimpleGame();
			canvas.setGame(game);
			game.attach(canvas);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
			return;
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (game != null) {
			game.stopMusic();
		}
		if (canvas != null) {
			canvas.quit();
		}
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
