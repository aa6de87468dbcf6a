import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

// Singleton sound player for game audio effects.
class SoundPlayer {
	// Singleton instance
	public static SoundPlayer instance;

	// Global sound enable/disable flag
	public static boolean enabled = true;

	// Paused state
	private volatile boolean paused = false;

	// Current sound priority (higher values override lower)
	private volatile int priority = 0;

	// Reference to the currently playing sound
	private static Sound current = null;

	// Array of loaded sound clips
	private static Sound[] clips = new Sound[5];

	// Raw clip data
	private static byte[][] clipData;

	// Raw audio data
	private static byte[][] rawData;

	/** File names for each sound */
	private static final String[] fileNames = {
			"splash.wav", "explo.wav", "ehit.wav", "shoot.wav", "menu.wav"
	};
	/** Indices for sound array */
	private static final int INDEX_SPLASH = 0;

	/**
	 * These indices must match the order of fileNames and clipSizes.
	 */
	private static final int INDEX_EXPLO = 1;
	private static final int INDEX_EHIT = 2;
	private static final int INDEX_SHOOT = 3;
	private static final int INDEX_MENU = 4;

	/** Size in bytes for each sound clip */
	private static final int[] clipSizes = {1500, 1240, 590, 784, 980};

	/** Creates a new SoundPlayer. */
	private SoundPlayer() {
	}

	/**
	 * Returns the singleton instance.
	 *
	 * @return SoundPlayer instance
	 */
	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
			// Clips load once, on the first call. Bullet and Explosion read SoundPlayer.instance
			// directly, so this must run before they play anything; the PNMidlet constructor does
			// that.
			instance.loadClips();
		}
		return instance;
	}

	/** Stops all sound playback. */
	public void stop() {
		setPaused(true);
		if (current != null) {
			current.stop();
		}
	}

	/** Resumes sound playback. */
	public void resume() {
		// While sound is disabled, resume does nothing and the paused flag stays as it was.
		if (!enabled) {
			return;
		}
		if (current != null) {
			current.resume();
		}
		setPaused(false);
	}

	/**
	 * Sets paused state.
	 *
	 * @param value true to pause, false to resume
	 */
	private synchronized void setPaused(boolean value) {
		paused = value;
	}

	/**
	 * Plays a sound clip with the given parameters.
	 *
	 * @param clipIndex index of clip to play
	 * @param type      sound format
	 * @param loops     loop count
	 * @param priority  playback priority
	 */
	private void play(int clipIndex, int type, int loops, int priority) {
		if (!enabled) {
			return;
		}
		try {
			// A playing sound is only replaced by a request of strictly higher priority. Every
			// public play method passes 1, so a request made while a clip is playing is dropped.
			if (current != null
					&& current.getState() == Sound.SOUND_PLAYING) {
				if (priority > this.priority) {
					current.stop();
					// For WAV requests, the playing Sound object is reinitialised with the new
					// clip's bytes instead of switching current to clips[clipIndex].
					current.init(type == Sound.FORMAT_WAV
							? clipData[clipIndex] : rawData[clipIndex], type);
					current.play(loops);
					this.priority = priority;
				}
			} else {
				current = clips[clipIndex];
				current.play(loops);
				this.priority = priority;
			}
		} catch (Exception e) {
			// Any failure resets priority to 0 so the next request is not blocked by it.
			this.priority = 0;
		}
	}

	/** Loads all sound clips from resources. */
	private void loadClips() {
		clipData = new byte[fileNames.length][];
		for (int i = 0; i < fileNames.length; i++) {
			// Each buffer has the fixed length from clipSizes at the same index, so fileNames and
			// clipSizes must stay the same length and order.
			clipData[i] = new byte[clipSizes[i]];
			try {
				InputStream is = getClass().getResourceAsStream(
						"/sound/" + fileNames[i]);
				// read may return fewer bytes than asked, so it repeats until the buffer is full
				// or the stream ends.
				int n = 0;
				int r;
				while (n < clipData[i].length
						&& (r = is.read(clipData[i], n, clipData[i].length - n)) > 0) {
					n += r;
				}
				is.close();
				clips[i] = new Sound(clipData[i], Sound.FORMAT_WAV);
			} catch (IOException e) {
				System.out.println("SOUND ERR:" + fileNames[i]);
			}
		}
	}

	/** Plays the splash sound. */
	public void playSplash() {
		play(INDEX_SPLASH, Sound.FORMAT_WAV, 2, 1);
	}

	/** Plays the explosion sound */
	public void playExplosion() {
		play(INDEX_EXPLO, Sound.FORMAT_WAV, 1, 1);
	}

	/** Plays the enemy hit sound */
	public void playEnemyHit() {
		play(INDEX_EHIT, Sound.FORMAT_WAV, 1, 1);
	}

	/** Plays the shoot sound */
	public void playShoot() {
		play(INDEX_SHOOT, Sound.FORMAT_WAV, 1, 1);
	}

	/** Plays the menu sound */
	public void playMenu() {
		play(INDEX_MENU, Sound.FORMAT_WAV, 1, 1);
	}
}
