/*
 * Loads three MIDI players and eight WAV players from the resources /res<n>.mid and /res<n>.wav
 * into static arrays when constructed, so an instance must exist before any play or stop call.
 * Static indexes track the playing MIDI track, the one before it, and the playing WAV. Starting a
 * MIDI track stops the one already playing, while a WAV request is refused as long as another WAV
 * is still started.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
	// Player slots, the playing midi/wav track, and the previously played midi.
	private static Player[] midiPlayers = null;
	private static Player[] wavPlayers = null;
	public static int currentMidi = -1;
	public static int currentWav = -1;
	public static int lastMidi = -1;

	/**
	 * A resource that fails to load leaves its slot null; a later play call on it then fails
	 * inside its try block and returns false.
	 */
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

	public final boolean playMidi(int track, int loopCount) {
		if (track == -1) {
			return false;
		}

		if (track >= 3) {
			return false;
		}

		try {
			// The loop count is set only when switching tracks, because MMAPI rejects setLoopCount
			// on a started player.
			if (SoundPlayer.currentMidi != track)
				SoundPlayer.midiPlayers[track].setLoopCount(loopCount);

			// Asking for the track already playing returns true without restarting it.
			if (SoundPlayer.currentMidi != -1 && SoundPlayer.midiPlayers[SoundPlayer.currentMidi].getState() == Player.STARTED) {
				if (SoundPlayer.currentMidi == track)
					return true;
				else
					stopMidi(SoundPlayer.currentMidi);
			}

			// An unrealized player falls through to prefetch after realize; a prefetched one goes
			// straight to start.
			switch (SoundPlayer.midiPlayers[track].getState()) {
			case Player.UNREALIZED:
				SoundPlayer.midiPlayers[track].realize();
			case Player.REALIZED:
				SoundPlayer.midiPlayers[track].prefetch();
			}

			SoundPlayer.midiPlayers[track].start();

			// A track stopped by stopMidi above was already moved into lastMidi and currentMidi
			// cleared, so this only records a current track that was no longer started.
			if (SoundPlayer.currentMidi != -1)
				SoundPlayer.lastMidi = SoundPlayer.currentMidi;

			SoundPlayer.currentMidi = track;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.playMidi(): " + exception.toString());
		}

		return false;
	}

	public static boolean stopMidi(int track) {
		if (track == -1) {
			return false;
		}

		if (track >= 3) {
			return false;
		}

		try {
			// A track that is not started is left alone, and currentMidi is not cleared.
			if (midiPlayers[track].getState() != Player.STARTED) {
				return false;
			}

			if (track != -1) {
				midiPlayers[track].stop();
			}

			SoundPlayer.lastMidi = SoundPlayer.currentMidi;

			SoundPlayer.currentMidi = -1;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.stopMidi(): " + exception.toString());
		}
		return false;
	}

	public static boolean playWav(int track, int loopCount) {
		if (track == -1) {
			return false;
		}

		if (track >= 8) {
			return false;
		}

		try {
			if (SoundPlayer.currentWav != track)
				SoundPlayer.wavPlayers[track].setLoopCount(loopCount);

			// Any started WAV, the requested track included, makes the request fail rather than
			// being interrupted.
			if (SoundPlayer.currentWav != -1 && SoundPlayer.wavPlayers[SoundPlayer.currentWav].getState() == Player.STARTED)
				return false;

			switch (SoundPlayer.wavPlayers[track].getState()) {
			case Player.UNREALIZED:
				SoundPlayer.wavPlayers[track].realize();
			case Player.REALIZED:
				SoundPlayer.wavPlayers[track].prefetch();
			}

			SoundPlayer.wavPlayers[track].start();

			SoundPlayer.currentWav = track;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.playWav(): " + exception.toString());
		}

		return false;
	}

	public static boolean stopWav(int track) {
		if (track == -1) {
			return false;
		}

		if (track >= 8) {
			return false;
		}

		try {
			if (SoundPlayer.wavPlayers[track].getState() != Player.STARTED) {
				return false;
			}

			if (track != -1) {
				SoundPlayer.wavPlayers[track].stop();
			}

			SoundPlayer.currentWav = -1;

			return true;
		} catch (Exception exception) {
			System.out.println("EXCEPTION: Sound.stopWav(): " + exception.toString());
		}

		return false;
	}

	/**
	 * Mode 3 fills the MIDI slot and mode 4 the WAV slot for track; any other mode loads nothing
	 * and returns true.
	 */
	private boolean loadPlayer(int track, int mode) {
		switch (mode) {
		case 3:
			try {
				midiPlayers[track] = Manager.createPlayer(getClass().getResourceAsStream("/res" + track + ".mid"), "audio/midi");
				System.out.println("   Load res" + track + ".mid");
			} catch (IOException ioe) {
				System.out.println("Can't load res" + track + ".mid");
				return false;
			} catch (MediaException me) {
				System.out.println("Media problem with res" + track + ".mid");
				return false;
			}
			break;
		case 4:
			try {
				wavPlayers[track] = Manager.createPlayer(getClass().getResourceAsStream("/res" + track + ".wav"), "audio/x-wav");
				System.out.println("   Load res" + track + ".wav");
			} catch (IOException ioe) {
				System.out.println("Can't load res" + track + ".wav");
				return false;
			} catch (MediaException me) {
				System.out.println("Media problem with res" + track + ".wav");
				return false;
			}
			break;
		}

		return true;
	}
}
