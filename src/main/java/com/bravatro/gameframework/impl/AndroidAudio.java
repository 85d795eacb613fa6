/*
 * Loads asset sounds into one SoundPool and keeps every sound it hands out, so that
 * refreshSoundPool can load each of them into a new pool.
 */
package com.bravatro.gameframework.impl;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bravatro.gameframework.IAudio;
import com.bravatro.gameframework.ISound;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sounds from the assets, played through a SoundPool.
 */
public class AndroidAudio implements IAudio {
    private final AssetManager assets;
    private final List<AndroidSound> sounds = new ArrayList<AndroidSound>();
    SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        // Up to 20 streams play at once, on the music stream.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public ISound newSound(String assetPath) {
        AndroidSound sound = new AndroidSound(this, assetPath);
        sounds.add(sound);
        return sound;
    }

    @Override
    public void refreshSoundPool() {
        // The old pool is released first; each sound's load then stores the id that the new pool
        // gives it.
        soundPool.release();
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        for (AndroidSound sound : sounds) sound.load();
    }

    /**
     * Throws a RuntimeException when the asset can't be opened.
     */
    int load(String assetPath) {
        try (AssetFileDescriptor descriptor = assets.openFd(assetPath)) {
            return soundPool.load(descriptor, 1);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + assetPath + "'", e);
        }
    }
}
