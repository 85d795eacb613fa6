package com.bravatro.gameframework.math;

/**
 * Rectangle given by its lower-left corner, width and height, turned by an angle about that
 * corner. upperRight is the turned opposite corner. Width or height may be zero, which makes a
 * segment (used as movable bounds).
 */
public class Rectangle {
    public final Vector2 lowerLeft = new Vector2();
    public final Vector2 upperRight = new Vector2();
    public float width, height;
    /**
     * Rotation in degrees about lowerLeft, counter-clockwise.
     */
    public float angle;

    public Rectangle() {
    }

    public Rectangle(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public Rectangle(Rectangle other) {
        set(other);
    }

    public Rectangle set(float x, float y, float width, float height) {
        lowerLeft.set(x, y);
        this.width = width;
        this.height = height;
        angle = 0;
        updateUpperRight();
        return this;
    }

    public Rectangle set(Rectangle other) {
        lowerLeft.set(other.lowerLeft);
        width = other.width;
        height = other.height;
        angle = other.angle;
        updateUpperRight();
        return this;
    }

    public void translate(float dx, float dy) {
        lowerLeft.add(dx, dy);
        upperRight.add(dx, dy);
    }

    /**
     * Turns the rectangle counter-clockwise about pivot. The pivot may be Vector2.tmpVector.
     */
    public void rotate_over_pivot(float degrees, Vector2 pivot) {
        if (degrees == 0) return;
        rotateAround(lowerLeft, degrees, pivot.x, pivot.y);
        angle = Vector2.normalizeAngle(angle + degrees);
        updateUpperRight();
    }

    /**
     * Maps this rectangle, given in fractions of frame (0,0 its lower-left corner, 1,1 its
     * upper-right), into frame's coordinates.
     */
    public void relative_scale(Rectangle frame) {
        localToWorld(frame, lowerLeft.x * frame.width, lowerLeft.y * frame.height, lowerLeft);
        width *= frame.width;
        height *= frame.height;
        angle = Vector2.normalizeAngle(frame.angle + angle);
        updateUpperRight();
    }

    /**
     * Moves the rectangle so that its centre is at p, keeping its size and angle.
     */
    public void set_position(Vector2 p) {
        float x = p.x, y = p.y;
        localToWorld(this, width / 2, height / 2, upperRight);
        lowerLeft.add(x - upperRight.x, y - upperRight.y);
        updateUpperRight();
    }

    /**
     * True for points inside, counting the upper and right edges but not the lower and left ones,
     * so that two rectangles meeting at an edge never both hold a point on it.
     */
    public boolean contains(Vector2 p) {
        if (angle == 0)
            return p.x > lowerLeft.x && p.x <= upperRight.x && p.y > lowerLeft.y && p.y <= upperRight.y;
        float lx = p.x - lowerLeft.x, ly = p.y - lowerLeft.y;
        double rad = Math.toRadians(-angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float x = lx * cos - ly * sin, y = lx * sin + ly * cos;
        return x > 0 && x <= width && y > 0 && y <= height;
    }

    /**
     * Moves p to the nearest point of this rectangle, measured in its own turned frame.
     */
    public void clamp(Vector2 p) {
        if (angle == 0) {
            p.set(Math.min(Math.max(p.x, lowerLeft.x), upperRight.x),
                    Math.min(Math.max(p.y, lowerLeft.y), upperRight.y));
            return;
        }
        p.sub(lowerLeft).rotate(-angle);
        localToWorld(this, Math.min(Math.max(p.x, 0), width), Math.min(Math.max(p.y, 0), height), p);
    }

    private void updateUpperRight() {
        localToWorld(this, width, height, upperRight);
    }

    /**
     * Writes frame.lowerLeft + (x, y) turned by frame.angle into out.
     */
    private static void localToWorld(Rectangle frame, float x, float y, Vector2 out) {
        out.set(x, y);
        if (frame.angle != 0) out.rotate(frame.angle);
        out.add(frame.lowerLeft);
    }

    /**
     * Turns p counter-clockwise about (px, py).
     */
    public static void rotateAround(Vector2 p, float degrees, float px, float py) {
        p.add(-px, -py).rotate(degrees).add(px, py);
    }
}
