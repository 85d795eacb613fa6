package com.bravatro.gameframework.math;

import java.util.ArrayList;

/**
 * Points registered by an object. The vectors themselves are kept, so the owner's moves and turns
 * reach every holder of them.
 */
public class ObjectPoints {
    final ArrayList<Vector2> points = new ArrayList<Vector2>();

    public void addPoint(Vector2 point) {
        points.add(point);
    }

    public void translate(float dx, float dy) {
        for (Vector2 point : points) point.add(dx, dy);
    }

    public void rotate(float degrees, Vector2 pivot) {
        for (Vector2 point : points) Rectangle.rotateAround(point, degrees, pivot.x, pivot.y);
    }
}
