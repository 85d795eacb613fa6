package com.bravatro.makarov_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravatro.gameframework.IInput.TouchEvent;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.Camera2D;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.host.GLHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework's rules that the model's jobs rest on: bounded turns, objects carrying their
 * points and zones, contains and clamp, the camera's touch conversion and the input's touches.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** A screen without a game: enough for the geometry of a ScreenObjectGL. */
    static class NoGame extends IScreen {
        NoGame() { super(null); }
        public void update(float deltaTime) {}
        public void present(float deltaTime) {}
        public void pause() {}
        public void resume() {}
        public void dispose() {}
        public float getWorldWidth() { return 1; }
        public float getWorldHeight() { return 1; }
        public float getWorldWidthToPixels() { return 1; }
        public float getWorldHeightToPixels() { return 1; }
    }

    static ScreenObjectGL object(float x, float y, float w, float h) {
        return new ScreenObjectGL(new NoGame(), x, y, w, h);
    }

    static float turn(ScreenObjectGL o, float from, float delta, float min, float max) {
        o.SetAngle(from);
        o.Rotate(delta, min, max);
        return o.angle;
    }

    static void assertXY(float x, float y, Vector2 v) {
        assertEquals("x", x, v.x, 1e-5f);
        assertEquals("y", y, v.y, 1e-5f);
    }

    @Test
    public void boundedRotationClampsAtTheEndsAndNeverWraps() {
        ScreenObjectGL o = object(0, 0, 1, 1);
        assertEquals(0f, turn(o, 20, -24, 0, 20), 0);
        assertEquals(18f, turn(o, 20, -24, 18, 20), 0);
        // min > max: the arc through 360/0 (the slide stop, where "open" is exactly 0)
        assertEquals(358f, turn(o, 0, -24, 358, 0), 0);
        assertEquals(0f, turn(o, 358, 24, 358, 0), 0);
        // from outside the arc: the nearer end in the direction of travel
        assertEquals(346f, turn(o, 0, 36, 296, 346), 0);
        assertEquals(8f, turn(o, 0, 0.5f, 8, 10), 0);
        assertEquals(5f, turn(o, 5, 10, 5, 5), 0);
        o.SetAngle(-10);
        assertEquals(350f, o.angle, 0);
    }

    @Test
    public void pointsZonesPivotAndTouchZonesFollowTurnsAndMoves() {
        ScreenObjectGL o = object(0, 0, 2, 1);
        Vector2 point = new Vector2(2, 0);
        Rectangle zone = new Rectangle(2, 0, 1, 1);
        o.getObjectPoints().addPoint(point);
        o.getObjectZones().addAbsolute(zone);
        o.setPivot(new Vector2(1, 0));
        o.SetAngle(90);
        assertXY(1, 1, point);
        assertXY(1, -1, o.getPosition());
        assertXY(1, 1, zone.lowerLeft);
        assertXY(0, 2, zone.upperRight);
        // the touch zone stands upright now: x 0.5..1.5, y -2..0
        assertTrue(o.getTouchableBounds().contains(new Vector2(1, -0.2f)));
        assertFalse(o.getTouchableBounds().contains(new Vector2(0.2f, -1)));

        o.Move(new Vector2(1, 2));
        assertXY(2, 3, point);
        assertXY(2, 1, o.getPosition());
        assertXY(2, 2, o.getPivot());
        assertXY(2, 3, zone.lowerLeft);
        assertTrue(o.getTouchableBounds().contains(new Vector2(2, 1.8f)));
        // the next turn is about the moved pivot
        o.SetAngle(180);
        assertXY(1, 2, point);
    }

    @Test
    public void containsCountsUpperAndRightEdgesAndClampKeepsToSegments() {
        Rectangle r = new Rectangle(0, 0, 1, 1);
        assertTrue(r.contains(new Vector2(1, 1)));
        assertTrue(r.contains(new Vector2(1, 0.5f)));
        assertFalse(r.contains(new Vector2(0, 0.5f)));
        assertFalse(r.contains(new Vector2(0.5f, 0)));
        assertFalse(new Rectangle(1, 0, 1, 1).contains(new Vector2(1, 0.5f)));
        Rectangle turned = new Rectangle(1, 1, 2, 1);
        turned.rotate_over_pivot(90, new Vector2(1, 1));
        assertXY(0, 3, turned.upperRight);
        assertTrue(turned.contains(new Vector2(0.5f, 2.5f)));
        assertFalse(turned.contains(new Vector2(2.5f, 1.5f)));

        // The slide's ranges and zones as ObjZatvor and ObjPM build them (px = a texture pixel):
        // hold ends at 8 px, outside the hold zone and inside the centre one; the centre range's
        // end, reached by a far recoil, lies in both the centre and the slide-stop zones; the
        // slide-stop range's start, 288 px, only in the centre zone.
        float px = 2.9133286E-4f, x = 0.4988347f, y = 0.51654685f;
        ScreenObjectGL slide = object(x, y, 0.4f, 0.07f);
        Vector2 at = slide.getPosition();
        Rectangle hold = new Rectangle(x - 8 * px, y - 0.005f, 15 * px, 0.01f);
        Rectangle centre = new Rectangle(x + 4 * px, y - 0.004f, 288 * px, 0.008f);
        Rectangle stop = new Rectangle(x + 288 * px, y - 0.005f, 32 * px, 0.01f);
        slide.setMovableBounds(new Rectangle(x, y, 8 * px, 0));
        slide.Move(new Vector2(0.1f, 0.02f));
        assertTrue(centre.contains(at) && !hold.contains(at));
        slide.setMovableBounds(new Rectangle(4 * px + x, y, 288 * px, 0));
        slide.Move(new Vector2(1, 0));
        assertTrue(centre.contains(at) && stop.contains(at));
        slide.setMovableBounds(new Rectangle(288 * px + x, y, 24 * px, 0));
        slide.Move(new Vector2(-1, 0));
        assertTrue(centre.contains(at) && !stop.contains(at));

        // A zero-width segment turned 9.25° about its top (the magazine's rails): a move stays on
        // the line, and its far end is reached exactly.
        ScreenObjectGL magazine = object(0.6f, 0.38f, 0.1f, 0.26f);
        Rectangle rails = new Rectangle(0.6f, 0.12f, 0, 0.26f);
        rails.rotate_over_pivot(9.25f, new Vector2(0.6f, 0.38f));
        magazine.setMovableBounds(rails);
        magazine.Move(new Vector2(0.03f, -0.05f));
        assertEquals(99.25f, new Vector2(magazine.getPosition()).sub(rails.lowerLeft).angle(), 1e-3f);
        magazine.Move(new Vector2(0, -1));
        assertEquals(rails.lowerLeft.x, magazine.getPosition().x, 0);
        assertEquals(rails.lowerLeft.y, magazine.getPosition().y, 0);
    }

    @Test
    public void touchToWorldFollowsAMovedAndZoomedCamera() {
        AppDriver app = new AppDriver().loaded();
        Camera2D camera = app.activity.game_screen.object_holder_pm.camera;
        assertEquals(1280, app.activity.getGLGraphics().getWidth());
        assertEquals(720, app.activity.getGLGraphics().getHeight());
        camera.setZoom(0.5f);
        camera.setPosition(new Vector2(0.6f, 0.3f));
        // the view is 0.5 x 0.28125 world units centred at (0.6, 0.3), y up
        Vector2 touch = new Vector2(0, 0);
        camera.touchToWorld(touch);
        assertXY(0.35f, 0.440625f, touch);
        camera.touchToWorld(touch.set(1280, 720));
        assertXY(0.85f, 0.159375f, touch);
        camera.touchToWorld(touch.set(960, 360));
        assertXY(0.725f, 0.3f, touch);
    }

    @Test
    public void touchesOfTwoPointersReachTheInputInOrder() {
        AppDriver app = new AppDriver();
        GLHost host = app.host;
        app.activity.getInput().getTouchEvents();
        host.down(0, 100, 200);
        host.down(1, 300, 400);
        host.move(1, 310, 420);
        host.up(1);
        host.down(2, 500, 600);
        host.up(0);
        // pointer 2 is now the only one, at index 0
        host.move(2, 520, 610);
        host.up(2);
        assertEquals("0 100,200 #0|0 300,400 #1|2 310,420 #1|1 310,420 #1|0 500,600 #2|1 100,200 #0|"
                        + "2 520,610 #2|1 520,610 #2|", describe(app.activity.getInput().getTouchEvents()));
        assertTrue(app.activity.getInput().getTouchEvents().isEmpty());
    }

    /** Type, pixels and pointer of each event; drags that repeat a finger's last place are left out. */
    static String describe(List<TouchEvent> events) {
        StringBuilder s = new StringBuilder();
        Map<Integer, String> last = new HashMap<Integer, String>();
        for (TouchEvent e : events) {
            String at = e.x + "," + e.y + " #" + e.pointer;
            if (e.type == 2 && at.equals(last.get(e.pointer))) continue;
            last.put(e.pointer, at);
            s.append(e.type).append(' ').append(at).append('|');
        }
        return s.toString();
    }
}
