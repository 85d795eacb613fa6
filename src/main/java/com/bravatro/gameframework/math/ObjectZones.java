package com.bravatro.gameframework.math;

import java.util.ArrayList;

/**
 * A set of zones owned by an object. Relative zones are fractions of the owner's live texture
 * rectangle and turn with the zones' angle about the owner's position. Absolute zones are kept by
 * reference and are moved and turned by the owner.
 */
public class ObjectZones {
    final Vector2 position;
    final Rectangle textureRect;
    float angle;
    final ArrayList<Rectangle> relativeZones = new ArrayList<Rectangle>();
    final ArrayList<Rectangle> absoluteZones = new ArrayList<Rectangle>();
    private final Rectangle scratch = new Rectangle();

    public ObjectZones(Vector2 position, Rectangle textureRect, float angle) {
        this.position = position;
        this.textureRect = textureRect;
        this.angle = angle;
    }

    public void addRelative(Rectangle zone) {
        relativeZones.add(zone);
    }

    public void addAbsolute(Rectangle zone) {
        absoluteZones.add(zone);
    }

    public void clear() {
        relativeZones.clear();
        absoluteZones.clear();
    }

    public void set_angle(float degrees) {
        angle = Vector2.normalizeAngle(degrees);
    }

    public boolean contains(Vector2 p) {
        for (int i = 0; i < relativeZones.size(); i++)
            if (zone(i).contains(p)) return true;
        for (int i = 0; i < absoluteZones.size(); i++)
            if (absoluteZones.get(i).contains(p)) return true;
        return false;
    }

    /**
     * Number of zones, relative ones first.
     */
    public int size() {
        return relativeZones.size() + absoluteZones.size();
    }

    /**
     * The zone at index in world coordinates. A relative zone comes back in a scratch rectangle
     * that the next call overwrites.
     */
    public Rectangle zone(int index) {
        if (index >= relativeZones.size()) return absoluteZones.get(index - relativeZones.size());
        scratch.set(relativeZones.get(index));
        scratch.relative_scale(textureRect);
        scratch.rotate_over_pivot(angle, position);
        return scratch;
    }

    public void translate(float dx, float dy) {
        for (Rectangle zone : absoluteZones) zone.translate(dx, dy);
    }

    public void rotate(float degrees, Vector2 pivot) {
        for (Rectangle zone : absoluteZones) zone.rotate_over_pivot(degrees, pivot);
    }
}
