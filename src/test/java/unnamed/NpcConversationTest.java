/*
 * Plays the guide conversation on the start map through taps: talking, clicking through lines,
 * choosing options and opening the vendor. talkToTheGuide must run first, and it shows the dialog
 * at its first line. dialogPart finds the dialog's children by type: the first ScrollPane holds
 * the current line, the first Image the guide's portrait and the second the hero's. Clicking the
 * line advances it, and once the dialog ends, options come from the trade window's option list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide on the start map: talking, clicking through the lines, the options and the vendor. */
@RunWith(RobolectricTestRunner.class)
public class NpcConversationTest {
    private GameScreen game;

    /** A new game on the start map, then a tap on the guide. */
    private void talkToTheGuide() {
        game = StartApp.newGame();
        assertTrue(StartApp.tap("Guide"));
        StartApp.frames(2);
    }

    private Actor dialogPart(Class<?> type, int index) {
        for (Actor actor : game.hud.dialog.root.getChildren())
            if (type.isInstance(actor) && index-- == 0) return actor;
        return null;
    }

    private String line() {
        return ((Label) ((ScrollPane) dialogPart(ScrollPane.class, 0)).getActor()).getText().toString();
    }

    private void clickLine() {
        StartApp.touch(dialogPart(ScrollPane.class, 0), 0.5f, 0.5f);
        StartApp.frames(2);
    }

    private Array<String> options() {
        // When the list is hidden, an empty Array is returned, so callers can test notEmpty
        // without looking at stale items.
        return game.hud.trade.optionList.isVisible() ? game.hud.trade.optionList.getItems() : new Array<>();
    }

    /** Taps the entry of the option list that shows the text. */
    private void choose(String text) {
        // The && skips the tap when the text is not offered, and the message shows the current
        // options when the assertion fails.
        assertTrue(options().toString(), options().contains(text, false) && StartApp.tap(text));
        StartApp.frames(2);
    }

    @Test
    public void talkingOpensTheDialogAtTheFirstLine() {
        talkToTheGuide();
        assertTrue(game.hud.dialog.isShown());
        // The text carries its own colour markup: the speaker in yellow, then [] back to the
        // default colour.
        assertEquals("[YELLOW]Guide : []Welcome to the camp, Male the Adventurer.", line());
        Image npc = (Image) dialogPart(Image.class, 0);
        assertTrue(npc.isVisible());
        assertSame(game.npc.npcPortrait, npc.getDrawable());
        // Only the guide's portrait shows on the guide's line; the hero's is hidden.
        assertFalse(dialogPart(Image.class, 1).isVisible());
        // the guide stands on its tile
        assertEquals(4, game.map.collision.tiles[18][22]);
    }

    @Test
    public void aClickRunsTheLineAndTheEndOffersTheOptions() {
        talkToTheGuide();
        assertFalse(game.playerStatus.hasStatus("met_guide"));
        clickLine();
        // the greeting's status was set on the way, the dialog hid and its options show:
        // the topics (the cave needs the status), Trade for the vendor, Cancel
        assertTrue(game.playerStatus.hasStatus("met_guide"));
        assertFalse(game.hud.dialog.isShown());
        Array<String> options = options();
        // Three topics first, then Trade at index 3 and Cancel at index 4.
        assertEquals(options.toString(), 5, options.size);
        assertTrue(options.contains("[GOLD]What waits in the cave?", false));
        assertTrue(options.contains("[GOLD]What is this place?", false));
        assertTrue(options.contains("[GOLD]Can you spare anything?", false));
        assertEquals("[GOLD]Trade", options.get(3));
        assertEquals("[WHITE]Cancel", options.get(4));
    }

    @Test
    public void anOptionGoesOnThereAndTradeOpensTheVendor() {
        talkToTheGuide();
        clickLine();
        choose("[GOLD]What is this place?");
        // the hero's line, in green with the hero's portrait
        assertTrue(game.hud.dialog.isShown());
        assertFalse(options().notEmpty());
        assertEquals("[GREEN]Male : []What is this place?", line());
        Image hero = (Image) dialogPart(Image.class, 1);
        assertTrue(hero.isVisible());
        assertTrue(hero.getDrawable() != null && hero.getDrawable() != game.npc.npcPortrait);
        assertFalse(dialogPart(Image.class, 0).isVisible());
        // The first click passes the hero's line and shows the guide's answer; the next click ends
        // it.
        clickLine();
        assertTrue(line().startsWith("[YELLOW]Guide : []The last camp"));
        clickLine();
        choose("[GOLD]Trade");
        assertTrue(game.hud.shop.isShown());
        assertFalse(options().notEmpty());
        // The vendor's first stock slot holds one item 2.
        assertEquals(2, game.hud.shop.inventories[0].stacks[0].itemId);
        assertEquals(1, game.hud.shop.inventories[0].stacks[0].count);

        // talking again and Cancel closes the options, opening nothing else
        game.hud.shop.hide();
        assertTrue(StartApp.tap("Guide"));
        StartApp.frames(2);
        clickLine();
        choose("[WHITE]Cancel");
        assertFalse(options().notEmpty() || game.hud.dialog.isShown() || game.hud.shop.isShown());
    }

    @Test
    public void theOptionsFollowTheStatus() {
        talkToTheGuide();
        clickLine();
        // with the status gone again, the cave is no longer offered after the next topic
        game.playerStatus.unsetStatus("met_guide");
        choose("[GOLD]What is this place?");
        // Two clicks pass the hero's line and the guide's reply, bringing back the option list.
        clickLine();
        clickLine();
        Array<String> options = options();
        assertFalse(options.toString(), options.contains("[GOLD]What waits in the cave?", false));
        // Without the cave topic, the list has two topics, Trade and Cancel.
        assertEquals(4, options.size);
    }
}
