/*
 * Integer point that can be chained through next. Equality and hash use only posX and posY, so
 * offsets and links are ignored.
 */
package unnamed;

public final class Point {
    public int posX;
    public int posY;
    public int offsetX;
    public int offsetY;
    public Point next;

    public Point() {
    }

    public Point(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final int distanceTo(Point other) {
        int postX = other.posX - posX;
        int postY = other.posY - posY;
        // The squared distance goes to Draw.isqrt, e.g. (0,0) to (3,4) passes 25.
        return Draw.isqrt(postX * postX + postY * postY);
    }

    public final boolean equals(Object o) {
        if (this.posX == ((Point) o).posX && this.posY == ((Point) o).posY) {
            return true;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return 31 * posX + posY;
    }
}
