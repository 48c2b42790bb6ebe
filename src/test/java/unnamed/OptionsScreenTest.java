/*
 * Drives the options screen through the running app under Robolectric and checks the results in
 * three places: the GameConfig statics, the widgets' state and the "flareconfig2" shared
 * preferences. Widgets are found and tapped by their shown text with the StartApp helpers. Every
 * test calls start() first. Each tap is followed by a few frames so the screen change or widget
 * update has happened before the next assertion. The tests cover tab switching, when Apply is
 * enabled, Defaults, Back, and the settings being read again after a full restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {
    /**
     * Kept so a test can pause, stop and destroy the activity and then start a fresh one, which
     * must get its settings from the stored preferences.
     */
    private ActivityController<AndroidLauncher> app;

    /** Starts the app as a new process would: the settings come from the preferences alone. */
    private void start() {
        // GameConfig fields are static, so they survive between tests and across a restart;
        // resetting them here means only the preferences can change them.
        GameConfig.musicVolume = 1;
        GameConfig.showFps = false;
        GameConfig.language = 0;
        GameConfig.resolution = 0;
        app = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // The StartApp helpers dispatch every touch through this launcher, so it must be set
        // before the first tap.
        StartApp.launcher = app.get();
        StartApp.frames(5);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", Context.MODE_PRIVATE);
    }

    private static void tap(String text) {
        // The tapped text is the failure message when no visible button, list entry or label shows
        // it.
        assertTrue(text, StartApp.tap(text));
        StartApp.frames(3);
    }

    private static BaseScreen screen() {
        return ((ActivityCallback) Gdx.app.getApplicationListener()).screen;
    }

    @SuppressWarnings("unchecked")
    static <T extends Actor> T first(Actor actor, Class<T> type) {
        // Searches depth-first in child order and skips hidden actors together with everything
        // beneath them, so a widget on a hidden tab panel is never returned. The first match wins,
        // and null means no visible match.
        if (!actor.isVisible()) return null;
        if (type.isInstance(actor)) return (T) actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                T found = first(child, type);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the select box and taps the entry at index in its list. */
    static void choose(SelectBox<?> box, int index) {
        // The first touch opens the drop-down, and the frames let its list appear before the
        // second touch.
        StartApp.touch(box, .5f, .5f);
        StartApp.frames(3);
        List<?> list = box.getScrollPane().getList();
        // In scene2d, y grows upward while the list draws its first entry at the top. Entry index
        // is therefore (index + .5) item heights below the top. For example, with an item height
        // of 20 and a list height of 100, index 3 gives 1 - 3.5 * 20 / 100 = .3 of the height.
        StartApp.touch(list, .5f, 1 - (index + .5f) * list.getItemHeight() / list.getHeight());
        StartApp.frames(3);
    }

    private static Slider musicSlider() {
        tap("Audio");
        // The Audio tab is shown first, so the first visible Slider is its music volume control.
        return first(StartApp.stage().getRoot(), Slider.class);
    }

    @Test
    public void tabsSwapThePanelAndTheButtonsStayOnScreen() {
        start();
        tap("Configuration");
        tap("Audio");
        String audio = StartApp.show();
        // show() omits hidden actors, so this check passes whether the old panel is removed or
        // only hidden.
        assertTrue(audio, audio.contains("Music Volume") && !audio.contains("Resolution"));
        tap("Video");
        String video = StartApp.show();
        assertTrue(video, video.contains("Resolution") && !video.contains("Music Volume"));
        tap("Interface");
        assertTrue(StartApp.show().contains("[Show FPS]"));
        tap("Game Services");
        String services = StartApp.show();
        assertTrue(services, services.contains("[Offline mode]") && !services.contains("[Show FPS]"));
        tap("Back");
        assertEquals(TitleScreen.class, screen().getClass());
    }

    @Test
    public void applyIsEnabledExactlyWhileAValueDiffersAndOfflineModeIsEditable() {
        start();
        tap("Configuration");
        // Looked up once, while it is visible, so the same button instance is checked after each
        // change on every tab.
        Button apply = StartApp.find(StartApp.stage().getRoot(), "Apply");
        Slider music = musicSlider();
        // Touching at 1% and 99% of the width lands on the slider's two ends. The asserts expect 0
        // and 1 there. The value 1 equals what start() set, so Apply disables again.
        StartApp.touch(music, .01f, .5f);
        assertEquals(0, music.getValue(), 0);
        assertFalse(apply.isDisabled());
        StartApp.touch(music, .99f, .5f);
        assertEquals(1, music.getValue(), 0);
        assertTrue(apply.isDisabled());
        tap("Interface");
        tap("Show FPS");
        assertFalse(apply.isDisabled());
        // A second toggle returns the box to its starting value and Apply disables again. This
        // shows the pending values are compared with the current ones rather than flagged as
        // touched.
        tap("Show FPS");
        assertTrue(apply.isDisabled());
        tap("Game Services");
        tap("Offline mode");
        assertFalse(StartApp.find(StartApp.stage().getRoot(), "Offline mode").isChecked());
        assertFalse(apply.isDisabled());
    }

    @Test
    public void defaultsResetThePendingValuesAndTheWidgets() {
        // commit() writes synchronously, so start() reads these values. The test expects the
        // stored zoom of 1 to give a world width of 1280.
        prefs().edit().putFloat("music_volume", .5f).putBoolean("show_fps", true).putInt("zoom", 1).commit();
        start();
        assertEquals(1280, GameConfig.worldWidth, 0);
        tap("Configuration");
        tap("Defaults");
        assertFalse(StartApp.find(StartApp.stage().getRoot(), "Apply").isDisabled());
        assertEquals(1, musicSlider().getValue(), 0);
        tap("Video");
        assertTrue(StartApp.show().contains("<800x480>"));
        tap("Interface");
        assertFalse(StartApp.find(StartApp.stage().getRoot(), "Show FPS").isChecked());
        tap("Apply");
        // neither language nor text size changed: the resolution goes through GameConfig.save()
        assertEquals(1, GameConfig.musicVolume, 0);
        assertFalse(GameConfig.showFps);
        assertEquals(800, GameConfig.worldWidth, 0);
        // The fallback of -2 tells a missing key apart from a stored 0.
        assertEquals(0, prefs().getInt("zoom", -2));
    }

    @Test
    public void backKeepsTheOldValuesAndAppliedValuesAreReadAtTheNextStart() {
        start();
        tap("Configuration");
        StartApp.touch(musicSlider(), .01f, .5f);
        // a letter key is not Back: the screen stays
        StartApp.stage().keyDown(Input.Keys.A);
        StartApp.frames(3);
        assertTrue(StartApp.show().contains("[Apply]"));
        tap("Back");
        // Back drops the pending change: the static volume is still 1 and no key was written.
        assertEquals(1, GameConfig.musicVolume, 0);
        assertFalse(prefs().contains("music_volume"));

        tap("Configuration");
        StartApp.touch(musicSlider(), .01f, .5f);
        tap("Interface");
        // Index 3 of the language list, which the select box then shows as German.
        choose(first(StartApp.stage().getRoot(), SelectBox.class), 3);
        assertTrue(StartApp.show().contains("<German>"));
        tap("Apply");
        assertEquals(0, prefs().getFloat("music_volume", -1), 0);
        assertEquals(3, prefs().getInt("language", -1));
        // the assets were reloaded: the title is in German at once
        assertTrue(StartApp.show().contains("[Spiel starten]"));

        // Tears the activity down fully. With the statics reset by start(), the new one can only
        // get volume 0 and language 3 from the stored preferences.
        app.pause().stop().destroy();
        start();
        assertEquals(0, GameConfig.musicVolume, 0);
        assertEquals(3, GameConfig.language);
        // The captions are translated after the restart, so the taps use the German texts.
        tap("Einstellungen");
        assertEquals(0, musicSlider().getValue(), 0);
        tap("Oberfl\u00e4che");
        assertTrue(StartApp.show().contains("<German>"));
    }
}
