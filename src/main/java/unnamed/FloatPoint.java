/*
 * Mutable pair of float coordinates whose public fields are read and written directly, with
 * constructors and methods that copy from another point or set both values in place.
 */
package unnamed;

public final class FloatPoint {

    /**
     * Shared instance: the reference and its fields are all writable, so a write through ZERO is
     * seen by every other reader of it.
     */
    public static FloatPoint ZERO = new FloatPoint(0f, 0f);
    public float x;
    public float y;

    public FloatPoint() {
        x = 0f;
        y = 0f;
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(FloatPoint point) {
        this.x = point.x;
        this.y = point.y;
    }

    public final void copyFrom(FloatPoint point) {
        x = point.x;
        y = point.y;
    }

    public final void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        // Formats as [x:y]; for example (1.5f, 2f) prints [1.5:2.0].
        return "[" + x + ":" + y + "]";
    }
}
