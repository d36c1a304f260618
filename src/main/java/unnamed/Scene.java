package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene{
    public void attach(Refreshable refreshable);

    public void update();

    public void hide();

    public void paint(Graphics g);

    public void dispose();

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);
}
