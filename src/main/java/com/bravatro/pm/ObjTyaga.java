/*
 * Places a non-interactive part every frame from obj_pm.obj_kryuchok. The part sits at the
 * kryuchok's tyaga_connect_point plus a fixed offset and pivots about that point. Its angle is
 * interpolated from the kryuchok's state and state_angle_percent. Touch rotation and movement are
 * switched off, so update is the only thing that moves it.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjTyaga extends ScreenObjectGL {
    ObjPM obj_pm;

    final float START_ANGLE;
    final float BOEVOY_VZVOD_ANGLE;
    final float FIRE_ANGLE;

    Vector2 center_to_kryuchok_connect_intent;
    Vector2 rychag_connect_position;

    public ObjTyaga(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        this.texture_region = TextureManager.tex_region_pm_tyaga;

        START_ANGLE = 0.0f;
        BOEVOY_VZVOD_ANGLE = 1.0f;
        FIRE_ANGLE = 1.5f;

        float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
        float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;

        float y = (obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2) +  h / 2 + 744 *obj_pm.PIXEL_TO_WORLD_COEFF_H;
        float x = (obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2) +  w / 2 + 676 *obj_pm.PIXEL_TO_WORLD_COEFF_W;

        init(x, y, w, h);
    }

    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w ,h);

        canInteractiveRotate = false;
        canInteractiveMove = false;

        // Offset from the kryuchok connection point to this object's centre, given in pixels and
        // scaled to world units.
        center_to_kryuchok_connect_intent = new Vector2(290f * obj_pm.PIXEL_TO_WORLD_COEFF_W, -27f * obj_pm.PIXEL_TO_WORLD_COEFF_H);
        // Extra point registered in the object's point list, computed once from the initial
        // placement near a corner of the texture.
        rychag_connect_position = new Vector2(x + w/2 - 8f * obj_pm.PIXEL_TO_WORLD_COEFF_W, y - h / 2 + 18f * obj_pm.PIXEL_TO_WORLD_COEFF_H);

        getObjectPoints().addPoint(rychag_connect_position);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        // The angle is reset every frame, so any kryuchok state outside the two groups below
        // leaves it at START_ANGLE.
        SetAngle(START_ANGLE);

        SetPosition(Vector2.tmpVector.set(obj_pm.obj_kryuchok.tyaga_connect_point).add(center_to_kryuchok_connect_intent));
        setPivot(obj_pm.obj_kryuchok.tyaga_connect_point);

        // The predohr states sweep 0..1 and the boevoy states sweep 1..1.5 by state_angle_percent.
        // For example, boevoy_vzvod at 0.5 gives 1 + 0.5 × 0.5 = 1.25.
        if (obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_predohr || obj_pm.obj_kryuchok.state == ObjKryuchok.State.fire_predohr) SetAngle(START_ANGLE + (BOEVOY_VZVOD_ANGLE - START_ANGLE) * obj_pm.obj_kryuchok.state_angle_percent);
        if (obj_pm.obj_kryuchok.state == ObjKryuchok.State.boevoy_vzvod || obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_boevoy || obj_pm.obj_kryuchok.state == ObjKryuchok.State.fire_boevoy) SetAngle(BOEVOY_VZVOD_ANGLE + (FIRE_ANGLE - BOEVOY_VZVOD_ANGLE) * obj_pm.obj_kryuchok.state_angle_percent);
    }
}
