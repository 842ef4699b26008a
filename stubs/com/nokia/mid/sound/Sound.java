/*
 * Stand-in for the phone maker's sound API (com.nokia.mid.sound.Sound), which no registry serves.
 * Written from its callers only: it plays WAV bytes through the Java platform's sound and tells
 * its listener event 1 when playback ends or is stopped. Where the machine has no audio device,
 * play throws and nothing is heard.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class Sound implements LineListener {

    public static final int FORMAT_WAV = 1;

    private final byte[] data;
    private SoundListener listener;
    private Clip clip;

    /**
     * The format is ignored and data is always read as WAV, unlike Nokia's Sound, which also plays
     * tone sequences.
     */
    public Sound(byte[] data, int format) {
        this.data = data;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loops) throws Exception {
        stop();
        Clip c = AudioSystem.getClip();
        c.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
        c.addLineListener(this);
        clip = c;
        c.loop(loops - 1);
    }

    /**
     * Stops the clip; the listener hears of it at once, before any clip played next.
     */
    public void stop() {
        Clip c = clip;
        if (c != null) {
            clip = null;
            c.close();
            tell();
        }
    }

    public void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && event.getLine() == clip) {
            clip = null;
            event.getLine().close();
            tell();
        }
    }

    private void tell() {
        if (listener != null) {
            listener.soundStateChanged(this, 1);
        }
    }
}
