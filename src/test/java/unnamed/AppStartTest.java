/*
 * Starts the launcher activity under Robolectric, runs a few frames, and checks through StartApp's
 * text dump that the title menu shows both entries. It then checks that tapping Play Game makes
 * the libGDX listener's screen a SaveSlotScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheTitleAndPlayOpensTheSaveSlots() {
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(5);
        String title = StartApp.show();
        // The dump is also the assertion message, so a failure prints what was on screen.
        assertTrue(title, title.startsWith("== TitleScreen") && title.contains("[Play Game]") && title.contains("[Configuration]"));
        assertTrue(StartApp.tap("Play Game"));
        StartApp.frames(5);
        assertEquals(SaveSlotScreen.class, ((ActivityCallback) Gdx.app.getApplicationListener()).screen.getClass());
    }
}
