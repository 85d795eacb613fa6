/*
 * An immovable object with obj_pm's position and texture size that receives touches only within
 * three zones.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;

public class ObjHoldMoveDummy extends ScreenObjectGL {

    ObjectZones touchableBounds;
    ObjPM obj_pm;

    public ObjHoldMoveDummy(IScreen screen, ObjPM _obj_pm) {
        super(screen);

        this.obj_pm = _obj_pm;

        float objW = obj_pm.getTextureRect().width;
        float objH = obj_pm.getTextureRect().height;

        float objX = obj_pm.getPosition().x;
        float objY = obj_pm.getPosition().y;

        init(objX, objY, objW, objH);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);

        // Turning off interactive rotation and movement, together with the empty Move override,
        // keeps it fixed even while touched.
        canInteractiveRotate = false;
        canInteractiveMove = false;

        // Three relative rectangles replace the default touch area.
        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(   0,  0.8f, 0.65f,  0.2f));
        touchableBounds.addRelative(new Rectangle( 0.3f, 0.45f, 0.35f, 0.35f));
        touchableBounds.addRelative(new Rectangle(0.65f,-0.05f, 0.35f, 1.05f));

        setTouchableBounds(touchableBounds);
    }

    @Override
    public void Move(Vector2 posSpeed) {
        // movement is ignored
    }
}
