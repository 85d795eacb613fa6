/*
 * Each test builds a fresh AppDriver, runs frames until the main menu, starts a mode by tapping
 * the menu as a user would, and plays it with PistolHands gestures and host frames, back presses
 * and timed seconds. The assertions read the single game screen, the Settings records and the list
 * of sound names AppDriver collects after loading. medal and assertGraded hold the grading rules
 * that the timed modes share, and the tutorial tests also change a setting on the calibration
 * screen first.
 */
package com.bravatro.makarov_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenGL_Game.GameMode;
import com.bravatro.makarov_game.ScreenGL_Game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Each mode played through by touch, as a user plays it from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GameModesTest {

    /**
     * Takes Object so any field can be passed; the cast throws for anything that is not a
     * ScreenObjectGL.
     */
    static boolean visible(Object object) {
        return ((ScreenObjectGL) object).isVisible;
    }

    /**
     * The medal shown for a time by the given thresholds, as the game grades it.
     */
    static ScreenObjectGL medal(ScreenGL_Game game, float time, int gold, int silver, int bronze) {
        // Uses the same strict less-than order as Settings.pushMedal: with thresholds 20, 30 and
        // 40, a time of exactly 30 is not under silver but is under bronze, so bronze is expected.
        Resources resources = game.game.getResources();
        if (time < resources.getInteger(gold)) return game.obj_result_gold;
        if (time < resources.getInteger(silver)) return game.obj_result_silver;
        if (time < resources.getInteger(bronze)) return game.obj_result_bronze;
        return game.obj_result_bad;
    }

    /**
     * The end of a graded run: the menu with the time, the medal and the record saved.
     */
    static void assertGraded(AppDriver app, ScreenGL_Game game, float record, int gold, int silver, int bronze) {
        // The saved record must equal this run's timer exactly (delta 0), so the run has to set a
        // new best and the new-record message must show.
        assertEquals(GameState.END, game.game_state);
        assertTrue(game.isMenuShowen);
        // The result text is the timer's float string, a space, then txt_seconds.
        assertEquals(game.game_timer + " " + app.activity.getString(R.string.txt_seconds), game.obj_text_result.text);
        assertTrue(visible(medal(game, game.game_timer, gold, silver, bronze)));
        assertEquals(game.game_timer, record, 0);
        assertTrue(game.obj_text_newrecord_message.isVisible);
        // "ding" is a SoundManager field name recorded by the wrappers AppDriver installs; it may
        // appear anywhere in the list.
        assertTrue(app.played.contains("ding"));
    }

    @Test
    public void trainingFiresReloadsAndIsNeverGraded() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.TRAINING);
        PistolHands hands = new PistolHands(app);
        assertSame(game, app.screen());
        // Training starts with eight rounds and the ammo box showing, and no timer text is
        // displayed.
        assertEquals(8, hands.rounds());
        assertSame(TextureManager.tex_region_pm_bullet, hands.pm.obj_bullet.texture_region);
        assertTrue(visible(hands.pm.obj_bullet_box));
        assertFalse(game.obj_text_timer.isVisible);

        hands.turnSafety(true);
        hands.pullTrigger();
        assertTrue(((ScreenObjectAnimatedGL) hands.pm.obj_flame).playing);
        // Twenty frames let the shot play out; the first four sounds must come in this exact
        // order, and the slide's return sound must come somewhere after them.
        app.host.frames(20);
        assertEquals(Arrays.asList("predohranitel_on_position", "fire", "kurok_fire", "bullet_flyout"),
                app.played.subList(0, 4));
        assertTrue(app.played.contains("zatvor_attach_bang"));
        assertEquals(7, hands.rounds());

        hands.shoot(8);
        // One earlier shot plus eight more gives nine "fire" sounds, after which the slide state
        // reads attach_zaderzhka.
        assertEquals(9, app.played.stream().filter("fire"::equals).count());
        assertEquals("attach_zaderzhka", String.valueOf(hands.pm.obj_zatvor.state));

        hands.pullMagazineOut();
        // Nine loadRound calls still leave eight, so the ninth adds nothing to rounds().
        for (int i = 0; i < 9; i++) hands.loadRound();
        assertEquals(8, hands.rounds());
        hands.insertMagazine();
        hands.releaseSlide();
        // Releasing the slide takes one round from the count of eight, leaving seven, and puts the
        // slide in attach_hold.
        assertEquals(7, hands.rounds());
        assertEquals("attach_hold", String.valueOf(hands.pm.obj_zatvor.state));
        assertTrue(app.played.containsAll(Arrays.asList("zashyolka_shyolk", "magazin_detach", "bulletin", "magazin_attach")));
        hands.shoot(1);
        // After ten shots the game is still IN_PROGRESS with no menu: training never ends on its
        // own.
        assertEquals(10, app.played.stream().filter("fire"::equals).count());
        assertEquals(GameState.IN_PROGRESS, game.game_state);
        assertFalse(game.isMenuShowen);
    }

    @Test
    public void firingThirtyShotsIsTimedGradedAndRecorded() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.FIRING);
        PistolHands hands = new PistolHands(app);
        // Firing starts with no rounds, so the first reload and slide cycle come before any shot.
        assertEquals(0, hands.rounds());
        assertTrue(visible(hands.pm.obj_bullet_box));
        hands.reload();
        hands.turnSafety(true);
        hands.cycleSlide();
        hands.shoot(8);
        assertEquals(app.activity.getString(R.string.txt_firing_tutor) + " 8", game.tutorial_step.text);
        // Eight shots before the loop plus 8 + 8 + 6 inside it make the thirty shots that end the
        // run.
        for (int load = 0; load < 3; load++) {
            hands.reload();
            hands.releaseSlide();
            hands.shoot(load < 2 ? 8 : 6);
        }
        assertGraded(app, game, app.activity.getSettings().record_firing,
                R.integer.firing_exelent_time, R.integer.firing_good_time, R.integer.firing_satisafctorily_time);

        app.tap(game.object_holder_menu, game.btn_records);
        ScreenGL_Records records = app.activity.records_screen;
        assertSame(records, app.screen());
        // The records screen shows Float.toString of the same timer that was saved.
        assertEquals(Float.toString(game.game_timer), records.obj_result_firing.text);
    }

    @Test
    public void disassemblingTheEightStepsIsGradedAndRecorded() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.ASSEMBLING);
        app.host.back();
        app.tap(game.object_holder_menu, game.btn_exit);
        // startMode returns activity.game_screen, the same object each time, so game still refers
        // to the running game after this second start.
        app.startMode(GameMode.DISASSEMBLING);
        // Both halves of the spring come back from the loose parts together.
        Vector2 spring = game.obj_pm.obj_pruzina.getPosition(), springDown = game.obj_pm.obj_pruzina.objPruzina_down.getPosition();
        assertEquals(spring.x, springDown.x, 0);
        assertEquals(spring.y, springDown.y, 0);
        new PistolHands(app).disassemble();
        // A complete disassembly leaves progress_step at 8.
        assertEquals(8, game.obj_pm.progress_step);
        assertGraded(app, game, app.activity.getSettings().record_disassembling, R.integer.disassembling_exelent_time,
                R.integer.disassembling_good_time, R.integer.disassembling_satisafctorily_time);
    }

    @Test
    public void assemblingFromLoosepartsIsGradedAndRecorded() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.ASSEMBLING);
        // The state is compared through String.valueOf, so the test depends only on its name.
        assertEquals("all_disconnected", String.valueOf(game.obj_pm.state));
        new PistolHands(app).assemble();
        assertEquals("all_connected", String.valueOf(game.obj_pm.state));
        assertGraded(app, game, app.activity.getSettings().record_assembling, R.integer.assembling_exelent_time,
                R.integer.assembling_good_time, R.integer.assembling_satisafctorily_time);
    }

    @Test
    public void disassemblingAndAssemblingIsOneRunWithItsOwnRecord() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.DISASSEMBLING_ASSEMBLING1);
        PistolHands hands = new PistolHands(app);
        hands.disassemble();
        // Finishing the disassembly switches the mode to the second half while the run stays
        // IN_PROGRESS, so one timer covers both halves.
        assertEquals(GameMode.DISASSEMBLING_ASSEMBLING2, game.game_mode);
        assertEquals(GameState.IN_PROGRESS, game.game_state);
        hands.assemble();
        Settings settings = app.activity.getSettings();
        assertGraded(app, game, settings.record_disassembling_assembling, R.integer.disassembling_assembling_exelent_time,
                R.integer.disassembling_assembling_good_time, R.integer.disassembling_assembling_satisafctorily_time);
        // Only the combined record is written; the disassembling record keeps its -1 default.
        assertEquals(-1, settings.record_disassembling, 0);
    }

    static boolean blinking(Object part) {
        return ((ScreenObjectGL) part).isBlinking;
    }

    @Test
    public void tutorialsGuideEachStepAndLeadIntoEachOther() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        ScreenGL_Calibration settings = app.activity.calibration_screen;
        // Turning show_bounds on here makes the next game frame issue more glColor4f calls than
        // the frames before it.
        app.tap(settings.object_holder_controls, settings.obj_checkbox_show_bounds);
        app.host.back();
        ScreenGL_Game game = app.startMode(GameMode.TUTORIAL_DISASSEMBLING);
        PistolHands hands = new PistolHands(app);
        // Tutorial step 1 blinks the magazine and its latch and shows the latch's help, which
        // hides once the magazine is out.
        assertEquals(app.activity.getString(R.string.txt_tutorial_disassembling_step_1), game.tutorial_step.text);
        assertTrue(blinking(hands.pm.obj_magazin) && blinking(hands.pm.obj_zashyolka));
        assertTrue(hands.pm.obj_zashyolka.objHelp.isVisible);
        int outlines = app.host.gl.count("glColor4f");
        app.host.frames(1);
        assertTrue(app.host.gl.count("glColor4f") > outlines);

        hands.pullMagazineOut();
        assertEquals(app.activity.getString(R.string.txt_tutorial_disassembling_step_2), game.tutorial_step.text);
        assertFalse(hands.pm.obj_zashyolka.objHelp.isVisible);
        assertTrue(blinking(hands.pm.obj_predohranitel) && !blinking(hands.pm.obj_magazin));
        hands.turnSafety(true);
        hands.lockSlideBack();
        assertEquals(app.activity.getString(R.string.txt_tutorial_disassembling_step_4), game.tutorial_step.text);
        hands.releaseSlide();
        hands.turnTriggerGuard(true);
        hands.removeSlide();
        hands.turnTriggerGuard(false);
        assertTrue(blinking(hands.pm.obj_pruzina));
        hands.removeSpring();
        // Removing the spring ends the disassembling tutorial by switching the mode to the
        // assembling one and showing the menu; restart then begins it at step 1.
        assertEquals(GameMode.TUTORIAL_ASSEMBLING, game.game_mode);
        assertTrue(game.isMenuShowen);

        app.tap(game.object_holder_menu, game.btn_restart);
        assertEquals(app.activity.getString(R.string.txt_tutorial_assembling_step_1), game.tutorial_step.text);
        assertTrue(game.tutorial_step.isVisible && blinking(hands.pm.obj_pruzina));
        hands.assemble();
        // Assembling switches back to the disassembling tutorial, so the two tutorials alternate.
        assertEquals(GameMode.TUTORIAL_DISASSEMBLING, game.game_mode);
        assertTrue(game.isMenuShowen);
    }

    @Test
    public void theInGameMenuPausesResumesRestartsAndLeaves() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.DISASSEMBLING);
        PistolHands hands = new PistolHands(app);
        // A tap at world point (0.02, 0.02) followed by 30 frames leaves the game in BEGIN with
        // the timer at 0; only the magazine gesture below starts the timer.
        app.down(hands.holder, 0, 0.02f, 0.02f);
        app.up(0);
        app.host.frames(30);
        assertEquals(GameState.BEGIN, game.game_state);
        assertEquals(0, game.game_timer, 0);

        hands.pullMagazineOut();
        app.host.back();
        float paused = game.game_timer;
        assertTrue(paused > 0 && game.isMenuShowen && game.btn_resume.isVisible);
        // With the menu open, a second of host time leaves the timer unchanged.
        app.host.seconds(1);
        assertEquals(paused, game.game_timer, 0);
        app.tap(game.object_holder_menu, game.btn_resume);
        assertFalse(game.isMenuShowen);
        app.host.frames(30);
        assertTrue(game.game_timer > paused);

        app.tap(game.object_holder_menu, game.btn_in_game_exit);
        // Restart brings the same mode back to BEGIN with the timer at 0, the pistol fully
        // connected and the menu hidden.
        app.tap(game.object_holder_menu, game.btn_restart);
        assertEquals(GameMode.DISASSEMBLING, game.game_mode);
        assertEquals(GameState.BEGIN, game.game_state);
        assertEquals(0, game.game_timer, 0);
        assertEquals("all_connected", String.valueOf(game.obj_pm.state));
        assertFalse(game.isMenuShowen);

        app.host.back();
        app.tap(game.object_holder_menu, game.btn_exit);
        assertSame(app.activity.main_menu_screen, app.screen());

        app.startMode(GameMode.DISASSEMBLING);
        // Turning the safety on as the first step of Disassembling ends the run at once, and back
        // then goes straight to the main menu.
        hands.turnSafety(true);
        assertEquals(GameState.END, game.game_state);
        app.host.back();
        assertSame(app.activity.main_menu_screen, app.screen());
    }

    @Test
    public void theFpsTextShowsWithItsSetting() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Game game = app.startMode(GameMode.TRAINING);
        app.host.frames(70);
        // After seventy frames with show_fps off, the FPS text stays hidden.
        assertFalse(game.obj_text_fps.isVisible);
        app.tap(game.object_holder_menu, game.btn_in_game_exit);
        app.tap(game.object_holder_menu, game.btn_exit);
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        ScreenGL_Calibration settings = app.activity.calibration_screen;
        app.tap(settings.object_holder_controls, settings.obj_checkbox_show_fps);
        app.tap(settings.object_holder_controls, settings.obj_button_back_to_menu);
        app.startMode(GameMode.TRAINING);
        app.host.seconds(3);
        assertTrue(game.obj_text_fps.isVisible);
        // After three seconds of host time with the setting on, the text reads exactly "FPS=60".
        assertEquals("FPS=60", game.obj_text_fps.text);
    }
}
