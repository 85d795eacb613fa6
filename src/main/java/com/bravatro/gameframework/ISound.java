package com.bravatro.gameframework;

public interface ISound {
    /**
     * Plays the sound once at volume 0..1.
     */
    void play(float volume);
}
