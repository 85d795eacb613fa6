/*
 * Runs the app's menu features from end to end in an app hosted by Robolectric. It covers start-up
 * and the first-run caption, the main menu rows and Back, settings toggles and calibration, the
 * records screen with its medals, sharing, the store link, sign-in and game services, the tips
 * screen, and leaving and coming back. Each test builds a fresh AppDriver, and a second AppDriver
 * in the same test reads what the first one saved, which is how saving is checked. saveRecords
 * writes records to preferences before an app starts, and openRecords is the shared route from the
 * main menu to the records screen; MenuRulesTest uses both.
 */
package com.bravatro.makarov_game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.bravatro.gameframework.math.Vector2;
import com.bravatro.pm.ObjPM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Jobs 1-9 and 20, each run through the app as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** Records of an earlier session, saved before the app starts; -1 is none. */
    static void saveRecords(float firing, float assembling, float disassembling, float both) {
        // Writes the four record keys into the "settings" preferences file. commit() writes at
        // once, so the next AppDriver reads these values when it loads.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putFloat("record_firing", firing).putFloat("record_assembling", assembling)
                .putFloat("record_disassembling", disassembling)
                .putFloat("record_disassembling_assembling", both).commit();
    }

    /**
     * Taps Records on the main menu and checks the screen really changed before returning it.
     */
    static ScreenGL_Records openRecords(AppDriver app) {
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_records);
        assertSame(app.activity.records_screen, app.screen());
        return app.activity.records_screen;
    }

    @Test
    public void startShowsLoadingThenMenuWithVersionAndFirstRunCaption() {
        AppDriver app = new AppDriver();
        // Until loaded() is called the app stays on the loading screen, even after a frame.
        assertTrue(app.screen() instanceof ScreenGL_Loading);
        app.host.frames(1);
        assertTrue(app.screen() instanceof ScreenGL_Loading);
        app.loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        assertSame(menu, app.screen());
        assertEquals(app.activity.getString(R.string.app_name) + "\n v. 1.0", menu.obj_text_version.text);
        // The first start shows the first-run caption. A second AppDriver counts start number 2
        // and shows an empty caption.
        assertEquals(app.activity.getString(R.string.txt_btn_first_run_title), menu.obj_text_first_run.text);

        AppDriver second = new AppDriver().loaded();
        assertEquals(2, second.activity.getSettings().startCounter);
        assertEquals("", second.activity.main_menu_screen.obj_text_first_run.text);
    }

    @Test
    public void mainMenuRowsBackAndTraining() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        ObjectHolder h = menu.object_holder_controls;
        app.tap(h, menu.btn_game);
        // The Game row swaps the three top buttons for the four mode buttons. Back then restores
        // the top row instead of finishing the activity.
        assertTrue(menu.btn_game_assembling.isVisible && menu.btn_game_disassembling.isVisible
                && menu.btn_game_disassembling_assembling.isVisible && menu.btn_game_firing.isVisible);
        assertEquals(app.activity.getString(R.string.txt_btn_game_firing), menu.btn_game_firing.text.text);
        assertFalse(menu.btn_game.isVisible || menu.btn_training.isVisible || menu.btn_tutorial.isVisible);
        app.host.back();
        assertTrue(menu.btn_game.isVisible && menu.btn_training.isVisible && menu.btn_tutorial.isVisible);
        assertFalse(menu.btn_game_firing.isVisible || app.activity.isFinishing());

        // Tutorial shows only its two buttons, and Back returns from it in the same way.
        app.tap(h, menu.btn_tutorial);
        assertTrue(menu.btn_tutorial_assembling.isVisible && menu.btn_tutorial_disassembling.isVisible);
        assertFalse(menu.btn_game.isVisible || menu.btn_game_firing.isVisible);
        app.host.back();
        assertTrue(menu.btn_game.isVisible);
        assertFalse(menu.btn_tutorial_assembling.isVisible || app.activity.isFinishing());

        // Training starts with no in-game menu shown, unlike the end of a run.
        app.tap(h, menu.btn_training);
        ScreenGL_Game game = app.activity.game_screen;
        assertSame(game, app.screen());
        assertEquals(ScreenGL_Game.GameMode.TRAINING, game.game_mode);
        assertFalse(game.isMenuShowen);

        // Back in the game opens its menu and Exit leaves for the main menu. Only Back on the main
        // menu itself finishes the activity.
        app.host.back();
        app.tap(game.object_holder_menu, game.btn_exit);
        assertSame(menu, app.screen());
        app.host.back();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void settingsTogglesAreSavedAtOnceAndKept() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        ScreenGL_Calibration cal = app.activity.calibration_screen;
        assertSame(cal, app.screen());
        for (ScreenObjectToggleGL t : new ScreenObjectToggleGL[]{cal.obj_checkbox_show_fps,
                cal.obj_checkbox_show_bounds, cal.obj_checkbox_two_fingers_move, cal.obj_checkbox_invert_move}) {
            // Each toggle starts off on a fresh install, turns on with one tap and then shows the
            // OK texture.
            assertFalse(t.On);
            app.tap(cal.object_holder_controls, t);
            assertTrue(t.On);
            assertSame(TextureManager.tex_region_menu_ok, t.texture_region);
        }
        assertTrue(app.activity.settings.show_fps && app.activity.settings.show_bounds
                && app.activity.settings.two_fingers_move && app.activity.settings.invert_move);

        // The first app never left settings, so a new AppDriver that sees all four on shows that
        // each tap was saved at once.
        app = new AppDriver().loaded();
        Settings s = app.activity.settings;
        assertTrue(s.show_fps && s.show_bounds && s.two_fingers_move && s.invert_move);
        menu = app.activity.main_menu_screen;
        cal = app.activity.calibration_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        assertTrue(cal.obj_checkbox_show_fps.On && cal.obj_checkbox_show_bounds.On
                && cal.obj_checkbox_two_fingers_move.On && cal.obj_checkbox_invert_move.On);
        // The screen's own back button and the system Back both return to the main menu.
        app.tap(cal.object_holder_controls, cal.obj_button_back_to_menu);
        assertSame(menu, app.screen());
        app.tap(menu.object_holder_controls, menu.btn_settings);
        app.host.back();
        assertSame(menu, app.screen());
    }

    @Test
    public void calibrationIsSavedAndDrivesTheMagazineSlide() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        ScreenGL_Calibration cal = app.activity.calibration_screen;
        // The first tap starts the X step, and the tilt set before each following tap is the pose
        // read for that step. The third tap ends the calibration and hides both markers.
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        assertTrue(cal.obj_x.isVisible);
        // The X pose has gravity mostly on index 1, and the Y pose below has it mostly on negative
        // index 2. The reload then shows axis 1 and axis 2, each with sign -1.
        app.host.tilt(0.3f, 9.8f, 0.5f);
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        assertTrue(cal.obj_y.isVisible);
        app.host.tilt(0.5f, 1f, -9.8f);
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        assertFalse(cal.obj_x.isVisible || cal.obj_y.isVisible);

        app = new AppDriver().loaded();
        Settings s = app.activity.settings;
        assertEquals(1, s.x_axis_num);
        assertEquals(-1, (int) s.x_axis_multiplier);
        assertEquals(2, s.y_axis_num);
        assertEquals(-1, (int) s.y_axis_multiplier);

        // Training; a finger holds the latch open, so only the tilt moves the magazine.
        app.host.tilt(0, 9.8f, 0);
        menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_training);
        ObjPM pm = app.activity.game_screen.obj_pm;
        ObjectHolder holder = app.activity.game_screen.object_holder_pm;
        Vector2 latch = new Vector2(pm.obj_zashyolka.getPosition());
        float y = latch.y - pm.obj_zashyolka.getHeight() * 0.3f;
        // The finger goes 0.03 right of the latch and 0.3 of its height below its centre, then
        // drags 0.02 right in 5 steps and stays down.
        app.down(holder, 0, latch.x + 0.03f, y);
        app.drag(holder, 0, latch.x + 0.03f, y, 0.02f, 0, 5);
        float start = pm.obj_magazin.getPosition().y;
        app.host.frames(20);
        assertEquals("a tilt along another axis", start, pm.obj_magazin.getPosition().y, 1e-6f);
        // Gravity on negative index 2, the saved Y axis, moves the magazine more than 0.01 down in
        // 20 frames.
        app.host.tilt(0, 0, -9.8f);
        app.host.frames(20);
        assertTrue("a tilt along the saved Y axis", pm.obj_magazin.getPosition().y < start - 0.01f);
        app.up(0);
    }

    @Test
    public void recordsShowSavedTimesAndMedals() {
        // These times earn gold for firing, silver for assembling and bronze for disassembling,
        // and -1 leaves the combined mode with the no-medal region and empty text.
        saveRecords(45.5f, 20.25f, 30.5f, -1);
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Records rec = openRecords(app);
        assertSame(TextureManager.tex_region_results_gold_small, rec.obj_medal_firing.texture_region);
        assertSame(TextureManager.tex_region_results_silver_small, rec.obj_medal_assemb.texture_region);
        assertSame(TextureManager.tex_region_results_bronze_small, rec.obj_medal_disassemb.texture_region);
        assertSame(TextureManager.tex_region_results_no, rec.obj_medal_disass_assemb.texture_region);
        // Times show as plain decimal text without trailing zeros.
        assertEquals("45.5", rec.obj_result_firing.text);
        assertEquals("20.25", rec.obj_result_assemb.text);
        assertEquals("30.5", rec.obj_result_disassemb.text);
        assertEquals("", rec.obj_result_disass_assemb.text);

        // The back button and system Back both return to the main menu when the records screen was
        // opened from it.
        app.tap(rec.object_holder_controls, rec.obj_button_back_to_menu);
        assertSame(app.activity.main_menu_screen, app.screen());
        openRecords(app);
        app.host.back();
        assertSame(app.activity.main_menu_screen, app.screen());
    }

    @Test
    public void shareHandsTheRecordsToTheChooser() {
        // In the shared text, a mode at -1 reads "no record" and each line ends in a newline.
        saveRecords(45.5f, -1, -1, 33.125f);
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Records rec = openRecords(app);
        app.tap(rec.object_holder_controls, rec.obj_button_share_results);
        // Under Robolectric the started intent is recorded instead of launched. The chooser wraps
        // a plain-text ACTION_SEND in EXTRA_INTENT.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Firing: 45.5 sec.\n"));
        assertTrue(text, text.contains("Assembling: no record\n"));
        assertTrue(text, text.contains("Strip and assemble: 33.125 sec.\n"));
    }

    @Test
    public void plusOneOpensTheStorePage() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_plus1);
        // The tap starts an ACTION_VIEW intent whose data is the app's own store page.
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.bravatro.makarov_game", view.getDataString());
    }

    @Test
    public void signInLeaderboardsAchievementsAndSignOut() {
        saveRecords(45.5f, 20.25f, 30.5f, -1);
        AppDriver app = new AppDriver().loaded();
        ScreenGL_Records rec = openRecords(app);
        Settings s = app.activity.settings;
        ObjectHolder h = rec.object_holder_controls;
        // Fresh settings start signed out: sign-in shown and sign-out hidden.
        assertTrue(s.show_sign_in && !s.show_sign_out);
        assertSame(TextureManager.tex_region_results_google_plus_sign_in, rec.obj_button_signin.texture_region);

        app.tap(h, rec.obj_button_signin);
        app.host.frames(1); // the services report back on the main thread
        assertTrue("a tap on Sign in leaves the player signed in", !s.show_sign_in && s.show_sign_out);
        // Once signed in, the same button shows the sign-out texture, and the global records and
        // achievements buttons switch to their "on" textures.
        assertSame(TextureManager.tex_region_results_google_plus_sign_out, rec.obj_button_signin.texture_region);
        assertSame(TextureManager.tex_region_results_global_records_on, rec.obj_button_global_results.texture_region);
        assertSame(TextureManager.tex_region_results_achievements_on, rec.obj_button_achievements.texture_region);

        app.tap(h, rec.obj_button_global_results);
        app.tap(h, rec.obj_button_achievements);
        // Each tap logs one line under the GameServices tag. Leaderboards get each record in whole
        // milliseconds, so 20.25 s becomes 20250, and the mode at -1 is left out. Achievements
        // pair each mode with its medal.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("GameServices");
        assertEquals(2, log.size());
        assertEquals("leaderboards: {assembling=20250, disassembling=30500, firing=45500}", log.get(0).msg);
        assertEquals("achievements: assembling_silver disassembling_bronze firing_gold", log.get(1).msg);

        // A second tap on the same button signs out, puts back the sign-in texture, turns the
        // global records button off and stays on the records screen.
        app.tap(h, rec.obj_button_signin);
        app.host.frames(1);
        assertTrue(s.show_sign_in && !s.show_sign_out);
        assertSame(TextureManager.tex_region_results_google_plus_sign_in, rec.obj_button_signin.texture_region);
        assertSame(TextureManager.tex_region_results_global_records_off, rec.obj_button_global_results.texture_region);
        assertSame(rec, app.screen());
    }

    @Test
    public void tipsStartAtTheTopScrollWithinBoundsAndGoBack() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        ScreenGL_TipsAndTricks tips = app.activity.tips_screen;
        ScreenObjectGL pic = tips.obj_tips;
        // WORLD_HEIGHT is the top edge of the view, where the picture's top must sit when the
        // screen opens.
        float top = tips.WORLD_HEIGHT;
        app.tap(menu.object_holder_controls, menu.btn_tips_and_tricks);
        assertSame(tips, app.screen());
        assertEquals(top, pic.getPosition().y + pic.getHeight() / 2, 1e-5f);

        app.down(tips.object_holder_controls, 0, 0.5f, 0.1f);
        app.drag(tips.object_holder_controls, 0, 0.5f, 0.1f, 0, 0.3f, 10);
        app.up(0);
        // An upward drag of 0.3 raises the picture's top by 0.3, and x stays at the centre 0.5.
        assertEquals(top + 0.3f, pic.getPosition().y + pic.getHeight() / 2, 2e-3f); // touches are whole pixels
        assertEquals(0.5f, pic.getPosition().x, 1e-6f);
        // Four more drags of 0.45 would carry it past its end, so the scroll stops with the
        // picture's bottom edge at 0.
        for (int i = 0; i < 4; i++) {
            app.down(tips.object_holder_controls, 0, 0.5f, 0.05f);
            app.drag(tips.object_holder_controls, 0, 0.5f, 0.05f, 0, 0.45f, 10);
            app.up(0);
        }
        assertEquals("bottom edge stops at the screen's bottom", 0, pic.getPosition().y - pic.getHeight() / 2, 1e-5f);

        // A press on exit that slides off neither carries the button nor leaves.
        ScreenObjectButtonGL exit = tips.obj_button_back_to_menu;
        float exitX = exit.getPosition().x, exitY = exit.getPosition().y;
        app.down(tips.object_holder_controls, 0, exitX, exitY);
        app.drag(tips.object_holder_controls, 0, exitX, exitY, 0.5f - exitX, 0.3f - exitY, 5);
        app.up(0);
        assertSame(tips, app.screen());
        assertEquals(exitX, exit.getPosition().x, 0);
        assertEquals(exitY, exit.getPosition().y, 0);
        app.tap(tips.object_holder_controls, exit);
        assertSame(menu, app.screen());
        // Opening the screen again puts the picture back at the top.
        app.tap(menu.object_holder_controls, menu.btn_tips_and_tricks);
        assertEquals(top, pic.getPosition().y + pic.getHeight() / 2, 1e-5f);
        app.host.back();
        assertSame(menu, app.screen());
    }

    @Test
    public void leavingAndReturningReloadsTexturesAndGoesOn() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_training);
        ScreenGL_Game game = app.activity.game_screen;
        Vector2 attached = new Vector2(game.obj_pm.obj_magazin.getPosition());
        new PistolHands(app).pullMagazineOut();
        Vector2 out = new Vector2(game.obj_pm.obj_magazin.getPosition());
        assertTrue(out.y < attached.y - 0.05f);

        // pause and stop, then restart and resume, followed by a new surface and one frame. This
        // reloads the textures, giving nine more glGenTextures calls than before.
        app.controller.pause().stop();
        int uploaded = app.host.gl.count("glGenTextures");
        app.controller.restart().resume();
        app.host.surfaceCreated();
        app.host.frames(1);
        assertTrue(TextureManager.isLoaded);
        assertEquals("the nine atlases again", uploaded + 9, app.host.gl.count("glGenTextures"));
        // The same game screen comes back in Training with the magazine still out where it was
        // left.
        assertSame(game, app.screen());
        assertEquals(ScreenGL_Game.GameMode.TRAINING, game.game_mode);
        assertEquals(out.y, game.obj_pm.obj_magazin.getPosition().y, 1e-6f);
        // Putting the magazine back still works after the reload and returns it to its attached y
        // within 1e-4.
        new PistolHands(app).insertMagazine();
        assertEquals(attached.y, game.obj_pm.obj_magazin.getPosition().y, 1e-4f);
    }
}
