/*
 * An animated sprite placed at a fixed pixel offset left of obj_pm's texture, turned by 180 and
 * not touchable; Fire starts its animation.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.makarov_game.ScreenObjectAnimatedGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjFlame extends ScreenObjectAnimatedGL {
    ObjPM obj_pm;

    public ObjFlame(IScreen screen, ObjPM _obj_pm) {
        super(screen, TextureManager.tex_region_pm_flame, 0.0001f);

        this.obj_pm = _obj_pm;

        // The size is a fifth of the region's pixel width and a third of its height, each scaled
        // by 2.5 and converted to world units.
        float objW = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels / 5f * 2.5f;
        float objH = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels / 3f * 2.5f;

        float objX = obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2 - 230 * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objY = obj_pm.getPosition().y + obj_pm.getTextureRect().height / 2 - 48 * obj_pm.PIXEL_TO_WORLD_COEFF_H;

        init(objX, objY, objW, objH, 200, 100);
        getTouchableBounds().clear();
        
        Rotate(180);
    }

    public void Fire() {
        beginAnimation(true);
    }

}
