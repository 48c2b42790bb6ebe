/*
 * An abstract holder of the per-frame input state shared by the panels and the hero. A subclass
 * writes the button, key and cursor fields from input events and implements the range test, idle
 * handling and reset. Only handled is allocated here, with 5 entries, so button indices must stay
 * below 5 for it; touched, pressed and the key arrays are sized by the subclass.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;

/**
 * The input state the game reads each frame: which buttons are pressed, which presses a panel or
 * the hero has already handled, and where the cursor is. A subclass fills it from input events and
 * allocates the button and key arrays it uses.
 */
public abstract class BaseInputHandler {
    /** Buttons down, by button index. */
    public boolean[] touched;
    /** Buttons pressed, by button index; read by the hero and the hotkeys. */
    public boolean[] pressed;
    /** Presses already used up, by button index; cleared by the hero once the button is up. */
    public final boolean[] handled = new boolean[5];
    public boolean[] keyDown;
    public boolean[] keyJustPressed;
    public boolean[] buttonJustPressed;
    /** Cursor position in screen pixels, y down. */
    public final Vector2 cursor = new Vector2();
    /** Where the current touch went down. */
    public final Vector2 origin = new Vector2();
    /** The current touch has been dragged past the drag threshold. */
    public boolean moved;
    public boolean dragged;
    /** Movement is asked for by keys rather than by the pointer. */
    public boolean keyMove;
    /** Pointer (finger) index of the last touch event. */
    public int pointer;
    public boolean scrolledUp;
    public boolean scrolledDown;
    public boolean changed;

    /** True when (x, y) is within radius of where the current touch went down. */
    public abstract boolean isInRange(float x, float y, float radius);

    /** Called on a frame without input events. */
    public abstract void onIdle();

    /** Releases every button and key. */
    public abstract void resetFlags();
}
