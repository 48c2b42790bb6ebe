/*
 * Parses a section-based animation definition, read through FlareTextReader, into one Animation
 * per section and picks a default. Keys accumulate in local variables, and a section is built when
 * the next section header arrives or the input ends. Sections that use "frame" keys are instead
 * built frame by frame as those keys arrive. Image sheets loaded by the single "image" key are
 * shared by every section. getAnimation and getDefaultAnimation hand out copies of the stored
 * animations, and update releases them all.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.soldevia.game.flare.Animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Name mapping to animations.
 * Used for building {@link Animation}
 */
public final class AnimationSet extends BaseStage {
    /**
     * Path handed to the reader to open the definition, also shown in error messages and in the
     * parent frame-count mismatch log.
     */
    public final String name;
    /**
     * Stays null until the first animation is stored, which is why getAnimation and update check
     * for null.
     */
    private ArrayList<Animation> animations;
    /**
     * Set to the first section's animation, or to a one-frame blank fallback, so it is non-null
     * once the constructor returns.
     */
    private Animation defaultAnimation;
    /**
     * When non-null during parsing, each section's "frames" value is forced to equal the frame
     * count of the parent's section with the same name.
     */
    AnimationSet parent;

    public AnimationSet(String name) {
        this.name = name;
        FlareTextReader reader = new FlareTextReader();
        String firstAnimationName;
        ArrayList<Integer> activeFrames;
        // Null means no "image" key was seen, in which case sections are built on the blank
        // texture.
        Texture[] imageSheets = null;

        if (reader.open(this.name, "Error loading animation definition: "+name)) {

            // These values are not reset at a section header, so a section that omits a key
            // inherits the previous section's value.
            String animationName = "";
            int frameColumns = 0;
            String animationType = "";
            int animationDuration = 0;
            int position = 0;
            int parentFrameCount = 0;

            IntPoint renderSize = new IntPoint();
            IntPoint renderOffset = new IntPoint();

            String value;
            // Skips storing at the very first header, when no section has been read yet.
            boolean firstSec = true;
            // True once the current section has been built from "frame" keys, so the header and
            // end-of-input steps must not build it a second time.
            boolean isDynamicFrame = false;
            Animation animation = null;
            int imageNum = 0;

            activeFrames = new ArrayList<Integer>();
            firstAnimationName = "";
            while (reader.next()) {
                if (reader.isNewSection) {
                    // Store the previous section unless its frames were added one by one.
                    if (!firstSec && !isDynamicFrame) {
                        // animationName still holds the previous section's name here, because it
                        // is only updated at the bottom of each loop pass.
                        Animation curAnimation = new Animation(animationName, animationType);
                        curAnimation.setFrames(
                                renderSize,
                                renderOffset,
                                position,
                                frameColumns,
                                animationDuration,
                                imageSheets != null ? imageSheets : new Texture[] {currentScreen.assets.blankTexture}
                        );

                        if (activeFrames.size() > 0) {
                            curAnimation.setActiveFrames(activeFrames);
                        }
                        // Cleared so the next section does not inherit this section's active
                        // frames.
                        activeFrames.clear();

                        if(animations == null) {
                            final int MAX_ANIMATION_PER_SET = 32;
                            animations = new ArrayList<>(MAX_ANIMATION_PER_SET);
                        }
                        animations.add(curAnimation);
                    }

                    firstSec = false;
                    isDynamicFrame = false;

                    if (parent != null) {
                        // Fetched at each header so the later "frames" key of this section can be
                        // checked against the parent.
                        parentFrameCount = parent.getFrameCount(reader.sectionName);
                    }
                }

                switch (reader.key) {
                    case "image":
                        // Only one "image" key is accepted per definition, and a second one ends
                        // the process after logging.
                        if (imageSheets != null) {
                            Gdx.app.error(getClass().getName(), " Multiple images specified. Dragons be here!");
                            System.exit(0);
                        }
                        // A comma-separated list gives one texture per entry, e.g. two entries
                        // give sheets 0 and 1 for "image_index" to pick from.
                        String[] imageSheetLocations = reader.value.split(",");
                        imageSheets = new Texture[imageSheetLocations.length];
                        for (int i = 0; i < imageSheetLocations.length; i++) {
                            imageSheets[i] = currentScreen.assets.loadTexture(imageSheetLocations[i], true);
                        }
                        break;
                    case "position":
                        position = Integer.parseInt(reader.value);
                        break;
                    case "frames":
                        frameColumns = Integer.parseInt(reader.value);
                        if (frameColumns < 0) {
                            Gdx.app.error(getClass().getName(), " Frame count can not be negative.");
                            frameColumns = 0;
                        }
                        // The frame count must match the parent's animation of the same name.
                        if (parent != null && frameColumns != parentFrameCount) {
                            Gdx.app.error(getClass().getName(), " Frame count " + frameColumns
                                    + " != " + parentFrameCount
                                    + " for matching animation in " + parent.name);
                            // Example: a child section saying 6 frames while the parent's
                            // same-named section has 8 ends up with 8.
                            frameColumns = parentFrameCount;
                        }
                        break;
                    case "duration":
                        animationDuration = Geometry.parseDuration(reader.value);
                        break;
                    case "type":
                        animationType = reader.value;
                        break;
                    case "render_size":
                        value = reader.value;
                        String[] spread = value.split(",");
                        // Example: "32,48" gives x = 32 and y = 48, and at least two
                        // comma-separated values are required.
                        renderSize.x = Integer.parseInt(spread[0]);
                        renderSize.y = Integer.parseInt(spread[1]);
                        break;
                    case "render_offset":
                        value = reader.value;
                        spread = value.split(",");
                        renderOffset.x = Integer.parseInt(spread[0]);
                        renderOffset.y = Integer.parseInt(spread[1]);
                        break;
                    case "blend_mode":
                        value = reader.readWord();
                        switch (value) {
                            case "normal":
                                break;
                            case "add":
                                break;
                            default:
                                Gdx.app.error("AnimationSet", reader.key + " is not a valid blend mode.");
                                break;
                        }
                        break;
                    case "alpha_mod":
                        Integer.parseInt(reader.value);

                        break;
                    case "color_mod":
                        Geometry.applyColorMod(reader);
                        break;
                    case "active_frame":
                        activeFrames.clear();

                        // Expects something like this:
                        // active_frame = 0,1,2,3
                        String[] frame = reader.value.split(",");
                        // "all" is stored as the single marker -1 instead of a list of frame
                        // numbers.
                        if (frame[0].equals("all"))
                            activeFrames.add(-1);
                        else {
                            for (String f : frame) {
                                activeFrames.add(Integer.parseInt(f));
                            }
                            Collections.sort(activeFrames);
                            // Passing through a set drops repeats, e.g. "2,2,3" keeps only 2 and
                            // 3.
                            Set<Integer> unique = new HashSet<>();
                            unique.addAll(activeFrames);
                            activeFrames.clear();
                            activeFrames.addAll(unique);
                            unique.clear();
                        }
                        break;
                    case "image_index":
                        // Chooses which loaded sheet the following "frame" keys take their texture
                        // from, and it carries over into later sections.
                        imageNum = Integer.parseInt(reader.value);
                        break;
                    case "frame":

                        // The first frame of a section creates its animation.
                        if (!isDynamicFrame) {
                            animation = new Animation(animationName, animationType);
                            // The layout uses the current frame count and duration, so "frames"
                            // and "duration" must appear before a section's first "frame" key.
                            animation.setLayout(frameColumns, animationDuration);

                            if (activeFrames.size() > 0) {
                                animation.setActiveFrames(activeFrames);
                            }
                            activeFrames.clear();

                            if(animations == null) {
                                final int MAX_ANIMATION_PER_SET = 32;
                                animations = new ArrayList<>(MAX_ANIMATION_PER_SET);
                            }
                            animation.fillEmptyFrames();
                            animations.add(animation);
                            isDynamicFrame = true;
                        }

                        value = reader.value;
                        spread = value.split(",");

                        // Each "frame" value needs at least eight comma-separated integers: row
                        // and column place the frame in the animation, and the other six go to
                        // AnimationFrame.
                        int row = Integer.parseInt(spread[0]);
                        int col = Integer.parseInt(spread[1]);

                        AnimationFrame frm = new AnimationFrame(imageSheets[imageNum],
                                Integer.parseInt(spread[2]),
                                Integer.parseInt(spread[3]),
                                Integer.parseInt(spread[4]),
                                Integer.parseInt(spread[5]),
                                Integer.parseInt(spread[6]),
                                Integer.parseInt(spread[7])
                        );

                        animation.setFrame(frm,
                                row,
                                col);
                        break;
                    default:
                        Gdx.app.error(getClass().getName(), reader.key + " is not a valid key.");
                        break;
                }

                // Captures the section of the first key read, since animationName is still blank
                // only on the first pass.
                firstAnimationName = Geometry.isBlank(animationName) ? reader.sectionName : firstAnimationName;
                // Updated after the key is handled, so the next header still sees this section's
                // name when it stores the finished animation.
                animationName = reader.sectionName;
            }

            reader.close();
            // Builds the last section, which no later header would store, unless it was already
            // built from "frame" keys.
            if (!isDynamicFrame) {
                Animation curAnimation = new Animation(animationName, animationType);

                // Without any "image" key the animation uses the single blank texture.
                if (imageSheets == null) {
                    curAnimation.setFrames(
                            renderSize,
                            renderOffset,
                            position,
                            frameColumns,
                            animationDuration,
                            currentScreen.assets.blankTexture

                    );
                } else {
                    curAnimation.setFrames(
                            renderSize,
                            renderOffset,
                            position,
                            frameColumns,
                            animationDuration,
                            imageSheets
                    );
                }

                if (activeFrames.size() > 0) {
                    curAnimation.setActiveFrames(activeFrames);
                    activeFrames.clear();
                }


                if(animations == null) {
                    final int MAX_ANIMATION_PER_SET = 32;
                    animations = new ArrayList<>(MAX_ANIMATION_PER_SET);
                }
                animations.add(curAnimation);
            }

            // The default is a copy of the first section's animation, looked up by name.
            if (!Geometry.isBlank(firstAnimationName)) {
                defaultAnimation = getAnimation(firstAnimationName);
                if(defaultAnimation==null) {
                    Gdx.app.error("AnimationSet", name+" have null default");
                }
            }
        }

        //If no default (or present) animation is set/was found.
        if (defaultAnimation == null) {
            // Used when the definition could not be opened or named no section: one frame on the
            // blank texture with zero offsets and zero duration.
            defaultAnimation = new Animation("default", "play_once");
            defaultAnimation.setFrames(
                new IntPoint(),
                new IntPoint(),
                    0,
                    1,
                    0,
                    currentScreen.assets.blankTexture
            );
        }
    }

    /**
     * Gets the animation matching the supplied name.
     * Returns a copy of the first animation with the supplied name. If none exists,
     * a copy of the default animation is returned.
     *
     * @param name name of the animation.
     * @return a copy of the {@link Animation} referenced by the supplied name or of the default animation if not found.
     */
    public final Animation getAnimation(String name){
        // A blank name or an empty set falls through to a copy of the default, and a name shared
        // by several sections matches the first one stored.
        if (!Geometry.isBlank(name) && animations != null) {
            for(int i = 0; i < animations.size(); i++) {
                Animation animation = animations.get(i);
                if (animation.name.equals(name)) {
                    // Return a copy, not the cached instance.
                    return new Animation(animation);
                }
            }
        }

        return new Animation(defaultAnimation);
    }

    /**
     * Getter. Returns the default animation.
     *
     * @return a copy of {@link #defaultAnimation}
     */
    public final Animation getDefaultAnimation() {
        return new Animation(defaultAnimation);
    }

    /**
     * Returns the frame count of the first stored animation with the given name, or 0 when none
     * matches; a child set uses it to align its frame counts.
     */
    private int getFrameCount(String name) {
        int n = 0;
        for ( int i = 0; i < animations.size(); i++) {
            if (animations.get(i).name.equals(name)) {
                n = animations.get(i).frameCount;
                break;
            }
        }
        return n;
    }

    /**
     *  free everything
     */
    @Override
    public final void update(){
        // Releases each stored animation and then the default; after this the set holds neither,
        // so getAnimation and getDefaultAnimation must not be called again.
        if (animations != null) {
            for ( Animation animation : animations ) {
                animation.update();
            }
            animations.clear();
        }
        animations = null;
        defaultAnimation.update();
        defaultAnimation = null;
    }
}
