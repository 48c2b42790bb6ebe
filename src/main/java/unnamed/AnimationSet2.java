/*
 * Holds animation data: keyframes, each a sprite region with an integer offset, and tracks, each
 * with parallel arrays of frame indices and points plus start and end markers. update() clears
 * both arrays and sets them to null, so any code that reads keyframes or tracks after it must
 * check for null.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public final class AnimationSet2 extends BaseStage {
    int frameCount;
    int cursor;
    public int limit;
    public Array<Keyframe> keyframes;
    public Array<Track> tracks;

    final class Keyframe {
        public TextureRegion sprite;
        public IntPoint offset = new IntPoint();
    }

    final class Track {
        int[] frameIndices;
        public IntPoint[] frames;
        public int end;
        int start;
        final int trackId;

        /**
         * Both arrays get frameCount slots. Each entry of frames stays null until it is assigned,
         * and start and end stay 0 until they are set.
         */
        Track(final int trackId, final int frameCount) {
            this.trackId = trackId;
            this.frameIndices = new int[frameCount];
            this.frames = new IntPoint[frameCount];
        }
    }

    @Override
    public final void update() {
        if (this.keyframes != null) {
            this.keyframes.clear();
        }
        this.keyframes = null;
        if (this.tracks != null) {
            this.tracks.clear();
        }
        this.tracks = null;
    }
}
