package com.bravatro.gameframework.impl;

import com.bravatro.gameframework.ISound;

/**
 * One sound of an AndroidAudio; it is loaded again into each new pool.
 */
public class AndroidSound implements ISound {
    private final AndroidAudio audio;
    final String assetPath;
    int soundId;

    AndroidSound(AndroidAudio audio, String assetPath) {
        this.audio = audio;
        this.assetPath = assetPath;
        load();
    }

    void load() {
        soundId = audio.load(assetPath);
    }

    @Override
    public void play(float volume) {
        audio.soundPool.play(soundId, volume, volume, 0, 0, 1);
    }
}
