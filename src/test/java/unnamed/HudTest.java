/*
 * Drives the game's heads-up display through touch events sent to the launcher activity under
 * Robolectric, then checks panels, hotkey slots, casting, XP, targeting, the journal, tooltips and
 * the minimap. Each test first calls newGame, which caches the new GameScreen, the player's stats
 * and the HUD in fields. The finger helpers turn an actor's centre into screen coordinates and
 * dispatch a MotionEvent. StartApp.frames then steps the game loop so the input takes effect.
 * Order matters: a press, one frame, and only then a look at the casting queue in
 * game.mapState.entries.
 */
package unnamed;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
    private GameScreen game;
    private HeroStats hero;
    private HudManager hud;

    /**
     * Must run before anything else in a test, since the helpers read hud and hero from these
     * fields.
     */
    private void newGame() {
        game = StartApp.newGame();
        hero = game.player.state;
        hud = game.hud;
    }

    /** A finger at the middle of the actor (null: of the screen). */
    private static void finger(int action, Actor actor) {
        Vector2 p = new Vector2(640, 400);
        // The point is reused: it is set to the actor's local centre, and the libGDX conversions
        // overwrite it first with stage and then with screen coordinates, so p ends up in the
        // space the touch event needs.
        if (actor != null) StartApp.stage().stageToScreenCoordinates(actor.localToStageCoordinates(p.set(actor.getWidth() / 2, actor.getHeight() / 2)));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes through the activity's
        // dispatch path, so the game receives it as real input.
        StartApp.launcher.dispatchTouchEvent(obtain(now, now, action, p.x, p.y, 0));
    }

    /**
     * Presses without releasing and runs one frame, so a test can look at state while the finger
     * is still down; the caller sends ACTION_UP itself.
     */
    private static void hold(Actor actor) {
        finger(ACTION_DOWN, actor);
        StartApp.frames(1);
    }

    /** Taps a side button: character, inventory, powers, journal, settings. */
    private void side(int index) {
        // The side buttons are the children of the first Table under the hotkeys root, in the
        // order the doc comment lists; the touch lands at their centre, and one frame lets the
        // panel toggle apply.
        StartApp.touch(((Table) hud.hotkeys.root.getChildren().first()).getChildren().get(index), 0.5f, 0.5f);
        StartApp.frames(1);
    }

    /** The buttons of the powers menu: a new hero's Swing and Shield. */
    private Actor[] powersMenu() {
        side(2);
        // Opens the powers panel, whose second child is a ScrollPane; its content group holds one
        // button per known power, copied to an array for indexing.
        return ((Group) ((ScrollPane) hud.powers.root.getChildren().get(1)).getActor()).getChildren().toArray(Actor.class);
    }

    @Test
    public void sideButtonsOpenThePanelsAndTheOptions() {
        newGame();
        side(0);
        assertTrue(hud.character.isShown());
        // Opening the journal hides the character panel.
        side(3);
        assertFalse(hud.character.isShown());
        side(1);
        // The powers panel takes the inventory's place but leaves the journal open, as the next
        // two assertions show.
        side(2);
        assertTrue(hud.powers.isShown() && hud.journal.isShown());
        assertFalse(hud.inventory.isShown());
        side(2);
        // With the hero transformed, the powers button does not reopen the panel, so it stays
        // closed after the two presses.
        hero.transformed = true;
        side(2);
        hero.transformed = false;
        assertFalse(hud.powers.isShown());
        // settings opens the options; Back returns to the same play
        Player player = game.player;
        side(4);
        assertTrue(StartApp.show().startsWith("== OptionsScreen"));
        StartApp.tap("Back");
        StartApp.frames(2);
        // The options screen hands control back to the same GameScreen, not to a new player.
        assertSame(player, game.player);
        side(0);
        assertFalse(hud.journal.isShown());
    }

    @Test
    public void draggedPowersFireFromTheirSlots() throws Exception {
        newGame();
        Actor[] buttons = powersMenu();
        IconButton[] slots = hud.hotkeys.slots;
        // a new hero has them on slots 4 and 5; dragged, they swap
        for (int n = 0; n < 2; n++) {
            finger(ACTION_DOWN, buttons[n]);
            finger(ACTION_MOVE, slots[5 - n]);
            // The pause between move and release lets the drag time pass, so the release counts as
            // a drop.
            Thread.sleep(300);
            finger(ACTION_UP, slots[5 - n]);
        }
        // Slot 4 now holds power 2 and slot 5 power 1, the reverse of where the loop started.
        assertArrayEquals(new int[] {0, 0, 0, 0, 2, 1}, hud.hotkeys.hotkeys);
        assertTrue(game.player.autoCast);
        hold(slots[4]);
        // Holding the slot queues its power at once, and releasing it plus one frame empties the
        // queue.
        assertEquals(2, game.mapState.entries.get(0).powerId);
        finger(ACTION_UP, slots[4]);
        StartApp.frames(1);
        assertTrue(game.mapState.entries.isEmpty());
        // a press on the map auto-casts slot 4's power
        hold(null);
        assertEquals(2, game.mapState.entries.get(0).powerId);
        finger(ACTION_UP, null);
        StartApp.frames(1);
        // but not a power whose activation is 1
        game.mapState.getPower(1).activation = 1;
        // Power 1 now replaces power 2 on slot 4, and since its activation is 1, auto-cast turns
        // off.
        finger(ACTION_DOWN, buttons[0]);
        finger(ACTION_MOVE, slots[4]);
        Thread.sleep(300);
        finger(ACTION_UP, slots[4]);
        assertFalse(game.player.autoCast);
        hold(null);
        assertTrue(game.mapState.entries.isEmpty());
        finger(ACTION_UP, null);
    }

    @Test
    public void aNewHerosSwingKillsGoblinsForXp() {
        newGame();
        assertEquals(2, powersMenu().length);
        side(2);
        // facing each goblin, slot 4's Swing held until it falls (it stabs back): 50 XP each, and
        // level 2
        for (unnamed.Actor goblin : game.enemies.members) {
            hero.position.setXY(goblin.state.position.x + 1, goblin.state.position.y);
            hero.moveDir = 4;
            hold(hud.hotkeys.slots[4]);
            // At most 300 frames, so a goblin that never falls fails the assertion instead of
            // hanging the test.
            for (int i = 0; i < 300 && goblin.state.alive; i++) StartApp.frames(1);
            finger(ACTION_UP, hud.hotkeys.slots[4]);
            assertFalse(goblin.state.alive);
        }
        // One more frame lets the XP and the level-up apply after the last kill.
        StartApp.frames(1);
        // At 50 XP per kill, 100 means the loop killed two goblins.
        assertEquals(100, hero.xp);
        assertEquals(2, hero.level);
    }

    @Test
    public void anArmedSlotAimsAtTheTargetBarsEnemy() {
        newGame();
        HeroStats wolf = new HeroStats();
        wolf.load("creatures/wolf.fl");
        wolf.enemy = true;
        wolf.position.setXY(22.5f, 20.5f);
        game.enemies.members.add(new unnamed.Actor(wolf));
        // Writing the slot array directly skips the drag; dirty makes the HUD rebuild the slot
        // from it.
        hud.hotkeys.hotkeys[0] = 5;
        hud.hotkeys.dirty = true;
        hold(hud.hotkeys.slots[0]);
        finger(ACTION_UP, hud.hotkeys.slots[0]);
        // A power like this one does not fire from its slot; the press only arms it, so nothing is
        // queued.
        assertTrue(game.mapState.entries.isEmpty());
        // the next press on the map fires Bolt at the enemy in range
        hold(null);
        // The queued cast aims at the wolf's own position object, not a copy of it.
        assertSame(wolf.position, game.mapState.entries.get(0).target);
        finger(ACTION_UP, null);
        // Three frames let the Bolt land and the target bar show the wolf.
        StartApp.frames(3);
        assertTrue(StartApp.show().contains("Wolf"));
        assertTrue(wolf.hp < wolf.maxHp);
        assertEquals(wolf.hp, hud.healthBar.hpBar.value, 0);
    }

    @Test
    public void aLevelUpPointIsSpentOnTheCharacterPanel() {
        newGame();
        // The XP is 50 past the next level's threshold, so the hero levels up and the bar counts
        // the 50 within the new level.
        hero.xp = hero.levelXp[1] + 50;
        StartApp.frames(1);
        // The "!1" flag opens the character panel, where each primary stat shows a [+1] button.
        StartApp.tap("!1");
        StartApp.frames(1);
        assertTrue(StartApp.show().contains("Strength\n1\n[+1]\nDexterity\n1\n[+1]"));
        assertEquals(50, hud.character.xpBar.value, 0);
        assertEquals(hero.hp, hud.character.hpBar.value, 0);
        StartApp.tap("+1");
        StartApp.frames(1);
        // Strength goes from 1 to 2, and every [+1] disappears because there was only one point to
        // spend.
        assertEquals(2, hero.primaryStats[0]);
        assertFalse(StartApp.show().contains("[+1]"));
        // then the powers menu, flagged too
        StartApp.tap("!1");
        assertTrue(hud.powers.isShown());
    }

    @Test
    public void journalTabsAndTheMessageLog() {
        newGame();
        JournalWindow journal = hud.journal;
        journal.tabs[1].limit = 2;
        // With a limit of 2, the newest lines are kept first: after "one", "one", "two", "three",
        // only "three" and "two" remain.
        for (String note : new String[] {"one", "one", "two", "three"}) journal.appendLog(note, 1, true);
        assertEquals("[three, two]", journal.tabs[1].lines.toString());
        // A false third argument still adds the line, since the Notes tab then shows "three" twice
        // with a rule between them.
        journal.appendLog("three", 1, false);
        // Tab 0 holds the quest line; the journal opens on it, and switching to Notes hides it.
        journal.appendLog("Find the cave", 0, true);
        side(3);
        assertTrue(StartApp.show().contains("Find the cave"));
        StartApp.tap("Notes");
        StartApp.frames(1);
        String shown = StartApp.show();
        assertTrue(shown.contains("- three\n______________________\n- three") && !shown.contains("cave"));
        // "Hello" stays 0.5 s (30 frames); the repeat at 20 frames starts it again
        game.player.statusMessage = "Hello";
        StartApp.frames(20);
        game.player.statusMessage = "Hello";
        StartApp.frames(20);
        // 20 frames after the repeat, under the 30 it lasts, it is still shown; 15 more make 35,
        // so it is gone.
        assertTrue(hud.messageLog.isVisible());
        StartApp.frames(15);
        assertFalse(hud.messageLog.isVisible());
    }

    @Test
    public void tooltipsWaitThenShowAtOnce() throws Exception {
        newGame();
        Actor[] buttons = powersMenu();
        Group layer = game.hudStage.tooltipLayer;
        hold(buttons[0]);
        assertFalse(layer.hasChildren());
        // The first tooltip waits about two seconds of wall time, and one frame then shows it.
        Thread.sleep(2000);
        StartApp.frames(1);
        assertTrue(StartApp.show().contains("Swing\nStrikes the tile ahead."));
        finger(ACTION_UP, buttons[0]);
        // Once a tooltip has shown, the next button's tooltip appears at once, without the wait.
        hold(buttons[1]);
        finger(ACTION_UP, buttons[1]);
        assertTrue(StartApp.show().contains("Shield"));
        // closing the menu hides it; after the hide timer, the delay is back
        side(2);
        assertFalse(layer.hasChildren());
        Thread.sleep(1000);
        // powersMenu presses the side button again, reopening the panel before the new hold.
        hold(powersMenu()[0]);
        assertFalse(layer.hasChildren());
    }

    @Test
    public void theMinimapIsDrawnForEachMap() throws Exception {
        newGame();
        // each frame draws the map picture around the hero at the minimap's place, the hero's icon in its middle
        java.util.List<String> drawn = new java.util.ArrayList<>();
        // The private batch field is swapped by reflection for a SpriteBatch that only records the
        // arguments of the two draw calls the minimap makes, instead of rendering.
        java.lang.reflect.Field batch = GameScreen.class.getDeclaredField("batch");
        batch.setAccessible(true);
        batch.set(game, new com.badlogic.gdx.graphics.g2d.SpriteBatch() {
            @Override public void draw(com.badlogic.gdx.graphics.Texture t, float x, float y, int srcX, int srcY, int w, int h) {
                drawn.add(t.hashCode() + " " + x + "," + y + " " + srcX + "," + srcY + " " + w + "x" + h);
            }
            @Override public void draw(com.badlogic.gdx.graphics.g2d.TextureRegion icon, float x, float y) {
                drawn.add((icon == hud.minimap.icon) + " " + x + "," + y);
            }
        });
        StartApp.frames(1);
        Object first = hud.minimap.texture;
        // The picture is drawn at 656,336 from source origin -36,-24 as a 128 by 128 square, and
        // the hero icon at 717,397, 61 pixels in from the picture's corner on both axes.
        assertEquals(first.hashCode() + " 656.0,336.0 -36,-24 128x128\ntrue 717.0,397.0", String.join("\n", drawn));
        hero.position.setXY(25.5f, 25.5f);
        drawn.clear();
        StartApp.frames(1);
        // Moving the hero builds a new texture object, and its source origin moves to -54,-59
        // while both screen positions stay the same.
        assertNotSame(first, hud.minimap.texture);
        assertEquals(hud.minimap.texture.hashCode() + " 656.0,336.0 -54,-59 128x128\ntrue 717.0,397.0", String.join("\n", drawn));
    }
}
