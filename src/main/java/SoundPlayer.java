import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

/**
 * Plays WAV clips from the resource sound.dat, one at a time. All state is static and shared.
 */
public class SoundPlayer implements SoundListener {
	public static boolean soundEnabled = false;
	public static SoundPlayer instance = null;

	public static int currentSound = -1;
	public static int pendingSound = -1;
	public static byte[][] soundData = null;
	public static Sound[] sounds = null;

	public static void loadSoundData() {
		instance = new SoundPlayer();
		try {
			String me = "";
			DataInputStream in = new DataInputStream(me.getClass().getResourceAsStream("/" + "sound.dat"));
			// File layout: a one-byte count, then for each clip a two-byte big-endian length
			// followed by its bytes. For example, 0x01 0x2C gives 300 bytes. Any failure leaves
			// soundData null, which turns playback off.
			int count = in.read();
			soundData = new byte[count][];
			for (int i = 0; i < count; i++) {
				int msb = in.read() & 0xff;
				int lsb = in.read() & 0xff;
				int length = (msb << 8) + lsb;
				soundData[i] = new byte[length];
				// A stream may hand over fewer bytes a read, so the clip is read until it is full.
				in.readFully(soundData[i]);
			}
			in.close();

		} catch (Exception ex) {
		}
	}

	public static void setSoundEnabled(boolean flag) {
		soundEnabled = flag;
	}

	public static void playSound(int code) {
	    // While clip 0 is playing, no other sound can interrupt it.
	    if(currentSound==0)
	        return;
		if (!soundEnabled || soundData == null)
			return;
		if (code < 0 || code >= soundData.length)
			return;
		if (soundData[code] == null)
			return;

		try {
			if (currentSound != -1)
				stopSound(); //stop previous

			// Sound objects are created lazily, all at once, on the first play.
			if (sounds == null) {
				sounds = new Sound[soundData.length];
				for (int i = 0; i < soundData.length; i++) {
					sounds[i] = new Sound(soundData[i], Sound.FORMAT_WAV);
					sounds[i].setSoundListener(instance);
				}
			}
			sounds[code].play(1);
			currentSound = code;
		} catch (Exception ex) {
		}
	}

	public static void stopSound() {
		try {
			if (currentSound != -1 && sounds[currentSound] != null)
				sounds[currentSound].stop();
		} catch (Exception ex) {
		}
	}

	public void soundStateChanged(Sound sound, int event) {
		// Event 1 is treated as the end of playback, which frees the slot for the next sound. The
		// end of a clip already stopped for another one leaves the new one's slot alone.
		if (event == 1 && currentSound != -1 && sound == sounds[currentSound]) //sound finished
		{
			currentSound = -1;
		}
	}
}
