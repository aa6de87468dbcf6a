// Stand-in for the Nokia sound API's Sound, which no registry serves: plays the WAV bytes it holds
// through MMAPI, with the loop count and the state taken from the player. A clip that can't play
// stays silent and leaves the game running.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
	public static final int FORMAT_WAV = 5;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private byte[] data;
	private Player player;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
		release();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			// Nokia's Sound loops endlessly on 0, but MMAPI's setLoopCount rejects 0, so play(0)
			// stays silent in this stub.
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public void resume() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	public void release() {
		stop();
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public int getState() {
		return player != null && player.getState() == Player.STARTED ? SOUND_PLAYING : SOUND_STOPPED;
	}
}
