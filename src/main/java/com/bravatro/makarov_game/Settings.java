/*
 * Holds the player's settings and best times, all read from the private "settings" preferences in
 * the constructor and all written back together by savePrefs. Until a value has been saved, the
 * defaults apply: 0 or false, -1 for each record, multiplier 1 for both axes, axis 0 for x and
 * axis 1 for y. The sign-in flags come from the GameServices state once at construction and again
 * from the callbacks that signin and signout pass on. pushLeaderboards and pushAchievements read
 * the four record fields as they stand, so new records must be set before they are called.
 */
package com.bravatro.makarov_game;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravatro.gameservices.GameServices;

/**
 * The player's settings and records, kept in SharedPreferences, and the game-services account they
 * are shared through. Records are best times in seconds, -1 meaning none yet.
 */
public class Settings {
    /**
     * The same file is read in the constructor and written by savePrefs through the prefs handle.
     */
    static final String PREFS_NAME = "settings";

    final Context context;
    final SharedPreferences prefs;
    final GameServices services;

    int screen_height;
    int startCounter;

    boolean show_fps;
    boolean show_bounds;
    boolean two_fingers_move;
    boolean invert_move;

    /**
     * These two are always opposite; only updateSignInState sets them.
     */
    boolean show_sign_in;
    boolean show_sign_out;

    float record_firing;
    float record_assembling;
    float record_disassembling;
    float record_disassembling_assembling;

    /**
     * Accelerometer axes (0 X, 1 Y, 2 Z) and signs found by the calibration.
     */
    Integer x_axis_multiplier;
    /**
     * Defaults 0 for x and 1 for y, each with multiplier 1, so an uncalibrated device reads X as x
     * and Y as y, unflipped.
     */
    int x_axis_num;
    public Integer y_axis_multiplier;
    public int y_axis_num;

    Settings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        services = new GameServices(context);
        screen_height = prefs.getInt("screen_height", 0);
        startCounter = prefs.getInt("startCounter", 0);
        show_fps = prefs.getBoolean("show_fps", false);
        show_bounds = prefs.getBoolean("show_bounds", false);
        two_fingers_move = prefs.getBoolean("two_fingers_move", false);
        invert_move = prefs.getBoolean("invert_move", false);
        record_firing = prefs.getFloat("record_firing", -1);
        record_assembling = prefs.getFloat("record_assembling", -1);
        record_disassembling = prefs.getFloat("record_disassembling", -1);
        record_disassembling_assembling = prefs.getFloat("record_disassembling_assembling", -1);
        x_axis_multiplier = prefs.getInt("x_axis_multiplier", 1);
        x_axis_num = prefs.getInt("x_axis_num", 0);
        y_axis_multiplier = prefs.getInt("y_axis_multiplier", 1);
        y_axis_num = prefs.getInt("y_axis_num", 1);
        updateSignInState();
    }

    /**
     * commit writes synchronously and blocks until the values are stored; the Integer multipliers
     * are unboxed here, so they must not be null when this runs.
     */
    void savePrefs() {
        prefs.edit()
                .putInt("screen_height", screen_height)
                .putInt("startCounter", startCounter)
                .putBoolean("show_fps", show_fps)
                .putBoolean("show_bounds", show_bounds)
                .putBoolean("two_fingers_move", two_fingers_move)
                .putBoolean("invert_move", invert_move)
                .putFloat("record_firing", record_firing)
                .putFloat("record_assembling", record_assembling)
                .putFloat("record_disassembling", record_disassembling)
                .putFloat("record_disassembling_assembling", record_disassembling_assembling)
                .putInt("x_axis_multiplier", x_axis_multiplier)
                .putInt("x_axis_num", x_axis_num)
                .putInt("y_axis_multiplier", y_axis_multiplier)
                .putInt("y_axis_num", y_axis_num)
                .commit();
    }

    /**
     * Sign-out is offered exactly when the services report a signed-in player, and sign-in
     * otherwise.
     */
    private void updateSignInState() {
        show_sign_out = services.isSignedIn();
        show_sign_in = !show_sign_out;
    }

    /**
     * The sign-in flags change when the services report back.
     */
    void signin() {
        services.signIn(this::updateSignInState);
    }

    void signout() {
        services.signOut(this::updateSignInState);
    }

    /**
     * Submits each record to its mode's board, in milliseconds.
     */
    void pushLeaderboards() {
        pushScore("firing", record_firing);
        pushScore("assembling", record_assembling);
        pushScore("disassembling", record_disassembling);
        pushScore("disassembling_assembling", record_disassembling_assembling);
    }

    private void pushScore(String leaderboard, float record) {
        // A record of -1 (none yet) or 0 is not sent; 12.3456 s becomes Math.round(12345.6) =
        // 12346 ms on the board named by the mode string.
        if (record > 0) services.submitScore(leaderboard, Math.round(record * 1000));
    }

    void show_leaderboards() {
        services.showLeaderboards();
    }

    /**
     * Unlocks for each mode the medal its record earns, by the records screen's thresholds.
     */
    void pushAchievements() {
        pushMedal("firing", record_firing, R.integer.firing_exelent_time,
                R.integer.firing_good_time, R.integer.firing_satisafctorily_time);
        pushMedal("assembling", record_assembling, R.integer.assembling_exelent_time,
                R.integer.assembling_good_time, R.integer.assembling_satisafctorily_time);
        pushMedal("disassembling", record_disassembling, R.integer.disassembling_exelent_time,
                R.integer.disassembling_good_time, R.integer.disassembling_satisafctorily_time);
        pushMedal("disassembling_assembling", record_disassembling_assembling,
                R.integer.disassembling_assembling_exelent_time, R.integer.disassembling_assembling_good_time,
                R.integer.disassembling_assembling_satisafctorily_time);
    }

    private void pushMedal(String mode, float record, int goldId, int silverId, int bronzeId) {
        // The thresholds are compared with a strict less-than, best first, so at most one medal
        // per mode is unlocked; with thresholds 20, 30 and 40, a record of 25 unlocks only silver,
        // and a record of exactly 40 unlocks nothing.
        if (record <= 0) return;
        if (record < context.getResources().getInteger(goldId))
            services.unlockAchievement(mode + "_gold");
        else if (record < context.getResources().getInteger(silverId))
            services.unlockAchievement(mode + "_silver");
        else if (record < context.getResources().getInteger(bronzeId))
            services.unlockAchievement(mode + "_bronze");
    }

    void show_achievements() {
        services.showAchievements();
    }
}
