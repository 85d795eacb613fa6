package com.bravatro.gameframework.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.bravatro.gameframework.IAudio;
import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A full-screen GL activity that runs one screen at a time: the GL thread calls the current
 * screen's update and present every frame.
 */
public abstract class GLGameActivity extends Activity implements IGame, GLSurfaceView.Renderer {
    GLSurfaceView glView;
    GLGraphics glGraphics;
    AndroidInput input;
    AndroidAudio audio;
    IScreen screen;
    long lastFrameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
        glGraphics = new GLGraphics(glView);
        input = new AndroidInput(this, glView);
        audio = new AndroidAudio(this);
    }

    /**
     * The first surface starts the start screen; a surface created again after the app was away
     * resumes the current screen, which loads its resources again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glGraphics.gl = gl;
        if (screen == null)
            screen = getStartScreen();
        else
            screen.resume();
        lastFrameTime = SystemClock.elapsedRealtimeNanos();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtimeNanos();
        float deltaTime = (now - lastFrameTime) / 1000000000f;
        lastFrameTime = now;
        screen.update(deltaTime);
        // A screen switched during update is the one presented.
        screen.present(deltaTime);
    }

    @Override
    protected void onPause() {
        glView.onPause();
        if (screen != null) screen.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    /**
     * Pauses the current screen and resumes the given one. Called during a screen's update, which
     * then runs to its end; the old screen is kept as it is, not disposed.
     */
    public void setScreen(IScreen newScreen) {
        screen.pause();
        screen = newScreen;
        newScreen.resume();
    }

    public IScreen getCurrentScreen() {
        return screen;
    }

    public abstract IScreen getStartScreen();

    @Override
    public IInput getInput() {
        return input;
    }

    @Override
    public IAudio getAudio() {
        return audio;
    }

    @Override
    public GLGraphics getGLGraphics() {
        return glGraphics;
    }
}
