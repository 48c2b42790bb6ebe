/*
 * Caches sounds under a key taken from the hash of their mod-resolved path. It plays them with a
 * volume that falls with distance from a listener point, and manages one looping music track. A
 * sound at (0,0) counts as non-positional and plays at the full configured volume. setListener
 * rescales playing sounds and pauses or resumes looping ones around MAX_DISTANCE. update stops the
 * music and releases every cached sound.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.Hashtable;

public final class SoundManager extends BaseStage {

	private Music music;
	private String musicPath;
	/**
	 * Keys are handed to callers as sound handles. A key of 0 means "no sound" to updateSound.
	 */
	Hashtable<Long, SoundEntry> sounds = new Hashtable<Long, SoundEntry>(512);
	
	final class SoundEntry {
		Sound sound;
		boolean looping;
		boolean farAway;
		/**
		 * Playback id returned by play or loop, distinct from the map key. Only the latest
		 * instance's id is kept for pause, resume and setVolume.
		 */
		long handle;
		FloatPoint position = new FloatPoint();
		
		public void release() {
			sound.stop();
			sound.dispose();
			sound = null;
		}		
	}
	
	@SuppressWarnings("boxing")
	public long loadSound (String filepath) {
		// With sound volume at zero or below, nothing is loaded and 0 is returned, so every later
		// call does nothing.
		if (!(GameConfig.soundVolume > 0)) {
			return 0;
		}
		filepath = currentScreen.mods.resolveModPath(filepath);
		// The int hashCode widens to long, so the same resolved path always gives the same key.
		final long hash = filepath.hashCode();
		if (sounds.containsKey(hash)) {
			// A sound that is already cached keeps its handle.
			return hash;
		}
		final SoundEntry entry = new SoundEntry();
		entry.sound = Gdx.audio.newSound(Gdx.files.internal(filepath));
		sounds.put(hash, entry);
		return hash;
	}
	
	public void updateSound (long handle, final float x, final float y, final boolean looping) {
		if (handle == 0 || GameConfig.soundVolume == 0) {
			return;
		}
		final SoundEntry entry = sounds.get(handle);
		if (entry == null) {
			return;
		}
		entry.position.setXY(x, y);
		entry.looping = looping;
		
		float volume = GameConfig.soundVolume;
		// Volume is soundVolume divided by the clamped distance. With volume 1: distance 4 gives
		// 0.25, distance 0.5 clamps to 1 and gives 1, and distance 30 clamps to 15 and gives about
		// 0.067.
		if (entry.position.x != 0 || entry.position.y != 0) {
			final float distance = Geometry.distance(this.listener, entry.position);
			volume = GameConfig.soundVolume / MathUtils.clamp(distance, 1, MAX_DISTANCE);
		}
		if (entry.looping) {
			// Each call starts a new playback instance and overwrites entry.handle.
			entry.handle = entry.sound.loop(volume);
		}
		else {
			entry.handle = entry.sound.play(volume);	
		}
	}

	public void playSound (final long handle) {
		// Passing (0,0) marks the sound non-positional, so it plays once at full configured
		// volume.
		updateSound(handle, 0, 0, false);
	}

	@SuppressWarnings("boxing")
	public void stopSound (final long handle) {
		if (!sounds.containsKey(handle)) {
			return;
		}
		final SoundEntry entry = sounds.get(handle);
		// release stops every instance of the sound and disposes it before the key is dropped.
		entry.release();
		sounds.remove(handle);
	}
	
	private static final float MAX_DISTANCE = 15;
	private FloatPoint listener = new FloatPoint();
	public void setListener(final FloatPoint point) {
		this.listener = point;
		if (sounds.isEmpty()) {
			return;
		}
		for (final SoundEntry entry : sounds.values()) {
			if (entry.position.x == 0 && entry.position.y == 0) {
				continue;
			}
			final float distance = Geometry.distance(point, entry.position);
			if (entry.looping) {
				// A distance exactly equal to MAX_DISTANCE matches neither branch, so the looping
				// sound keeps its paused or playing state.
				if (distance < MAX_DISTANCE && entry.farAway) {
					entry.sound.resume(entry.handle);
					entry.farAway = false;
				}
				else if (distance > MAX_DISTANCE && !entry.farAway) {
					entry.sound.pause(entry.handle);
					entry.farAway = true;
					// A loop that was just paused skips the volume update below.
					continue;
				}
			}
			// Unlike updateSound there is no upper clamp here: distance 30 gives soundVolume / 30.
			final float volume = GameConfig.soundVolume / Math.max(distance, 1);
			entry.sound.setVolume(entry.handle, volume);
		}
	}
		
	
	public void playMusic(String file) {
		// Asking for the current file again restarts playback only when it is not already playing.
		if (file.equals(musicPath)) {
			boolean isPlaying = music != null && GameConfig.musicVolume > 0 && music.isPlaying();
			if (!isPlaying) {
				startMusic();
			}
			return;
		}
		stopMusic();
		// A blank name stops the current music and leaves none loaded.
		if (Geometry.isBlank(file)) {
			return;
		}
		// The resolved path is loaded, but musicPath stores the name as given, and that is what
		// later calls compare against.
		music = Gdx.audio.newMusic(Gdx.files.internal(currentScreen.mods.resolveModPath(file)));
		if (music != null) {
			musicPath = file;
			startMusic();
		}
		else {
			Gdx.app.error("SoundManager",
					"Couldn't load music file :" + file);
		}
	}
	
	private void startMusic() {
		if (music != null) {
			music.setVolume(GameConfig.musicVolume);
			music.setLooping(true);
			music.play();
		}
	}
	
	private void stopMusic() {
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
			musicPath = null;
		}
	}
	
	@Override
	public void update() {
		stopMusic();
		for (final SoundEntry entry : sounds.values()) {
			entry.release();
		}
		sounds.clear();
	}	
}
