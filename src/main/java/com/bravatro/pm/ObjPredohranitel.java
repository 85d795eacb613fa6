/*
 * Models a part of the obj_pm assembly that the user turns between two fixed angles: HOLD_ANGLE
 * (332) in state hold and SINGLE_ANGLE (359) in state single. Drags arrive through Move, which
 * rotates the part about its own position and then calls CheckState. When the angle comes within
 * two degrees of the opposite end, the state flips, a sound plays and obj_pm progress is adjusted.
 * Each flip calls Block, or Active, PredohrVzvod and SamoVzvod, on the sheptalo, kurok and
 * kryuchok parts, then has obj_pm recalculate its connected status. setActivate swaps a real touch
 * zone for an empty one, and Move rotates only while the real zone is installed.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjPredohranitel extends ScreenObjectGL {

    enum  State{
        hold,
        single,
    }

    ObjPM obj_pm;

    /**
     * Touch zone used while the part is active; Move compares the current bounds with this
     * instance to decide whether a drag may rotate the part.
     */
    ObjectZones touchableBounds;
    /**
     * Zone built from an all-zero relative rectangle, installed by setActivate(false) in place of
     * touchableBounds.
     */
    ObjectZones deactivateTouchableBounds;

    /**
     * Last touch position relative to the pivot; Move measures the rotation as the angle between
     * it and nextTouchPos.
     */
    Vector2 prevTouchPos;
    Vector2 nextTouchPos;
    public State state;

    final float HOLD_ANGLE;
    final float SINGLE_ANGLE;

    public ObjPredohranitel(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        texture_region = TextureManager.tex_region_pm_predohranitel;

        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();

        HOLD_ANGLE = 332;
        SINGLE_ANGLE = 359;
        state = State.single;

        final float  w = texture_region.w_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_W;
        final float  h = texture_region.h_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        // The parent's bottom edge plus half the own height puts this part's bottom edge 837
        // scaled texture pixels above the parent's bottom edge; x does the same with 1092 pixels
        // from the parent's left edge.
        final float  y = obj_pm.getPosition().y - obj_pm.getTextureRect().height/2 + h/2 + 837*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        final float  x = obj_pm.getPosition().x - obj_pm.getTextureRect().width/2 + w/2 + 1092*obj_pm.PIXEL_TO_WORLD_COEFF_W;

        init(x, y, w, h);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);
        canInteractiveRotate = false;

        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(-0.25f, -0.5f, 0.75f, 1.75f));
        deactivateTouchableBounds = new ObjectZones(position, getTextureRect(), 0);
        deactivateTouchableBounds.addRelative(new Rectangle(0, 0, 0, 0));
        setTouchableBounds(touchableBounds);
    }

    public void FullDisconnectAction(){
        setSingle();
    }

    public void FullConnectAction(){
        setHold();
    }

    public void setActivate(boolean activated){
        if(activated){
            setTouchableBounds(touchableBounds);
        } else {
            setTouchableBounds(deactivateTouchableBounds);
        }
    }

    private void setHold() {
        state = State.hold;
        SetAngle(HOLD_ANGLE);
        getTouchableBounds().set_angle(HOLD_ANGLE);
        obj_pm.obj_sheptalo.Block();
        obj_pm.obj_kurok.Block();
        obj_pm.obj_kryuchok.Block();
        obj_pm.recalcConnectedStatus();
    }

    private void setSingle() {
        state = State.single;
        SetAngle(SINGLE_ANGLE);
        getTouchableBounds().set_angle(SINGLE_ANGLE);
        obj_pm.obj_sheptalo.Active();
        obj_pm.obj_kurok.PredohrVzvod();
        obj_pm.obj_kryuchok.SamoVzvod();
        obj_pm.recalcConnectedStatus();
    }

    private void CheckState(){
        // Hold flips to single only once the angle is within 357..359, and single flips to hold
        // within 332..334. setSingle sets the angle to 359, which is outside the second range, so
        // the second check cannot undo a flip made by the first in the same call.
        if(state == State.hold && (angle <= SINGLE_ANGLE) && angle >= (SINGLE_ANGLE-2)){
            setSingle();
            SoundManager.predohranitel_on_position.play(1);
            obj_pm.moveProgress(2);
            obj_pm.moveProgress(-5);
        }

        if(state == State.single && (angle >= HOLD_ANGLE) && angle <= (HOLD_ANGLE+2)){
            setHold();
            SoundManager.predohranitel_on_position.play(1);
            // Progress drops by 3 without an attached magazin and by 8 with one.
            if(obj_pm.obj_magazin.state != ObjMagazin.State.attached){
                obj_pm.moveProgress(-3);
            } else {
                obj_pm.moveProgress(-8);
            }
        }
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {

        boolean on_touch_down = super.onTouchDown(touchPos);
        if(on_touch_down){
            // Rotation pivots on the part's own centre, and prevTouchPos is stored relative to
            // that pivot so Move can read the drag as an angle.
            setPivot(position);
            prevTouchPos.set(touchPos).sub(getPivot());
            if(state == State.single){
                SetAngle(SINGLE_ANGLE);
                getTouchableBounds().set_angle(SINGLE_ANGLE);
            } else {
                SetAngle(HOLD_ANGLE);
                getTouchableBounds().set_angle(HOLD_ANGLE);
            }
        }

        return on_touch_down;
    }

    @Override
    public boolean onTouchUp(Vector2 touchPos) {
        boolean on_touch_up = super.onTouchUp(touchPos);
        // Snaps back to the angle of the current state, so a drag released before CheckState
        // flipped the state leaves no partial rotation.
        if(state == State.single){
            SetAngle(SINGLE_ANGLE);
            getTouchableBounds().set_angle(SINGLE_ANGLE);
        } else {
            SetAngle(HOLD_ANGLE);
            getTouchableBounds().set_angle(HOLD_ANGLE);
        }
        return on_touch_up;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        nextTouchPos.set(prevTouchPos).add(posSpeed);

        // After setActivate(false) this test fails, so drags still update prevTouchPos but never
        // rotate the part.
        if(getTouchableBounds().equals(touchableBounds)){
            setPivot(position);
            // The turn is the angle between the previous and next relative touch vectors, and
            // HOLD_ANGLE and SINGLE_ANGLE are passed along as Rotate's two extra arguments.
            Rotate(nextTouchPos.deltaAngle(prevTouchPos),HOLD_ANGLE,SINGLE_ANGLE);
            CheckState();
        }

        // Carried forward even when rotation was skipped, so the next drag starts from the current
        // finger position.
        prevTouchPos.set(nextTouchPos);
    }
}
