/*
 * findPath turns pixel positions into cells, then repeatedly pops the head of a cost-sorted linked
 * open list, closes its cell and queues its four open neighbours until the goal cell is popped.
 * trace then follows parent links back to build the path. goalX and goalY are public statics
 * overwritten by every call.
 */
package unnamed;

/**
 * A* search over the map cells. A path holds one entry per cell after the start, packed as
 * (row << 16) | column, and is handed to the walking character as well as returned.
 */
public final class PathFinder {
    public static int goalX;
    public static int goalY;
    private Controller controller;

    public PathFinder(Controller controller) {
        this.controller = controller;
    }

    public final int[] findPath(Character who, int targetX, int targetY) {
        Layout map = controller.layout;
        int startX = who.x / Layout.cellSize;
        int startY = who.y / Layout.cellSize;
        goalX = targetX / Layout.cellSize;
        goalY = targetY / Layout.cellSize;
        int[] result = null;
        // No search runs when the start cell lies outside the map or the goal cell is blocked or
        // held by another visible actor; the character's path is then set to null.
        if (startX >= 0 && startY >= 0 && startX < map.cols && startY < map.rows && map.isWalkable(who, goalX, goalY)) {
            boolean[][] closed = new boolean[map.rows][map.cols];
            PathNode open = new PathNode(startX, startY, null);
            while (open != null) {
                PathNode node = open;
                open = open.next;
                if (node.x == goalX && node.y == goalY) {
                    result = trace(node);
                    break;
                }
                // A cell can be queued several times through different parents; only its first
                // popped copy is expanded.
                if (closed[node.y][node.x]) {
                    continue;
                }
                closed[node.y][node.x] = true;
                // d 0 is one row down, 1 one row up, 2 one column left, 3 one column right.
                for (int d = 0; d < 4; d++) {
                    int x = node.x + (d == 2 ? -1 : d == 3 ? 1 : 0);
                    int y = node.y + (d == 1 ? -1 : d == 0 ? 1 : 0);
                    // isWalkable rejects cells outside the map before closed is indexed, so the
                    // index stays in range.
                    if (map.isWalkable(who, x, y) && !closed[y][x]) {
                        open = insert(open, new PathNode(x, y, node));
                    }
                }
            }
        }
        // The walker always gets the result, null when no path was found, with its index back at
        // 0.
        who.path = result;
        who.pathIndex = 0;
        return result;
    }

    // keeps the open list ordered by cost, later nodes after earlier ones of the same cost
    private static PathNode insert(PathNode open, PathNode node) {
        // A node cheaper than the head becomes the head; a tie goes after existing equal costs, so
        // cost 5 inserted into 3, 5, 7 lands between the old 5 and 7.
        if (open == null || node.cost < open.cost) {
            node.next = open;
            return node;
        }
        PathNode at = open;
        while (at.next != null && at.next.cost <= node.cost) {
            at = at.next;
        }
        node.next = at.next;
        at.next = node;
        return open;
    }

    private static int[] trace(PathNode goal) {
        int length = 0;
        // The start node has no parent and is not counted, so a goal two steps away gives length
        // 2.
        for (PathNode node = goal; node.parent != null; node = node.parent) {
            length++;
        }
        int[] path = new int[length];
        for (PathNode node = goal; node.parent != null; node = node.parent) {
            // Filled from the end so the path runs from start to goal; column 3, row 2 packs to
            // 0x20003.
            path[--length] = (node.y << 16) | node.x;
        }
        return path;
    }
}
