/*
 * Helpers that run the app under Robolectric and act on its scene2d stage as a user would; the
 * screen tests share them. start() is also a runnable test that prints each screen. Time passes
 * only through frames(), which idles the main looper 17 ms at a time so the render loop gets its
 * callbacks. Touches are converted from actor-local coordinates to stage coordinates and then to
 * screen coordinates. They are sent to the activity as Android MotionEvents, so they take the full
 * input path. The static launcher is state shared by all helpers and must point at a live activity
 * before any tap or touch.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric, lets frames run and prints what the current screen shows.
 * With -Dtap="Text A,Text B" it taps those buttons in order (else the list entry or text that holds
 * the text), printing the screen after each tap; "Back key" presses Android's Back key. List entries
 * print in braces.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Shared by every test class in the package; each start replaces it with the new activity.
     */
    static AndroidLauncher launcher;

    @Test
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Thirty frames, about 510 ms of looper time, pass before the first screen is printed.
        frames(30);
        System.out.println(show());
        for (String text : System.getProperty("tap", "").split(",")) {
            // Splitting an empty property gives one empty string, which is skipped here, as are
            // blanks between commas.
            if (text.isBlank()) continue;
            if (text.trim().equals("Back key")) {
                System.out.println("> Back key");
                launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Sends both down and up, where the tests send only down.
                launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else System.out.println("> tap " + text.trim() + (tap(text.trim()) ? "" : " (no such button)"));
            frames(30);
            // isFinishing marks an activity that Back has closed.
            System.out.println(show() + (launcher.isFinishing() ? "(the app is closing)\n" : ""));
        }
    }

    /** Starts the app and taps through to a new game with the first hero option: the play screen. */
    static GameScreen newGame() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        frames(2);
        return playNewGame();
    }

    /** From the title, taps Play Game, New Game and Create: the play screen. */
    static GameScreen playNewGame() {
        for (String text : new String[] {"Play Game", "New Game", "Create"}) {
            if (!tap(text)) throw new AssertionError("no button " + text);
            frames(2);
        }
        // Returns whatever screen BaseStage holds after the three taps; callers check that it is
        // the one shown.
        return BaseStage.currentScreen;
    }

    /** Runs n frames of the render loop. */
    static void frames(int n) {
        // Each call advances the main looper 17 ms, about one frame at 60 Hz, so frames(5)
        // advances 85 ms.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** The stage that takes the input now. */
    static Stage stage() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        // With a multiplexer, only the first processor is looked at. If that processor is not a
        // Stage, the result is null, and show() then prints just the screen name.
        if (processor instanceof InputMultiplexer) processor = ((InputMultiplexer) processor).getProcessors().first();
        return processor instanceof Stage ? (Stage) processor : null;
    }

    /** The texts of the visible widgets of the current screen, buttons in brackets. */
    static String show() {
        StringBuilder out = new StringBuilder("== " + ((ActivityCallback) Gdx.app.getApplicationListener()).screen.getClass().getSimpleName() + "\n");
        if (stage() != null) collect(stage().getRoot(), false, out);
        return out.toString();
    }

    private static void collect(Actor actor, boolean inButton, StringBuilder out) {
        if (!actor.isVisible()) return;
        // Labels print as they are. Text fields and select boxes print in angle brackets. A
        // non-empty list prints one braced line per item, joined by the "}\n{" separator.
        String text = actor instanceof Label ? ((Label) actor).getText().toString()
                : actor instanceof TextField ? "<" + ((TextField) actor).getText() + ">"
                : actor instanceof SelectBox ? "<" + ((SelectBox<?>) actor).getSelected() + ">"
                : actor instanceof List && ((List<?>) actor).getItems().notEmpty() ? "{" + ((List<?>) actor).getItems().toString("}\n{") + "}" : null;
        if (text != null && !text.isBlank()) out.append(inButton ? "[" + text + "]" : text).append('\n');
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, inButton || actor instanceof Button, out);
    }

    /** Taps the visible button that shows the text, as a finger on the screen would. */
    static boolean tap(String text) {
        // Buttons need an exact trimmed label match; only when none matches does the search fall
        // back to text that merely contains the words.
        Button button = find(stage().getRoot(), text);
        if (button == null) return tapText(stage().getRoot(), text);
        // The button's centre, given in local coordinates, is converted to stage coordinates and
        // then to screen coordinates, whose y axis points down.
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        stage().stageToScreenCoordinates(p);
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The up comes 50 ms after the down at the same point, so it is a tap, not a drag.
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        return true;
    }

    /** Taps the visible list entry or text that holds the text, where no button shows it. */
    private static boolean tapText(Actor actor, String text) {
        if (!actor.isVisible()) return false;
        if (actor instanceof List) {
            com.badlogic.gdx.utils.Array<?> items = ((List<?>) actor).getItems();
            for (int i = 0; i < items.size; i++) {
                if (items.get(i).toString().contains(text)) {
                    // Each entry is taken to fill an equal share of the list's height, with the
                    // first entry at the top. For example, with 4 items, entry 1 is touched at 1 -
                    // 1.5 / 4 = .625 of the height.
                    touch(actor, 0.5f, 1 - (i + 0.5f) / items.size);
                    return true;
                }
            }
        }
        if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)) {
            // a text in a scroll pane (such as the dialog's) is tapped where the pane shows it
            touch(actor.getParent() instanceof ScrollPane ? actor.getParent() : actor, 0.5f, 0.5f);
            return true;
        }
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) if (tapText(child, text)) return true;
        return false;
    }

    /** Touches the actor at the fractions fx, fy of its size, as a finger on the screen would. */
    static void touch(Actor actor, float fx, float fy) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
        stage().stageToScreenCoordinates(p);
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    static Button find(Actor actor, String text) {
        if (!actor.isVisible()) return null;
        // A button matches when any label anywhere inside it has the text after trimming. The
        // first visible match in depth-first order is returned.
        if (actor instanceof Button && hasText(actor, text)) return (Button) actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Button found = find(child, text);
                if (found != null) return found;
            }
        return null;
    }

    private static boolean hasText(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().trim().equals(text)) return true;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) if (hasText(child, text)) return true;
        return false;
    }
}
