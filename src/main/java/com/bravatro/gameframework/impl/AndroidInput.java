/*
 * The view's touch and key callbacks on the UI thread append events to two buffers, and the GL
 * thread takes them out through getTouchEvents and getKeyEvents. All four methods are synchronized
 * on this object, so a get call never sees half an append. The sensor callback copies the newest
 * accelerometer values into one array that the accessors read.
 */
package com.bravatro.gameframework.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.bravatro.gameframework.IInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the view's touches (every pointer) and keys on the UI thread, and hands them to the GL
 * thread in the order they came. Also keeps the latest accelerometer reading.
 */
public class AndroidInput implements IInput, View.OnTouchListener, View.OnKeyListener, SensorEventListener {
    private final List<TouchEvent> touchBuffer = new ArrayList<TouchEvent>();
    private final List<KeyEvent> keyBuffer = new ArrayList<KeyEvent>();
    private final float[] accel = new float[3];

    public AndroidInput(Context context, View view) {
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        // The view must hold focus to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer keeps the readings at zero.
        if (accelerometer != null)
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        // The action index only names the pointer for down and up actions; a move reports every
        // pointer.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                addTouch(0, event, index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // A cancel counts as an up, so no pointer stays down after an aborted gesture.
            case MotionEvent.ACTION_CANCEL:
                addTouch(1, event, index);
                break;
            case MotionEvent.ACTION_MOVE:
                // One move event may cover several pointers, so each gets its own dragged event.
                for (int i = 0; i < event.getPointerCount(); i++)
                    addTouch(2, event, i);
                break;
        }
        // Returning true consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    private void addTouch(int type, MotionEvent event, int index) {
        TouchEvent touch = new TouchEvent();
        touch.type = type;
        // The coordinates are cut to whole pixels.
        touch.x = (int) event.getX(index);
        touch.y = (int) event.getY(index);
        // The pointer id stays the same for a finger through the whole gesture, while its index
        // can change.
        touch.pointer = event.getPointerId(index);
        touchBuffer.add(touch);
    }

    @Override
    public synchronized boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        // Returning false leaves ACTION_MULTIPLE events to the system.
        if (event.getAction() == android.view.KeyEvent.ACTION_MULTIPLE) return false;
        KeyEvent key = new KeyEvent();
        // Any action other than down is stored as an up.
        key.type = event.getAction() == android.view.KeyEvent.ACTION_DOWN ? 0 : 1;
        key.keyCode = keyCode;
        keyBuffer.add(key);
        // Back is the game's own key; the others keep their usual meaning.
        return keyCode == android.view.KeyEvent.KEYCODE_BACK;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        // The caller gets its own copy; events that come after the clear wait for the next call.
        // With no events it gets an empty list.
        List<TouchEvent> events = new ArrayList<TouchEvent>(touchBuffer);
        touchBuffer.clear();
        return events;
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = new ArrayList<KeyEvent>(keyBuffer);
        keyBuffer.clear();
        return events;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // X, Y and Z are copied into accel[0..2].
        System.arraycopy(event.values, 0, accel, 0, 3);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The readings are used as they come, whatever their accuracy.
    }

    @Override
    public float getAccelX() {
        return accel[0];
    }

    @Override
    public float getAccelY() {
        return accel[1];
    }

    @Override
    public float getAccelZ() {
        return accel[2];
    }

    @Override
    public float getAccelN(int axis) {
        // An axis outside 0..2 throws ArrayIndexOutOfBoundsException.
        return accel[axis];
    }
}
