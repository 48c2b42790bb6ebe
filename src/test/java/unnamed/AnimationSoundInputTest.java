/*
 * Robolectric tests that launch the game for a few frames, then drive its animation cache, sound
 * manager and touch input against the shipped data. Audio is swapped for MockAudio subclasses
 * whose Clip and Track note what is asked of them, so the tests compare call logs and flags.
 * StartApp runs frames, taps buttons and starts a new game. GameConfig volumes are statics shared
 * across tests: startApp resets soundVolume, and a test that changes musicVolume puts it back
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;
import com.soldevia.game.flare.AndroidLauncher;
import com.soldevia.game.flare.Animation;
import com.soldevia.game.flare.CursorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnimationSoundInputTest {
    private GameScreen game;

    @Before
    public void startApp() {
        // Set before launch because at volume 0 loadSound returns 0, as the last check of the
        // sound test shows.
        GameConfig.soundVolume = 1;
        StartApp.launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        StartApp.frames(3);
        // Read after the frames have run, so the screen created during startup is the one under
        // test.
        game = BaseStage.currentScreen;
    }

    @Test
    public void heroAnimationsComeFromTheShippedSheet() {
        AnimationCache cache = game.animations;
        AnimationSet hero = cache.getOrCreate("animations/hero.fl");
        // Sets are cached by path, but each getAnimation call builds a new Animation, so the two
        // calls do not share playback state.
        assertSame(hero, cache.getOrCreate("animations/hero.fl"));
        Animation run = hero.getAnimation("run");
        assertNotSame(run, hero.getAnimation("run"));
        // run starts at column 4 of the sheet; direction 2 is the third row of 32x48 cells
        AnimationFrame frame = run.getFrameRect(2);
        assertEquals(1088, frame.texture.getTexture().getWidth());
        assertEquals(4 * 32, frame.texture.getRegionX());
        assertEquals(2 * 48, frame.texture.getRegionY());
        assertEquals(16, frame.offsetX);
        assertEquals(44, frame.offsetY);
        // the first section is the default, and unknown names fall back to it
        assertEquals("stance", hero.getDefaultAnimation().name);
        assertEquals("stance", hero.getAnimation("fly").name);

        // frames listed one by one: frame 1 follows frame 0 after half the 12 steps
        Animation target = cache.getOrCreate("animations/target.fl").getDefaultAnimation();
        assertEquals(0, target.getFrameRect(0).texture.getRegionX());
        for (int i = 0; i < 6; i++) target.advance();
        assertEquals(32, target.getFrameRect(0).texture.getRegionX());
        // Direction 3 resolves to the blank texture rather than to a frame of the sheet.
        assertSame(game.assets.blankTexture, target.getFrameRect(3).texture.getTexture());

        // a file that can't be opened gives the empty one-frame default, drawn as the placeholder
        Animation missing = cache.getOrCreate("animations/missing.fl").getAnimation("run");
        assertEquals("default", missing.name);
        assertSame(game.assets.blankTexture, missing.getFrameRect(5).texture.getTexture());

        cache.update();
        // After update, the cache no longer returns the earlier set for this path, and the file is
        // read into a new one.
        assertNotSame(hero, cache.getOrCreate("animations/hero.fl"));
    }

    @Test
    public void animationsPlayAsWritten() {
        AnimationSet hero = game.animations.getOrCreate("animations/hero.fl");
        // looped: 8 cells over 32 steps, active frames 3 and 7 fire on the last step of each
        Animation run = hero.getAnimation("run");
        assertEquals(32, run.getDuration());
        List<Integer> active = new ArrayList<>();
        // 8 cells over 32 steps is 4 steps per cell, so cell 3 covers steps 12 to 15 and cell 7
        // covers steps 28 to 31. The 31 advances stop just before the wrap.
        for (int step = 1; step <= 31; step++) {
            run.advance();
            if (run.isActiveFrameReached()) active.add(step);
        }
        assertEquals(List.of(15, 31), active);
        assertTrue(run.isAtEnd());
        // The 32nd advance wraps to step 0 and counts the first loop.
        run.advance();
        assertTrue(run.isAtStart());
        assertEquals(1, run.loopCount);

        // play once: stays on its last step
        Animation die = hero.getAnimation("die");
        // More advances than the animation has steps, so a wrap would show if it looped.
        for (int i = 0; i < 40; i++) die.advance();
        assertTrue(die.isPlayOnceFinished() && die.isAtEnd());

        // back and forth: 24 steps forward, one turn, 23 back, then the loop counts
        Animation stance = hero.getAnimation("stance");
        for (int i = 0; i < 47; i++) stance.advance();
        assertTrue(stance.isAtStart());
        assertEquals(0, stance.loopCount);
        stance.advance();
        assertEquals(1, stance.loopCount);

        // half speed takes two updates a step
        Animation swing = hero.getAnimation("swing");
        swing.setSpeed(50);
        assertEquals(32, swing.getDuration());
        // At 50 percent, the first update only gets halfway to the next step, so the position
        // still reads as the start.
        swing.advance();
        assertTrue(swing.isAtStart());
        swing.advance();
        assertFalse(swing.isAtStart());

        // syncing a shorter animation pulls the position onto its last step
        Animation running = hero.getAnimation("run");
        for (int i = 0; i < 20; i++) running.advance();
        Animation hit = hero.getAnimation("hit");
        // false reports that run's step 20 lay past the end of hit and was pulled in. run, the
        // longer one, takes hit's position unchanged and returns true.
        assertFalse(hit.syncFrom(running));
        assertTrue(hit.isAtEnd());
        assertTrue(hero.getAnimation("run").syncFrom(hit));
    }

    /** A sound of the audio stand-in that notes what is asked of it. */
    static final class Clip extends MockSound {
        final List<String> log = new ArrayList<>();
        @Override public long play(float volume) { log.add("play " + volume); return 1; }
        @Override public long loop(float volume) { log.add("loop " + volume); return 1; }
        @Override public void pause(long id) { log.add("pause"); }
        @Override public void resume(long id) { log.add("resume"); }
        @Override public void setVolume(long id, float volume) { log.add("volume " + volume); }
        @Override public void dispose() { log.add("dispose"); }
    }

    /**
     * Keeps path, volume and the play and dispose state as fields instead of a log.
     */
    static final class Track extends MockMusic {
        final String path;
        boolean playing, disposed;
        float volume;
        Track(String path) { this.path = path; }
        @Override public void setVolume(float volume) { this.volume = volume; }
        @Override public void play() { playing = true; }
        @Override public void stop() { playing = false; }
        @Override public boolean isPlaying() { return playing; }
        @Override public void dispose() { disposed = true; }
    }

    @Test
    public void soundsAndMusicPlayThroughTheSoundManager() {
        List<Track> tracks = new ArrayList<>();
        // Gdx.audio is global, so every sound and music opened after this comes from these
        // overrides.
        Gdx.audio = new MockAudio() {
            @Override public Sound newSound(FileHandle file) { return new Clip(); }
            @Override public Music newMusic(FileHandle file) { Track t = new Track(file.path()); tracks.add(t); return t; }
        };
        SoundManager sounds = game.soundManager;
        GameConfig.soundVolume = 0.5f;
        long levelUp = sounds.loadSound("soundfx/level_up.ogg");
        assertTrue(levelUp != 0);
        // A second load of the same path gives the same id without creating another Clip.
        assertEquals(levelUp, sounds.loadSound("soundfx/level_up.ogg"));
        Clip clip = (Clip) sounds.sounds.get(levelUp).sound;
        sounds.playSound(levelUp);
        // With the listener where it starts, distance 5 gives 0.5 / 5 = 0.1. Distance 30 gives 0.5
        // / 15, because the divisor stops at 15.
        sounds.updateSound(levelUp, 5, 0, false);
        sounds.updateSound(levelUp, 30, 0, false);
        assertEquals(List.of("play 0.5", "play 0.1", "play " + 0.5f / 15), clip.log);

        // a looping sound pauses beyond 15 and resumes inside, at one over the distance
        long step = sounds.loadSound("soundfx/steps/step_cloth1.ogg");
        Clip loop = (Clip) sounds.sounds.get(step).sound;
        // The sound sits at x 10, so it starts at 0.5 / 10 = 0.05. A listener at 30 is 20 away and
        // pauses it; at 12 it is only 2 away, so the sound resumes at 0.5 / 2 = 0.25.
        sounds.updateSound(step, 10, 0, true);
        sounds.setListener(new FloatPoint(30, 0));
        sounds.setListener(new FloatPoint(12, 0));
        assertEquals(List.of("loop 0.05", "pause", "resume", "volume 0.25"), loop.log);

        sounds.playMusic("music/title.ogg");
        // Asking for the same path while it plays keeps the track, so only one Music is created.
        sounds.playMusic("music/title.ogg");
        assertEquals(1, tracks.size());
        assertTrue(tracks.get(0).playing);
        // A new path disposes the previous track and plays the new one.
        sounds.playMusic("music/battle.ogg");
        assertTrue(tracks.get(0).disposed && tracks.get(1).playing);

        // At this point, update disposes both loaded sounds and the current track.
        sounds.update();
        assertTrue(clip.log.contains("dispose") && loop.log.contains("dispose") && tracks.get(1).disposed);
        // Left at 0 for the final check; startApp sets it back to 1 before the next test.
        GameConfig.soundVolume = 0;
        assertEquals(0, sounds.loadSound("soundfx/level_up.ogg"));
    }

    @Test
    public void theStartMapPlaysItsMusicWhilePlayLasts() {
        List<Track> tracks = new ArrayList<>();
        Gdx.audio = new MockAudio() {
            // The override asserts the file exists, so a music path missing from the assets fails
            // the test inside the audio call.
            @Override public Music newMusic(FileHandle file) { assertTrue(file.exists()); Track t = new Track(file.path()); tracks.add(t); return t; }
        };
        GameConfig.musicVolume = 0.5f;
        StartApp.playNewGame();
        // The start map's track, found under the empyrean_campaign mod's music folder.
        assertEquals("mods/empyrean_campaign/music/arrival.ogg", tracks.get(0).path);
        assertTrue(tracks.get(0).playing);
        assertEquals(0.5f, tracks.get(0).volume, 0);
        // leaving play stops it; the game loaded again plays it anew
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two frames let the back key take the game out of play before the checks.
        StartApp.frames(2);
        assertTrue(!tracks.get(0).playing && tracks.get(0).disposed);
        StartApp.tap("Play Game");
        StartApp.frames(2);
        StartApp.tap("Load Game");
        StartApp.frames(2);
        assertTrue(tracks.get(1).playing);
        // startApp does not reset musicVolume, so the test restores it for the tests that follow.
        GameConfig.musicVolume = 1;
    }

    @Test
    public void inPlayTouchesReachTheInputAndTheHeroIsHeard() {
        Map<String, Clip> clips = new HashMap<>();
        Gdx.audio = new MockAudio() {
            @Override public Sound newSound(FileHandle file) { Clip c = new Clip(); clips.put(file.path(), c); return c; }
        };
        StartApp.playNewGame();
        // the play screen routes the touches to the game's input handler (after the HUD)
        TouchInputHandler input = game.input;
        touch(MotionEvent.ACTION_DOWN, 640, 400);
        assertTrue(input.pressed[0] && input.touched[0]);
        assertEquals(640, input.origin.x, 0);
        // moved turns on at the drag event that takes the finger past the 16 pixel threshold
        touch(MotionEvent.ACTION_MOVE, 650, 400);
        assertFalse(input.moved);
        // 30 pixels from the origin, which is past the threshold.
        touch(MotionEvent.ACTION_MOVE, 670, 400);
        assertTrue(input.moved);
        touch(MotionEvent.ACTION_MOVE, 680, 400);
        assertEquals(680, input.cursor.x, 0);
        // Measured from the origin 640,400: 643,404 is 3 and 4 away, exactly 5, and counts as in
        // range. 643,405 is about 5.83 away and does not.
        assertTrue(input.isInRange(643, 404, 5) && !input.isInRange(643, 405, 5));
        // the hero runs (after the press's auto-cast Swing), and its footsteps play at the start
        // and the active frames of the run
        StartApp.frames(36);
        // Lifting the finger clears pressed, touched and moved together.
        touch(MotionEvent.ACTION_UP, 680, 400);
        assertFalse(input.pressed[0] || input.touched[0] || input.moved);
        Clip step1 = clips.get("mods/default_mod/soundfx/steps/step_cloth1.ogg");
        Clip step2 = clips.get("mods/default_mod/soundfx/steps/step_cloth2.ogg");
        // A step can use either file, so the two logs are counted together.
        assertEquals(2, step1.log.size() + step2.log.size());

        HeroStats hero = game.player.state;
        // xp at the threshold for index 1 makes the next frame level up, playing the sound at the
        // full volume startApp set.
        hero.xp = hero.levelXp[1];
        StartApp.frames(1);
        assertEquals(List.of("play 1.0"), clips.get("mods/default_mod/soundfx/level_up.ogg").log);

        // a game loaded later has its footsteps too
        StartApp.launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartApp.frames(2);
        StartApp.tap("Play Game");
        StartApp.frames(2);
        StartApp.tap("Load Game");
        StartApp.frames(2);
        // A new drag past the threshold in the loaded game. The totals grow on the same Clip
        // objects, so the step sounds were not created again.
        touch(MotionEvent.ACTION_DOWN, 640, 400);
        touch(MotionEvent.ACTION_MOVE, 680, 400);
        touch(MotionEvent.ACTION_MOVE, 720, 400);
        StartApp.frames(36);
        assertEquals(4, step1.log.size() + step2.log.size());

        // the cursor images loaded at start; type changes are taken as written
        game.cursorManager.setCursorType(CursorManager.CURSOR_TYPE.CURSOR_ATTACK);
        // There is no assertion; the call only has to complete without throwing.
        game.cursorManager.update();
    }

    private static void touch(int action, float x, float y) {
        // Down time and event time are both now, with metaState 0, so obtain builds a
        // single-pointer event at x, y.
        long now = SystemClock.uptimeMillis();
        StartApp.launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
