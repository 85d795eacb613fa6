package com.bravatro.gameframework.math;

/**
 * 2D vector in world units. Angles are in degrees, counter-clockwise, with y up.
 */
public class Vector2 {
    /**
     * Shared scratch vector for callers. Framework code reads it but never keeps or reuses it.
     */
    public static final Vector2 tmpVector = new Vector2();

    /**
     * Two positions closer than this on both axes count as equal.
     */
    static final float EPSILON = 1e-5f;

    public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
        return this;
    }

    public Vector2 add(Vector2 other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    public Vector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 sub(Vector2 other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }

    public Vector2 mul(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        return this;
    }

    public float len() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction of this vector in [0, 360).
     */
    public float angle() {
        return normalizeAngle((float) Math.toDegrees(Math.atan2(y, x)));
    }

    /**
     * Turns this vector counter-clockwise by the given degrees.
     */
    public Vector2 rotate(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float newX = x * cos - y * sin;
        float newY = x * sin + y * cos;
        x = newX;
        y = newY;
        return this;
    }

    /**
     * Points this vector at the given direction and keeps its length.
     */
    public Vector2 set_angle(float degrees) {
        float length = len();
        double rad = Math.toRadians(degrees);
        x = length * (float) Math.cos(rad);
        y = length * (float) Math.sin(rad);
        return this;
    }

    /**
     * Signed turn from other's direction to this one, in (-180, 180]. Positive is
     * counter-clockwise, the same sense as a rotation.
     */
    public float deltaAngle(Vector2 other) {
        float delta = angle() - other.angle();
        if (delta > 180) delta -= 360;
        if (delta <= -180) delta += 360;
        return delta;
    }

    public boolean equal(Vector2 other) {
        return Math.abs(x - other.x) < EPSILON && Math.abs(y - other.y) < EPSILON;
    }

    /**
     * Brings any angle into [0, 360).
     */
    public static float normalizeAngle(float degrees) {
        float result = degrees % 360f;
        if (result < 0) result += 360f;
        if (result >= 360f) result -= 360f;
        return result;
    }
}
