/*
 * Plain record of one path key: a position, an action and a time.
 */
package unnamed;

public final class PathKeyframe{
    public Point position = new Point();
    public int action;
    public int time;

    public PathKeyframe(){
    }
}
