package com.bravatro.gameframework;

public interface IAudio {
    /**
     * Loads a sound from the assets, e.g. "sounds/ding.mp3".
     */
    ISound newSound(String assetPath);

    /**
     * Replaces the sound pool by a new one in which every sound already handed out plays again.
     */
    void refreshSoundPool();
}
