/*
 * Runs the timed play screen for the ObjPM model, where the player takes it apart, puts it back
 * together, trains or fires, and sees the run graded on a pause and result menu. The constructor
 * builds three ObjectHolder layers in a world one unit wide: the model parts, the heads-up text
 * and the menu. update feeds per-frame time, key input and touch input to those layers, and
 * present draws them in the same order. setGameMode only stores the mode, so it must come before
 * startGame, which reads game_mode to reset the model and widgets. toggleMenu(true) opens the
 * pause menu, and once game_state is END it also picks the medal, writes the result text and saves
 * any new record.
 */
package com.bravatro.makarov_game;

import android.view.KeyEvent;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.FPSCounter;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.pm.ObjPM;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps every widget as a field so that startGame, toggleMenu and update can change its text and
 * visibility directly, without looking it up in a holder.
 */
public class ScreenGL_Game extends IScreen {
    /**
     * DISASSEMBLING_ASSEMBLING1 and DISASSEMBLING_ASSEMBLING2 are two phases of one run. startGame
     * always maps phase 2 back to phase 1. toggleMenu grades phase 1 on disassembling progress and
     * phase 2 on assembling progress, and each phase uses its own thresholds.
     */
    public enum GameMode {
        ASSEMBLING, DISASSEMBLING, DISASSEMBLING_ASSEMBLING1, DISASSEMBLING_ASSEMBLING2, TRAINING, TUTORIAL_DISASSEMBLING, TUTORIAL_ASSEMBLING, FIRING
    }

    /**
     * Holds this default until setGameMode replaces it.
     */
    public GameMode game_mode = GameMode.DISASSEMBLING_ASSEMBLING1;

    /**
     * BEGIN lasts until the first touch-down that the model layer reports as a hit, and
     * IN_PROGRESS lets the timer run. At END, toggleMenu grades the run and keeps the resume
     * button hidden, and the back key leaves to the main screen instead of closing the menu.
     */
    public enum GameState {
        BEGIN, IN_PROGRESS, END
    }

    GLGameActivity game;
    public GameState game_state = GameState.BEGIN;

    /**
     * touchPos holds the touch in menu-camera coordinates and touchPosPm holds it in model-camera
     * coordinates. Both objects are reused for every event instead of being allocated each time.
     */
    Vector2 touchPos = new Vector2();
    Vector2 touchPosPm = new Vector2();

    GLGraphics glGraphics;
    /**
     * The world is always 1 unit wide and height/width units tall. For a 1280x720 surface,
     * WORLD_HEIGHT = 720/1280 = 0.5625, and both pixel factors come out as 1280 (1280/1.0 and
     * 720/0.5625).
     */
    float WORLD_WIDTH;
    float WORLD_HEIGHT;
    float WORLD_WIDTH_TO_PIXELS;
    float WORLD_HEIGHT_TO_PIXELS;

    FPSCounter fps;

    /**
     * Counts seconds by adding deltaTime, but only while IN_PROGRESS with the menu closed. It is
     * rounded up to 3 decimals only when a finished run is graded.
     */
    float game_timer;
    /**
     * Only toggleMenu sets this flag. While it is true, drags are not passed to the model and the
     * timer does not advance.
     */
    boolean isMenuShowen;
    /**
     * startGame sets these flags from the mode, and toggleMenu uses them to choose which tutorial
     * step list appears in the open menu.
     */
    boolean isAssemblingTutorial;
    boolean isDisassemblingTutorial;

    ObjPM obj_pm;
    ScreenObjectGL obj_background;
    ObjectHolder object_holder_pm;

    ScreenObjectTextGL obj_text_fps;
    ScreenObjectTextGL obj_text_timer;
    ScreenObjectGL work_complete_icon;
    ScreenObjectTextGL work_complete_message;
    ScreenObjectTextGL tutorial_step;
    ObjectHolder object_holder_text;

    ScreenObjectTextGL obj_text_result;
    ScreenObjectTextGL obj_text_result_message;
    ScreenObjectTextGL obj_text_newrecord_message;
    ScreenObjectButtonGL btn_resume;
    ScreenObjectButtonGL btn_records;
    ScreenObjectButtonGL btn_restart;
    ScreenObjectButtonGL btn_exit;
    ScreenObjectButtonGL btn_in_game_exit;
    ScreenObjectGL obj_menu_background;
    ScreenObjectGL obj_result_gold;
    ScreenObjectGL obj_result_silver;
    ScreenObjectGL obj_result_bronze;
    ScreenObjectGL obj_result_bad;

    ScreenObjectTextGL tutorial_disassembling;
    ScreenObjectTextGL tutorial_assembling;

    ObjectHolder object_holder_menu;

    public ScreenGL_Game(IGame game) {
        super(game);
        // The game must be a GLGameActivity or this cast throws. Other methods also cast it to
        // MainActivityGL to reach settings and screen changes.
        this.game = (GLGameActivity) game;
        this.glGraphics = this.game.getGLGraphics();

        WORLD_WIDTH = 1.0f;
        // Dividing height by width keeps world units square. The float cast is needed because both
        // getters feed an integer division otherwise, which would yield 0 on a landscape surface.
        WORLD_HEIGHT = (float) glGraphics.getHeight() / glGraphics.getWidth();
        WORLD_WIDTH_TO_PIXELS = glGraphics.getWidth() / WORLD_WIDTH;
        WORLD_HEIGHT_TO_PIXELS = glGraphics.getHeight() / WORLD_HEIGHT;

        fps = new FPSCounter();

        game_timer = 0f;
        isMenuShowen = false;
        isAssemblingTutorial = false;
        isDisassemblingTutorial = false;

        { //PM
            float pm_x = WORLD_WIDTH / 2f;
            // The model sits horizontally centred and 7/10 of the way up. With WORLD_HEIGHT
            // 0.5625, pm_y = 21 * 0.5625 / 30 = 0.39375.
            float pm_y = 21 * WORLD_HEIGHT / 30f;
            obj_pm = new ObjPM(this, pm_x, pm_y, 0.4f);

            float bg_x = WORLD_WIDTH / 2f;
            float bg_y = WORLD_HEIGHT / 2f;
            // The background is 1.5 world units tall regardless of screen shape, and its width
            // follows the texture's aspect ratio. Because of this it can overflow the visible
            // world on both axes.
            float bg_width = (WORLD_WIDTH * 1.5f) * TextureManager.tex_region_game_background.width_to_height;
            float bg_height = (1.5f * WORLD_WIDTH);
            obj_background = new ScreenObjectGL(this,
                    TextureManager.tex_region_game_background, bg_x, bg_y, bg_width, bg_height);
            obj_background.isEnabled = false;

            // The parts are handed to the holder in this fixed sequence. Moving a line changes the
            // order in which the holder receives them.
            object_holder_pm = new ObjectHolder(this);
            object_holder_pm.addObj(obj_background);
            object_holder_pm.addObj(obj_pm.obj_hold_move_dummy);
            object_holder_pm.addObj(obj_pm.obj_tyaga);
            object_holder_pm.addObj(obj_pm.obj_rychag);
            object_holder_pm.addObj(obj_pm.obj_skoba);
            object_holder_pm.addObj(obj_pm.obj_kryuchok);
            object_holder_pm.addObj(obj_pm.obj_sheptalo);
            object_holder_pm.addObj(obj_pm.obj_magazin.objDown);
            object_holder_pm.addObj(obj_pm.obj_magazin.objSpring);
            object_holder_pm.addObj(obj_pm.obj_magazin.objPusher);
            object_holder_pm.addObj(obj_pm.obj_bullet_box.objBox);
            object_holder_pm.addObj(obj_pm.obj_bullet_box);
            object_holder_pm.addObj(obj_pm.obj_bullet_magazin);
            // Each magazine bullet is added individually, after the bullet box and before the
            // magazine object itself.
            for (ScreenObjectGL bullet : obj_pm.obj_magazin.objsBullets) {
                object_holder_pm.addObj(bullet);
            }
            object_holder_pm.addObj(obj_pm.obj_magazin);
            object_holder_pm.addObj(obj_pm.obj_kurok);
            object_holder_pm.addObj(obj_pm.obj_zashyolka);
            object_holder_pm.addObj(obj_pm.obj_pruzina.objPruzina_down);
            object_holder_pm.addObj(obj_pm.obj_zaderzhka.objZaderzhka_down);
            object_holder_pm.addObj(obj_pm.obj_bullet);
            object_holder_pm.addObj(obj_pm.obj_flame);
            object_holder_pm.addObj(obj_pm);
            object_holder_pm.addObj(obj_pm.obj_zaderzhka);
            object_holder_pm.addObj(obj_pm.obj_pruzina);
            object_holder_pm.addObj(obj_pm.obj_zatvor);
            object_holder_pm.addObj(obj_pm.obj_predohranitel);
            object_holder_pm.addObj(obj_pm.obj_zashyolka.objHelp);
            object_holder_pm.addObj(obj_pm.obj_magazin.objHelp);
            object_holder_pm.addObj(obj_pm.obj_bullet_box.objUp);
            object_holder_pm.addObj(obj_pm.obj_bullet_magazin.objUp);
        }

        { //Menu
            // Coordinates here are object centres, as the menu background placed at (W/2, H/2)
            // with size W x H shows. The FPS text therefore spans x 0.55 to 0.85 along the top
            // edge.
            float fps_y = WORLD_HEIGHT - 0.025f;
            obj_text_fps = new ScreenObjectTextGL(this, 0.7f, fps_y,
                    0.3f, 0.04f);
            obj_text_fps.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.RIGHT;
            obj_text_fps.isEnabled = false;

            float timer_x = WORLD_WIDTH / 2f;
            float timer_y = WORLD_HEIGHT - 0.025f;
            float timer_width = WORLD_WIDTH / 2f;
            obj_text_timer = new ScreenObjectTextGL(this, timer_x, timer_y,
                    timer_width, 0.04f);

            float icon_y = WORLD_HEIGHT - 0.08f;
            work_complete_icon = new ScreenObjectGL(this,
                    TextureManager.tex_region_menu_ok, 0.035f, icon_y, 0.04f, 0.04f);
            // Centred at 0.25 + 0.055 = 0.305 with width 0.5, the message's left edge lands at
            // 0.055. That is exactly the right edge of the icon, which is centred at 0.035 with
            // half-width 0.02.
            float message_x = WORLD_WIDTH / 4.0f + 0.055f;
            float message_y = WORLD_HEIGHT - 0.08f;
            float message_width = WORLD_WIDTH / 2f;
            work_complete_message = new ScreenObjectTextGL(this, message_x, message_y,
                    message_width, 0.04f);
            work_complete_message.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.LEFT;

            float step_x = WORLD_WIDTH / 2f;
            float step_y = WORLD_HEIGHT - 0.05f;
            tutorial_step = new ScreenObjectTextGL(this, step_x, step_y,
                    0.7f, 0.035f);
            tutorial_step.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.CENTER;

            // The heads-up layer holds the FPS counter, the timer, the completion icon and
            // message, and the current tutorial step.
            object_holder_text = new ObjectHolder(this);
            object_holder_text.addObj(obj_text_fps);
            object_holder_text.addObj(obj_text_timer);
            object_holder_text.addObj(work_complete_icon);
            object_holder_text.addObj(work_complete_message);
            object_holder_text.addObj(tutorial_step);

            // The three result lines stack at 0.9, 0.8 and 0.75 of the world height. Their heights
            // scale with WORLD_HEIGHT, so they shrink on wider screens.
            float result_x = WORLD_WIDTH / 2f;
            float result_y = WORLD_HEIGHT * 0.9f;
            float result_height = WORLD_HEIGHT * 0.15f;
            obj_text_result = new ScreenObjectTextGL(this, result_x, result_y,
                    0.7f, result_height);
            obj_text_result.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.CENTER;

            float result_message_x = WORLD_WIDTH / 2f;
            float result_message_y = WORLD_HEIGHT * 0.8f;
            float result_message_height = WORLD_HEIGHT * 0.075f;
            obj_text_result_message = new ScreenObjectTextGL(this, result_message_x, result_message_y,
                    0.7f, result_message_height);
            obj_text_result_message.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.CENTER;

            float newrecord_x = WORLD_WIDTH / 2f;
            float newrecord_y = WORLD_HEIGHT * 0.75f;
            float newrecord_height = WORLD_HEIGHT * 0.075f;
            obj_text_newrecord_message = new ScreenObjectTextGL(this, newrecord_x, newrecord_y,
                    0.7f, newrecord_height);
            obj_text_newrecord_message.horizontal_alignment =
                    ScreenObjectTextGL.HorizontalAlignment.CENTER;
            // Only the new-record text is fixed here. toggleMenu decides whether it is shown.
            obj_text_newrecord_message.setText(this.game.getString(R.string.txt_new_record));

            // Menu buttons are sized and placed from WORLD_HEIGHT, so they stay square on any
            // aspect ratio. An x of 0.1H with width 0.18H leaves a 0.01H margin on the left. The
            // column sits at 0.8H, 0.6H and 0.4H.
            float resume_x = WORLD_HEIGHT * 0.1f;
            float resume_y = WORLD_HEIGHT * 0.8f;
            float resume_width = WORLD_HEIGHT * 0.18f;
            float resume_height = WORLD_HEIGHT * 0.18f;
            btn_resume = new ScreenObjectButtonGL(this,
                    TextureManager.tex_region_menu_resume, resume_x, resume_y, resume_width, resume_height);
            btn_resume.changeVisible(false);

            float records_x = WORLD_HEIGHT * 0.1f;
            float records_y = WORLD_HEIGHT * 0.6f;
            float records_width = WORLD_HEIGHT * 0.18f;
            float records_height = WORLD_HEIGHT * 0.18f;
            // Unlike its neighbours, the records button is not hidden here. startGame's
            // toggleMenu(false) hides it before play.
            btn_records = new ScreenObjectButtonGL(this,
                    TextureManager.tex_region_menu_records, records_x, records_y, records_width, records_height);

            float restart_x = WORLD_HEIGHT * 0.1f;
            float restart_y = WORLD_HEIGHT * 0.4f;
            float restart_width = WORLD_HEIGHT * 0.18f;
            float restart_height = WORLD_HEIGHT * 0.18f;
            btn_restart = new ScreenObjectButtonGL(this,
                    TextureManager.tex_region_menu_restart, restart_x, restart_y, restart_width, restart_height);
            btn_restart.changeVisible(false);

            // Centred at 0.95 with width 0.1, the menu exit touches the right edge. The smaller
            // in-game exit, centred at 0.975 with width 0.05, also touches the right edge and the
            // top edge.
            float exit_y = WORLD_HEIGHT - 0.05f;
            btn_exit = new ScreenObjectButtonGL(this,
                    TextureManager.tex_region_menu_exit, 0.95f, exit_y, 0.1f, 0.1f);
            btn_exit.changeVisible(false);

            float in_game_exit_y = WORLD_HEIGHT - 0.025f;
            btn_in_game_exit = new ScreenObjectButtonGL(this,
                    TextureManager.tex_region_menu_exit, 0.975f, in_game_exit_y, 0.05f, 0.05f);
            btn_in_game_exit.changeVisible(false);

            // The translucent backdrop covers the whole world rectangle behind the menu widgets.
            float menu_bg_x = WORLD_WIDTH / 2f;
            float menu_bg_y = WORLD_HEIGHT / 2f;
            float menu_bg_width = WORLD_WIDTH;
            float menu_bg_height = WORLD_HEIGHT;
            obj_menu_background = new ScreenObjectGL(this, TextureManager.tex_region_menu_background_transparent_black, menu_bg_x, menu_bg_y,
                    menu_bg_width, menu_bg_height);
            obj_menu_background.changeVisible(false);

            // All four result images share one position and a height of 0.8H, and only their
            // widths follow each texture's ratio. Each grading branch in toggleMenu shows at most
            // one of them.
            float gold_x = WORLD_WIDTH / 2f;
            float gold_y = WORLD_HEIGHT * 0.55f;
            float gold_height = (WORLD_HEIGHT * 4f / 5f) ;
            float gold_width = (WORLD_HEIGHT * 4f / 5f) * TextureManager.tex_region_results_gold.width_to_height;
            obj_result_gold = new ScreenObjectGL(this, TextureManager.tex_region_results_gold, gold_x, gold_y,
                    gold_width, gold_height);

            float silver_x = WORLD_WIDTH / 2f;
            float silver_y = WORLD_HEIGHT * 0.55f;
            float silver_height = (WORLD_HEIGHT * 4f / 5f) ;
            float silver_width = (WORLD_HEIGHT * 4f / 5f) * TextureManager.tex_region_results_silver.width_to_height;
            obj_result_silver = new ScreenObjectGL(this, TextureManager.tex_region_results_silver, silver_x, silver_y,
                    silver_width, silver_height);

            float bronze_x = WORLD_WIDTH / 2f;
            float bronze_y = WORLD_HEIGHT * 0.55f;
            float bronze_height = (WORLD_HEIGHT * 4f / 5f) ;
            float bronze_width = (WORLD_HEIGHT * 4f / 5f) * TextureManager.tex_region_results_bronze.width_to_height;
            obj_result_bronze = new ScreenObjectGL(this, TextureManager.tex_region_results_bronze, bronze_x, bronze_y,
                    bronze_width, bronze_height);

            float bad_x = WORLD_WIDTH / 2f;
            float bad_y = WORLD_HEIGHT * 0.55f;
            float bad_height = (WORLD_HEIGHT * 4f / 5f) ;
            float bad_width = (WORLD_HEIGHT * 4f / 5f) * TextureManager.tex_region_results_bad.width_to_height;
            obj_result_bad = new ScreenObjectGL(this, TextureManager.tex_region_results_bad, bad_x, bad_y,
                    bad_width, bad_height);

            // Both tutorial texts sit at the same spot with fixed step lists. toggleMenu shows one
            // of them according to the tutorial flags.
            float tut_dis_x = WORLD_WIDTH / 2f;
            float tut_dis_y = 0.7f * WORLD_HEIGHT;
            float tut_dis_height = 0.06f * WORLD_HEIGHT;
            tutorial_disassembling = new ScreenObjectTextGL(this,
                    tut_dis_x, tut_dis_y, 0.7f, tut_dis_height);
            tutorial_disassembling.setText(this.game.getString(R.string.txt_tutorial_disassembling_steps));

            float tut_ass_x = WORLD_WIDTH / 2f;
            float tut_ass_y = 0.7f * WORLD_HEIGHT;
            float tut_ass_height = 0.06f * WORLD_HEIGHT;
            tutorial_assembling = new ScreenObjectTextGL(this,
                    tut_ass_x, tut_ass_y, 0.7f, tut_ass_height);
            tutorial_assembling.setText(this.game.getString(R.string.txt_tutorial_assembling_steps));

            // The menu layer is updated and drawn last, so it sits above the model and the
            // heads-up text.
            object_holder_menu = new ObjectHolder(this);
            object_holder_menu.addObj(obj_menu_background);
            object_holder_menu.addObj(btn_restart);
            object_holder_menu.addObj(btn_resume);
            object_holder_menu.addObj(btn_exit);
            object_holder_menu.addObj(btn_in_game_exit);
            object_holder_menu.addObj(obj_result_gold);
            object_holder_menu.addObj(obj_result_silver);
            object_holder_menu.addObj(obj_result_bronze);
            object_holder_menu.addObj(obj_result_bad);
            object_holder_menu.addObj(obj_text_result);
            object_holder_menu.addObj(obj_text_result_message);
            object_holder_menu.addObj(obj_text_newrecord_message);
            object_holder_menu.addObj(btn_records);
            object_holder_menu.addObj(tutorial_disassembling);
            object_holder_menu.addObj(tutorial_assembling);
        }
    }

    /**
     * Only records the mode. Nothing is reset until startGame runs.
     */
    public void setGameMode(GameMode mode) {
        this.game_mode = mode;
    }

    /**
     * Resets the timer, state, model, heads-up text and camera for a fresh run in the current
     * game_mode. This method is also the restart button's action.
     */
    public void startGame() {
        game_state = GameState.BEGIN;

        game_timer = 0f;
        obj_pm.startGame();
        obj_text_timer.setText("0.0");
        obj_text_result.setText(game.getString(R.string.txt_pause));
        work_complete_icon.changeVisible(false);
        work_complete_message.changeVisible(false);
        // Training and tutorial modes are untimed, so their timer text stays hidden, although
        // game_timer still counts.
        if(game_mode == GameMode.TRAINING || game_mode == GameMode.TUTORIAL_ASSEMBLING ||
                game_mode == GameMode.TUTORIAL_DISASSEMBLING) {
            obj_text_timer.changeVisible(false);
        }
        else{
            obj_text_timer.changeVisible(true);
        }
        // Hides every menu widget and shows the in-game exit button. Because game_state was just
        // set to BEGIN, the call does no grading.
        toggleMenu(false);
        obj_text_fps.changeVisible(((MainActivityGL)game).getSettings().show_fps);
        isDisassemblingTutorial = false;
        isAssemblingTutorial = false;
        // These lines set a common baseline before the switch changes it per mode: no bounds
        // rectangles, no help hints, a hidden bullet box, ammo reduced by 8 and the bullet at its
        // start position.
        obj_pm.setShowRectangles(false);
        obj_pm.obj_zashyolka.setHelp(false);
        obj_pm.obj_magazin.setHelp(false);
        obj_pm.obj_bullet_box.changeVisible(false);
        obj_pm.obj_magazin.incAmmoSize(-8);
        obj_pm.obj_bullet.setStartPosition(true);

        // Any mode not listed keeps the baseline. Each case chooses the menu subtitle and whether
        // the model starts fully connected (ConnectAll) or fully taken apart (DisconnectAll).
        switch(game_mode){
            case DISASSEMBLING:
                obj_text_result_message.setText(game.getString(R.string.txt_disassembling));
                obj_pm.ConnectAll();
                break;
            case ASSEMBLING:
                obj_text_result_message.setText(game.getString(R.string.txt_assembling));
                obj_pm.obj_bullet.setStartPosition(false);
                obj_pm.DisconnectAll();
                break;
            case DISASSEMBLING_ASSEMBLING2:
                // restart from the disassembling phase
                game_mode = GameMode.DISASSEMBLING_ASSEMBLING1;
            // Reached directly or by falling through from phase 2, so the run always starts from a
            // connected model with the combined subtitle.
            case DISASSEMBLING_ASSEMBLING1:
                obj_text_result_message.setText(game.getString(R.string.txt_disassembling_assembling));
                obj_pm.ConnectAll();
                break;
            case TRAINING:
                obj_pm.ConnectAll();
                obj_pm.obj_bullet_box.changeVisible(true);
                // Adds back the 8 removed in the baseline and shows the bullet box, so training
                // starts with ammo available.
                obj_pm.obj_magazin.incAmmoSize(8);
                obj_text_result_message.setText(game.getString(R.string.txt_training));
                break;
            case TUTORIAL_DISASSEMBLING:
                obj_pm.ConnectAll();
                // Bounds rectangles are shown in tutorials only when the settings ask for them.
                obj_pm.setShowRectangles(((MainActivityGL)game).getSettings().show_bounds);
                obj_text_result_message.setText(game.getString(R.string.txt_tutorial));
                isDisassemblingTutorial = true;
                isAssemblingTutorial = false;
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_1));
                // Help hints on obj_zashyolka and obj_magazin are shown only for the first
                // disassembling step. SetTutorialStepTxt(1) turns them off again.
                obj_pm.obj_zashyolka.setHelp(true);
                obj_pm.obj_magazin.setHelp(true);
                break;
            case TUTORIAL_ASSEMBLING:
                obj_pm.DisconnectAll();
                obj_pm.setShowRectangles(((MainActivityGL)game).getSettings().show_bounds);
                obj_text_result_message.setText(game.getString(R.string.txt_tutorial));
                isDisassemblingTutorial = false;
                isAssemblingTutorial = true;
                obj_pm.obj_bullet.setStartPosition(false);
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_1));
                break;
            case FIRING:
                obj_text_result_message.setText(game.getString(R.string.txt_firing));
                obj_pm.obj_bullet.setStartPosition(false);
                obj_pm.ConnectAll();
                obj_pm.obj_bullet_box.changeVisible(true);
                obj_pm.obj_magazin.incAmmoSize(-8);
                break;
        }

        // The model camera is reset on every start so that earlier zoom or panning does not carry
        // over. It is centred at 0.625 of the height, slightly above the world's middle.
        object_holder_pm.camera.setZoom(1);
        object_holder_pm.camera.setPosition(Vector2.tmpVector.set(WORLD_WIDTH / 2f, WORLD_HEIGHT * 0.625f));
    }

    /**
     * Appends the shot count after a space, so 3 shots gives the tip text followed by " 3".
     */
    public void SetFiringTipTxt(int shots_fired){
        tutorial_step.setText(game.getString(R.string.txt_firing_tutor) + " " + shots_fired);
    }

    /**
     * Maps a progress step to a tutorial line. Steps 1 to 7 show disassembling step n+1, and 8
     * shows assembling step 1. Steps -1 to -7 show assembling step |n|+1, and -8 shows
     * disassembling step 1. Any other value leaves the text unchanged.
     */
    public void SetTutorialStepTxt(int step){
        switch (step){
            case -8:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_1));
                break;
            }
            case 1:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_2));
                obj_pm.obj_zashyolka.setHelp(false);
                obj_pm.obj_magazin.setHelp(false);
                break;
            }
            case 2:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_3));
                break;
            }
            case 3:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_4));
                break;
            }
            case 4:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_5));
                break;
            }
            case 5:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_6));
                break;
            }
            case 6:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_7));
                break;
            }
            case 7:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_disassembling_step_8));
                break;
            }
            case 8:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_1));
                break;
            }
            case -1:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_2));
                break;
            }
            case -2:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_3));
                break;
            }
            case -3:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_4));
                break;
            }
            case -4:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_5));
                break;
            }
            case -5:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_6));
                break;
            }
            case -6:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_7));
                break;
            }
            case -7:{
                tutorial_step.setText(game.getString(R.string.txt_tutorial_assembling_step_8));
                break;
            }
        }
    }

    /**
     * The true branch shows the pause or result menu and grades a finished run. The false branch
     * hides everything the menu uses and restores the in-game exit button.
     */
    public void toggleMenu(boolean showMenu) {
        isMenuShowen = showMenu;
        if (showMenu) {
            // A finished run cannot be resumed, so only restart, exit and records stay available.
            if (game_state != GameState.END) {
                btn_resume.toggleVisibility(true);
            }
            obj_text_result_message.toggleVisibility(true);
            obj_text_result.toggleVisibility(true);
            obj_text_newrecord_message.toggleVisibility(false);
            btn_exit.toggleVisibility(true);
            btn_in_game_exit.toggleVisibility(false);
            // This branch is intentionally empty. Records are offered only for timed modes, so
            // training and tutorial menus omit that button.
            if(game_mode == GameMode.TRAINING || game_mode == GameMode.TUTORIAL_ASSEMBLING ||
                    game_mode == GameMode.TUTORIAL_DISASSEMBLING) {
            }
            else {
                btn_records.toggleVisibility(true);
            }
            btn_restart.toggleVisibility(true);
            obj_menu_background.toggleVisibility(true);
            // The thresholds are integer resources and the comparisons are strictly less than.
            // With an excellent threshold of 15, a time of 14.9 earns gold and exactly 15.0 falls
            // to the next tier.
            if(game_state == GameState.END && game_mode == GameMode.FIRING){
                if(game_timer < game.getResources().getInteger(R.integer.firing_exelent_time)){
                    obj_text_result_message.setText(game.getString(R.string.txt_excelent));
                    obj_result_gold.toggleVisibility(true);
                }
                else if(game_timer < game.getResources().getInteger(R.integer.firing_good_time)){
                    obj_text_result_message.setText(game.getString(R.string.txt_good));
                    obj_result_silver.toggleVisibility(true);
                }
                else if(game_timer < game.getResources().getInteger(R.integer.firing_satisafctorily_time)){
                    obj_text_result_message.setText(game.getString(R.string.txt_satisfactorily));
                    obj_result_bronze.toggleVisibility(true);
                }
                else{
                    obj_text_result_message.setText(game.getString(R.string.txt_bad_no_time));
                    obj_result_bad.toggleVisibility(true);
                }
                // Rounds up to 3 decimals so the stored record matches the displayed value. For
                // example, 12.3451 becomes 12.346.
                game_timer = BigDecimal.valueOf(game_timer).setScale(3, RoundingMode.UP).floatValue();
                // A stored record of -1 means no record yet, so the first finished run always
                // becomes the record. After that, only a strictly smaller rounded time replaces
                // it, and the new value is saved straight away.
                if(game_timer < ((MainActivityGL) game).getSettings().record_firing ||
                        ((MainActivityGL) game).getSettings().record_firing == -1){
                    obj_text_newrecord_message.toggleVisibility(true);
                    ((MainActivityGL) game).getSettings().record_firing = game_timer;
                    ((MainActivityGL) game).getSettings().savePrefs();
                }
                obj_text_result.setText(game_timer + " " + game.getString(R.string.txt_seconds));
            }
            if(game_state == GameState.END && game_mode == GameMode.ASSEMBLING){
                // Grading requires the model to pass the full assembling check (-8). Otherwise the
                // run gets the bad image and the wrong-step texts whatever the time.
                if(obj_pm.checkProgress(GameMode.ASSEMBLING, -8)) {
                    if (game_timer < game.getResources().getInteger(R.integer.assembling_exelent_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_excelent));
                        obj_result_gold.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.assembling_good_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_good));
                        obj_result_silver.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.assembling_satisafctorily_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_satisfactorily));
                        obj_result_bronze.toggleVisibility(true);
                    } else {
                        obj_text_result_message.setText(game.getString(R.string.txt_bad_no_time));
                        obj_result_bad.toggleVisibility(true);
                    }
                    game_timer = BigDecimal.valueOf(game_timer).setScale(3, RoundingMode.UP).floatValue();
                    if(game_timer < ((MainActivityGL) game).getSettings().record_assembling ||
                            ((MainActivityGL) game).getSettings().record_assembling == -1){
                        obj_text_newrecord_message.toggleVisibility(true);
                        ((MainActivityGL) game).getSettings().record_assembling = game_timer;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    obj_text_result.setText(game_timer + " " + game.getString(R.string.txt_seconds));
                }
                else{
                    obj_result_bad.toggleVisibility(true);
                    obj_text_result.setText(game.getString(R.string.txt_bad_wrong_step));
                    obj_text_result_message.toggleVisibility(true);
                    obj_text_result_message.setText(game.getString(R.string.txt_bad_step));
                }
            }
            // Phase 1 of a combined run is graded like plain disassembling, including its
            // thresholds and its record slot. A full disassembling check (8) must pass first.
            if(game_state == GameState.END &&
                    (game_mode == GameMode.DISASSEMBLING || game_mode == GameMode.DISASSEMBLING_ASSEMBLING1)){
                if(obj_pm.checkProgress(GameMode.DISASSEMBLING, 8)) {
                    if (game_timer < game.getResources().getInteger(R.integer.disassembling_exelent_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_excelent));
                        obj_result_gold.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.disassembling_good_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_good));
                        obj_result_silver.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.disassembling_satisafctorily_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_satisfactorily));
                        obj_result_bronze.toggleVisibility(true);
                    } else {
                        obj_text_result_message.setText(game.getString(R.string.txt_bad_no_time));
                        obj_result_bad.toggleVisibility(true);
                    }
                    game_timer = BigDecimal.valueOf(game_timer).setScale(3, RoundingMode.UP).floatValue();
                    if(game_timer < ((MainActivityGL) game).getSettings().record_disassembling ||
                            ((MainActivityGL) game).getSettings().record_disassembling == -1){
                        obj_text_newrecord_message.toggleVisibility(true);
                        ((MainActivityGL) game).getSettings().record_disassembling = game_timer;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    obj_text_result.setText(game_timer + " " + game.getString(R.string.txt_seconds));
                }
                else{
                    obj_result_bad.toggleVisibility(true);
                    obj_text_result.setText(game.getString(R.string.txt_bad_wrong_step));
                    obj_text_result_message.toggleVisibility(true);
                    obj_text_result_message.setText(game.getString(R.string.txt_bad_step));
                }
            }
            if(game_state == GameState.END && game_mode == GameMode.DISASSEMBLING_ASSEMBLING2){
                // Phase 2 reuses the assembling progress check but has its own thresholds and its
                // own record slot.
                if(obj_pm.checkProgress(GameMode.ASSEMBLING, -8)) {
                    if (game_timer < game.getResources().getInteger(R.integer.disassembling_assembling_exelent_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_excelent));
                        obj_result_gold.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.disassembling_assembling_good_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_good));
                        obj_result_silver.toggleVisibility(true);
                    } else if (game_timer < game.getResources().getInteger(R.integer.disassembling_assembling_satisafctorily_time)) {
                        obj_text_result_message.setText(game.getString(R.string.txt_satisfactorily));
                        obj_result_bronze.toggleVisibility(true);
                    } else {
                        obj_text_result_message.setText(game.getString(R.string.txt_bad_no_time));
                        obj_result_bad.toggleVisibility(true);
                    }
                    game_timer = BigDecimal.valueOf(game_timer).setScale(3, RoundingMode.UP).floatValue();
                    if(game_timer < ((MainActivityGL) game).getSettings().record_disassembling_assembling ||
                            ((MainActivityGL) game).getSettings().record_disassembling_assembling == -1){
                        obj_text_newrecord_message.toggleVisibility(true);
                        ((MainActivityGL) game).getSettings().record_disassembling_assembling = game_timer;
                        ((MainActivityGL) game).getSettings().savePrefs();
                    }
                    obj_text_result.setText(game_timer + " " + game.getString(R.string.txt_seconds));
                }
                else{
                    obj_result_bad.toggleVisibility(true);
                    obj_text_result.setText(game.getString(R.string.txt_bad_wrong_step));
                    obj_text_result_message.toggleVisibility(true);
                    obj_text_result_message.setText(game.getString(R.string.txt_bad_step));
                }
            }

            // The tutorial step line is hidden while the menu covers the screen in tutorial and
            // firing modes, and the false branch shows it again.
            if(game_mode == GameMode.TUTORIAL_ASSEMBLING || game_mode == GameMode.TUTORIAL_DISASSEMBLING || game_mode == GameMode.FIRING){
                tutorial_step.changeVisible(false);
            }

            // At most one tutorial overview is visible, because startGame never sets both flags to
            // true.
            tutorial_disassembling.changeVisible(isDisassemblingTutorial);
            tutorial_assembling.changeVisible(isAssemblingTutorial);
        } else {
            btn_exit.changeVisible(false);
            btn_in_game_exit.changeVisible(true);
            btn_resume.changeVisible(false);
            btn_restart.changeVisible(false);
            obj_menu_background.changeVisible(false);
            obj_result_gold.changeVisible(false);
            obj_result_silver.changeVisible(false);
            obj_result_bronze.changeVisible(false);
            obj_result_bad.changeVisible(false);
            obj_text_result.changeVisible(false);
            obj_text_result_message.changeVisible(false);
            obj_text_newrecord_message.changeVisible(false);
            btn_records.changeVisible(false);
            // Only these modes use the step line, so other modes never have it turned back on
            // here.
            if(game_mode == GameMode.TUTORIAL_ASSEMBLING || game_mode == GameMode.TUTORIAL_DISASSEMBLING || game_mode == GameMode.FIRING){
                tutorial_step.changeVisible(true);
            }
            tutorial_disassembling.changeVisible(false);
            tutorial_assembling.changeVisible(false);
        }
    }

    /**
     * Per frame, this updates the three layers, handles key events, then touch events, then
     * advances the timer, refreshes the completion indicator and finally the FPS text.
     */
    @Override
    public void update(float deltaTime) {
        object_holder_pm.update(deltaTime);
        object_holder_text.update(deltaTime);
        object_holder_menu.update(deltaTime);

        // Only key event type 1 is handled. The back key opens the menu when it is closed, closes
        // it when open during play, and returns to the main screen once the run has ended.
        List<IInput.KeyEvent> keyEvents = game.getInput().getKeyEvents();
        int len = keyEvents.size();
        for (int i = 0; i < len; i++) {
            IInput.KeyEvent event = keyEvents.get(i);
            switch (event.type) {
                case 1:
                    if (event.keyCode == KeyEvent.KEYCODE_BACK && !isMenuShowen) {
                        toggleMenu(true);
                    } else if (event.keyCode == KeyEvent.KEYCODE_BACK && isMenuShowen) {
                        if (game_state == GameState.END)
                            ((MainActivityGL) game).setMainScreen();
                        else
                            toggleMenu(false);
                    }
                    break;
            }
        }

        List<IInput.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        len = touchEvents.size();

        // Each touch is converted twice because the model camera can be zoomed or moved while the
        // menu camera is not, so one screen point maps to different world points.
        for (int i = 0; i < len; ++i) {
            IInput.TouchEvent event = touchEvents.get(i);
            object_holder_pm.camera.touchToWorld(touchPosPm.set(event.x, event.y));
            object_holder_menu.camera.touchToWorld(touchPos.set(event.x, event.y));
            switch (event.type) {
                case 0: // touch down
                    boolean pm_touched = object_holder_pm.onTouchDown(touchPosPm, event.pointer);
                    // The clock starts only when a touch-down hits something in the model layer.
                    // Touches on empty space or on menu buttons leave the state at BEGIN.
                    if (game_state == GameState.BEGIN && pm_touched) {
                        game_state = GameState.IN_PROGRESS;
                    }

                    object_holder_menu.onTouchDown(touchPos, event.pointer);
                    break;
                case 2: // touch dragged
                    // Drags are dropped while the menu is open, so parts cannot be moved under the
                    // pause screen. Touch-down and touch-up still reach the model layer.
                    if (!isMenuShowen) {
                        object_holder_pm.onDragged(touchPosPm, event.pointer, deltaTime);
                    }
                    break;
                case 1: // touch up
                    object_holder_pm.onTouchUp(touchPosPm, event.pointer);
                    object_holder_menu.onTouchUp(touchPos, event.pointer);

                    // Buttons are checked after both layers have seen the touch-up, in this order:
                    // restart, resume, exit, in-game exit, records. Each button whose click()
                    // returns true fires its action.
                    if (btn_restart.click()) {
                        startGame();
                    }
                    if (btn_resume.click()) {
                        toggleMenu(false);
                    }
                    if (btn_exit.click()) {
                        ((MainActivityGL) game).setMainScreen();
                    }
                    if (btn_in_game_exit.click()) {
                        toggleMenu(true);
                    }
                    if (btn_records.click()) {
                        ((MainActivityGL) game).setRecordsScreen();
                    }
                    break;
            }

        }

        // Because both conditions are needed, pausing through the menu freezes the clock and a run
        // that has not started shows 0.0.
        if (game_state == GameState.IN_PROGRESS && !isMenuShowen) {
            game_timer += deltaTime;
            // The text shows the time rounded up to 3 decimals, while game_timer keeps its
            // unrounded value until grading.
            obj_text_timer.setText("" + BigDecimal.valueOf(game_timer).setScale(3, RoundingMode.UP).floatValue());
        }

        // The indicator follows the model's state every frame. all_connected shows the
        // assembling-complete message, all_disconnected shows the disassembling-complete message,
        // medium hides both, and any other state leaves them as they were.
        if (obj_pm.state == ObjPM.State.all_connected) {
            work_complete_icon.toggleVisibility(true);
            work_complete_message.setText(game.getString(R.string.txt_assemblin_complete));
            work_complete_message.toggleVisibility(true);
        }
        if (obj_pm.state == ObjPM.State.all_disconnected) {
            work_complete_icon.toggleVisibility(true);
            work_complete_message.setText(game.getString(R.string.txt_disassemblin_complete));
            work_complete_message.toggleVisibility(true);
        }
        if (obj_pm.state == ObjPM.State.medium) {
            work_complete_icon.toggleVisibility(false);
            work_complete_message.toggleVisibility(false);
        }

        // Records this frame before the counter is read, and the text is refreshed even when the
        // FPS label is hidden.
        fps.logFrame();
        obj_text_fps.setText("FPS=" + fps.fps);
    }

    /**
     * Clears the colour buffer, then draws with alpha testing and standard source-alpha blending
     * so that translucent textures such as the menu backdrop mix with what lies beneath.
     */
    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Each layer draws over the previous one: the model first, then the heads-up text, then
        // the menu on top.
        object_holder_pm.draw();
        object_holder_text.draw();
        object_holder_menu.draw();
    }

    @Override
    public void pause() {
    }

    /**
     * Asks the activity to reload all resources each time this screen resumes.
     */
    @Override
    public void resume() {
        ((MainActivityGL) game).reloadAllResources();
    }

    @Override
    public void dispose() {
    }

    /**
     * These four getters return the sizes computed in the constructor. No code here reassigns
     * them, so they stay fixed for the screen's lifetime.
     */
    @Override
    public float getWorldWidth() {
        return WORLD_WIDTH;
    }

    @Override
    public float getWorldHeight() {
        return WORLD_HEIGHT;
    }

    @Override
    public float getWorldWidthToPixels() {
        return WORLD_WIDTH_TO_PIXELS;
    }

    @Override
    public float getWorldHeightToPixels() {
        return WORLD_HEIGHT_TO_PIXELS;
    }
}
