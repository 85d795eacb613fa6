/*
 * STAND-IN for the host's part that Robolectric doesn't play: the GL thread of the activity's
 * GLSurfaceView (which never calls its renderer here) and the user's fingers, keys and tilts. It
 * calls the renderer as the GL thread would, with a fixed frame time, and sends input to the
 * activity's view and sensor service the way Android delivers it.
 */
package com.bravatro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GLHost {
    public static final long FRAMES_PER_SECOND = 60;

    public final StandInGL10 gl = new StandInGL10();
    final Activity activity;
    final GLSurfaceView.Renderer renderer;
    final View view;
    final List<MotionEvent.PointerProperties> pointers = new ArrayList<>();
    final List<MotionEvent.PointerCoords> coords = new ArrayList<>();
    long downTime;
    long framesPlayed;

    public GLHost(Activity activity) {
        this.activity = activity;
        renderer = (GLSurfaceView.Renderer) activity;
        view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Gives the app an accelerometer; call before the activity is created.
     */
    public static void addAccelerometer(Context context) {
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * The surface is (re)created and sized as the view.
     */
    public void surfaceCreated() {
        // The renderer gets null as the EGLConfig here, unlike Android's GL thread, which passes
        // the config it chose for the surface.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, view.getWidth(), view.getHeight());
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame ends at its whole nanosecond, so every 60 frames make a second exactly.
            long elapsed = framesPlayed * 1000000000L / FRAMES_PER_SECOND;
            framesPlayed++;
            // Each frame advances the clock by a fixed one sixtieth of a second, and the clock
            // moves only here, unlike a real GL thread, whose frame intervals vary.
            ShadowSystemClock.advanceBy(Duration.ofNanos(framesPlayed * 1000000000L / FRAMES_PER_SECOND - elapsed));
            shadowOf(Looper.getMainLooper()).idle();
            renderer.onDrawFrame(gl.gl);
        }
    }

    public void seconds(float seconds) {
        frames(Math.round(seconds * FRAMES_PER_SECOND));
    }

    public void down(int pointer, float x, float y) {
        if (pointers.isEmpty()) downTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = pointer;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords point = new MotionEvent.PointerCoords();
        point.x = x;
        point.y = y;
        point.pressure = 1;
        point.size = 1;
        pointers.add(properties);
        coords.add(point);
        int index = pointers.size() - 1;
        send(index == 0 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    public void move(int pointer, float x, float y) {
        MotionEvent.PointerCoords point = coords.get(indexOf(pointer));
        point.x = x;
        point.y = y;
        send(MotionEvent.ACTION_MOVE);
    }

    public void up(int pointer) {
        int index = indexOf(pointer);
        send(pointers.size() == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        pointers.remove(index);
        coords.remove(index);
    }

    public void tap(float x, float y) {
        down(0, x, y);
        frames(1);
        up(0);
        frames(1);
    }

    public void back() {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(1);
    }

    /**
     * Accelerometer reading in m/s².
     */
    public void tilt(float x, float y, float z) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build());
    }

    private int indexOf(int pointer) {
        for (int i = 0; i < pointers.size(); i++)
            if (pointers.get(i).id == pointer) return i;
        throw new IllegalArgumentException("pointer " + pointer + " is not down");
    }

    private void send(int action) {
        // Events carry source 0 and device id 0, unlike a real touchscreen, whose events are
        // marked SOURCE_TOUCHSCREEN.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers.size(),
                pointers.toArray(new MotionEvent.PointerProperties[0]), coords.toArray(new MotionEvent.PointerCoords[0]),
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
