package com.bravatro.gameframework.gl;

import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Orthographic view of frustumWidth x frustumHeight world units (times zoom) centred at position.
 */
public class Camera2D {
    public final Vector2 position;
    /**
     * The view's centre stays within half a frustum of this point, so the world can't be moved
     * out of sight.
     */
    final Vector2 home;
    public float zoom = 1;
    public final float frustumWidth, frustumHeight;
    final GLGraphics glGraphics;

    public Camera2D(GLGraphics glGraphics, Vector2 position, Vector2 home, float frustumWidth, float frustumHeight) {
        this.glGraphics = glGraphics;
        this.position = new Vector2(position);
        this.home = new Vector2(home);
        this.frustumWidth = frustumWidth;
        this.frustumHeight = frustumHeight;
    }

    public void setViewportAndMatrices() {
        GL10 gl = glGraphics.getGL();
        gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(position.x - frustumWidth * zoom / 2, position.x + frustumWidth * zoom / 2,
                position.y - frustumHeight * zoom / 2, position.y + frustumHeight * zoom / 2, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Converts a point in pixels, y down from the view's top, into world units, in place.
     */
    public void touchToWorld(Vector2 touch) {
        touch.set(touch.x / glGraphics.getWidth() * frustumWidth * zoom,
                (1 - touch.y / glGraphics.getHeight()) * frustumHeight * zoom);
        touch.add(position.x - frustumWidth * zoom / 2, position.y - frustumHeight * zoom / 2);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setPosition(Vector2 newPosition) {
        position.set(Math.min(Math.max(newPosition.x, home.x - frustumWidth / 2), home.x + frustumWidth / 2),
                Math.min(Math.max(newPosition.y, home.y - frustumHeight / 2), home.y + frustumHeight / 2));
    }
}
