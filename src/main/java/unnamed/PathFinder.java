package unnamed;

import java.util.Vector;

/**
 * 4-neighbour A* over a byte grid indexed [y][x] (row, column). A cell whose value is listed in
 * blocked cannot be entered. The open list is a SortedVector kept in ascending g + h order, where
 * a Point holds g in offsetX, h in offsetY and its parent in next.
 */
final class PathFinder {
    private byte[][] walk;
    private byte[] blocked;

    PathFinder(byte[][] walk, byte[] blocked) {
        this.walk = walk;
        this.blocked = blocked;
    }

    /**
     * Returns the Points from (cx, cy) to (tx, ty), both included, or null when no path exists.
     */
    final Vector findPath(int cx, int cy, int tx, int ty) {
        SortedVector open = new SortedVector(this);
        Vector closed = new Vector();
        Point start = new Point(cx, cy);
        start.offsetY = Math.abs(tx - cx) + Math.abs(ty - cy);
        open.addElement(start);
        while (open.size() > 0) {
            Point p = (Point) open.elementAt(0);
            open.removeElementAt(0);
            if (p.posX == tx && p.posY == ty) {
                Vector path = new Vector();
                for (; p != null; p = p.next) {
                    path.insertElementAt(p, 0);
                }
                return path;
            }
            closed.addElement(p);
            // up, down, left, right
            for (int d = 0; d < 4; d++) {
                Point n = new Point(p.posX + (d == 2 ? -1 : d == 3 ? 1 : 0), p.posY + (d == 0 ? -1 : d == 1 ? 1 : 0));
                if (!isOpen(n.posX, n.posY) || closed.contains(n)) {
                    continue;
                }
                n.offsetX = p.offsetX + 1;
                n.offsetY = Math.abs(tx - n.posX) + Math.abs(ty - n.posY);
                n.next = p;
                int i = open.indexOf(n);
                if (i >= 0) {
                    if (((Point) open.elementAt(i)).offsetX <= n.offsetX) {
                        continue;
                    }
                    open.removeElementAt(i);
                }
                open.insertSorted(n);
            }
        }
        return null;
    }

    private boolean isOpen(int x, int y) {
        if (y < 0 || y >= walk.length || x < 0 || x >= walk[y].length) {
            return false;
        }
        for (int i = 0; i < blocked.length; i++) {
            if (walk[y][x] == blocked[i]) {
                return false;
            }
        }
        return true;
    }
}
