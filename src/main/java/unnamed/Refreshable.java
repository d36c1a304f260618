/*
 * Callbacks to request a repaint, flush pending repaints and quit.
 */
package unnamed;

public interface Refreshable {

    void repaint();

    void quit();

    void serviceRepaints();
}
