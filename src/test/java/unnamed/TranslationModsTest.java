/*
 * Runs the whole app inside Robolectric to check translations and mods from end to end. start()
 * writes a saved language and campaign to the preferences, builds the launcher activity and runs
 * frames. Each test then either taps through screens with StartApp or calls the game's Translator
 * and ModManager directly. The tests share static state (GameConfig, StartApp.launcher,
 * BaseStage.currentScreen), which is why each one calls start() first. playOnCampaign() walks the
 * options' Mods tab and the new-game screens, while field() and findSelectBox() reach private
 * fields and the visible language box.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationModsTest {

    /** Starts the app with the given saved language and campaign. */
    private static GameScreen start(int language, int modId) {
        // Both statics are zeroed before launch so that a value left in them by an earlier test in
        // the same JVM does not carry into this one.
        GameConfig.language = 0;
        GameConfig.modId = 0;
        // commit() writes synchronously, unlike apply(), so the values are stored before the
        // activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", Context.MODE_PRIVATE).edit()
                .putInt("language", language).putInt("mod_id", modId).commit();
        // setup() takes the activity through create, start and resume, but the listener's create
        // and resize only run on the first posted frame, so frames must run before currentScreen
        // is read.
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(5);
        return BaseStage.currentScreen;
    }

    @Test
    public void choosingGermanInTheOptionsTranslatesTheTitle() {
        start(0, 0);
        assertTrue(StartApp.show().contains("[Play Game]"));
        StartApp.tap("Configuration");
        StartApp.frames(5);
        StartApp.tap("Interface");
        StartApp.frames(2);
        SelectBox<?> languages = findSelectBox(StartApp.stage().getRoot());
        // The index into Constants.LOCALES is used as the box's index, which holds only while the
        // box lists languages in that same order; the next assert checks that it landed on German.
        languages.setSelectedIndex(java.util.Arrays.asList(Constants.LOCALES).indexOf("de"));
        assertEquals("German", languages.getSelected());
        StartApp.tap("Apply");
        StartApp.frames(5);
        String title = StartApp.show();
        assertTrue(title, title.startsWith("== TitleScreen")
                && title.contains("[Spiel starten]\n[Einstellungen]\n[Spiel beenden]"));
    }

    @Test
    public void theCharacterPanelAndItemTooltipsNameTheStats() throws Exception {
        start(0, 0);
        HudManager hud = StartApp.playNewGame().hud;
        hud.inventory.refillItem(new ItemStack(5, 1));
        hud.inventory.show();
        hud.character.show();
        StartApp.frames(1);
        // slots and tooltip are private, so they are read by reflection; the slot object is kept
        // so its tooltip can be checked again after the language changes.
        Object plateArmor = ((SlotButton[]) field(hud.inventory, "slots"))[10];
        assertTrue(StartApp.show().contains("\nMax HP: 25\nHP Regen: 1\n"));
        assertTrue(StartApp.show().contains("\nAccuracy: 75%\n"));
        assertTrue(((Container<?>) field(plateArmor, "tooltip")).getActor().toString().contains("\n+10 Max HP\n"));
        // German from the options that play opened
        StartApp.touch(((Table) hud.hotkeys.root.getChildren().first()).getChildren().get(4), 0.5f, 0.5f);
        StartApp.frames(2);
        StartApp.tap("Interface");
        StartApp.frames(2);
        findSelectBox(StartApp.stage().getRoot()).setSelectedIndex(java.util.Arrays.asList(Constants.LOCALES).indexOf("de"));
        StartApp.tap("Apply");
        StartApp.frames(3);
        // Neither the character panel nor the tooltip is reopened, so these asserts need labels
        // already on screen to follow the language change.
        assertTrue(StartApp.show().contains("\nMax. LP: 25\n"));
        assertTrue(((Container<?>) field(plateArmor, "tooltip")).getActor().toString().contains("\n+10 Max. LP\n"));
    }

    @Test
    public void savedSettingsPickTheLanguageAndCampaignAtStart() {
        // No options screen is used here, so every German string below comes only from the
        // preferences written by start().
        GameScreen game = start(3, 1);
        Translator t = game.translator;
        // multi-line entries, escaped quotes and new lines, and the data file next to the engine one
        assertEquals("Im Charaktermen\u00fc kannst du ein Attribut erh\u00f6hen.",
                t.translate("You may increase one attribute through the Character Menu."));
        assertEquals("(Im Offline-Modus gibt es keine neuen Quests\nund keinen Datenabgleich.)",
                t.translate("(Offline mode will not be able to get new quests and sync data.)"));
        assertEquals("Der Held braucht einen \"Namen\"!", t.translate("Require character name !"));
        assertEquals("Krieger", t.translate("Warrior"));
        // the four forms
        assertEquals("Einstellungen", t.translate("Configuration"));
        assertEquals("Gl\u00fcckwunsch, du hast Stufe 5 erreicht!",
                t.translate("Congratulations, you have reached level %d!", 5));
        // %% yields one literal percent sign, so 10 gives "10% der gesamten EP verloren. ".
        assertEquals("10% der gesamten EP verloren. ", t.translate("Lost %d%% of total XP. ", 10));
        assertEquals("Kaufpreis: 12 Gold", t.translate("Buy Price: %d %s", 12, "Gold"));
        // This entry has no German text, so the English source is formatted with the argument.
        assertEquals("Not enough Gold.", t.translate("Not enough %s.", "Gold"));
        // a substitute is copied as it stands, $ and backslash included
        assertEquals("Not enough $5 \\.", t.translate("Not enough %s.", "$5 \\"));
        assertEquals("Kaufpreis: 12 $1", t.translate("Buy Price: %d %s", 12, "$1"));
        // the stat names were filled from the translator at start
        assertEquals("Max. LP", StatDefs.labels[0]);
        assertEquals("Gold-Bonus", StatDefs.labels[10]);

        // campaign 1 has no background of its own, so the default mod's is used
        assertEquals("mods/default_mod/images/menus/background.png", game.mods.resolveModPath("images/menus/background.png"));
        // loadLanguage(0) switches the same Translator back, and a source string then comes back
        // unchanged.
        t.loadLanguage(0);
        assertEquals("Play Game", t.translate("Play Game"));
    }

    @Test
    public void modsResolveAndListAcrossTheCampaign() {
        ModManager mods = start(0, 0).mods;
        // the campaign's mod comes after the default mod and overrides its background
        assertEquals("mods/empyrean_campaign/images/menus/background.png", mods.resolveModPath("images/menus/background.png"));
        assertEquals("mods/default_mod/animations/hero.fl", mods.resolveModPath("animations/hero.fl"));
        // A path that no mod holds comes back unchanged rather than as null.
        assertEquals("maps/none.fl", mods.resolveModPath("maps/none.fl"));

        assertArrayEquals(new String[] {"mods/default_mod/images/menus/background.png",
                "mods/empyrean_campaign/images/menus/background.png"}, mods.listFiles("images/menus/background.png"));
        assertArrayEquals(new String[] {"images/menus/background.png"}, mods.listFiles("images/menus/background.png", false));
        // a folder is listed through its list.fl
        assertArrayEquals(new String[] {"languages/engine.de.po", "languages/data.de.po"}, mods.listFiles("languages", false));
        // A path that no mod holds lists as null, not as an empty array.
        assertNull(mods.listFiles("maps/none.fl"));
    }

    @Test
    public void choosingTheOtherCampaignTakesEffectAtOnce() {
        start(0, 0);
        assertEquals("maps/frontier_outpost.fl", playOnCampaign(1));
        // The activity's dispatchKeyEvent returns true only when AndroidInput consumed the key, so
        // this asserts that the game handled Back and left play before the second campaign is
        // picked.
        assertTrue(StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        StartApp.frames(2);
        assertEquals("maps/arrival.fl", playOnCampaign(0));
    }

    /** Picks the campaign's button in the options' Mods tab, applies it and starts a new game: its map's name. */
    private static String playOnCampaign(int index) {
        StartApp.tap("Configuration");
        StartApp.frames(2);
        StartApp.tap("Mods");
        StartApp.frames(2);
        // The campaign buttons are the siblings of the first ImageButton found, so the index
        // counts among that button's parent's children.
        StartApp.touch(OptionsScreenTest.first(StartApp.stage().getRoot(), ImageButton.class).getParent().getChild(index), .5f, .5f);
        StartApp.tap("Apply");
        StartApp.frames(2);
        // the first empty slot (the first game saved to slot 1 when play was left)
        for (String text : new String[] {"Play Game", "Empty Slot", "New Game", "Create"}) {
            // Two frames after each tap let the next screen be built before its text is looked
            // for.
            StartApp.tap(text);
            StartApp.frames(2);
        }
        return BaseStage.currentScreen.map.getName();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, so a field
        // inherited from a superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static SelectBox<?> findSelectBox(Actor actor) {
        // Depth-first, first match wins; isVisible is checked only on the SelectBox itself, so a
        // visible box inside a hidden group is still returned.
        if (actor instanceof SelectBox && actor.isVisible()) return (SelectBox<?>) actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                SelectBox<?> found = findSelectBox(child);
                if (found != null) return found;
            }
        return null;
    }
}
