/*
 * Contract for a scene that is attached to a Refreshable, paused and resumed, ticked, painted and
 * given key press and release codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene{
    public void attach(Refreshable refreshable);

    public void pause();

    public void resume();

    public void paint(Graphics g);

    public void tick();

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);
}
