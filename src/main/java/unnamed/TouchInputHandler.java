/*
 * Turns libGDX pointer events into shared input state. cursor follows the latest pointer position,
 * and origin records where the last touch began. Per-button touched and pressed flags are kept,
 * and moved turns true once a drag gets farther than the configured threshold from origin.
 * Keyboard events are ignored, and resetFlags clears the flags afterwards. Every handler returns
 * false, so the event is never marked as handled.
 */
package unnamed;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

public class TouchInputHandler extends BaseInputHandler implements InputProcessor {

    public TouchInputHandler() {
        super();
        // Five slots indexed by button code, so a button of 5 or more would throw in touchDown and
        // touchUp.
        touched = new boolean[5];
        pressed = new boolean[5];
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        cursor.set(x, y);

        return false;
    }

    @Override
    public final boolean scrolled(float amountX, float amountY) {
        // A negative amountY counts as up and a positive one as down; zero sets neither flag.
        if (amountY < 0) scrolledUp = true;
        else if (amountY > 0) scrolledDown = true;
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        cursor.set(x, y);
        touched[button] = true;
        pressed[button] = true;
        // Each new touch clears moved and re-anchors origin, so drag distance is measured from
        // this press.
        moved = false;

        origin.set(cursor.x, cursor.y);

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        moved = false;
        dragged = false;
        touched[button] = false;
        pressed[button] = false;
        this.pointer = pointer;
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Check the drag distance first, then update the position
        if(!GameConfig.dragDisabled && Vector2.dst(x, y, origin.x, origin.y) > GameConfig.dragThreshold)
            moved = true;
        // The threshold is tested against the new position, so moved turns on as the finger crosses it.
        cursor.set(x, y);
        this.pointer = pointer;
        return false;
    }

    @Override
    public final boolean keyDown(int keycode) {
        // Not interested
        return false;
    }

    @Override
    public final boolean keyUp(int keycode) {
        // Not interested
        return false;
    }

    @Override
    public final boolean isInRange(float x, float y, float radius) {
        float dx = origin.x - x;
        float dy = origin.y - y;

        // Compares squared distances to avoid a square root, measuring from origin rather than
        // cursor; origin (0,0), point (3,4), radius 5 gives 25 <= 25, true.
        return (dx * dx + dy * dy <= radius * radius);
    }

    @Override
    public final boolean keyTyped(char character) {
        // Not interested
        return false;
    }

    @Override
    public final void onIdle() {
        // Not interested
    }

    @Override
    public final void resetFlags() {
        // Each array is null-checked because only touched and pressed are allocated in this
        // constructor.
        if(keyDown != null) for(int i=0; i<keyDown.length; i++) keyDown[i] = false;
        if(pressed != null) for (int i = 0; i < pressed.length; i++) pressed[i] = false;
        if(keyJustPressed != null) for (int i = 0; i < keyJustPressed.length; i++) keyJustPressed[i] = false;
        if(touched != null) for (int i = 0; i < touched.length; i++) touched[i] = false;
        if(buttonJustPressed != null) for (int i = 0; i < buttonJustPressed.length; i++) buttonJustPressed[i] = false;
        changed = false;
    }
}
