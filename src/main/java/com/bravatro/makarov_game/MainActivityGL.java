package com.bravatro.makarov_game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.impl.GLGameActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher activity. It starts on the loading screen, loads the textures, sounds and screens
 * one step per frame on the GL thread, and switches between the screens.
 */
public class MainActivityGL extends GLGameActivity {
    Settings settings;

    ScreenGL_Loading loading_screen;
    ScreenGL_MainMenu main_menu_screen;
    ScreenGL_Game game_screen;
    ScreenGL_Records records_screen;
    ScreenGL_Calibration calibration_screen;
    ScreenGL_TipsAndTricks tips_screen;
    /**
     * The screen that opened the records, where their back button returns.
     */
    IScreen records_opener;
    int loading_step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens read the settings from their constructors on, so they come first.
        settings = new Settings(this);
        settings.startCounter++;
        settings.savePrefs();
        super.onCreate(savedInstanceState);
    }

    @Override
    public IScreen getStartScreen() {
        loading_screen = new ScreenGL_Loading(this);
        return loading_screen;
    }

    /**
     * Polled by the loading screen every frame; each call loads one more part, so the loading
     * screen is drawn between them.
     */
    boolean isResourcesLoaded() {
        switch (loading_step++) {
            case 0:
                break;
            case 1:
                TextureManager.CreateTextures(this);
                break;
            case 2:
                SoundManager.reload(this);
                break;
            case 3:
                main_menu_screen = new ScreenGL_MainMenu(this);
                break;
            case 4:
                game_screen = new ScreenGL_Game(this);
                break;
            case 5:
                records_screen = new ScreenGL_Records(this);
                break;
            case 6:
                calibration_screen = new ScreenGL_Calibration(this);
                break;
            case 7:
                tips_screen = new ScreenGL_TipsAndTricks(this);
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * A surface created anew has lost every texture, so they are all loaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        TextureManager.isLoaded = false;
        super.onSurfaceCreated(gl, config);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundManager.onStop(this);
    }

    public Settings getSettings() {
        return settings;
    }

    void setMainScreen() {
        setScreen(main_menu_screen);
        // The loading screen is shown once; its own textures go with it.
        if (loading_screen != null) {
            loading_screen.dispose();
            loading_screen = null;
        }
    }

    void setCalibrationScreen() {
        setScreen(calibration_screen);
    }

    /**
     * Shows the game as the menu left it: the menu has already set the mode and started it.
     */
    void setGameScreen() {
        setScreen(game_screen);
    }

    void setTipsAndTricksScreen() {
        setScreen(tips_screen);
    }

    void setRecordsScreen() {
        records_opener = getCurrentScreen();
        setScreen(records_screen);
    }

    void setPrevScreen() {
        setScreen(records_opener);
    }

    void reloadAllResources() {
        TextureManager.reload();
        SoundManager.reload(this);
    }

    void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Hands the records, one line per mode, to Android's share chooser.
     */
    void shareMyRecordsInSocialMedia() {
        String text = getString(R.string.app_name) + ", " + getString(R.string.txt_btn_game_records) + ":\n"
                + recordLine(R.string.txt_btn_game_firing, settings.record_firing)
                + recordLine(R.string.txt_btn_game_assembling, settings.record_assembling)
                + recordLine(R.string.txt_btn_game_disassembling, settings.record_disassembling)
                + recordLine(R.string.txt_btn_game_disassembling_assembling, settings.record_disassembling_assembling);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share, getString(R.string.txt_btn_game_records)));
    }

    private String recordLine(int modeName, float record) {
        return getString(modeName) + ": "
                + (record > 0 ? record + " " + getString(R.string.txt_seconds) : getString(R.string.txt_no_record)) + "\n";
    }
}
