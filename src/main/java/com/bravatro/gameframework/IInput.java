package com.bravatro.gameframework;

import java.util.List;

/**
 * Input buffered between two calls: each get...Events call returns the events that arrived since
 * the previous one.
 */
public interface IInput {
    class KeyEvent {
        /**
         * 0 key down, 1 key up.
         */
        public int type;
        public int keyCode;
    }

    class TouchEvent {
        /**
         * 0 touch down, 1 touch up, 2 dragged.
         */
        public int type;
        /**
         * Pixels from the view's top-left corner.
         */
        public int x, y;
        public int pointer;
    }

    List<KeyEvent> getKeyEvents();

    List<TouchEvent> getTouchEvents();

    /**
     * Accelerometer readings in m/s².
     */
    float getAccelX();

    float getAccelY();

    float getAccelZ();

    /**
     * Reading of one axis: 0 X, 1 Y, 2 Z.
     */
    float getAccelN(int axis);
}
