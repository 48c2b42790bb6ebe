/*
 * Mutable pair of int coordinates, with constructors and setters that copy from another IntPoint
 * or convert from a FloatPoint.
 */
package unnamed;

public final class IntPoint {

    public int x;
    public int y;

    public IntPoint() {
	x = 0;
	y = 0;
    }

    public IntPoint(int x, int y) {
	this.x = x;
	this.y = y;
    }

    public final void setXY(int x, int y) {
	this.x = x;
	this.y = y;
    }

    public IntPoint(IntPoint point) {
	this.x = point.x;
	this.y = point.y;
    }

    public IntPoint(FloatPoint point) {
        setFromFloat(point);
    }

    public final void setFromFloat(FloatPoint point) {
        // The int cast truncates toward zero, so (2.7, -2.7) becomes (2, -2); NaN becomes 0, and
        // values beyond the int range become Integer.MIN_VALUE or MAX_VALUE.
        x = (int) point.x;
        y = (int) point.y;
    }

    public final void copyFrom(IntPoint point) {
	this.x = point.x;
	this.y = point.y;
    }

    @Override
    public final String toString() {
        return "[" + x + ":" + y + "]";
    }
}
