/*
 * Runs a settings screen that also walks the player through an accelerometer calibration taken
 * with two button presses. The field step drives the flow: each tap on the shared next button
 * moves it from 0 to 1 to 2 and back to 0, calling btnStartAction, btnXAction and btnYAction in
 * turn. Each handler swaps which images and checkboxes are visible and relabels the button.
 * btnXAction keeps its axis index and sign in fields, and btnYAction adds the second axis and then
 * writes all four values to the game settings and saves them. Checkbox taps save their setting at
 * once, and resume resets the screen to step 0.
 */
package com.bravatro.makarov_game;

import android.view.KeyEvent;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ScreenGL_Calibration extends IScreen {
    /**
     * Reused for every touch event; update overwrites it with the event's world-space position
     * before dispatching, so no new vector is made per touch.
     */
    Vector2 touchPos = new Vector2();
    /**
     * Calibration stage: 0 shows the settings view, 1 waits for the first axis press, 2 waits for
     * the second; only the switch in update reads it to pick the next handler.
     */
    int step = 0;
    /**
     * Axis index (0, 1 or 2, as passed to getAccelN) and sign for each direction; they stay in
     * these fields between the two presses and reach the settings only at the end of btnYAction.
     */
    int x_multiplier = 1;
    int real_x_num = 0;
    int y_multiplier = 1;
    int real_y_num = 1;

    public GLGameActivity game;

    IInput input;
    GLGraphics glGraphics;

    /**
     * World units: width is fixed at 1 and height is the screen's height-to-width ratio, so every
     * position below is measured in fractions of the screen width.
     */
    float WORLD_WIDTH;
    float WORLD_HEIGHT;
    float WORLD_WIDTH_TO_PIXELS;
    float WORLD_HEIGHT_TO_PIXELS;

    ScreenObjectGL obj_menu_background;
    ScreenObjectTextGL obj_text_prefs;
    ScreenObjectButtonGL obj_button_back_to_menu;

    ScreenObjectButtonGL btn_next_step;

    ScreenObjectToggleGL obj_checkbox_show_fps;
    ScreenObjectToggleGL obj_checkbox_show_bounds;
    ScreenObjectToggleGL obj_checkbox_two_fingers_move;
    ScreenObjectToggleGL obj_checkbox_invert_move;
    ScreenObjectGL obj_x, obj_y;

    ObjectHolder object_holder_controls;

    public ScreenGL_Calibration(IGame game) {
        super(game);
        this.game = (GLGameActivity) game;
        input = game.getInput();
        glGraphics = ((GLGameActivity) game).getGLGraphics();

        WORLD_WIDTH = 1;
        WORLD_HEIGHT = (float) glGraphics.getHeight() / (float) glGraphics.getWidth();
        // Both factors come out equal to the pixel width, since the pixel height divided by
        // (height/width) is the width. Example: on 1080×1920, WORLD_HEIGHT is about 1.778 and both
        // factors are 1080.
        WORLD_WIDTH_TO_PIXELS = (float) glGraphics.getWidth() / WORLD_WIDTH;
        WORLD_HEIGHT_TO_PIXELS = (float) glGraphics.getHeight() / WORLD_HEIGHT;

        obj_menu_background = new ScreenObjectGL(this, TextureManager.tex_region_menu_background,
                WORLD_WIDTH / 2, WORLD_HEIGHT / 2,
                WORLD_WIDTH, WORLD_WIDTH);
        obj_text_prefs =
                new ScreenObjectTextGL(this, WORLD_WIDTH / 2, WORLD_HEIGHT * 19 / 20,
                        0.6f, WORLD_HEIGHT / 10);
        obj_text_prefs.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
        obj_text_prefs.setText(((GLGameActivity) game).getString(R.string.txt_preferences));

        // Centred 0.05 units in from the right and top edges with size 0.1, so its edges meet the
        // top-right corner of the screen.
        obj_button_back_to_menu = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_exit,
                0.95f, WORLD_HEIGHT - 0.05f, 0.1f, 0.1f);

        btn_next_step =
                new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_next, 0.1f, WORLD_HEIGHT * 17 / 20,
                        WORLD_HEIGHT * 0.2f, WORLD_HEIGHT * 0.2f);
        btn_next_step.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT_OUT;
        btn_next_step.text.setText(((GLGameActivity) game).getString(R.string.txt_start_calibration));
        btn_next_step.isVisible = true;

        // The four toggles share one column at x 0.25 and step down by 3/20 of world height each;
        // each starts in the state stored in settings, so the screen shows the saved preferences.
        obj_checkbox_show_fps =
                new ScreenObjectToggleGL(this, TextureManager.tex_region_menu_ok,
                        TextureManager.tex_region_menu_not_ok,
                        0.25f, WORLD_HEIGHT * 14 / 20, 0.15f * WORLD_HEIGHT, 0.15f * WORLD_HEIGHT, 0.5f);
        obj_checkbox_show_fps.toggle(((MainActivityGL) game).getSettings().show_fps);
        obj_checkbox_show_fps.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT_OUT;
        obj_checkbox_show_fps.text.setText(((GLGameActivity) game).getString(R.string.txt_show_fps));
        obj_checkbox_show_fps.isVisible = true;

        obj_checkbox_show_bounds =
                new ScreenObjectToggleGL(this, TextureManager.tex_region_menu_ok,
                        TextureManager.tex_region_menu_not_ok,
                        0.25f, WORLD_HEIGHT * 11 / 20, 0.15f * WORLD_HEIGHT, 0.15f * WORLD_HEIGHT, 0.5f);
        obj_checkbox_show_bounds.toggle(((MainActivityGL) game).getSettings().show_bounds);
        obj_checkbox_show_bounds.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT_OUT;
        obj_checkbox_show_bounds.text.setText(((GLGameActivity) game).getString(R.string.txt_show_bounds));
        obj_checkbox_show_bounds.isVisible = true;

        obj_checkbox_two_fingers_move =
                new ScreenObjectToggleGL(this, TextureManager.tex_region_menu_ok, TextureManager.tex_region_menu_not_ok,
                        0.25f, WORLD_HEIGHT * 8 / 20, 0.15f * WORLD_HEIGHT, 0.15f * WORLD_HEIGHT, 0.5f);
        obj_checkbox_two_fingers_move.toggle(((MainActivityGL) game).getSettings().two_fingers_move);
        obj_checkbox_two_fingers_move.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT_OUT;
        obj_checkbox_two_fingers_move.text.setText(((GLGameActivity) game).getString(R.string.txt_two_fingers_move));
        obj_checkbox_two_fingers_move.isVisible = true;

        obj_checkbox_invert_move = new ScreenObjectToggleGL(this, TextureManager.tex_region_menu_ok,
                TextureManager.tex_region_menu_not_ok,
                0.25f, WORLD_HEIGHT * 5 / 20, 0.15f * WORLD_HEIGHT, 0.15f * WORLD_HEIGHT, 0.5f);
        obj_checkbox_invert_move.toggle(((MainActivityGL) game).getSettings().invert_move);

        obj_checkbox_invert_move.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT_OUT;
        obj_checkbox_invert_move.text.setText(((GLGameActivity) game).getString(R.string.txt_invert_move));

        obj_checkbox_invert_move.isVisible = true;

        // The two axis prompt images sit on top of each other at the centre and start hidden; the
        // step handlers make at most one of them visible at a time.
        obj_x = new ScreenObjectGL(this, TextureManager.tex_region_menu_calibration_x_axis,
                WORLD_WIDTH / 2, WORLD_HEIGHT / 2,
                WORLD_HEIGHT * 0.8f,
                WORLD_HEIGHT * 0.8f * TextureManager.tex_region_menu_calibration_x_axis.width_to_height);
        obj_y = new ScreenObjectGL(this, TextureManager.tex_region_menu_calibration_y_axis,
                WORLD_WIDTH / 2, WORLD_HEIGHT / 2,
                WORLD_HEIGHT * 0.8f,
                WORLD_HEIGHT * 0.8f * TextureManager.tex_region_menu_calibration_y_axis.width_to_height);
        obj_x.isVisible = false;
        obj_y.isVisible = false;

        // present draws only through this holder, and update and touch dispatch go through it too,
        // so an object left out here would not appear or receive touches.
        object_holder_controls = new ObjectHolder(this);
        object_holder_controls.addObj(obj_menu_background);
        object_holder_controls.addObj(obj_x);
        object_holder_controls.addObj(obj_y);
        object_holder_controls.addObj(obj_button_back_to_menu);
        object_holder_controls.addObj(btn_next_step);
        object_holder_controls.addObj(obj_checkbox_show_fps);
        object_holder_controls.addObj(obj_checkbox_show_bounds);
        object_holder_controls.addObj(obj_checkbox_two_fingers_move);
        object_holder_controls.addObj(obj_checkbox_invert_move);
        object_holder_controls.addObj(obj_text_prefs);
    }

    /**
     * Step 0 to 1: shows the first axis prompt, hides the checkboxes and relabels the button for
     * the first reading.
     */
    private void btnStartAction() {
        obj_x.isVisible = true;
        obj_y.isVisible = false;
        btn_next_step.isVisible = true;
        obj_checkbox_show_fps.isVisible = false;
        obj_checkbox_show_bounds.isVisible = false;
        obj_checkbox_two_fingers_move.isVisible = false;
        obj_checkbox_invert_move.isVisible = false;

        step = 1;
        btn_next_step.text.setText(this.game.getString(R.string.txt_calibration_next_step));
    }

    /**
     * Reads the accelerometer at the moment of the press and takes the axis with the largest
     * absolute reading as the X axis. Ties go to X, then Y, so Z wins only when it is strictly
     * larger than both X and Y. Example: ax=0.5, ay=9.7, az=1.2 gives real_x_num=1.
     */
    private void btnXAction() {
        obj_x.isVisible = false;
        obj_y.isVisible = true;
        btn_next_step.isVisible = true;
        obj_checkbox_show_fps.isVisible = false;
        obj_checkbox_show_bounds.isVisible = false;
        obj_checkbox_two_fingers_move.isVisible = false;
        obj_checkbox_invert_move.isVisible = false;

        float ax = input.getAccelX();
        float ay = input.getAccelY();
        float az = input.getAccelZ();

        // Starts at -1 and flips to 1 only when the chosen axis reads negative, so the stored sign
        // is the opposite of the reading's sign and a zero reading keeps -1. Example: if getAccelN
        // reports 9.7 for that axis the multiplier is -1, for -9.7 it is 1.
        x_multiplier = -1;
        real_x_num = 0;
        if (Math.abs(ay) > Math.abs(ax)) {
                real_x_num = 1;
                if (Math.abs(az) > Math.abs(ay))
                    real_x_num = 2;
        } else {
            if (Math.abs(az) > Math.abs(ax))
                real_x_num = 2;
        }

        if (input.getAccelN(real_x_num) < 0)
            x_multiplier = 1;

        // The next tap runs btnYAction; the X values wait in the fields until then.
        step = 2;
        btn_next_step.text.setText(this.game.getString(R.string.txt_end_calibration));
    }

    /**
     * Step 2 back to 0: restores the settings view, reads the second axis, then stores x and y
     * index and multiplier in settings and saves them before relabelling the button.
     */
    private void btnYAction() {
        obj_x.isVisible = false;
        obj_y.isVisible = false;
        btn_next_step.isVisible = true;
        obj_checkbox_show_fps.isVisible = true;
        obj_checkbox_show_bounds.isVisible = true;
        obj_checkbox_two_fingers_move.isVisible = true;
        obj_checkbox_invert_move.isVisible = true;

        step = 0;

        float ax = input.getAccelX();
        float ay = input.getAccelY();
        float az = input.getAccelZ();

        // Ties between X and Y go to Y here, and Z wins only when strictly larger than the current
        // winner. Example: ax=9.8, ay=0.3, az=0.5 gives real_y_num=0. The sign rule is also
        // reversed from btnXAction: 1 unless the reading is negative, so this multiplier follows
        // the reading's sign.
        y_multiplier = 1;
        real_y_num = 1;
        if (Math.abs(ax) > Math.abs(ay)) {
            real_y_num = 0;
            if (Math.abs(az) > Math.abs(ax))
                real_y_num = 2;
        } else {
            if (Math.abs(az) > Math.abs(ay))
                real_y_num = 2;
        }

        if (input.getAccelN(real_y_num) < 0)
            y_multiplier = -1;

        ((MainActivityGL) this.game).getSettings().x_axis_multiplier = x_multiplier;
        ((MainActivityGL) this.game).getSettings().x_axis_num = real_x_num;
        ((MainActivityGL) this.game).getSettings().y_axis_multiplier = y_multiplier;
        ((MainActivityGL) this.game).getSettings().y_axis_num = real_y_num;
        ((MainActivityGL) this.game).getSettings().savePrefs();

        btn_next_step.text.setText(this.game.getString(R.string.txt_start_calibration));
    }

    @Override
    public void update(float deltaTime) {
        // Controls are updated first, then key and touch events are drained in the order they
        // arrived.
        object_holder_controls.update(deltaTime);

        List<IInput.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        List<IInput.KeyEvent> keyEvents = game.getInput().getKeyEvents();
        IInput.TouchEvent event;
        IInput.KeyEvent event_key;

        int len = keyEvents.size();
        for (int i = 0; i < len; i++) {
            event_key = keyEvents.get(i);
            switch (event_key.type) {
                // Type 1 is key release; the back key goes to the main screen, and a calibration
                // in progress is left unsaved because settings are written only in btnYAction.
                case 1: // key up
                    if (event_key.keyCode == KeyEvent.KEYCODE_BACK)
                        ((MainActivityGL) game).setMainScreen();
                    break;
                default:
                    break;
            }
        }

        len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            event = touchEvents.get(i);
            // Converts the event's screen pixels to world units in place, so hit tests use the
            // same coordinates as the object positions.
            object_holder_controls.camera.touchToWorld(touchPos.set(event.x, event.y));
            switch (event.type) {
                case 0: // touch down
                    object_holder_controls.onTouchDown(touchPos, event.pointer);
                    break;
                case 1: // touch up
                    // All click() checks below run only on touch-up events, after the holder has
                    // been given this release.
                    object_holder_controls.onTouchUp(touchPos, event.pointer);

                    // One tap advances exactly one step; a step value outside 0 to 2 does nothing.
                    if (btn_next_step.click()) {
                        switch (step) {
                            case 0:
                                btnStartAction();
                                break;
                            case 1:
                                btnXAction();
                                break;
                            case 2:
                                btnYAction();
                                break;
                            default:
                                break;
                        }
                    }
                    // Each toggle writes its new On state to settings and saves right away,
                    // separately from the calibration flow.
                    if (obj_checkbox_show_fps.click()) {
                        ((MainActivityGL) game).getSettings().show_fps = obj_checkbox_show_fps.On;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    if (obj_checkbox_show_bounds.click()) {
                        ((MainActivityGL) game).getSettings().show_bounds = obj_checkbox_show_bounds.On;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    if (obj_checkbox_two_fingers_move.click()) {
                        ((MainActivityGL) game).getSettings().two_fingers_move = obj_checkbox_two_fingers_move.On;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    if (obj_checkbox_invert_move.click()) {
                        ((MainActivityGL) game).getSettings().invert_move = obj_checkbox_invert_move.On;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    // "back to menu" button
                    if (obj_button_back_to_menu.click()) {
                        ((MainActivityGL) game).setMainScreen();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        // Clears the frame and turns on alpha test and source-alpha blending, so translucent
        // texture pixels mix with what is already drawn before the holder draws.
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        object_holder_controls.draw();
    }

    @Override
    public void pause() {

    }

    /**
     * Reloads all game resources, then resets to step 0, so a calibration interrupted by a pause
     * restarts from its first press; the next run overwrites the partly set axis fields.
     */
    @Override
    public void resume() {
        ((MainActivityGL) game).reloadAllResources();

        obj_x.isVisible = false;
        obj_y.isVisible = false;
        btn_next_step.isVisible = true;
        obj_checkbox_show_fps.isVisible = true;
        obj_checkbox_show_bounds.isVisible = true;
        obj_checkbox_two_fingers_move.isVisible = true;
        obj_checkbox_invert_move.isVisible = true;
        btn_next_step.text.setText(this.game.getString(R.string.txt_start_calibration));
        step = 0;
    }

    @Override
    public void dispose() {

    }

    @Override
    public float getWorldWidth() {
        return WORLD_WIDTH;
    }

    @Override
    public float getWorldHeight() {
        return WORLD_HEIGHT;
    }

    /**
     * Returns the screen width in pixels, the same value the height factor holds, as computed in
     * the constructor.
     */
    @Override
    public float getWorldWidthToPixels() {
        return WORLD_WIDTH_TO_PIXELS;
    }

    @Override
    public float getWorldHeightToPixels() {
        return WORLD_HEIGHT_TO_PIXELS;
    }

}
