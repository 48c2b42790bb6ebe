/*
 * Pairs a texture region with the size and anchor offset needed to draw one frame. A frame can be
 * built from an explicit sheet cell, a whole texture, a copy of another frame, or the blank
 * texture. Copies get their own region and position objects, so changing a copy's position does
 * not move the frame it came from.
 */
package unnamed;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One drawable frame of an animation: a region of a sprite sheet, its size, and the offset from
 * the frame's corner to the point that stands on the map position. layer and position are set by
 * whoever queues the frame for drawing.
 */
public final class AnimationFrame {
    public TextureRegion texture;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    /** Drawing order among the frames at one map position. */
    public int layer;
    public final FloatPoint position = new FloatPoint();

    /** An empty frame: the blank texture at zero size, so it draws nothing. */
    public AnimationFrame() {
        texture = new TextureRegion(BaseStage.currentScreen.assets.blankTexture);
    }

    /** The whole texture as one frame without offset. */
    public AnimationFrame(Texture sheet) {
        // For example, a 64 by 128 sheet becomes the cell (0, 0, 64, 128) with both offsets 0.
        this(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), 0, 0);
    }

    /**
     * The cell at (x, y) of size (width, height) on the sheet, drawn offsetX and offsetY away from
     * its map position.
     */
    public AnimationFrame(Texture sheet, int x, int y, int width, int height, int offsetX, int offsetY) {
        texture = new TextureRegion(sheet, x, y, width, height);
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** A copy with its own region over the same texture. */
    public AnimationFrame(AnimationFrame frame) {
        texture = new TextureRegion(frame.texture);
        width = frame.width;
        height = frame.height;
        offsetX = frame.offsetX;
        offsetY = frame.offsetY;
        layer = frame.layer;
        position.copyFrom(frame.position);
    }

    public void setPosition(FloatPoint point) {
        // Copies the coordinates into the frame's own point, so later changes to the passed point
        // do not move the frame.
        position.copyFrom(point);
    }

    /**
     * Drops the region. The sheet itself is shared by every copy of the animation and stays
     * loaded.
     */
    public void dispose() {
        texture = null;
    }
}
