package com.bravatro.makarov_game;

import static org.junit.Assert.*;

import android.content.res.Resources;

import com.bravatro.gameframework.gl.TextureRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the menus that can break: medal thresholds, where the records screen goes back to, and
 * the calibration's choice of axis and sign.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Test
    public void medalThresholdsAtTheirEdges() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        float fEx = r.getInteger(R.integer.firing_exelent_time), fSat = r.getInteger(R.integer.firing_satisafctorily_time);
        float aEx = r.getInteger(R.integer.assembling_exelent_time), aSat = r.getInteger(R.integer.assembling_satisafctorily_time);
        float dEx = r.getInteger(R.integer.disassembling_exelent_time), dGood = r.getInteger(R.integer.disassembling_good_time);
        float bEx = r.getInteger(R.integer.disassembling_assembling_exelent_time),
                bSat = r.getInteger(R.integer.disassembling_assembling_satisafctorily_time);

        // Each row: firing, assembling, disassembling, both; one earlier session per row.
        float[][] times = {{fEx - 0.01f, aEx, dGood, bSat}, {fSat, aSat - 0.01f, dEx, bEx - 0.01f}};
        for (int round = 0; round < 2; round++) {
            float[] t = times[round];
            MenuJobsTest.saveRecords(t[0], t[1], t[2], t[3]);
            AppDriver app = new AppDriver().loaded();
            TextureRegion gold = TextureManager.tex_region_results_gold_small, silver = TextureManager.tex_region_results_silver_small,
                    bronze = TextureManager.tex_region_results_bronze_small, bad = TextureManager.tex_region_results_bad_small;
            TextureRegion[][] expected = {{gold, silver, bronze, bad}, {bad, bronze, silver, gold}};
            ScreenGL_Records rec = MenuJobsTest.openRecords(app);
            ScreenObjectGL[] medals = {rec.obj_medal_firing, rec.obj_medal_assemb, rec.obj_medal_disassemb,
                    rec.obj_medal_disass_assemb};
            for (int i = 0; i < 4; i++)
                assertSame("round " + round + " mode " + i + " time " + t[i], expected[round][i], medals[i].texture_region);
        }
    }

    @Test
    public void recordsGoBackToTheScreenThatOpenedThem() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        ScreenGL_Records rec = MenuJobsTest.openRecords(app);
        app.tap(rec.object_holder_controls, rec.obj_button_back_to_menu);
        assertSame(menu, app.screen());

        app.tap(menu.object_holder_controls, menu.btn_game);
        app.tap(menu.object_holder_controls, menu.btn_game_firing);
        ScreenGL_Game game = app.activity.game_screen;
        assertSame(game, app.screen());
        app.host.back();
        assertTrue(game.isMenuShowen && game.btn_records.isVisible);
        app.tap(game.object_holder_menu, game.btn_records);
        assertSame(rec, app.screen());
        app.tap(rec.object_holder_controls, rec.obj_button_back_to_menu);
        assertSame(game, app.screen());
        assertTrue("the game's menu is still shown", game.isMenuShowen && game.btn_resume.isVisible);
        app.tap(game.object_holder_menu, game.btn_records);
        app.host.back();
        assertSame(game, app.screen());
        assertTrue(game.isMenuShowen);

        app.tap(game.object_holder_menu, game.btn_exit);
        assertSame(menu, app.screen());
        MenuJobsTest.openRecords(app);
        app.host.back();
        assertSame(menu, app.screen());
    }

    /** One calibration on the settings screen: start, X pose, next, Y pose, end. */
    static void calibrate(AppDriver app, float[] xPose, float[] yPose) {
        ScreenGL_Calibration cal = app.activity.calibration_screen;
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        app.host.tilt(xPose[0], xPose[1], xPose[2]);
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        app.host.tilt(yPose[0], yPose[1], yPose[2]);
        app.tap(cal.object_holder_controls, cal.btn_next_step);
    }

    static void assertAxes(Settings s, int xNum, int xSign, int yNum, int ySign) {
        assertEquals("x axis", xNum, s.x_axis_num);
        assertEquals("x sign", xSign, (int) s.x_axis_multiplier);
        assertEquals("y axis", yNum, s.y_axis_num);
        assertEquals("y sign", ySign, (int) s.y_axis_multiplier);
    }

    @Test
    public void calibrationChoosesAxisAndSign() {
        AppDriver app = new AppDriver().loaded();
        ScreenGL_MainMenu menu = app.activity.main_menu_screen;
        app.tap(menu.object_holder_controls, menu.btn_settings);
        Settings s = app.activity.settings;
        // Each run saves values other than the run before, so a run that saves nothing shows.
        // X step: tie Y-Z goes to Y, negative gives +1; Y step: three-way tie goes to Y, negative gives -1.
        calibrate(app, new float[]{0, -5, -5}, new float[]{5, -5, -5});
        assertAxes(s, 1, 1, 1, -1);
        // X step: three-way tie goes to X, positive gives -1; Y step: positive gives +1.
        calibrate(app, new float[]{5, 5, 5}, new float[]{5, 5, 5});
        assertAxes(s, 0, -1, 1, 1);
        // X step: Z strictly larger wins; Y step: X larger than Y wins, though Z ties X.
        calibrate(app, new float[]{5, 5, -5.01f}, new float[]{-6, 5, 6});
        assertAxes(s, 2, 1, 0, -1);
        // Z strictly largest wins on both steps, also when the other axis is larger than the tied-to one.
        calibrate(app, new float[]{1, 5, 6}, new float[]{5, 1, -6});
        assertAxes(s, 2, -1, 2, -1);
        // X step: all zero gives X with -1; Y step: Z strictly larger than Y wins.
        calibrate(app, new float[]{0, 0, 0}, new float[]{0, 5, 5.01f});
        assertAxes(s, 0, -1, 2, 1);

        // Leaving after the X pose saves nothing.
        ScreenGL_Calibration cal = app.activity.calibration_screen;
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        app.host.tilt(0, 9.8f, 0);
        app.tap(cal.object_holder_controls, cal.btn_next_step);
        app.host.back();
        assertSame(menu, app.screen());
        assertAxes(new AppDriver().activity.settings, 0, -1, 2, 1);
    }
}
