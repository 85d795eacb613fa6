/*
 * Drives a rotating part of obj_pm together with a second ScreenObjectGL, objZaderzhka_down, that
 * shares its rectangle, pivot and angle. The user can drag it between the angles passed to Rotate
 * unless obj_pm.obj_zatvor is in attach_hold or attach_center. When untouched, update rotates it
 * in a direction chosen from the obj_zatvor and obj_magazin states. After each rotation,
 * CheckState marks it open only at exactly OPEN_ANGLE and blocked otherwise.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjZaderzhka extends ScreenObjectGL {
    enum State { open, blocked };

    ObjPM obj_pm;
    IInput input;

    public State state;

    float bound_angle1, bound_angle2;

    ObjectZones touchableBounds;

    Vector2 prevTouchPos;
    Vector2 nextTouchPos;
    Vector2 rotation_pivot;

    final float OPEN_ANGLE;
    final float BLOCKED_ANGLE;

    float rotateDirection;

    /**
     * Companion drawn with the down texture. Its touch bounds are cleared, so only this object
     * receives touches, and it only ever copies this object's angle.
     */
    public ScreenObjectGL objZaderzhka_down;

    public ObjZaderzhka(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        state = State.open;
        this.texture_region = TextureManager.tex_region_pm_zaderzhka_up;

        input = screen.game.getInput();

        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();
        rotation_pivot = new Vector2();

        OPEN_ANGLE = 0.0f;
        BLOCKED_ANGLE = 358.0f;

        rotateDirection = -1.0f;

        float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
        float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;

        // Unlike the other parts, placement starts from obj_pm's opposite corner (position plus
        // half size) and subtracts the scaled pixel offsets.
        float y = (obj_pm.getPosition().y + obj_pm.getTextureRect().height / 2) +  h / 2 - 234 *obj_pm.PIXEL_TO_WORLD_COEFF_H;
        float x = (obj_pm.getPosition().x + obj_pm.getTextureRect().width / 2) +  w / 2 - 539 *obj_pm.PIXEL_TO_WORLD_COEFF_W;

        objZaderzhka_down = new ScreenObjectGL(screen, x, y, w, h);
        objZaderzhka_down.texture_region = TextureManager.tex_region_pm_zaderzhka_down;
        objZaderzhka_down.getTouchableBounds().clear();

        init(x, y, w, h);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w ,h);

        canInteractiveRotate = false;
        this.setAllowedToInterractOtherObject(true);

        // These limits are set once, BLOCKED_ANGLE 358 and OPEN_ANGLE 0, and nothing in this class
        // changes them afterwards.
        bound_angle1 = BLOCKED_ANGLE;
        bound_angle2 = OPEN_ANGLE;

        rotation_pivot.set(x + 193f * obj_pm.PIXEL_TO_WORLD_COEFF_W, y - 15f * obj_pm.PIXEL_TO_WORLD_COEFF_H);

        touchableBounds = new ObjectZones(this.position, getTextureRect(), 0.0f);
        touchableBounds.addRelative(new Rectangle(-0.15f, -0.2f, 0.7f, 0.8f));
        this.setTouchableBounds(touchableBounds);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        ReleaseAnimation(deltaTime);
    }

    private void ReleaseAnimation(float deltaTime) {
        // In the first two cases only the direction is stored and no rotation runs this frame, so
        // the part stays where it is.
        if(obj_pm.centerZatvorAttachedZone.contains(obj_pm.obj_zatvor.getPosition()) && obj_pm.obj_zatvor.state == ObjZatvor.State.attach_zaderzhka) rotateDirection = -1.0f;
        else if(obj_pm.obj_zatvor.state == ObjZatvor.State.attach_hold || obj_pm.obj_zatvor.state == ObjZatvor.State.attach_center) rotateDirection = 1.0f;
        else {
            // An attached obj_magazin with ammo_size 0 turns the part in the negative direction,
            // and anything else turns it positive. With deltaTime 0.01 the step is ±14.4.
            if(obj_pm.obj_magazin.state == ObjMagazin.State.attached && obj_pm.obj_magazin.ammo_size == 0) rotateDirection = -1.0f;
            else rotateDirection = 1.0f;

            if(!isTouchedDown && ( (angle <= BLOCKED_ANGLE && angle >= 0.0f) || (angle >= OPEN_ANGLE && angle <= 360.0f) )) {
                setPivot(rotation_pivot);
                Rotate(rotateDirection * 1440f * deltaTime, bound_angle1, bound_angle2);

                objZaderzhka_down.setPivot(rotation_pivot);
                objZaderzhka_down.SetAngle(angle);

                CheckState();
            }
        }
    }

    private void CheckState() {
        // Uses exact float equality, so open requires the angle to be exactly 0 and any leftover
        // rotation reads as blocked.
        if(angle == OPEN_ANGLE) state = State.open;
        else state = State.blocked;
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down = super.onTouchDown(touchPos);
        if (on_touch_down) {
            setPivot(rotation_pivot);
            objZaderzhka_down.setPivot(rotation_pivot);
            prevTouchPos.set(touchPos).sub(getPivot());
        }
        return on_touch_down;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        nextTouchPos.set(prevTouchPos).add(posSpeed);

        // Dragging is ignored while obj_zatvor is in these states. prevTouchPos still advances
        // below, so the part does not jump once the block lifts.
        if (obj_pm.obj_zatvor.state != ObjZatvor.State.attach_hold &&
            obj_pm.obj_zatvor.state != ObjZatvor.State.attach_center ) {
            Rotate(nextTouchPos.deltaAngle(prevTouchPos), bound_angle1, bound_angle2);
            objZaderzhka_down.SetAngle(angle);
            CheckState();
        }

        prevTouchPos.set(nextTouchPos);
    }
}
