package com.soldevia.game.flare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.ArrayList;

import unnamed.AnimationFrame;
import unnamed.BaseStage;
import unnamed.IntPoint;

/**
 * Plays a frame sequence over sprite cells, with kindCount variants per cell (8 after setLayout).
 * frames holds cell c, kind k at index c * kindCount + k.
 */
public final class Animation extends BaseStage {
    private ArrayList<Integer> frameSequence;
    private ArrayList<Integer> activeFrames;

    public int columns;

    public int frameCount;
    private int kindCount;

    private int frameIndex;
    private float frameTime;
    private float speed;
    private int direction;

    private int lastFrame;

    public int loopCount;
    private int changeCount;
    private int playCount;

    private boolean finished;

    public final String name;
    private final animation_type type;

    private AnimationFrame[] frames;

    public enum animation_type
    {
        NONE, PLAY_ONCE, LOOPED, BACK_FORTH;
    }

    /**
     * Create a new animation, but do not define the frames to play.
     * Use setFrames to add the prepared elements
     * @param name animation name
     * @param type animation type: "play_once", "back_forth" or "looped"
     */
    public Animation(String name, String type) {
        this.name = name;

        // A null type throws here. Any unrecognised string gives NONE, and advance never moves a
        // NONE animation off its current index.
        this.type = type.equals("play_once")?animation_type.PLAY_ONCE:
                type.equals("back_forth")?animation_type.BACK_FORTH:
                        type.equals("looped")?animation_type.LOOPED:animation_type.NONE;

        frameSequence = new ArrayList<>();
        activeFrames = new ArrayList<>();
        // Set a default speed
        speed = 1;

        if(this.type == animation_type.NONE) Gdx.app.error("Animation", "Type " + type + " is unknown");
    }


    /**
     * Clones an animation
     * @param animation original animation
     */
    public Animation(Animation animation)
    {
        // Position and timing are copied. loopCount, changeCount, finished and columns restart at
        // zero or false, and lastFrame restarts at 0.
        this.name = animation.name;
        this.type = animation.type;

        // Copy the frames
        if(animation.frames != null)
        {
            // Each frame is rebuilt through the AnimationFrame copy constructor rather than
            // sharing the original's array.
            frames = new AnimationFrame[animation.frames.length];
            for(int i = 0; i < frames.length; i++)
            {
                frames[i] = new AnimationFrame(animation.frames[i]);
            }
        }

        // Frame attributes
        this.frameCount = animation.frameCount;
        this.lastFrame = 0;
        this.frameIndex = animation.frameIndex;
        this.frameTime = animation.frameTime;
        this.playCount = animation.playCount;

        this.kindCount = animation.kindCount;
        this.direction = animation.direction;
        this.loopCount = 0;

        // Frame sequence and active frames
        this.frameSequence = new ArrayList<>(animation.frameSequence);
        this.activeFrames = new ArrayList<>(animation.activeFrames);

        // Playback state
        this.finished = false;
        this.changeCount = 0;
        this.columns = 0;

        this.speed = animation.speed;
    }

    /**
     * Set all the sprite rectangles and offsets for the given animation
     *
     * @param cellSize {@link IntPoint} containing rectangle size for each cell
     * @param offset {@link IntPoint} containing AnimationFrame offset
     * @param columnOffset column offset of the first cell on the spritesheet source
     * @param max_x maximum quantity of x components, not cells
     * @param max_y maximum quantity of indices, not a y index
     * @param sheets spritesheets; the first one is used
     *
     */
    public final void setFrames(IntPoint cellSize, IntPoint offset, int columnOffset, int max_x, int max_y, Texture... sheets)
    {
        // Set the wanted layout
        setLayout(max_x, max_y);
        // Define all frame rectangles
        for(int x = 0; x < max_x; x++)
        {
            // The inner bound is kindCount, which setLayout has just set to 8, so setLayout must
            // run before this loop.
            for(int y = 0; y<kindCount; y++)
            {
                // Example: cells of 32 by 48 with columnOffset 2 put column 1, kind 3 at source x 96
                // and y 144. An empty sheets array throws here.
                this.setFrame(new AnimationFrame(sheets[0], cellSize.x*(columnOffset+x), cellSize.y*y, cellSize.x, cellSize.y, offset.x, offset.y), x, y);
            }
        }
    }

    /**
     * Set the wanted spritesheet layout.
     * IF max_y is a multiple of max_x, each of the max_x cells repeats max_y / max_x times.
     * ELSE the max_x cells are spread evenly over max_y steps.
     *
     * @param max_x maximum quantity of x components, not cells
     * @param max_y maximum quantity of indices, not a y index
     */
    public final void setLayout(int max_x, int max_y)
    {
        // Any frames set earlier are lost, because this call allocates a new frames array at the
        // end.
        columns = max_x;
        this.frameSequence.clear();

        // The max_x > 0 check keeps max_y % max_x from dividing by zero. Example: max_x 4 and
        // max_y 8 give the sequence 0,0,1,1,2,2,3,3.
        if(max_x > 0 && max_y % max_x==0)
        {
            // Every cell is repeated the same number of times
            int repeats = max_y/max_x;

            for(int i = 0; i < max_x; i++)
            {
                for(int j = 0; j < repeats; j++)
                {
                    this.frameSequence.add(i);
                }
            }
        }
        else
        {
            // For frame adjustments
            int n = 0;
            int err = 0;
            int last = max_y - 1;

            int dx = last - n;
            int dy = max_x - 1 - n;

            err = 2 * dy - dx;
            int y = 0;
            frameSequence.add(y);

            for(int x = n + 1; x <= last; x++)
            {
                if(err > 0)
                {
                    y++;
                    frameSequence.add(y);
                    err += (2 * dy) - (2 * dx);
                }
                else
                {
                    frameSequence.add(y);
                    err += 2 * dy;
                }
            }

        }
        // Set the frame count from the last frame of the sequence.
        // +1 because it's an index...
        if(this.frameSequence.size()>0) frameCount = this.frameSequence.get(this.frameSequence.size() - 1) + 1;


        // Setup the 'frameCount' and direction for the play state.

        if(type == animation_type.PLAY_ONCE)
        {
            direction = 0;
        }
        else if(type == animation_type.LOOPED)
        {
            direction = 0;
        }
        else if(type == animation_type.BACK_FORTH)
        {
            // Bouncing plays every frame twice
            frameCount *= 2;
            direction = 1;
        }

        // Reset the playback state
        lastFrame = 0;
        frameIndex = 0;
        frameTime = 0;
        // Fixed at 8 kinds. It must be set before the frames array below is sized as 8 * max_x.
        kindCount = 8;
        loopCount = 0;
        // The middle frame is appended without clearing, so each setLayout call adds one entry.
        // For example, frameCount 4 adds 1.
        activeFrames.add((frameCount-1)/2);
        frames = new AnimationFrame[kindCount * max_x];
    }

    /**
     * Assign animation frame for a given frame
     * @param rec {@link AnimationFrame} containing viewport data
     * @param frameIndex index for the x element
     * @param kindIndex index for the height of the y element
     */
    public final void setFrame(AnimationFrame rec, int frameIndex, int kindIndex)
    {
        // Check if the indicies are safe
        if(frameIndex >= frames.length / kindCount)
        {
            // frames.length / kindCount is the column count. For example, 32 frames with 8 kinds
            // give 4 columns, so valid indices are 0 to 3.
            Gdx.app.error("Flare Animation", " Animation("+name+")" +
                    " adding rect(rec)" +
                    " to frame index(" + frameIndex + ") out of bounds." +
                    " must be in [0, " + frames.length/kindCount + "]");
            return;
        }
        else if(kindIndex > kindCount-1)
        {
            Gdx.app.error("Flare Animation", " Animation("+name+")" +
                    " adding rect(rec)" +
                    " to frame("+frameIndex+")" +
                    " kind("+kindIndex+")" +
                    " out of bounds. must be in [0, " + (kindCount-1) + "]");
            return;
        }

        // Convert the given indices to a table index
        // * Because we are storing the frames in a one-dimensional array, we need to do a little math to reference the
        //   right spot in the array. Get the starting index for an action's set of frames and add the index for the
        //   direction
        // (Because kindCount number of frames is in each row (animation) ,
        //  the linear index will just be the column index * kindCount
        //  then the row index + the linear index to get the absolute offset)
        int tableIndex = (frameIndex * kindCount) + kindIndex;
        // Example: frame 2, kind 5 with 8 kinds lands at 21.
        frames[tableIndex] = rec;
    }

    /**
     * Replaces gaps with empty frames so getFrameRect never returns null. setLayout must have run
     * first.
     */
    public final void fillEmptyFrames()
    {
        for(int i = 0; i < frames.length; i++)
        {
            if(frames[i] == null)
            {
                frames[i] = new AnimationFrame();
            }
        }
    }

    /**
     * Each tick adds speed to frameTime, and frameIndex is its integer part, so speed 0.5 moves
     * one step every two calls. Reaching the last index counts as a loop only on the following
     * call.
     */
    public final void advance()
    {
        ///////////////////////////////////////////////////////////////////////
        // Empty animations are 0 cycles
        ///////////////////////////////////////////////////////////////////////
        if(this.frameSequence.size()==0)
        {
            frameIndex = 0;
            // RESET THE FRAME TIME!
            frameTime = 0;
            loopCount++;
        }
        else
        {
            int last_frame = this.frameSequence.size()-1;
            switch(type)
            {
                case PLAY_ONCE:
                    // If the frame player is still within the range of allowed indices...
                    if(frameIndex < last_frame)
                    {
                        // Keep playing
                        frameTime+=speed;
                        frameIndex = (int) frameTime;
                    }
                    else
                    {
                        // loopCount is set rather than incremented, so a finished play-once stays
                        // at 1 and keeps showing its last frame.
                        loopCount = 1;
                    }
                    break;
                case LOOPED:
                    // If the frame player is still within the range of allowed indices...
                    if(frameIndex < last_frame)
                    {
                        // Keep playing
                        frameTime+=speed;
                        frameIndex = (int) frameTime;
                    }
                    // We have reached the end
                    else
                    {
                        // Start over from the first frame
                        frameIndex = 0;
                        // RESET THE FRAME TIME!
                        frameTime = 0;
                        // Increment loop count
                        loopCount++;
                    }
                    break;
                case BACK_FORTH:
                    ///////////////////////////////////////////////////////////////////////
                    // player reached the last index. bounce back
                    ///////////////////////////////////////////////////////////////////////
                    if (direction == 1)
                    {
                        if(frameIndex < last_frame)
                        {
                            // Keep playing the order forwards
                            frameTime+=speed;
                            frameIndex = (int) frameTime;
                        }
                        // Playing from start to end. Switch dir to reverse at the end of each animation
                        else
                        {
                            direction = -1;
                        }
                    }
                    ///////////////////////////////////////////////////////////////////////
                    // player reached the first index again. bounce forward
                    ///////////////////////////////////////////////////////////////////////
                    else if(direction == -1)
                    {
                        if(frameIndex > 0)
                        {
                            // Keep playing the order backwards
                            frameTime-=speed;
                            // frameTime can drop below zero here. The cast truncates toward zero,
                            // so -0.5 becomes 0, and the clamp below handles values such as -1.5.
                            frameIndex = (int) frameTime;
                        }
                        // Playing from end via reverse. Back to forward, new loop.
                        else
                        {
                            direction = 1;
                            loopCount++;
                        }
                    }
                    break;
            }
            // The clamp keeps the index inside the sequence when speed overshoots. For example,
            // speed 3 at index 6 of 8 steps gives 9, which is held at 7.
            frameIndex = Math.max(0, frameIndex);
            frameIndex = frameIndex <= last_frame ? frameIndex : last_frame;

            // Count changes of the displayed frame
            if(lastFrame!=this.frameSequence.get(frameIndex))
            {
                changeCount++;
            }

            // Mark the last unique frame we were on:
            lastFrame = this.frameSequence.get(frameIndex);
        }
    }

    /**
     * Return the number of updates needed to play the animation once
     * @return length of the frame sequence divided by the speed
     */
    public final int getDuration()
    {
        // Example: 8 steps at speed 0.5 give 16 updates. Speed 0 makes the float division
        // infinite, and the cast yields Integer.MAX_VALUE.
        return (int) (frameSequence.size()/speed);
    }

    /**
     * Returns the animation frame for drawing. If the animation is empty, a frame is built from the
     * current screen's placeholder
     * @param kindIndex the direction to face
     * @return {@link AnimationFrame} for that direction
     */
    public final AnimationFrame getFrameRect(int kindIndex)
    {
        AnimationFrame rec;

        if(this.frameSequence.size()>0)
        {
            // kindIndex must be 0 to 7. A larger value reads another cell's frame or indexes past
            // the end of the array.
            int tableIndex = (this.frameSequence.get(frameIndex) * kindCount) + kindIndex;

            if(frames[tableIndex] == null)
            {
                // The new Exception only supplies a stack trace for the log; null is still
                // returned.
                Gdx.app.error("Animation", "null sprite " +  tableIndex + ": " + name, new Exception());
            }

            rec = frames[tableIndex];
        }
        // This animation has no frames
        else
        {
            // A new frame is built on every call while the sequence is empty.
            rec = new AnimationFrame(currentScreen.assets.blankTexture);
        }
        return rec;
    }

    public final void reset()
    {
        lastFrame = 0;
        frameIndex = 0;
        frameTime = 0;
        loopCount = 0;
        // direction is read only for BACK_FORTH, where 1 means playing forwards.
        direction = 1;
        changeCount = 0;
        finished = false;
    }

    /**
     * Copies the playback position from another animation so a swap keeps its timing. Returns
     * false when the index had to be pulled back into this sequence. finished is not copied.
     */
    public final boolean syncFrom(Animation other)
    {
        boolean goodSync = false;

        this.lastFrame = other.lastFrame;
        this.frameIndex = other.frameIndex;
        this.frameTime = other.frameTime;
        this.loopCount = other.loopCount;
        this.direction = other.direction;
        this.changeCount = other.changeCount;

        // Make sure the next animation is not shorter than the current one...
        if(frameIndex >= frameSequence.size())
        {
            // It is shorter, however it may be because this animation has no frames
            if(frameSequence.size() == 0)
            {
                Gdx.app.error("Flare Animation", this.name + " animation has no frames, but current frame index is greater than 0.");
                frameIndex = 0;
                frameTime = 0;
            }
            else
            {
                Gdx.app.error("Flare Animation",
                        " Current frame index (" + frameIndex +
                    ") was larger than the last frame index ("
                            + (frameSequence.size() - 1) +")" +
                            " when syncing " + this.name + " animation.");

                frameIndex = frameSequence.size() - 1;
                // frameTime follows the clamped index, so the next advance continues from the last
                // step.
                frameTime = frameIndex;
            }
        }
        // Animations have the right length
        else
        {
            goodSync = true;
        }
        return goodSync;
    }

    /**
     * Set the list of frames which are important to trigger events on
     * @param frames desired active frames to set.
     */
    public final void setActiveFrames(ArrayList<Integer> frames)
    {
        // Is the only entry negative?
        if(frames.size()==1&&frames.get(0)<0)
        {
            // Clear the old active frames completely
            activeFrames.clear();
            // Load an active frame for each frame occuring in the animation frame sequence
            for(int i = 0; i < this.frameCount; i++)
            {
                // With frameCount 4 this fills 0,1,2,3. For BACK_FORTH the doubled count is used.
                activeFrames.add(i);
            }
        }
        else
        {
            // store copy of the list
            activeFrames = new ArrayList<>(frames);
        }

        // Out-of-range entries collapse onto the last cell once, and later ones are dropped. With
        // frameCount 4, the list 2,5,7 becomes 2,3.
        boolean containsLastFrame = activeFrames.indexOf(frameCount-1)!=-1;

        // Ensure no index exceeds the frame count
        for(int i = 0; i < activeFrames.size(); i++)
        {
            if(activeFrames.get(i)>=frameCount)
            {
                if(containsLastFrame)
                {
                    // The last frame is already active, drop this entry
                    activeFrames.remove(i);
                    // remove(int) removes by position. Stepping back revisits the element that
                    // moved into this slot.
                    i--;
                }
                else
                {
                    activeFrames.set(i, frameCount-1);
                    containsLastFrame = true;
                }
            }
        }
    }

    public final boolean isAtStart() { return frameIndex==0; }

    public final boolean isAtEnd()
    {
        // With a doubled BACK_FORTH frameCount, frameCount - 1 is not in the sequence, so the
        // search falls back to its default index.
        return frameIndex==findFrameIndex(frameCount-1);
    }
    
    public final boolean isNearEnd()
    {
        // With frameCount 1 the search gets -1 and returns 0, so this is true at the start.
        return frameIndex==findFrameIndex(frameCount-2);
    }

    /**
     * Find if the current frame is included in the active frames that trigger action events
     * @return true if the current frame is an active frame
     */
    public final boolean isActiveFrameReached()
    {
        // A cell spanning several steps triggers only at the step findFrameIndex picks. With
        // 0,0,1,1 playing forward, cell 1 fires at step 3, not step 2.
        boolean isActiveFrame = false;


        if(type==animation_type.BACK_FORTH)
        {
            // Active frames search for cyclic change count
            if(activeFrames.indexOf(changeCount)!=-1)
            {
                // Make sure it's at the right index
                if(frameIndex==findFrameIndex(lastFrame))
                {
                    isActiveFrame = true;
                }
            }
        }
        else if(activeFrames.indexOf(lastFrame)!=-1)
        {
            if(frameIndex==findFrameIndex(lastFrame))
            {
                // If play once, ensure the flag is set
                if(type == animation_type.PLAY_ONCE)
                {
                    // finished stops the end-of-animation fallback below from reporting again.
                    finished = true;
                }

                isActiveFrame = true;
            }
        }

        // if can't find active frame and anim ended
        if(!isActiveFrame && isAtEnd()
                && type == animation_type.PLAY_ONCE && !finished)
        {
            // An unfinished play once animation with active frames reports its last frame as active
            if(!activeFrames.isEmpty())
            {
                isActiveFrame =  true;
            }
        }

        return isActiveFrame;
    }

    public final boolean isPlayOnceFinished()
    {
        // True from the call after the last index is reached, when advance sets loopCount to 1.
        return type == animation_type.PLAY_ONCE && loopCount > 0;
    }

    /**
     * Returns 0 for an empty sequence or a negative frame. During backward BACK_FORTH play it
     * finds the first step showing the frame, defaulting to 0. Otherwise it finds the last such
     * step, defaulting to the final step.
     */
    private int findFrameIndex(int frame)
    {
        int index = 0;
        if(frameSequence.isEmpty() || frame<0) return index;

        if(type==animation_type.BACK_FORTH && direction==-1)
        {
            // Search forward
            for(int i=0;i<frameSequence.size();i++)
            {
                // frame is an int, so the Integer is unboxed and compared by value.
                if(frameSequence.get(i)==frame)
                {
                    index=i;
                    break;
                }
            }
        }
        else
        {
            // Search backwards; if we do not find the frame, use the last one
            index=frameSequence.size()-1;
            for(int i=frameSequence.size();i>0;i--)
            {
                if(frameSequence.get(i-1)==frame)
                {
                    index=i-1;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Sets the animation speed according to a percentage value
     * @param percentage speed in percent of the normal speed
     */
    public final void setSpeed(float percentage)
    {
        // 100 gives normal speed 1.0. 50 gives 0.5, which is one step every two advances.
        this.speed = percentage/100.0f;
    }

    /**
     * Frees the frames and drops both lists. After this, advance, setLayout or a second update
     * throws NullPointerException.
     */
    @Override
    public final void update() {
        if(frames != null)
        {
            for (AnimationFrame frame : frames) {
                if(frame!=null) frame.dispose();
            }
        }
        frames = null;
        activeFrames.clear();
        activeFrames = null;
        frameSequence.clear();
        frameSequence = null;
    }

    @Override
    public final String toString()
    {
        return "Name: " + name + " " +
        "Duration: " + getDuration() + " " +
        "frames: " + frameSequence + " " +
        "Active : " + activeFrames + " " +
        "cur_frame: " + lastFrame;
    }
}
