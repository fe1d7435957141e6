import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio - plays the music (one track at a time) and short sounds. A phone without sound just
 * stays silent.
 */
public final class Audio {
	private Player music;
	private int volume = 100;

	public final void setVolume(int level) {
		volume = level;
		applyVolume(music);
	}

	public final void stop() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	/** Plays a track resource; loops 0 repeats it until stopped. */
	public final void play(String name, int loops) {
		// Closing the old track first keeps only one music player alive at a time.
		stop();
		// A loops value of 0 becomes -1, which Player.setLoopCount takes as repeat until stopped.
		music = start(name, loops == 0 ? -1 : loops);
	}

	public final void playSound(String name) {
		// The sound's player is not kept, so stop and setVolume never reach it.
		start(name, 1);
	}

	private Player start(String name, int count) {
		try {
			InputStream in = getClass().getResourceAsStream("/" + name);
			Player player = Manager.createPlayer(in, name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
			player.realize();
			player.setLoopCount(count);
			applyVolume(player);
			player.start();
			return player;
		}
		catch (Exception e) {
			// Any failure, such as a missing resource or no audio support, gives null. applyVolume
			// and stop skip null, so the phone stays silent.
			return null;
		}
	}

	private void applyVolume(Player player) {
		if (player == null) return;
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
		}
	}
}
