package unnamed;

public interface Refreshable {

    void repaint();

    void update();

    void serviceRepaints();
}
