/*
 * Turns a non-interactive part about a fixed pivot according to the states of obj_pm.obj_kryuchok
 * and obj_pm.obj_kurok, read on every update. Block and Active, called from outside, set the
 * resting angles 359 and 349 about the same pivot.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjSheptalo extends ScreenObjectGL {

    ObjPM obj_pm;

    IInput input;

    final float HOLD_ANGLE;
    final float PREDOHR_VZVOD_ANGLE;
    final float BOEVOY_VZVOD_ANGLE;
    final float MAX_BOEVOY_VZVOD_ANGLE;


    /**
     * Pivot offset from the initial centre by 33 scaled pixels lower in x and 35 lower in y,
     * registered as an object point.
     */
    Vector2 rotation_pivot;

    public ObjSheptalo(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        texture_region = TextureManager.tex_region_pm_sheptalo;

        input = screen.game.getInput();
        rotation_pivot = new Vector2();

        HOLD_ANGLE = 359;
        PREDOHR_VZVOD_ANGLE = 349;
        BOEVOY_VZVOD_ANGLE = 353;
        MAX_BOEVOY_VZVOD_ANGLE = 353.5f;

        final float  w = texture_region.w_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_W;
        final float  h = texture_region.h_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        final float  y = obj_pm.getPosition().y - obj_pm.getTextureRect().height/2 + h/2 + 810*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        final float  x = obj_pm.getPosition().x - obj_pm.getTextureRect().width/2 + w/2 + 1100*obj_pm.PIXEL_TO_WORLD_COEFF_W;

        init(x, y, w ,h);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);
        canInteractiveRotate = false;
        canInteractiveMove = false;

        rotation_pivot.set(x - 33*obj_pm.PIXEL_TO_WORLD_COEFF_W, y - 35*obj_pm.PIXEL_TO_WORLD_COEFF_H);
        getObjectPoints().addPoint(rotation_pivot);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // The pivot is reapplied before any SetAngle below, so each angle set in update turns the
        // part about rotation_pivot.
        setPivot(rotation_pivot);

        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.boevoy_vzvod &&
                obj_pm.obj_kurok.state == ObjKurok.State.boevoy_vzvod &&
                obj_pm.obj_kryuchok.isMaster){
            // The angle rises from 353 to 359 with kryuchok's state_angle_percent; 0.5 gives 356.
            SetAngle(BOEVOY_VZVOD_ANGLE + (HOLD_ANGLE - BOEVOY_VZVOD_ANGLE)*obj_pm.obj_kryuchok.state_angle_percent);
        }

        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.boevoy_vzvod &&
                obj_pm.obj_kurok.state == ObjKurok.State.boevoy_vzvod &&
                !obj_pm.obj_kryuchok.isMaster){
            // When kryuchok is not master, the angle falls from 353.5 to 353 as kurok's percent
            // goes from 0 to 1.
            SetAngle(MAX_BOEVOY_VZVOD_ANGLE - (MAX_BOEVOY_VZVOD_ANGLE - BOEVOY_VZVOD_ANGLE)*obj_pm.obj_kurok.state_angle_percent);
        }

        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_predohr &&
                obj_pm.obj_kurok.state == ObjKurok.State.predohr_vzvod){
            // The angle runs from 349 to 359 with kurok's percent; 0.3 gives 352.
            SetAngle(PREDOHR_VZVOD_ANGLE + (HOLD_ANGLE - PREDOHR_VZVOD_ANGLE)*obj_pm.obj_kurok.state_angle_percent);
        }

        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.fire_boevoy &&
                obj_pm.obj_kurok.state == ObjKurok.State.predohr_vzvod &&
                obj_pm.obj_kryuchok.isMaster){
            // Same range, driven by kryuchok's percent; when none of the four conditions match,
            // the angle stays where it was.
            SetAngle(PREDOHR_VZVOD_ANGLE + (HOLD_ANGLE - PREDOHR_VZVOD_ANGLE)*obj_pm.obj_kryuchok.state_angle_percent);
        }
    }

    public void Block(){
        setPivot(rotation_pivot);
        SetAngle(HOLD_ANGLE);
    }

    public void Active(){
        setPivot(rotation_pivot);
        SetAngle(PREDOHR_VZVOD_ANGLE);
    }
}
