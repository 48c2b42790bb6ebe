/*
 * Checks the save slot screen. Slot data is written through GameServices before the screen opens;
 * then the test reads what the screen shows and taps its buttons and dialogs. save() builds a slot
 * header with DataOutputStream in the field order the screen reads. This lets each test choose the
 * name, level, permadeath flag and equipment. start() must run first in each test: it builds the
 * activity, writes slots 1, 3 and 4, and taps Play Game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.OptionsScreenTest.first;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SaveSlotScreenTest {
    private static BaseScreen screen() {
        return ((ActivityCallback) Gdx.app.getApplicationListener()).screen;
    }

    private static void tap(String text) {
        assertTrue(text, StartApp.tap(text));
        StartApp.frames(3);
    }

    /** The slot header as the game's save writes it, equipped with the items given. */
    private static byte[] save(boolean permadeath, String name, int level, int... equipped) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(permadeath);
        out.writeUTF("mods/empyrean_campaign/settings.fl");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(equipped.length);
        for (int id : equipped) {
            out.writeInt(id);
            out.writeInt(1);
        }
        out.writeUTF(name);
        out.writeUTF("male");
        out.writeUTF("head_short");
        out.writeUTF("images/portraits/male.png");
        out.writeInt(level);
        out.writeUTF("Warrior");
        out.writeUTF("Arrival");
        return bytes.toByteArray();
    }

    /** Starts the app with saves in slots 1 and 3, a broken one in slot 4, and opens the save slots. */
    private static SaveSlotScreen start() throws IOException {
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(5);
        GameServices saves = AppManager.getInstance().launcher;
        saves.writeSlot(1, save(true, "Adventurers", 3, 2));
        saves.writeSlot(3, save(false, "Kim", 1));
        // Far shorter than the header save() writes, so this slot is logged and left null, as the
        // first test checks.
        saves.writeSlot(4, new byte[] {1});
        tap("Play Game");
        // The cast holds only while Play Game leads to the save slot screen.
        return (SaveSlotScreen) screen();
    }

    private static void tapInDialog(String text) {
        // The dialog has a Delete Save button just like the screen, so the search starts at the
        // dialog to hit the dialog's own button.
        Dialog dialog = first(StartApp.stage().getRoot(), Dialog.class);
        StartApp.touch(StartApp.find(dialog, text), .5f, .5f);
        StartApp.frames(3);
    }

    @Test
    public void slotsShowTheirSavesAndABrokenSaveStaysEmpty() throws IOException {
        SaveSlotScreen slots = start();
        String shown = StartApp.show();
        // The long name shows shortened with an ellipsis. The level comes from the header, and
        // permadeath is shown in red markup. The broken slot 4 shows as Empty Slot.
        assertTrue(shown, shown.contains("[Adventurer...]\n[Level 3,[RED]Permadeath[]\nWarrior / Arrival\nEmpyrean]\n"
                + "[Empty Slot]\n[Kim]\n[Level 1\nWarrior / Arrival\nEmpyrean]\n[Empty Slot]\n[Load Game]"));
        assertTrue(((TextureRegionDrawable) slots.slots[0].portrait).getRegion().getTexture().toString()
                .endsWith("images/portraits/male.png"));
        // the layers: the head from the save, the sword on the main hand layer it is equipped on
        AvatarSprite first = slots.slots[0].avatar;
        AvatarSprite third = slots.slots[2].avatar;
        // layerNames gives each layer's index into animations. Slot 1 has item 2 equipped, so its
        // main layer has an animation; slot 3 equips nothing, so its main layer has none.
        assertNotNull(first.animations.get(first.layerNames.indexOf("main")));
        assertNotNull(third.animations.get(third.layerNames.indexOf("head")));
        assertNull(third.animations.get(third.layerNames.indexOf("main")));
        // The array is zero-based, so index 3 is the broken slot 4.
        assertNull(slots.slots[3]);
        assertEquals("can't load slot4", ShadowLog.getLogsForTag("Empyrean").get(0).msg);
    }

    @Test
    public void selectingASlotSwitchesLoadAndNewGameAndDelete() throws IOException {
        start();
        // Slot 1 starts selected and holds a save, so Delete is enabled.
        assertFalse(StartApp.find(StartApp.stage().getRoot(), "Delete Save").isDisabled());
        tap("Empty Slot");
        assertTrue(StartApp.show().contains("[New Game]"));
        assertTrue(StartApp.find(StartApp.stage().getRoot(), "Delete Save").isDisabled());
        tap("Kim");
        assertTrue(StartApp.show().contains("[Load Game]"));
        assertFalse(StartApp.find(StartApp.stage().getRoot(), "Delete Save").isDisabled());
    }

    @Test
    public void newGameOpensHeroCreationAndLoadGameStartsPlayOnTheSlot() throws IOException {
        start();
        tap("Empty Slot");
        tap("New Game");
        assertEquals(CharacterCreationScreen.class, screen().getClass());
        // Slot numbers are one-based like the writeSlot numbers, so the first empty slot is 2 and
        // the third slot is 3.
        assertEquals(2, BaseScreen.slotNumber);
        tap("Cancel");
        tap("Kim");
        // Called without tap() and so without frames, so nextState can be read before the screen
        // switches.
        StartApp.tap("Load Game");
        assertEquals(2, screen().nextState);
        assertEquals(3, BaseScreen.slotNumber);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSaveOrTellsItCant() throws IOException {
        start();
        tap("Delete Save");
        assertTrue(StartApp.show().contains("Delete this save?"));
        tapInDialog("Close");
        assertTrue(AppManager.getInstance().launcher.hasSlot(1));
        tap("Delete Save");
        tapInDialog("Delete Save");
        assertFalse(AppManager.getInstance().launcher.hasSlot(1));
        // After the delete, slot 1 shows as empty and Delete disables.
        assertTrue(StartApp.show().startsWith("== SaveSlotScreen\n[Empty Slot]\n[Empty Slot]\n[Kim]"));
        assertTrue(StartApp.find(StartApp.stage().getRoot(), "Delete Save").isDisabled());

        tap("Kim");
        // the file goes away behind the screen's back, so the delete is refused
        Gdx.files.external("save/slot3").delete();
        tap("Delete Save");
        tapInDialog("Delete Save");
        assertTrue(StartApp.show().contains("Error!\n Can't delete save game."));
        assertTrue(StartApp.show().contains("[Kim]"));
    }

    @Test
    public void exitToTitleAndBackReturnToTheTitle() throws IOException {
        start();
        tap("Exit to Title");
        assertEquals(TitleScreen.class, screen().getClass());
        tap("Play Game");
        // The Back key does the same as Exit to Title.
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.frames(3);
        assertEquals(TitleScreen.class, screen().getClass());
    }
}
