/*
 * STAND-IN, not the real thing: replaces an online game-services client (player sign-in,
 * leaderboards, achievements), which can't be had here. A local player signs in and out at once;
 * as with the real services, the caller hears of it later, on the main thread. What is sent to
 * the services is kept in the app's own preferences; the "show" calls write what is kept to the
 * log instead of opening the services' screens.
 */
package com.bravatro.gameservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class GameServices {
    static final String TAG = "GameServices";
    static final String SCORE = "score.";
    static final String ACHIEVEMENT = "achievement.";

    private final SharedPreferences store;

    public GameServices(Context context) {
        store = context.getSharedPreferences("game_services_stand_in", Context.MODE_PRIVATE);
    }

    public boolean isSignedIn() {
        return store.getBoolean("signed_in", false);
    }

    /**
     * Signs in; onResult runs on the main thread once it is done.
     */
    public void signIn(Runnable onResult) {
        store.edit().putBoolean("signed_in", true).commit();
        new Handler(Looper.getMainLooper()).post(onResult);
    }

    public void signOut(Runnable onResult) {
        store.edit().putBoolean("signed_in", false).commit();
        new Handler(Looper.getMainLooper()).post(onResult);
    }

    /**
     * Keeps the score on the board; like the real services, only for a signed-in player.
     */
    public void submitScore(String leaderboardId, long score) {
        if (isSignedIn()) store.edit().putLong(SCORE + leaderboardId, score).commit();
    }

    public void unlockAchievement(String achievementId) {
        if (isSignedIn()) store.edit().putBoolean(ACHIEVEMENT + achievementId, true).commit();
    }

    /**
     * Scores kept per leaderboard.
     */
    public Map<String, Long> getScores() {
        Map<String, Long> scores = new TreeMap<String, Long>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet())
            if (entry.getKey().startsWith(SCORE))
                scores.put(entry.getKey().substring(SCORE.length()), (Long) entry.getValue());
        return scores;
    }

    public void showLeaderboards() {
        Log.i(TAG, "leaderboards: " + getScores());
    }

    public void showAchievements() {
        StringBuilder unlocked = new StringBuilder();
        for (String key : new TreeMap<String, Object>(store.getAll()).keySet())
            if (key.startsWith(ACHIEVEMENT)) unlocked.append(' ').append(key.substring(ACHIEVEMENT.length()));
        Log.i(TAG, "achievements:" + unlocked);
    }
}
