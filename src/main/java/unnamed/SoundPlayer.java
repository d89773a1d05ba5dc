package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Static MIDI and WAV players built from res<i>.mid and res<i>.wav; at most one of each type is
 * tracked as playing.
 */
public final class SoundPlayer {
	// Player slots, the playing midi/wav track, and the previously played midi.
	private static Player[] midiPlayers = null;
	private static Player[] wavPlayers = null;
	public static int currentMidi = -1;
	public static int currentWav = -1;
	public static int lastMidi = -1;

	public SoundPlayer() {
		System.out.println("*** Sound() ***");

		// Instantiate all available MIDI files
		midiPlayers = new Player[3];
		for (int i = 0; i < 3; i++) {
			loadPlayer(i, 3);
		}

		// Instantiate all available WAV files
		wavPlayers = new Player[8];
		for (int i = 0; i < 8; i++) {
			loadPlayer(i, 4);
		}
	}

	/**
	 * Starting another track stops the current one first; asking again for the track already
	 * playing returns true without restarting it.
	 */
	public final boolean playMidi(int selector, int loopCount) {
		if (selector == -1) {
			return false;
		}

		if (selector >= 3) {
			return false;
		}

		try {
			// Loop count changes only for a different track, since setting it on a started player
			// can throw.
			if (SoundPlayer.currentMidi != selector)
				SoundPlayer.midiPlayers[selector].setLoopCount(loopCount);

			if (SoundPlayer.currentMidi != -1 && SoundPlayer.midiPlayers[SoundPlayer.currentMidi].getState() == Player.STARTED) {
				if (SoundPlayer.currentMidi == selector)
					return true;
				else
					stopMidi(SoundPlayer.currentMidi);
			}

			switch (SoundPlayer.midiPlayers[selector].getState()) {
			// No break on purpose: an unrealized player is realized and then prefetched before
			// start.
			case Player.UNREALIZED:
				SoundPlayer.midiPlayers[selector].realize();
			case Player.REALIZED:
				SoundPlayer.midiPlayers[selector].prefetch();
			}

			SoundPlayer.midiPlayers[selector].start();

			// lastMidi keeps the earlier track only when one was set, so the first play leaves it
			// unchanged.
			if (SoundPlayer.currentMidi != -1)
				SoundPlayer.lastMidi = SoundPlayer.currentMidi;

			SoundPlayer.currentMidi = selector;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.playMidi(): " + exception.toString());
		}

		return false;
	}

	/**
	 * Returns false when the track is not playing, and then clears nothing.
	 */
	public static boolean stopMidi(int selector) {
		if (selector == -1) {
			return false;
		}

		if (selector >= 3) {
			return false;
		}

		try {
			if (midiPlayers[selector].getState() != Player.STARTED) {
				return false;
			}

			if (selector != -1) {
				midiPlayers[selector].stop();
			}

			SoundPlayer.lastMidi = SoundPlayer.currentMidi;

			SoundPlayer.currentMidi = -1;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.stopMidi(): " + exception.toString());
		}
		return false;
	}

	public static boolean playWav(int selector, int loopCount) {
		if (selector == -1) {
			return false;
		}

		if (selector >= 8) {
			return false;
		}

		try {
			if (SoundPlayer.currentWav != selector)
				SoundPlayer.wavPlayers[selector].setLoopCount(loopCount);

			// A WAV never cuts off another that is still playing; the request is dropped and
			// returns false.
			if (SoundPlayer.currentWav != -1 && SoundPlayer.wavPlayers[SoundPlayer.currentWav].getState() == Player.STARTED)
				return false;

			switch (SoundPlayer.wavPlayers[selector].getState()) {
			case Player.UNREALIZED:
				SoundPlayer.wavPlayers[selector].realize();
			case Player.REALIZED:
				SoundPlayer.wavPlayers[selector].prefetch();
			}

			SoundPlayer.wavPlayers[selector].start();

			SoundPlayer.currentWav = selector;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.playWav(): " + exception.toString());
		}

		return false;
	}

	public static boolean stopWav(int selector) {
		if (selector == -1) {
			return false;
		}

		if (selector >= 8) {
			return false;
		}

		try {
			if (SoundPlayer.wavPlayers[selector].getState() != Player.STARTED) {
				return false;
			}

			if (selector != -1) {
				SoundPlayer.wavPlayers[selector].stop();
			}

			SoundPlayer.currentWav = -1;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.stopWav(): " + exception.toString());
		}

		return false;
	}

	/**
	 * Mode 3 loads MIDI and mode 4 loads WAV; on failure the slot stays null and later play calls
	 * end up in their exception branch.
	 */
	private boolean loadPlayer(int selector, int mode) {
		switch (mode) {
		case 3:
			try {
				midiPlayers[selector] = Manager.createPlayer(getClass().getResourceAsStream("/res" + selector + ".mid"), "audio/midi");
				System.out.println("   Load res" + selector + ".mid");
			} catch (IOException ioe) {
				System.out.println("Can't load res" + selector + ".mid");
				return false;
			} catch (MediaException me) {
				System.out.println("Media problem with res" + selector + ".mid");
				return false;
			}
			break;
		case 4:
			try {
				wavPlayers[selector] = Manager.createPlayer(getClass().getResourceAsStream("/res" + selector + ".wav"), "audio/x-wav");
				System.out.println("   Load res" + selector + ".wav");
			} catch (IOException ioe) {
				System.out.println("Can't load res" + selector + ".wav");
				return false;
			} catch (MediaException me) {
				System.out.println("Media problem with res" + selector + ".wav");
				return false;
			}
			break;
		}

		return true;
	}
}
