/*
 * A search node for PathFinder, linked through parent back to the start and scored F = G + H.
 */
package unnamed;

public final class PathNode {
    public int x;
    public int y;
    private int depth;       // G
    private int heuristic;   // H
    public int cost;         // F
    public PathNode parent;
    public PathNode next;

    public PathNode(int x, int y, PathNode parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        // Manhattan distance to the search goal
        this.heuristic = Math.abs(PathFinder.goalY - y) + Math.abs(PathFinder.goalX - x);
        if (parent != null) {
            this.depth = parent.depth + 1;
        } else {
            this.depth = 0;
        }

        // E.g. parent depth 2, goal (5,5), node (3,4): H = 1 + 2 = 3, G = 3, so cost is 6.
        this.cost = this.depth + this.heuristic;
    }

    public PathNode() {
    }
}
