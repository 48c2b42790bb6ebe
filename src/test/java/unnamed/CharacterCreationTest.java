/*
 * Drives character creation end to end. Each test resets the static GameConfig fields, starts the
 * launcher activity, then taps from the title through Play Game and New Game. It then works the
 * portrait picker, name field, class select box and permadeath box through touches and Android key
 * events. Checks read the StartApp text dump, the picker's background texture, and the static hero
 * fields that BaseScreen keeps for the next screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.OptionsScreenTest.first;

import android.content.Context;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CharacterCreationTest {
    /**
     * Reads the listener's current screen, so it reflects a screen change only after frames have
     * run.
     */
    private static BaseScreen screen() {
        return ((ActivityCallback) Gdx.app.getApplicationListener()).screen;
    }

    /** Taps the button that shows the text in the current language. */
    private static void tap(String text) {
        // The button is looked up by its text translated through the current screen's translator,
        // so tests can name it by the untranslated key. The key is also the assertion message, so
        // a missing button is named in the failure.
        assertTrue(text, StartApp.tap(BaseStage.currentScreen.translator.translate(text)));
        // Three frames let a screen change or dialog caused by the tap take effect before the next
        // check.
        StartApp.frames(3);
    }

    /** Starts the app and goes title, play, the first (empty) slot, New Game. */
    private static Table open(boolean permadeathForced) {
        // These fields are static and outlive a test, so both are set before every launch. The
        // class-list test shows that a language saved in preferences still wins at start.
        GameConfig.language = 0;
        GameConfig.PERMADEATH_FORCED = permadeathForced;
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(5);
        tap("Play Game");
        tap("New Game");
        assertEquals(CharacterCreationScreen.class, screen().getClass());
        // the portrait picker: its background, the left and right buttons
        return (Table) first(StartApp.stage().getRoot(), ImageButton.class).getParent();
    }

    private static String portrait(Table picker) {
        // The texture's toString is matched by suffix, so it must end with the asset path of the
        // portrait shown.
        return ((TextureRegionDrawable) picker.getBackground()).getRegion().getTexture().toString();
    }

    private static void key(int code) {
        // A down event then an up event, so both key-down and key-up handling run as for a real
        // press.
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Focuses the name field, deletes its text and types the letters. */
    private static void typeName(String letters) {
        // Touches near the right edge of the field so the deletes start from its end. Twenty
        // deletes clear names of up to twenty characters.
        StartApp.touch(first(StartApp.stage().getRoot(), TextField.class), .99f, .5f);
        for (int i = 0; i < 20; i++) key(KeyEvent.KEYCODE_DEL);
        // Lowercase letters map onto consecutive key codes: 'k' gives KEYCODE_A + 10. Only a to z
        // map onto letter keys.
        for (char c : letters.toCharArray()) key(KeyEvent.KEYCODE_A + c - 'a');
    }

    @Test
    public void portraitsStepAndWrapAndTheNameFollowsTheLabelUntilTyped() {
        Table picker = open(false);
        assertTrue(StartApp.show().contains("<Male>"));
        assertTrue(portrait(picker).endsWith("images/portraits/male.png"));
        // Child 1 of the picker steps forward and child 0 steps back. With two portraits both
        // directions wrap, so two forward steps return to male.
        StartApp.touch(picker.getChildren().get(1), .5f, .5f);
        assertTrue(StartApp.show().contains("<Female>"));
        assertTrue(portrait(picker).endsWith("images/portraits/female.png"));
        StartApp.touch(picker.getChildren().get(1), .5f, .5f);
        assertTrue(portrait(picker).endsWith("male.png") && StartApp.show().contains("<Male>"));
        StartApp.touch(picker.getChildren().get(0), .5f, .5f);
        assertTrue(portrait(picker).endsWith("female.png"));
        typeName("kim");
        // Once a name has been typed, the label no longer replaces it: stepping back to male still
        // shows <kim>.
        StartApp.touch(picker.getChildren().get(0), .5f, .5f);
        assertTrue(portrait(picker).endsWith("/male.png") && StartApp.show().contains("<kim>"));
    }

    @Test
    public void theClassListShowsTheChosenClassTranslated() {
        // Language 3 is saved before launch. The German texts below show it is read at start even
        // though open sets GameConfig.language to 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", Context.MODE_PRIVATE).edit()
                .putInt("language", 3).commit();
        open(false);
        String shown = StartApp.show();
        // The class name stays in English while its description and the portrait label come out
        // translated.
        assertTrue(shown, shown.contains("<Adventurer>") && shown.contains("Ein Held ohne Spezialgebiet.")
                && shown.contains("<Mann>"));
        // Index 1 of the class select box is Warrior.
        OptionsScreenTest.choose(first(StartApp.stage().getRoot(), SelectBox.class), 1);
        shown = StartApp.show();
        assertTrue(shown, shown.contains("<Warrior>") && shown.contains("Stark im Nahkampf, tr\u00e4gt schwere R\u00fcstung."));
    }

    @Test
    public void createNeedsANameThenHandsTheHeroToANewGame() {
        Table picker = open(false);
        typeName("");
        // With an empty name, Create shows an error and stays on this screen. Close then removes
        // the message.
        tap("Create");
        assertTrue(StartApp.show().contains("Require character name !"));
        assertEquals(CharacterCreationScreen.class, screen().getClass());
        StartApp.tap("Close");
        StartApp.frames(3);
        assertFalse(StartApp.show().contains("Require character name !"));

        StartApp.touch(picker.getChildren().get(1), .5f, .5f);
        typeName("kim");
        OptionsScreenTest.choose(first(StartApp.stage().getRoot(), SelectBox.class), 2);
        // The permadeath box is tapped by its raw label, colour markup included, without the
        // translator.
        StartApp.tap("[RED] Permadeath?");
        StartApp.tap("Create");
        // Create sets nextState to 2 and fills the static hero fields. Slot 1 is the first, empty
        // slot chosen in open, and heroClass 2 matches the select box index chosen above.
        assertEquals(2, screen().nextState);
        assertEquals(1, BaseScreen.slotNumber);
        assertEquals("female", BaseScreen.heroId);
        assertEquals("head_long", BaseScreen.heroHead);
        assertEquals("images/portraits/female.png", BaseScreen.heroFolder);
        assertEquals("kim", BaseScreen.heroName);
        assertEquals(2, BaseScreen.heroClass);
        assertTrue(BaseScreen.permadeath);
    }

    @Test
    public void forcedPermadeathIsTickedAndLocked() {
        open(true);
        CheckBox box = first(StartApp.stage().getRoot(), CheckBox.class);
        // Touching the forced box does not untick it; it stays checked and disabled.
        StartApp.touch(box, .5f, .5f);
        assertTrue(box.isChecked() && box.isDisabled());
    }

    @Test
    public void cancelAndBackReturnToTheSaveSlots() {
        open(false);
        tap("Cancel");
        assertEquals(SaveSlotScreen.class, screen().getClass());
        tap("New Game");
        // Back on this screen returns to the save slots instead of closing the activity.
        key(KeyEvent.KEYCODE_BACK);
        StartApp.frames(3);
        assertEquals(SaveSlotScreen.class, screen().getClass());
        assertFalse(StartApp.launcher.isFinishing());
    }
}
