/*
 * Collects stateless helpers used across the game: isometric conversion from screen pixels to map
 * positions, the eight map directions and turning between them, distance clamping, random numbers
 * through libGDX MathUtils, small text checks, and parsers for durations and colours in data
 * files. screenToMap, heading and directionTo work together: a screen drag becomes two map points,
 * and the angle between those points becomes a direction 0..7.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

/**
 * Static helpers of the game: map math, text checks and the value formats of the data files.
 */
public final class Geometry {
    /** Animation steps per second; durations in the data files are converted with it. */
    private static final int FRAMES_PER_SECOND = 60;

    private Geometry() {
    }

    /** Distance between two map positions. */
    public static float distance(FloatPoint a, FloatPoint b) {
        final float dx = a.x - b.x;
        final float dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** A random index into a list of size entries, from 0 to size - 1. */
    public static int randomIndex(int size) {
        // MathUtils.random(int) includes both 0 and the bound, so passing size - 1 keeps the
        // result a valid index; a size of 3 gives 0, 1 or 2.
        return MathUtils.random(size - 1);
    }

    /** A stack or charge count as label text. */
    public static String formatCount(int count) {
        return Integer.toString(count);
    }

    /** True for null, "" and text of spaces only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** True when the last path segment has no '.', so the path names a folder. */
    public static boolean hasNoExtension(String path) {
        // lastIndexOf gives -1 when there is no '/', so the whole path is checked; "data/maps"
        // gives true and "data/map.txt" gives false.
        return path.substring(path.lastIndexOf('/') + 1).indexOf('.') < 0;
    }

    /**
     * Reads a duration as animation steps: "250ms", "2s", or a plain number of steps. A non-zero
     * time gives at least one step.
     */
    public static int parseDuration(String value) {
        value = value.trim();
        final int ms;
        // The "ms" suffix is tested first because "250ms" also ends in "s"; in the other order it
        // would be cut to "250m" and fail to parse.
        if (value.endsWith("ms")) {
            ms = Integer.parseInt(value.substring(0, value.length() - 2).trim());
        } else if (value.endsWith("s")) {
            ms = Integer.parseInt(value.substring(0, value.length() - 1).trim()) * 1000;
        } else {
            // A bare number is already in steps and is returned unconverted, e.g. "12" gives 12.
            return Integer.parseInt(value);
        }
        // Milliseconds become steps at 60 a second: "250ms" gives round(15.0) = 15, and "2s" gives
        // 2000 ms and 120 steps.
        final int steps = Math.round(ms * FRAMES_PER_SECOND / 1000f);
        // A short but non-zero time still lasts one step: "5ms" rounds 0.3 to 0 and is raised to
        // 1, while "0ms" stays 0.
        return (ms > 0 && steps == 0) ? 1 : steps;
    }

    /** Reads the reader's "r,g,b" value (0 to 255 each) as an opaque colour. */
    public static Color applyColorMod(FlareTextReader reader) {
        // Each component comes from a successive readWord call, so the value must hold three
        // numbers in r, g, b order.
        final int r = Integer.parseInt(reader.readWord());
        final int g = Integer.parseInt(reader.readWord());
        final int b = Integer.parseInt(reader.readWord());
        return new Color(r / 255f, g / 255f, b / 255f, 1f);
    }

    /** Width and height of a map tile in world units; the view is isometric. */
    public static final float TILE_WIDTH = 64;
    public static final float TILE_HEIGHT = 32;

    /**
     * The map position under a screen point (pixels, y down) when the view is centred on the map
     * position (centerX, centerY).
     */
    public static FloatPoint screenToMap(float screenX, float screenY, float centerX, float centerY) {
        // The scale converts screen pixels to world units, so the result does not depend on the
        // window size.
        final float scale = GameConfig.worldWidth / Gdx.graphics.getWidth();
        // dx and dy count half-tile widths and half-tile heights. On this grid a map step in x
        // moves right and down on screen, and a step in y moves left and down.
        final float dx = (screenX - Gdx.graphics.getWidth() / 2f) * scale / (TILE_WIDTH / 2);
        final float dy = (screenY - Gdx.graphics.getHeight() / 2f) * scale / (TILE_HEIGHT / 2);
        // Example at scale 1: a point 32 pixels right of the centre at the same height gives dx =
        // 1 and dy = 0, so the map position is (centerX + 0.5, centerY - 0.5).
        return new FloatPoint(centerX + (dx + dy) / 2, centerY + (dy - dx) / 2);
    }

    /**
     * The direction 0..7 from (fromX, fromY) toward (toX, toY) on the map: 0 is +x, 2 is +y, 4 is
     * -x and 6 is -y.
     */
    public static int heading(float toX, float toY, float fromX, float fromY) {
        final double angle = Math.atan2(toY - fromY, toX - fromX);
        // The angle is rounded to the nearest eighth of a turn, and adding 8 before the modulo
        // maps negative angles into 0..7. Straight -y is -PI/2, which rounds to -2 and becomes 6;
        // -PI and PI both give 4.
        return ((int) Math.round(angle / (Math.PI / 4)) + 8) % 8;
    }

    /** The map direction of a drag on the screen from (anchorX, anchorY) to (x, y). */
    public static int directionTo(float anchorX, float anchorY, float x, float y) {
        // The centre is 0, 0 because only the difference between the two points matters for the
        // direction.
        final FloatPoint from = screenToMap(anchorX, anchorY, 0, 0);
        final FloatPoint to = screenToMap(x, y, 0, 0);
        return heading(to.x, to.y, from.x, from.y);
    }

    /** The direction turned by steps eighths, e.g. 7 turned by 2 is 1. */
    public static int turn(int direction, int steps) {
        // The double modulo keeps negative sums in range: 1 turned by -3 gives -2 % 8 = -2, then
        // (-2 + 8) % 8 = 6.
        return ((direction + steps) % 8 + 8) % 8;
    }

    /** The point distance away from pos in the direction. */
    public static FloatPoint pointAt(FloatPoint pos, int direction, float distance) {
        // Direction d is the angle d * 45 degrees, matching heading's numbering, so 0 moves along
        // +x and 2 along +y.
        final double angle = direction * Math.PI / 4;
        return new FloatPoint(pos.x + (float) Math.cos(angle) * distance, pos.y + (float) Math.sin(angle) * distance);
    }

    /** The target, pulled back toward from so that it is at most range away. */
    public static FloatPoint offset(float range, FloatPoint from, FloatPoint target) {
        final float distance = distance(from, target);
        if (distance <= range) {
            // A new point is returned, so the caller may change the result without touching
            // target.
            return new FloatPoint(target);
        }
        // The target is scaled along the line from from: from (0, 0) toward (6, 8), a distance of
        // 10, with range 5 gives (3, 4).
        return new FloatPoint(from.x + (target.x - from.x) * range / distance, from.y + (target.y - from.y) * range / distance);
    }

    /** A random whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return MathUtils.random(min, max);
    }

    /** Whether something is left of a charge such as stamina. */
    public static boolean hasCharge(int charge) {
        return charge > 0;
    }
}
