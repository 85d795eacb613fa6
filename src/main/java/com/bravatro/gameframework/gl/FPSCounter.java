package com.bravatro.gameframework.gl;

import android.os.SystemClock;

/**
 * Counts the frames logged in each second; fps holds the count of the last full second.
 */
public class FPSCounter {
    long startTime = SystemClock.elapsedRealtimeNanos();
    int frames;
    public int fps;

    public void logFrame() {
        frames++;
        long now = SystemClock.elapsedRealtimeNanos();
        if (now - startTime >= 1000000000L) {
            fps = frames;
            frames = 0;
            startTime = now;
        }
    }
}
