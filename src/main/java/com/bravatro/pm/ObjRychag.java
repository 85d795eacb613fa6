/*
 * Places and angles a non-interactive part on every update: it sits on
 * obj_pm.obj_tyaga.rychag_connect_position, and its angle follows obj_pm.obj_kryuchok's state and
 * state_angle_percent.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjRychag extends ScreenObjectGL {

    ObjPM obj_pm;
    final float START_ANGLE;
    final float BOEVOY_VZVOD_ANGLE;
    final float FIRE_ANGLE;

    public ObjRychag(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        texture_region = TextureManager.tex_region_pm_rychag;

        START_ANGLE = 359;
        BOEVOY_VZVOD_ANGLE = 330;
        FIRE_ANGLE = 315;

        final float  w = texture_region.w_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_W;
        final float  h = texture_region.h_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        // Puts the top edge 149 scaled pixels below the parent's top edge, and the right edge 9
        // scaled pixels left of the parent's right edge.
        final float  y = obj_pm.getPosition().y + obj_pm.getTextureRect().height/2 - h/2 -149*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        final float  x = obj_pm.getPosition().x + obj_pm.getTextureRect().width/2 - w/2 -9*obj_pm.PIXEL_TO_WORLD_COEFF_W;

        init(x, y, w, h);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);
        canInteractiveRotate = false;
        canInteractiveMove = false;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // The position is copied from obj_tyaga on every update, so the constructor's placement
        // holds only until the first update.
        SetPosition(Vector2.tmpVector.set(obj_pm.obj_tyaga.rychag_connect_position));

        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.blocked){
            SetAngle(0);
        }

        // In these states the angle runs from 330 towards 315 as state_angle_percent grows; 0.5
        // gives 322.5.
        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.boevoy_vzvod ||
                obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_boevoy ||
                obj_pm.obj_kryuchok.state == ObjKryuchok.State.fire_boevoy){
            SetAngle(BOEVOY_VZVOD_ANGLE - (BOEVOY_VZVOD_ANGLE - FIRE_ANGLE)*obj_pm.obj_kryuchok.state_angle_percent);
        }

        // Here the angle runs from 359 towards 330, so 0.5 gives 344.5; any state not listed keeps
        // the last angle.
        if(obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_predohr ||
                obj_pm.obj_kryuchok.state == ObjKryuchok.State.fire_predohr){
            SetAngle(START_ANGLE - (START_ANGLE - BOEVOY_VZVOD_ANGLE)*obj_pm.obj_kryuchok.state_angle_percent);
        }
    }
}
