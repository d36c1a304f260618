/*
 * An axis-aligned rectangle given by its top-left corner and size, with a test for whether a point
 * lies inside it.
 */
package unnamed;

public final class Rect {
	public int top;
    public int left;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true only for left <= px < left+width and top <= py < top+height; a negative size
     * gives false, and an overflowed edge counts as unbounded. Rect(10,20,5,5) contains (14,24)
     * but not (15,20).
     */
    public final boolean overlaps(int px, int py) {
        int right = this.width;
        int bottom = this.height;
        if((right | bottom) < 0) {
            return false;
        } else {
            int x = this.left;
            int y = this.top;
            if(px >= x && py >= y) {
                right += x;
                bottom += y;
                if(right < x || right > px) {
                    return bottom < y || bottom > py;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
