/*
 * Checks the game's failure and grading rules by playing the pistol through touches in an app
 * hosted by Robolectric. Each test loads an AppDriver, starts a mode and makes moves with
 * PistolHands, then reads the game screen's state, its result objects and the saved settings.
 * assertFailed gathers everything a failed run must show. disassembleEndingAt runs the game clock
 * up to a chosen time before the last move, so a grade threshold can be reached from either side.
 */
package com.bravatro.makarov_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenGL_Game.GameMode;
import com.bravatro.makarov_game.ScreenGL_Game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the modes rest on, played by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * Every check a failed run must pass: the END state, the in-game menu shown, the wrong-step
     * title and message, the bad medal, "error" among the sounds played, and the disassembling
     * record still at -1, so a failed run saves no time.
     */
    static void assertFailed(AppDriver app, ScreenGL_Game game) {
        assertEquals(GameState.END, game.game_state);
        assertTrue(game.isMenuShowen);
        assertEquals(app.activity.getString(R.string.txt_bad_wrong_step), game.obj_text_result.text);
        assertEquals(app.activity.getString(R.string.txt_bad_step), game.obj_text_result_message.text);
        assertTrue(game.obj_result_bad.isVisible);
        assertTrue(app.played.contains("error"));
        assertEquals(-1, app.activity.getSettings().record_disassembling, 0);
    }

    @Test
    public void aSkippedStepEndsTheRunAsAFailure() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.DISASSEMBLING);
        // The safety first, before the magazine is out.
        new PistolHands(app).turnSafety(true);
        assertFailed(app, game);
    }

    @Test
    public void aShotOutsideFiringAndTrainingIsAFailure() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.DISASSEMBLING);
        PistolHands hands = new PistolHands(app);
        // Taking the magazine out and turning the safety are accepted first steps here, so the
        // failure comes from the trigger pull alone.
        hands.pullMagazineOut();
        hands.turnSafety(true);
        hands.pullTrigger();
        assertFailed(app, game);
    }

    /**
     * Disassembles with the last move made once the clock has passed `seconds`, or just before.
     */
    static void disassembleEndingAt(AppDriver app, ScreenGL_Game game, float seconds, boolean before) {
        // Everything but the last move is done first, so only the final release depends on the
        // clock.
        PistolHands hands = new PistolHands(app);
        hands.disassembleUpToTheSpring();
        Vector2 finger = hands.drawSpringToBarrelEnd();
        // With before true, the loop stops at the first frame where the timer reaches seconds
        // minus one sixtieth; for 10 s that is 9.9833 or a little past it. With before false it
        // waits for the timer to reach 10 itself.
        float frame = 1 / 60f;
        while (game.game_timer < seconds - (before ? frame : 0)) app.host.frames(1);
        // The last drag step ends 0.04 left of and 0.0009 below the point where the spring was
        // drawn, and the release there ends the run.
        app.move(hands.holder, 0, finger.x - 0.04f, finger.y - 0.0009f);
        app.up(0);
    }

    @Test
    public void theGradeIsStrictAtItsThresholdAndOnlyABetterTimeIsANewRecord() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.DISASSEMBLING);
        int excellent = app.activity.getResources().getInteger(R.integer.disassembling_exelent_time);
        // Ending one frame short of the excellent time gives gold, and the saved record falls at
        // most 0.05 s under the threshold.
        disassembleEndingAt(app, game, excellent, true);
        float record = app.activity.getSettings().record_disassembling;
        // Graded on the running time; the record is that time rounded up to milliseconds.
        assertTrue(record <= excellent && record > excellent - 0.05f);
        assertTrue(game.obj_result_gold.isVisible);
        assertEquals(app.activity.getString(R.string.txt_excelent), game.obj_text_result_message.text);
        assertTrue(game.obj_text_newrecord_message.isVisible);

        // Restart runs again on the same screen. This time the run ends at or past the threshold,
        // so the strict comparison gives silver and "good". Because the time is not better, no
        // new-record text shows and the stored record keeps the first value.
        app.tap(game.object_holder_menu, game.btn_restart);
        disassembleEndingAt(app, game, excellent, false);
        assertTrue(game.game_timer >= excellent);
        assertTrue(game.obj_result_silver.isVisible);
        assertFalse(game.obj_result_gold.isVisible);
        assertEquals(app.activity.getString(R.string.txt_good), game.obj_text_result_message.text);
        assertFalse(game.obj_text_newrecord_message.isVisible);
        assertEquals(record, app.activity.getSettings().record_disassembling, 0);
    }

    @Test
    public void theSlideStopHoldsTheSlideOnlyOverAnEmptyAttachedMagazine() {
        AppDriver app = new AppDriver().loaded();
        app.startMode(GameMode.TRAINING);
        PistolHands hands = new PistolHands(app);
        hands.turnSafety(true);
        // With the safety turned and a loaded magazine, cycling the slide leaves it back in
        // attach_hold.
        hands.cycleSlide();
        assertEquals("attach_hold", String.valueOf(hands.pm.obj_zatvor.state));
        // After seven shots the slide still returns, and one more shot leaves it on the stop in
        // attach_zaderzhka.
        hands.shoot(7);
        assertEquals("attach_hold", String.valueOf(hands.pm.obj_zatvor.state));
        hands.shoot(1);
        assertEquals("attach_zaderzhka", String.valueOf(hands.pm.obj_zatvor.state));
        // Without a magazine, cycling returns the slide to attach_hold. With the emptied magazine
        // put back in, cycling leaves it on the stop again.
        hands.pullMagazineOut();
        hands.cycleSlide();
        assertEquals("attach_hold", String.valueOf(hands.pm.obj_zatvor.state));
        hands.insertMagazine();
        hands.cycleSlide();
        assertEquals("attach_zaderzhka", String.valueOf(hands.pm.obj_zatvor.state));
    }
}
