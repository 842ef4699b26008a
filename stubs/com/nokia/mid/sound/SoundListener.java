/*
 * Stand-in for the phone maker's sound listener (com.nokia.mid.sound.SoundListener), which no
 * registry serves. Written from its callers only.
 */
package com.nokia.mid.sound;

public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
