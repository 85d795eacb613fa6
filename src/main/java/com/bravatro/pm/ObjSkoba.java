/*
 * Drives a draggable part of obj_pm that turns about a fixed pivot between CLOSE_ANGLE and
 * OPEN_ANGLE and can latch into a hold state. onTouchDown stores the touch relative to the pivot,
 * Move turns each drag step into a rotation, and onTouchUp chooses between hold and close, playing
 * a sound and calling obj_pm.moveProgress. While the part is not touched, update turns it back
 * toward smaller angles within the current bounds. Every state change calls
 * obj_pm.recalcConnectedStatus. Placement is derived from obj_pm's position and texture rect, so
 * those must already be set when the constructor runs.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjSkoba extends ScreenObjectGL {
    enum State { close, hold };

    ObjPM obj_pm;

    public State state;

    /**
     * Lower and upper limits handed to every Rotate call: close gives CLOSE..OPEN (0..20), and
     * hold narrows this to HOLD..OPEN (18..20).
     */
    float bound_angle1, bound_angle2;

    ObjectZones touchableBounds;

    Vector2 prevTouchPos;
    Vector2 nextTouchPos;
    Vector2 rotation_pivot;

    final float OPEN_ANGLE;
    final float HOLD_ANGLE;
    final float CLOSE_ANGLE;

    public ObjSkoba(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        this.texture_region = TextureManager.tex_region_pm_skoba;

        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();
        rotation_pivot = new Vector2();

        OPEN_ANGLE = 20.0f;
        HOLD_ANGLE = 18.0f;
        CLOSE_ANGLE = 0.0f;

        float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
        float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;

        // Placement starts at obj_pm's lower corner (position minus half size) and adds half this
        // object's size to get its centre. It then adds a fixed pixel offset scaled by obj_pm's
        // coefficients.
        float y = (obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2) +  h / 2 + 459 *obj_pm.PIXEL_TO_WORLD_COEFF_H;
        float x = (obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2) +  w / 2 + 403 *obj_pm.PIXEL_TO_WORLD_COEFF_W;

        init(x, y, w, h);
    }

    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w ,h);
        state = State.close;

        bound_angle1 = CLOSE_ANGLE;
        bound_angle2 = OPEN_ANGLE;

        // The pivot is a fixed scaled offset from the object's centre, and both the spring-back
        // and drag rotations swing about it.
        rotation_pivot.set(x + 202f * obj_pm.PIXEL_TO_WORLD_COEFF_W, y - 150f * obj_pm.PIXEL_TO_WORLD_COEFF_H);

        canInteractiveRotate = false;

        touchableBounds = new ObjectZones(this.position, getTextureRect(), 0.0f);
        touchableBounds.addRelative(new Rectangle(-0.1f, -0.1f, 0.35f, 0.9f));
        touchableBounds.addRelative(new Rectangle(0.25f, -0.1f, 0.75f, 0.35f));
        this.setTouchableBounds(touchableBounds);
    }

    private void setClose() {
        state = State.close;
        bound_angle1 = CLOSE_ANGLE;
        bound_angle2 = OPEN_ANGLE;
        obj_pm.recalcConnectedStatus();
    }
    private void setHold() {
        state = State.hold;
        bound_angle1 = HOLD_ANGLE;
        bound_angle2 = OPEN_ANGLE;
        obj_pm.recalcConnectedStatus();
    }

    public void FullDisconnectAction() {
        setClose();
    }

    public void FullConnectAction() {
        setClose();
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        ReleaseAnimation(deltaTime);
    }

    private void ReleaseAnimation(float deltaTime) {
        // Runs only while untouched and above CLOSE_ANGLE. With deltaTime 0.016 each frame
        // requests -23.04. In hold state the range passed to Rotate starts at 18 rather than 0.
        if(!isTouchedDown && angle > CLOSE_ANGLE) {
            setPivot(rotation_pivot);
            Rotate(-1440f * deltaTime, bound_angle1, bound_angle2);
        }
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down = super.onTouchDown(touchPos);
        if (on_touch_down) {
            setPivot(rotation_pivot);
            prevTouchPos.set(touchPos).sub(getPivot());

            // Grabbing a held part reopens the full 0..20 range, so it can be dragged below
            // HOLD_ANGLE and then closed on release.
            if (angle >= HOLD_ANGLE && state == State.hold) {
                bound_angle1 = CLOSE_ANGLE;
                bound_angle2 = OPEN_ANGLE;
            }
        }
        return on_touch_down;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        // prevTouchPos was made pivot-relative in onTouchDown, so adding the drag delta gives the
        // new offset. The angle between the old and new offsets is the rotation to apply.
        nextTouchPos.set(prevTouchPos).add(posSpeed);
        Rotate(nextTouchPos.deltaAngle(prevTouchPos), bound_angle1, bound_angle2);
        prevTouchPos.set(nextTouchPos);
    }

    @Override
    public boolean onTouchUp(Vector2 touchPos) {
        // Releasing at 18 or above latches hold, with sound and moveProgress(5). Releasing below
        // 18 while not already closed returns it to close, with moveProgress(7).
        if(angle >= HOLD_ANGLE) {
            setHold();
            SoundManager.skoba.play(1.0f);
            obj_pm.moveProgress(5);
        }

        if(angle < HOLD_ANGLE && state != State.close) {
            setClose();
            SoundManager.skoba.play(1.0f);
            obj_pm.moveProgress(7);
        }

        return super.onTouchUp(touchPos);
    }
}
