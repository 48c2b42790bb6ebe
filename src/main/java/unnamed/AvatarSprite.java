/*
 * Reads the per-direction layer order once, when constructed, and then holds one animation per
 * layer name as set by setLayers. prepare() walks the order for frameIndex and asks each layer's
 * animation for the frame at that index, skipping layers without one, so layerNames and animations
 * must line up by index. update() releases everything and leaves baseAnimation null.
 */
package unnamed;

import com.soldevia.game.flare.Animation;

import java.util.ArrayList;

/**
 * A hero drawn from its layers, as on a save slot. frameIndex is the facing direction (0 to 7);
 * while playing, the caller turns it each time frameTimer runs out. prepare() collects the frames
 * to draw in the layer order that engine/hero_layers.fl gives for the direction.
 */
public final class AvatarSprite extends BaseStage {
    /** Layer names in the order they first appear in hero_layers.fl. */
    public final ArrayList<String> layerNames = new ArrayList<>();
    /** Per direction, the indices into layerNames in drawing order. */
    private final ArrayList<ArrayList<Integer>> layerOrder = new ArrayList<>();
    public Animation baseAnimation;
    /** One animation per layer, null for a layer without one. */
    public final ArrayList<Animation> animations = new ArrayList<>();
    /** The frames to draw, filled by prepare(). */
    public final ArrayList<AnimationFrame> frames = new ArrayList<>();
    /** Seconds until the next direction while playing; 0 when stopped. */
    public float frameTimer;
    public int frameIndex;
    public float scale = 1;

    public AvatarSprite() {
        // All eight lists, one per direction, must exist before parsing, because a layer line may
        // name any direction from 0 to 7.
        for (int i = 0; i < 8; i++) {
            layerOrder.add(new ArrayList<>());
        }
        // Each "layer" value is a direction followed by the layer names drawn for it.
        final FlareTextReader reader = new FlareTextReader();
        if (reader.open("engine/hero_layers.fl", "Could not open text file")) {
            while (reader.next()) {
                if (reader.key.equals("layer")) {
                    final String[] tokens = reader.value.split(",");
                    // For example, "2, head, body" adds head and body to layerNames if they are
                    // new and appends their indices to direction 2. A repeated name reuses the
                    // index it got first.
                    final int direction = Integer.parseInt(tokens[0].trim());
                    for (int i = 1; i < tokens.length; i++) {
                        final String name = tokens[i].trim();
                        // Empty tokens, such as those left by a trailing comma, are skipped.
                        if (name.isEmpty()) continue;
                        if (!layerNames.contains(name)) layerNames.add(name);
                        layerOrder.get(direction).add(layerNames.indexOf(name));
                    }
                }
            }
            reader.close();
        }
        baseAnimation = currentScreen.animations.getOrCreate("animations/hero.fl").getDefaultAnimation();
    }

    /**
     * Sets the sprite of each layer, in layerNames order: a name under animations/avatar/, or ""
     * for none.
     */
    public void setLayers(ArrayList<String> names) {
        // The old layer animations are released first, so calling setLayers again replaces the
        // layers rather than adding to them.
        releaseLayers();
        for (String name : names) {
            if (name.isEmpty()) animations.add(null);
            else animations.add(currentScreen.animations.getOrCreate("animations/avatar/" + name + ".fl").getDefaultAnimation());
        }
    }

    public void setPlaying(boolean playing) {
        frameTimer = playing ? 1 : 0;
    }

    /** Collects the current frame of each layer for the current direction. */
    public void prepare() {
        frames.clear();
        for (int index : layerOrder.get(frameIndex)) {
            // A layer index beyond the names passed to setLayers is skipped, so a shorter list
            // simply draws fewer layers.
            if (index < animations.size() && animations.get(index) != null) {
                // frameIndex serves both as the direction and as the frame asked of each layer's
                // animation.
                final AnimationFrame frame = animations.get(index).getFrameRect(frameIndex);
                if (frame != null) frames.add(frame);
            }
        }
    }

    private void releaseLayers() {
        for (Animation animation : animations) {
            if (animation != null) animation.update();
        }
        animations.clear();
        frames.clear();
    }

    /** Frees the animations. */
    @Override
    public void update() {
        releaseLayers();
        baseAnimation.update();
        baseAnimation = null;
    }
}
