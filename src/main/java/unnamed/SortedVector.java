/*
 * Holds Point objects for a PathFinder; when filled only through insertSorted, elementAt(0) has
 * the smallest offsetX + offsetY.
 */
package unnamed;

import java.util.Vector;

final class SortedVector extends Vector {
    private SortedVector(PathFinder pathFinder, byte b) {
    }

    // Keeps points ordered by ascending offsetX + offsetY; ties go before existing entries.
    public final void insertSorted(Point point) {
        for (int i = 0; i < size(); i++) {
            Point point2 = (Point) elementAt(i);
            int sum = point.offsetX + point.offsetY;
            int otherSum = point2.offsetX + point2.offsetY;
            int compare = sum < otherSum ? -1 : (sum == otherSum ? 0 : 1);
            if (compare <= 0) {
                insertElementAt(point, i);
                return;
            }
        }
        // Reached when the list is empty or every entry has a smaller sum.
        addElement(point);
    }

    SortedVector(PathFinder pathFinder) {
        this(pathFinder, (byte) 0);
    }
}
