package com.bravatro.makarov_game;

import com.bravatro.gameframework.gl.Camera2D;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.host.GLHost;

import com.bravatro.gameframework.ISound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does and plays it as a user: GL frames through the activity's
 * renderer, and touches in pixels aimed at world points of a screen's holder.
 */
class AppDriver {
    final ActivityController<MainActivityGL> controller;
    final MainActivityGL activity;
    final GLHost host;
    /**
     * Names of the SoundManager sounds played since loading, in order.
     */
    final List<String> played = new ArrayList<String>();

    AppDriver() {
        // A new process starts with nothing loaded.
        SoundManager.isLoaded = false;
        TextureManager.isLoaded = false;
        GLHost.addAccelerometer(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivityGL.class).setup();
        activity = controller.get();
        host = new GLHost(activity);
        host.surfaceCreated();
    }

    /**
     * Runs frames until the loading screen has handed over.
     */
    AppDriver loaded() {
        for (int i = 0; i < 100 && !(activity.getCurrentScreen() instanceof ScreenGL_MainMenu); i++) host.frames(1);
        try {
            for (Field field : SoundManager.class.getFields()) {
                if (field.getType() != ISound.class) continue;
                ISound sound = (ISound) field.get(null);
                String name = field.getName();
                field.set(null, (ISound) volume -> {
                    played.add(name);
                    sound.play(volume);
                });
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /**
     * Starts a mode from the main menu as a user does: Training at once, the others from the
     * game or tutorial row.
     */
    ScreenGL_Game startMode(ScreenGL_Game.GameMode mode) {
        ScreenGL_MainMenu menu = activity.main_menu_screen;
        ObjectHolder holder = menu.object_holder_controls;
        switch (mode) {
            case TRAINING: tap(holder, menu.btn_training); break;
            case TUTORIAL_ASSEMBLING: tap(holder, menu.btn_tutorial); tap(holder, menu.btn_tutorial_assembling); break;
            case TUTORIAL_DISASSEMBLING: tap(holder, menu.btn_tutorial); tap(holder, menu.btn_tutorial_disassembling); break;
            case FIRING: tap(holder, menu.btn_game); tap(holder, menu.btn_game_firing); break;
            case ASSEMBLING: tap(holder, menu.btn_game); tap(holder, menu.btn_game_assembling); break;
            case DISASSEMBLING: tap(holder, menu.btn_game); tap(holder, menu.btn_game_disassembling); break;
            default: tap(holder, menu.btn_game); tap(holder, menu.btn_game_disassembling_assembling);
        }
        return activity.game_screen;
    }

    Object screen() {
        return activity.getCurrentScreen();
    }

    float[] pixel(Camera2D camera, float x, float y) {
        float width = camera.frustumWidth * camera.zoom, height = camera.frustumHeight * camera.zoom;
        return new float[]{(x - camera.position.x + width / 2) / width * activity.getGLGraphics().getWidth(),
                (1 - (y - camera.position.y + height / 2) / height) * activity.getGLGraphics().getHeight()};
    }

    void down(ObjectHolder holder, int pointer, float x, float y) {
        float[] p = pixel(holder.camera, x, y);
        host.down(pointer, p[0], p[1]);
        host.frames(1);
    }

    void move(ObjectHolder holder, int pointer, float x, float y) {
        float[] p = pixel(holder.camera, x, y);
        host.move(pointer, p[0], p[1]);
        host.frames(1);
    }

    void up(int pointer) {
        host.up(pointer);
        host.frames(1);
    }

    void tap(ObjectHolder holder, ScreenObjectGL object) {
        Vector2 p = object.getPosition();
        down(holder, 0, p.x, p.y);
        up(0);
    }

    /**
     * Moves a pointer that is down from (x, y) by (dx, dy) in steps, a frame after each.
     */
    void drag(ObjectHolder holder, int pointer, float x, float y, float dx, float dy, int steps) {
        for (int i = 1; i <= steps; i++) move(holder, pointer, x + dx * i / steps, y + dy * i / steps);
    }

    /**
     * Moves a pointer that is down along an arc about pivot from angle `from` to `to` (degrees).
     */
    void arc(ObjectHolder holder, int pointer, Vector2 pivot, float radius, float from, float to, int steps) {
        for (int i = 1; i <= steps; i++) {
            double a = Math.toRadians(from + (to - from) * i / steps);
            move(holder, pointer, pivot.x + radius * (float) Math.cos(a), pivot.y + radius * (float) Math.sin(a));
        }
    }
}
