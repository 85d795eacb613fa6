package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.Camera2D;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.math.Vector2;

import java.util.ArrayList;

/**
 * Updates, draws and touches a screen's objects in the order they were added: the last added is
 * drawn on top and offered a touch first. Each finger holds the object that took its touch-down
 * until its touch-up; a second finger may hold another object only where one of the two allows
 * it. Fingers that no object takes, while no finger holds one, move the view: one finger pans it
 * (two with the two-finger setting, the other way round with the invert setting), two fingers
 * zoom it.
 */
class ObjectHolder {
    static final int MAX_POINTERS = 10;
    static final float MIN_ZOOM = 0.25f;
    static final float MAX_ZOOM = 2f;

    final IScreen screen;
    Camera2D camera;
    final SpriteBatcher batcher;
    final ArrayList<ScreenObjectGL> objects = new ArrayList<ScreenObjectGL>();
    final ScreenObjectGL[] heldObjects = new ScreenObjectGL[MAX_POINTERS];
    final boolean[] viewPointers = new boolean[MAX_POINTERS];
    final boolean[] down = new boolean[MAX_POINTERS];
    final Vector2[] lastPositions = new Vector2[MAX_POINTERS];
    final Vector2 delta = new Vector2();

    ObjectHolder(IScreen screen) {
        this.screen = screen;
        float width = screen.getWorldWidth(), height = screen.getWorldHeight();
        camera = new Camera2D(screen.game.getGLGraphics(), Vector2.tmpVector.set(width / 2, height / 2),
                Vector2.tmpVector, width, height);
        batcher = new SpriteBatcher(screen.game.getGLGraphics());
        for (int i = 0; i < MAX_POINTERS; i++) lastPositions[i] = new Vector2();
    }

    void addObj(ScreenObjectGL object) {
        objects.add(object);
    }

    void update(float deltaTime) {
        for (int i = 0; i < objects.size(); i++) objects.get(i).update(deltaTime);
    }

    void draw() {
        camera.setViewportAndMatrices();
        batcher.beginBatch();
        for (int i = 0; i < objects.size(); i++) {
            ScreenObjectGL object = objects.get(i);
            if (object.isVisible) object.draw(screen.game.getGLGraphics().getGL(), batcher);
        }
        batcher.endBatch();
    }

    /**
     * True when an object took the touch.
     */
    boolean onTouchDown(Vector2 touchPos, int pointer) {
        down[pointer] = true;
        lastPositions[pointer].set(touchPos);
        for (int i = objects.size() - 1; i >= 0; i--) {
            ScreenObjectGL object = objects.get(i);
            if (mayHold(object) && object.onTouchDown(touchPos)) {
                heldObjects[pointer] = object;
                return true;
            }
        }
        // A finger that holds a part holds the view too.
        boolean partHeld = false;
        for (ScreenObjectGL held : heldObjects) partHeld |= held != null;
        viewPointers[pointer] = !partHeld;
        return false;
    }

    private boolean mayHold(ScreenObjectGL object) {
        for (ScreenObjectGL held : heldObjects) {
            if (held == object) return false;
            if (held != null && !held.allowedToInterractOtherObject && !object.allowedToInterractOtherObject)
                return false;
        }
        return true;
    }

    void onDragged(Vector2 touchPos, int pointer, float deltaTime) {
        delta.set(touchPos).sub(lastPositions[pointer]);
        lastPositions[pointer].set(touchPos);
        ScreenObjectGL held = heldObjects[pointer];
        if (held != null) {
            if (held.canInteractiveMove) held.Move(delta);
        } else if (viewPointers[pointer]) {
            moveView(pointer);
        }
    }

    void onTouchUp(Vector2 touchPos, int pointer) {
        ScreenObjectGL held = heldObjects[pointer];
        heldObjects[pointer] = null;
        viewPointers[pointer] = false;
        down[pointer] = false;
        if (held != null) held.onTouchUp(touchPos);
    }

    /**
     * Pans and zooms by the view finger's move delta; then shifts every finger's last position to
     * the changed view, so the next move is measured from where the finger really is.
     */
    private void moveView(int pointer) {
        Settings settings = ((MainActivityGL) screen.game).getSettings();
        int fingers = 0, other = -1;
        for (int i = 0; i < MAX_POINTERS; i++) {
            if (!viewPointers[i]) continue;
            fingers++;
            if (i != pointer) other = i;
        }
        float oldX = camera.position.x, oldY = camera.position.y, oldZoom = camera.zoom;
        if (fingers >= 2) {
            Vector2 current = lastPositions[pointer], fixed = lastPositions[other];
            float before = Vector2.tmpVector.set(current).sub(delta).sub(fixed).len();
            float after = Vector2.tmpVector.set(current).sub(fixed).len();
            if (before > 0 && after > 0)
                camera.setZoom(Math.min(Math.max(oldZoom * before / after, MIN_ZOOM), MAX_ZOOM));
        }
        if (settings.two_fingers_move ? fingers >= 2 : fingers == 1) {
            // Two fingers pan by their mean move, each drag event moving one of them.
            float share = (fingers >= 2 ? 0.5f : 1f) * (settings.invert_move ? 1 : -1);
            camera.setPosition(Vector2.tmpVector.set(camera.position).add(delta.x * share, delta.y * share));
        }
        float scale = camera.zoom / oldZoom;
        for (int i = 0; i < MAX_POINTERS; i++)
            if (down[i])
                lastPositions[i].set(camera.position.x + (lastPositions[i].x - oldX) * scale,
                        camera.position.y + (lastPositions[i].y - oldY) * scale);
    }
}
