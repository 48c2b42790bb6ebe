/*
 * Plays a new game on the running app under Robolectric and checks the hero, the map and the HUD
 * through the game objects' own fields. Input is sent as raw MotionEvents and KeyEvents to the
 * launcher. Time passes only through StartApp.frames, at 17 ms of main-looper time per frame. Most
 * tests set state directly on HeroStats, the map queue or the HUD, then let frames pass and assert
 * what the game loop made of it. The frame counts give the loop time to finish an animation or
 * count down a timer. Each test begins with newGame(), which sets game and hero.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    private GameScreen game;
    /**
     * The player's state object. It is re-read after a load, because loading builds a new Player.
     */
    private HeroStats hero;

    /** Title, Play Game, New Game on the empty first slot, Create with the default hero. */
    private void newGame() {
        game = StartApp.newGame();
        // The new play screen must be the one the listener shows; otherwise the frames would drive
        // some other screen.
        assertSame(game, ((ActivityCallback) Gdx.app.getApplicationListener()).screen);
        hero = game.player.state;
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent through the activity's touch dispatch like a finger, with screen pixel coordinates.
        // The down time and the event time are the same.
        StartApp.launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The text the HUD's message log shows. */
    private String messages() throws Exception {
        // The log keeps its text in a private builder, read here by reflection. Renaming that
        // field breaks this helper.
        java.lang.reflect.Field field = MessageLog.class.getDeclaredField("textBuilder");
        field.setAccessible(true);
        return field.get(game.hud.messageLog).toString();
    }

    @Test
    public void newGameShowsTheHeroAtTheStart() {
        newGame();
        assertEquals("Male", hero.name);
        assertEquals("Adventurer", hero.characterClass);
        assertEquals("maps/arrival.fl", game.map.getName());
        assertEquals(20f, hero.position.x, 0);
        assertEquals(20f, hero.position.y, 0);
        // the hero stands on its tile of the collision grid and is drawn there from its layers:
        // the portrait's body, then its head
        assertEquals(3, game.map.collision.tiles[20][20]);
        ArrayList<AnimationFrame> frames = new ArrayList<>();
        // collect fills the list with the frames the player draws. Two frames here means body and
        // head, ordered by layer as the next asserts check.
        game.player.collect(frames, new ArrayList<>());
        assertEquals(2, frames.size());
        assertEquals(20f, frames.get(1).position.x, 0);
        assertEquals(1088, frames.get(0).texture.getTexture().getWidth());
        assertTrue(frames.get(0).layer < frames.get(1).layer);
        assertTrue(StartApp.show().contains("[!1]"));
    }

    @Test
    public void holdingThePointerRunsTheHero() {
        newGame();
        // a finger held and dragged to the right of where it went down: the press auto-casts slot
        // 4's Swing first, then the hero runs that way
        touch(MotionEvent.ACTION_DOWN, 640, 400);
        touch(MotionEvent.ACTION_MOVE, 680, 400);
        touch(MotionEvent.ACTION_MOVE, 720, 400);
        StartApp.frames(1);
        assertEquals(5, hero.actionState);
        StartApp.frames(20);
        assertEquals(1, hero.actionState);
        assertEquals(7, hero.moveDir);
        assertTrue(hero.position.x > 20.5f && hero.position.y < 19.5f);
        // After the finger lifts, two frames return actionState to 0, and three more leave x
        // unchanged.
        touch(MotionEvent.ACTION_UP, 720, 400);
        StartApp.frames(2);
        assertEquals(0, hero.actionState);
        float x = hero.position.x;
        StartApp.frames(3);
        assertEquals(x, hero.position.x, 0);
        // the old tile is free again and the new one is the hero's
        assertEquals(0, game.map.collision.tiles[20][20]);
        // Casting the position to int gives the tile the hero stands on now.
        assertEquals(3, game.map.collision.tiles[(int) x][(int) hero.position.y]);
    }

    @Test
    public void powersFromTheQueueRunTheirCast() {
        newGame();
        HeroStats wolf = new HeroStats();
        wolf.load("creatures/wolf.fl");
        wolf.enemy = true;
        wolf.position.setXY(21.5f, 20.5f);
        // Actor here is the package's own type, not scene2d's; it wraps the creature's stats for
        // the enemy group.
        game.enemies.members.add(new Actor(wolf));
        // Swing plays the power animation, and its cast hits the enemy at the target once
        MapState.Entry swing = game.mapState.new Entry();
        swing.powerId = 1;
        swing.slot = -1; // not a hotkey's, which the hotkeys would drop while no slot is pressed
        swing.target.copyFrom(wolf.position);
        game.mapState.entries.add(swing);
        StartApp.frames(1);
        assertEquals(5, hero.actionState);
        StartApp.frames(20);
        // Cleared so nothing stays queued into the next part of the test.
        game.mapState.entries.clear();
        assertEquals(25, wolf.hp);
        assertEquals(0, hero.actionState);

        // Wolf Form fires at once: the hero turns into the creature, and back when its time is up
        int mp = hero.mp;
        MapState.Entry form = game.mapState.new Entry();
        form.powerId = 3;
        form.slot = -1;
        game.mapState.entries.add(form);
        StartApp.frames(2);
        game.mapState.entries.clear();
        assertTrue(hero.transformed);
        assertEquals(0.25f, hero.speed, 0);
        assertEquals(mp - 5, hero.mp);
        // A timer of 1 makes the form run out within the next two frames, without waiting for its
        // full length. The speed then returns from 0.25 to 0.2.
        hero.transformTimer = 1;
        StartApp.frames(2);
        assertFalse(hero.transformed);
        assertEquals(0.2f, hero.speed, 0);
    }

    @Test
    public void aGoblinStrikesBackAndHpAndMpComeBack() {
        newGame();
        // facing the goblin next to it, the hero alerts the pack: the goblin stabs, once a second
        hero.position.setXY(11.5f, 20.5f);
        hero.moveDir = 4;
        // Two frames after the hero faces the goblin, one stab of 2 hp has landed. 42 frames,
        // about 714 ms, bring no second stab. By 72 frames, about 1224 ms, the second has landed,
        // which fits one stab a second.
        StartApp.frames(2);
        assertEquals(3, hero.actionState);
        assertEquals(hero.maxHp - 2, hero.hp);
        StartApp.frames(40);
        assertEquals(hero.maxHp - 2, hero.hp);
        StartApp.frames(30);
        assertEquals(hero.maxHp - 4, hero.hp);
        // away from it, hp_regen and mp_regen give back that many points a minute: 600, ten a second
        hero.position.setXY(20.5f, 20.5f);
        hero.hp = 1;
        hero.mp = 0;
        // Both regen stats are set to 600 a minute. Sixty frames are about one second, so at least
        // 10 points come back. Hp starts one above mp and both rise at the same rate, so hp stays
        // exactly one ahead.
        hero.stats[1] = hero.stats[3] = 600;
        StartApp.frames(60);
        assertTrue(hero.mp >= 10);
        assertEquals(1 + hero.mp, hero.hp);
    }

    @Test
    public void reachingTheNextLevelShowsTheMessage() throws Exception {
        newGame();
        int maxHp = hero.maxHp;
        // Setting xp to the level 2 threshold is enough for a single frame to raise the level and
        // add 5 to max hp.
        hero.xp = hero.levelXp[1];
        StartApp.frames(1);
        assertEquals(2, hero.level);
        assertEquals(maxHp + 5, hero.maxHp);
        assertTrue(messages(), messages().contains("Congratulations, you have reached level 2! You may increase one attribute through the Character Menu."));
        // what the launcher hands back goes to the same log
        ((BaseGameActivity) StartApp.launcher).enqueuePendingMessage("Saved to Cloud (Slot 1).");
        StartApp.frames(1);
        assertTrue(messages().contains("Saved to Cloud (Slot 1)."));
    }

    @Test
    public void aKilledHeroPaysAndStandsAgainOrLosesItsPermadeathSlot() throws Exception {
        newGame();
        // Losing a tenth of 50 XP leaves 45, the value asserted below.
        hero.xp = 50;
        hero.position.setXY(5.5f, 5.5f);
        // The only item put in the inventory, in slot 12, is the one the death takes.
        game.hud.inventory.inventory.put(12, new ItemStack(2, 1));
        hero.hp = 0;
        // Sixty frames, about a second, cover both the death and the respawn at the start
        // position.
        StartApp.frames(60);
        // a tenth of the level's XP and the one item lost, said in the log; up again at the start
        assertEquals(45, hero.xp);
        assertTrue(game.hud.inventory.inventory.stacks[12].isEmpty());
        assertTrue(messages(), messages().contains("Lost 10% of current level XP. Lost "));
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(hero.maxMp, hero.mp);
        assertEquals(20f, hero.position.x, 0);
        assertEquals(0, hero.actionState);
        // with permadeath the saved slot is deleted and the title shows
        BaseScreen.permadeath = true;
        // Writes slot 1, so there is a saved slot for the permadeath death to delete.
        game.save();
        hero.hp = 0;
        StartApp.frames(60);
        assertTrue(StartApp.show().startsWith("== TitleScreen"));
        assertFalse(AppManager.getInstance().launcher.hasSlot(1));
    }

    @Test
    public void leavingAndLoadingTheSlotGivesBackTheHero() {
        newGame();
        GameServices saves = AppManager.getInstance().launcher;
        assertFalse(saves.hasSlot(1));
        // stepping onto the exit changes the map and saves
        hero.position.setXY(25.5f, 25.5f);
        StartApp.frames(1);
        assertEquals("maps/cave.fl", game.map.getName());
        assertEquals(2.5f, hero.position.x, 0);
        assertTrue(saves.hasSlot(1));

        // Every value set here is checked after the reload, so each field the save writes is
        // covered.
        hero.xp = 150;
        hero.primaryStats[2] = 4;
        hero.powers.add(2);
        hero.position.setXY(6.5f, 3.5f);
        // Only hotkeys 0 and 4 are set. The full array check below shows the other entries keep
        // the values the new game gave them.
        game.hud.hotkeys.hotkeys[0] = 2;
        game.hud.hotkeys.hotkeys[4] = 1;
        game.hud.inventory.inventory.put(7, new ItemStack(2, 1));
        game.hud.inventory.inventory.put(12, new ItemStack(1, 50));
        game.playerStatus.setStatus("got_gift");
        StartApp.frames(1);
        Player before = game.player;
        // Back leaves to the title, saving; the slot then loads the same hero
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.frames(2);
        assertTrue(StartApp.show().startsWith("== TitleScreen"));
        assertTrue(StartApp.tap("Play Game"));
        StartApp.frames(2);
        String slots = StartApp.show();
        assertTrue(slots, slots.contains("[Male") && slots.contains("Level 2\nAdventurer / maps/cave.fl\nEmpyrean"));
        assertTrue(StartApp.tap("Load Game"));
        StartApp.frames(2);
        // Loading reuses the same GameScreen but builds a new Player, so hero must be fetched
        // again.
        assertSame(game, ((ActivityCallback) Gdx.app.getApplicationListener()).screen);
        assertNotSame(before, game.player);
        hero = game.player.state;
        assertEquals("Male", hero.name);
        assertEquals(2, hero.level);
        assertEquals(150, hero.xp);
        assertEquals(4, hero.primaryStats[2]);
        // maxMp is derived from the stats, so an equal value shows it was recomputed after the
        // load.
        assertEquals(before.state.maxMp, hero.maxMp);
        assertTrue(hero.powers.contains(2));
        assertEquals("maps/cave.fl", game.map.getName());
        assertEquals(6.5f, hero.position.x, 0);
        assertEquals(3.5f, hero.position.y, 0);
        assertArrayEquals(new int[] {2, 0, 0, 0, 1, 2}, game.hud.hotkeys.hotkeys);
        assertEquals(2, game.hud.inventory.inventory.stacks[7].itemId);
        assertEquals(50, game.hud.inventory.inventory.stacks[12].count);
        assertTrue(game.playerStatus.hasStatus("got_gift"));
        assertEquals(2, hero.powerValue);
        // the equipped sword is drawn on its layer, between the body and the head
        ArrayList<AnimationFrame> frames = new ArrayList<>();
        game.player.collect(frames, new ArrayList<>());
        assertEquals(3, frames.size());
    }
}
