/*
 * Exercises how ObjectHolder routes touches on the game, menu and settings screens. It covers
 * which pistol part a finger takes, when a second finger may take another part, when buttons and
 * toggles click, and how fingers on empty space pan and zoom the pistol holder's camera. The
 * @Before method loads the app and caches the main menu, the game screen, the pistol holder, the
 * model and that camera for every test, and tests that need the pistol reach Training through the
 * menu first. Touches are given either in world units through AppDriver with a holder, or in raw
 * pixels through the host by way of down and move.
 */
package com.bravatro.makarov_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bravatro.gameframework.gl.Camera2D;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.pm.ObjPM;
import com.bravatro.pm.ObjZatvor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The object holders as the user meets them: which object a finger takes, a second finger, button
 * clicks, toggles, and the model view moved and zoomed by fingers on empty space.
 */
@RunWith(RobolectricTestRunner.class)
public class HolderTest {
    /**
     * Set afresh for each test by start(). camera belongs to the pistol holder, so its position
     * and zoom show any pan or zoom.
     */
    AppDriver app;
    ScreenGL_MainMenu menu;
    ScreenGL_Game game;
    ObjectHolder pm;
    ObjPM gun;
    Camera2D camera;

    @Before
    public void start() {
        app = new AppDriver().loaded();
        menu = (ScreenGL_MainMenu) app.screen();
        game = app.activity.game_screen;
        pm = game.object_holder_pm;
        gun = game.obj_pm;
        camera = pm.camera;
    }

    /**
     * Reaches Training by tapping its menu button and checks that the cached game screen is now
     * shown.
     */
    void training() {
        app.tap(menu.object_holder_controls, menu.btn_training);
        assertSame(game, app.screen());
    }

    /** A finger in pixels, then a frame; (128, 100) and (128, 300) lie left of the model, on no part. */
    void down(int pointer, int x, int y) {
        // Each raw touch is followed by one frame, so the holder has handled it before the next
        // assertion.
        app.host.down(pointer, x, y);
        app.host.frames(1);
    }

    void move(int pointer, int x, int y) {
        app.host.move(pointer, x, y);
        app.host.frames(1);
    }

    @Test
    public void aPulledSlideMovesWithinItsRangesAndChangesState() {
        training();
        PistolHands hands = new PistolHands(app);
        ObjZatvor slide = gun.obj_zatvor;
        // x0 is the slide's rest position, and both pulls are measured from it in multiples of
        // hands.pixel.
        float x0 = slide.getPosition().x;
        // safety on: only the 8 px of the hold range
        hands.grabAndPullSlide(60);
        assertEquals(x0 + 8 * hands.pixel, slide.getPosition().x, 1e-6f);
        assertEquals("attach_hold", String.valueOf(slide.state));
        app.up(0);
        // Ten frames after the release are enough for the slide to spring back to x0.
        app.host.frames(10);
        assertEquals(x0, slide.getPosition().x, 1e-6f);
        // safety off: through the centre range to the end of the slide stop's
        hands.turnSafety(true);
        hands.grabAndPullSlide(330);
        assertEquals("attach_zaderzhka", String.valueOf(slide.state));
        // A pull of 330 px stops at 312 px, so the slide's ranges limit it, not the finger.
        assertEquals(x0 + 312 * hands.pixel, slide.getPosition().x, 1e-6f);
        app.up(0);
        app.host.frames(10);
        assertEquals("attach_hold", String.valueOf(slide.state));
        assertEquals(x0, slide.getPosition().x, 1e-6f);
    }

    @Test
    public void theTopmostPartTakesATouchAndASecondFingerOnlyWhereAllowed() {
        training();
        // This point also lies inside the magazine's touchable bounds, yet the latch takes the
        // touch, so the topmost part wins where bounds overlap.
        Vector2 latch = new Vector2(gun.obj_zashyolka.getPosition()).add(-0.02f, 0);
        assertTrue(gun.obj_magazin.getTouchableBounds().contains(latch));
        app.down(pm, 0, latch.x, latch.y);
        assertSame(gun.obj_zashyolka, pm.heldObjects[0]);
        // latch held: a second finger takes the magazine
        Vector2 magazine = gun.obj_magazin.getPosition();
        // Index 1 is the second finger's slot in heldObjects, and the latch held by finger 0 lets
        // the magazine take it.
        app.down(pm, 1, magazine.x - 0.02f, magazine.y);
        assertSame(gun.obj_magazin, pm.heldObjects[1]);
        app.up(1);
        app.up(0);

        Vector2 slide = new Vector2(gun.obj_zatvor.getPosition()).add(-0.02f, -0.01f);
        // This slide point lies inside the hold-move dummy's bounds as well, yet the touch below
        // goes to the slide itself.
        assertTrue(gun.obj_hold_move_dummy.getTouchableBounds().contains(slide));
        // where PistolHands puts the fingers to pull the trigger and turn the safety
        Vector2 trigger = new Vector2(gun.obj_kryuchok.getPosition()).add(-0.006f, -0.017f);
        Vector2 safety = new Vector2(-0.024f, 0.013f).add(gun.obj_predohranitel.getPosition());
        // alone, each takes the touch
        app.down(pm, 0, slide.x, slide.y);
        assertSame(gun.obj_zatvor, pm.heldObjects[0]);
        app.up(0);
        app.down(pm, 0, trigger.x, trigger.y);
        assertSame(gun.obj_kryuchok, pm.heldObjects[0]);
        app.up(0);
        app.down(pm, 0, safety.x, safety.y);
        assertSame(gun.obj_predohranitel, pm.heldObjects[0]);
        app.up(0);
        // slide held: neither the trigger nor the safety allows a second part
        app.down(pm, 0, slide.x, slide.y);
        app.down(pm, 1, trigger.x, trigger.y);
        // The trigger is not touched down, and the slide stays in slot 0 after both tries.
        assertFalse(gun.obj_kryuchok.isTouchedDown());
        app.up(1);
        app.down(pm, 1, safety.x, safety.y);
        assertFalse(gun.obj_predohranitel.isTouchedDown());
        assertSame(gun.obj_zatvor, pm.heldObjects[0]);
        // nor does that finger move the view while a part is held
        float viewX = pm.camera.position.x;
        app.move(pm, 1, safety.x + 0.05f, safety.y);
        assertEquals(viewX, pm.camera.position.x, 0);
        app.up(1);
        app.up(0);
    }

    @Test
    public void aButtonClicksOnlyOnDownAndUpOnItWhileShown() {
        ObjectHolder controls = menu.object_holder_controls;
        Vector2 on = menu.btn_game.getPosition();
        // Neither a press that leaves the button before its release nor one that starts elsewhere
        // and slides onto it clicks, so the menu stays MAIN.
        app.down(controls, 0, on.x, on.y);
        app.move(controls, 0, 0.5f, 0.1f);
        app.up(0);
        app.down(controls, 0, 0.5f, 0.1f);
        app.move(controls, 0, on.x, on.y);
        app.up(0);
        assertEquals(ScreenGL_MainMenu.MenuType.MAIN, menu.menu_type);
        app.tap(controls, menu.btn_game);
        assertEquals(ScreenGL_MainMenu.MenuType.CHOOSE_GAME_MODE, menu.menu_type);
        // the hidden Training button, above the mode row
        Vector2 hidden = menu.btn_training.getPosition();
        // The press lands 0.12 above the hidden button's position, and it neither starts the game
        // nor changes the menu.
        app.down(controls, 0, hidden.x, hidden.y + 0.12f);
        app.up(0);
        assertSame(menu, app.screen());
        assertEquals(ScreenGL_MainMenu.MenuType.CHOOSE_GAME_MODE, menu.menu_type);
    }

    @Test
    public void aToggleFlipsOnClickAndInvertMovePansWithTheFinger() {
        app.tap(menu.object_holder_controls, menu.btn_settings);
        ScreenGL_Calibration settings = app.activity.calibration_screen;
        assertSame(settings, app.screen());
        ScreenObjectToggleGL invert = settings.obj_checkbox_invert_move;
        assertEquals("Invert pistol movement", invert.text.text);
        assertFalse(invert.On);
        // Each tap flips On. The third leaves it on, and the activity's settings show invert_move
        // set.
        app.tap(settings.object_holder_controls, invert);
        assertTrue(invert.On);
        app.tap(settings.object_holder_controls, invert);
        assertFalse(invert.On);
        app.tap(settings.object_holder_controls, invert);
        assertTrue(invert.On);
        assertTrue(app.activity.getSettings().invert_move);
        // Back leaves settings for the main menu, where training() can tap Training.
        app.host.back();
        training();
        float x0 = camera.position.x, y0 = camera.position.y;
        down(0, 128, 100);
        move(0, 192, 132);
        // With inversion on, the same 64 px and 32 px finger move as in the next test moves the
        // camera the other way: +0.05 in x and -0.025 in y.
        assertEquals(x0 + 0.05f, camera.position.x, 1e-5f);
        assertEquals(y0 - 0.025f, camera.position.y, 1e-5f);
        app.up(0);
    }

    @Test
    public void oneFingerOnEmptySpacePansTwoZoomAndARestartResetsTheView() {
        training();
        float x0 = camera.position.x, y0 = camera.position.y;
        down(0, 128, 100);
        // The pixel point lies on no part, so slot 0 stays empty and the finger drives the view
        // instead.
        assertNull(pm.heldObjects[0]);
        // 64 px right and 32 down: 0.05 and 0.025 world units at zoom 1
        move(0, 192, 132);
        // The camera moves against the finger, so the model follows it. A finger moving right
        // gives x0 - 0.05, and a finger moving down the screen gives y0 + 0.025.
        assertEquals(x0 - 0.05f, camera.position.x, 1e-5f);
        assertEquals(y0 + 0.025f, camera.position.y, 1e-5f);
        app.up(0);
        down(0, 128, 100);
        down(1, 128, 300);
        // Moving the second finger 100 px further from the first widens the spread and brings zoom
        // below 1, while the earlier pan is kept.
        move(1, 128, 400);
        assertTrue(camera.zoom < 1);
        assertEquals(x0 - 0.05f, camera.position.x, 1e-5f);
        assertEquals(y0 + 0.025f, camera.position.y, 1e-5f);
        app.up(1);
        app.up(0);
        // Back opens the game's menu, and Restart returns the zoom to exactly 1 and the camera to
        // its starting position.
        app.host.back();
        app.tap(game.object_holder_menu, game.btn_restart);
        assertEquals(1, camera.zoom, 0);
        assertEquals(x0, camera.position.x, 0);
        assertEquals(y0, camera.position.y, 0);
    }

    @Test
    public void withTwoFingerMoveOnlyTwoFingersPan() {
        // Set straight on the settings object, before Training starts, without going through the
        // toggle.
        app.activity.getSettings().two_fingers_move = true;
        training();
        float x0 = camera.position.x, y0 = camera.position.y;
        down(0, 128, 100);
        move(0, 192, 132);
        // With this setting, a single finger on empty space leaves the camera where it was.
        assertEquals(x0, camera.position.x, 0);
        assertEquals(y0, camera.position.y, 0);
        app.up(0);
        down(0, 128, 100);
        down(1, 128, 300);
        // Both fingers move 64 px right, one frame apart, and the camera pans about 0.05 left,
        // within 0.005.
        move(0, 192, 100);
        move(1, 192, 300);
        assertEquals(x0 - 0.05f, camera.position.x, 0.005f);
        app.up(1);
        app.up(0);
    }
}
