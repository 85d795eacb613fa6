package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.math.ObjectPoints;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite on a screen: its centre position, angle and live texture rectangle, the zones that take
 * touches, the bounds it may move in, and the points and zones that move and turn with it.
 * Positions and sizes are in world units, angles in degrees counter-clockwise in [0, 360).
 */
public class ScreenObjectGL {
    /**
     * Half the side of the default movable bounds: far beyond any screen, so dragging is free.
     */
    static final float FREE_MOVE = 10000f;
    static final float BLINK_PERIOD = 0.25f;

    protected IScreen screen;
    public TextureRegion texture_region;
    protected Vector2 position = new Vector2();
    protected float angle;

    protected boolean isEnabled = true;
    boolean isVisible = true;
    public boolean showRectangles;
    protected boolean isTouchedDown;
    protected boolean canInteractiveRotate = true;
    protected boolean canInteractiveMove = true;
    boolean allowedToInterractOtherObject;

    float width, height;
    Rectangle textureRect;
    final Vector2 pivot = new Vector2();
    ObjectZones touchableBounds;
    ObjectZones objectZones;
    ObjectPoints objectPoints;
    Rectangle movableBounds;

    float transparency = 1;
    boolean isBlinking;
    float blinkTime;
    private final Vector2 target = new Vector2();
    /**
     * The four corners of a zone outline, made on the first outline drawn.
     */
    private FloatBuffer corners;

    /**
     * Leaves init to the subclass, which calls it once its own fields are set.
     */
    protected ScreenObjectGL(IScreen screen) {
        this.screen = screen;
    }

    public ScreenObjectGL(IScreen screen, float x, float y, float w, float h) {
        this(screen);
        init(x, y, w, h);
    }

    ScreenObjectGL(IScreen screen, TextureRegion region, float x, float y, float w, float h) {
        this(screen);
        texture_region = region;
        init(x, y, w, h);
    }

    /**
     * Centre (x, y) and size w x h. Touchable over its texture rectangle, free to move, pivot at
     * the centre.
     */
    protected void init(float x, float y, float w, float h) {
        position.set(x, y);
        width = w;
        height = h;
        angle = 0;
        textureRect = new Rectangle(x - w / 2, y - h / 2, w, h);
        pivot.set(x, y);
        touchableBounds = new ObjectZones(position, textureRect, 0);
        touchableBounds.addRelative(new Rectangle(0, 0, 1, 1));
        objectZones = new ObjectZones(position, textureRect, 0);
        objectPoints = new ObjectPoints();
        movableBounds = new Rectangle(-FREE_MOVE, -FREE_MOVE, 2 * FREE_MOVE, 2 * FREE_MOVE);
    }

    public void update(float deltaTime) {
        if (isBlinking) blinkTime += deltaTime;
    }

    /**
     * Draws the region into the texture rectangle at the object's angle; with showRectangles, also
     * the outlines of the touchable zones through gl, which may be null while that is off.
     */
    public void draw(GL10 gl, SpriteBatcher batcher) {
        if (texture_region != null && transparency > 0) {
            float alpha = transparency;
            // A blinking object dims every other period.
            if (isBlinking && (int) (blinkTime / BLINK_PERIOD) % 2 == 1) alpha *= 0.25f;
            batcher.setColor(1, 1, 1, alpha);
            batcher.drawSprite(textureRect, position, angle, texture_region);
            batcher.setColor(1, 1, 1, 1);
        }
        if (showRectangles && gl != null) drawTouchableBounds(gl, batcher);
    }

    private void drawTouchableBounds(GL10 gl, SpriteBatcher batcher) {
        batcher.flush();
        if (corners == null)
            corners = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(0, 1, 0, 1);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        for (int i = 0; i < touchableBounds.size(); i++) {
            Rectangle zone = touchableBounds.zone(i);
            corners.clear();
            putCorner(zone, 0, 0);
            putCorner(zone, zone.width, 0);
            putCorner(zone, zone.width, zone.height);
            putCorner(zone, 0, zone.height);
            corners.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, corners);
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(1, 1, 1, 1);
    }

    private void putCorner(Rectangle zone, float x, float y) {
        target.set(x, y).rotate(zone.angle).add(zone.lowerLeft);
        corners.put(target.x).put(target.y);
    }

    /**
     * Reloads this object's texture after the GL context was lost.
     */
    void onResume() {
        if (texture_region != null) texture_region.texture.reload();
    }

    /**
     * True when the touch lands in the touchable zones of this enabled, visible object, which is
     * then held until onTouchUp.
     */
    public boolean onTouchDown(Vector2 touchPos) {
        if (!isEnabled || !isVisible || !touchableBounds.contains(touchPos)) return false;
        isTouchedDown = true;
        return true;
    }

    /**
     * Releases the object; true when it was held.
     */
    public boolean onTouchUp(Vector2 touchPos) {
        boolean wasTouched = isTouchedDown;
        isTouchedDown = false;
        return wasTouched;
    }

    public boolean isTouchedDown() {
        return isTouchedDown;
    }

    /**
     * Moves by delta world units, kept inside the movable bounds.
     */
    public void Move(Vector2 delta) {
        moveTo(position.x + delta.x, position.y + delta.y);
    }

    public void SetPosition(Vector2 newPosition) {
        moveTo(newPosition.x, newPosition.y);
    }

    /**
     * Puts the centre at the point of the movable bounds nearest to (x, y) and carries the
     * texture rectangle, pivot, object points and object zones along.
     */
    private void moveTo(float x, float y) {
        movableBounds.clamp(target.set(x, y));
        float dx = target.x - position.x, dy = target.y - position.y;
        position.set(target);
        textureRect.translate(dx, dy);
        pivot.add(dx, dy);
        objectPoints.translate(dx, dy);
        objectZones.translate(dx, dy);
    }

    public void Rotate(float deltaAngle) {
        turnTo(angle + deltaAngle);
    }

    public void SetAngle(float newAngle) {
        turnTo(newAngle);
    }

    /**
     * Turns by deltaAngle within the arc from min counter-clockwise to max, clamping at its ends;
     * min greater than max means the arc through 360/0. From outside the arc the angle counts from
     * the nearer end.
     */
    protected void Rotate(float deltaAngle, float min, float max) {
        float span = Vector2.normalizeAngle(max - min);
        float relative = Vector2.normalizeAngle(angle - min);
        if (relative > span && relative - span >= 360 - relative) relative -= 360;
        relative = Math.min(Math.max(relative + deltaAngle, 0), span);
        turnTo(min + relative);
    }

    /**
     * Turns about the pivot to newAngle, carrying the position, texture rectangle, object points
     * and object zones along; the touchable zones take the same angle.
     */
    private void turnTo(float newAngle) {
        newAngle = Vector2.normalizeAngle(newAngle);
        float delta = newAngle - angle;
        if (delta != 0) {
            float oldX = position.x, oldY = position.y;
            Rectangle.rotateAround(position, delta, pivot.x, pivot.y);
            textureRect.translate(position.x - oldX, position.y - oldY);
            objectPoints.rotate(delta, pivot);
            objectZones.rotate(delta, pivot);
        }
        angle = newAngle;
        touchableBounds.set_angle(newAngle);
    }

    public void setPivot(Vector2 newPivot) {
        pivot.set(newPivot);
    }

    protected Vector2 getPivot() {
        return pivot;
    }

    public Vector2 getPosition() {
        return position;
    }

    /**
     * The live drawing rectangle; callers may reshape it.
     */
    public Rectangle getTextureRect() {
        return textureRect;
    }

    public ObjectZones getTouchableBounds() {
        return touchableBounds;
    }

    protected void setTouchableBounds(ObjectZones zones) {
        touchableBounds = zones;
    }

    protected ObjectZones getObjectZones() {
        return objectZones;
    }

    protected ObjectPoints getObjectPoints() {
        return objectPoints;
    }

    protected void setMovableBounds(Rectangle bounds) {
        movableBounds = bounds;
    }

    protected Rectangle getMovableBounds() {
        return movableBounds;
    }

    /**
     * Whether a second finger may hold this object while another finger holds a different one.
     */
    protected void setAllowedToInterractOtherObject(boolean allowed) {
        allowedToInterractOtherObject = allowed;
    }

    public void changeVisible(boolean visible) {
        isVisible = visible;
    }

    void toggleVisibility(boolean visible) {
        changeVisible(visible);
    }

    /**
     * 0 hides the sprite, 1 shows it; it still takes touches either way.
     */
    public void setTransparent(float alpha) {
        transparency = alpha;
    }

    public void SetBlinking(boolean blinking) {
        isBlinking = blinking;
        blinkTime = 0;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
