/*
 * Drags a round from a box into the detached magazine obj_pm.obj_magazin. Two child sprites go
 * with it: objUp follows the dragged position, while objBox is only shown and hidden with it. Each
 * Move checks connect_point against the magazine's firstBulletRemoveSlideZone. Entering it while
 * there is room loads a round (state hold), and leaving it unloads the round again (state
 * release). onTouchUp snaps everything back to the start, hidden, and leaves any load counted.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjBulletBox extends ScreenObjectGL {

    enum State {
        release,
        hold
    }

    public ScreenObjectGL objBox;
    public ScreenObjectGL objUp;

    public State state;

    Vector2 startPosition;
    Rectangle movableBounds;
    ObjectZones touchableBounds;

    Vector2 connect_point;

    ObjPM obj_pm;

    public ObjBulletBox(IScreen screen, ObjPM _obj_pm) {
        super(screen);

        this.obj_pm = _obj_pm;

        state = State.release;

        this.texture_region = TextureManager.tex_region_pm_bullet;

        float objW = texture_region.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objH = texture_region.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H;

        // Sits just below obj_pm's texture with its right edge at obj_pm's x; the box is shifted
        // from it by fixed pixel offsets.
        float objY = obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2 - objH;
        float objX = obj_pm.getPosition().x - objW;

        float objBoxX = objX - 90 * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objBoxY = objY - 100 * obj_pm.PIXEL_TO_WORLD_COEFF_H;
        float objBoxW = TextureManager.tex_region_pm_bullet_box.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objBoxH = TextureManager.tex_region_pm_bullet_box.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H;

        objBox = new ScreenObjectGL(screen, objBoxX, objBoxY, objBoxW, objBoxH);
        objBox.texture_region = TextureManager.tex_region_pm_bullet_box;
        objBox.getTouchableBounds().clear();

        objUp = new ScreenObjectGL(screen, objX, objY, objW, objH);
        objUp.texture_region = TextureManager.tex_region_pm_bullet;
        objUp.getTouchableBounds().clear();

        init(objX, objY, objW, objH);
    }

    @Override
    public void changeVisible(boolean is_visible) {
        super.changeVisible(is_visible);
        objBox.changeVisible(is_visible);
        objUp.changeVisible(is_visible);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);

        // A bottom-center point registered with the object's points; Move tests it, not the touch
        // point, against the slide zone.
        connect_point = new Vector2(x + w / 2, y);
        startPosition = new Vector2(this.position.x, this.position.y);

        getObjectPoints().addPoint(connect_point);

        // A copy of the default bounds, restored whenever the round leaves the magazine or is let
        // go.
        movableBounds = new Rectangle(getMovableBounds());
        setMovableBounds(movableBounds);

        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(-1.0f, -2.5f, 3.0f, 6.0f));

        setTouchableBounds(touchableBounds);

        // Both sprites start hidden and appear only while touched; objBox is not made transparent
        // here.
        setTransparent(0);
        objUp.setTransparent(0);
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down = super.onTouchDown(touchPos);
        if (on_touch_down) {
            setTransparent(1);
            objUp.setTransparent(1);
            SetAngle(-10);
            objUp.SetAngle(-10);
        }
        return on_touch_down;
    }

    @Override
    public boolean onTouchUp(Vector2 touchPos) {
        boolean on_touch_up = super.onTouchUp(touchPos);

        // Shows the magazine's top round again, whether or not this drag loaded one.
        obj_pm.obj_magazin.objsBullets.get(0).setTransparent(1);

        state = State.release;

        // The state goes back to release but ammo_size is not decremented, so a round let go
        // inside the zone stays loaded.
        setMovableBounds(movableBounds);
        SetPosition(startPosition);

        objUp.SetPosition(startPosition);

        setTransparent(0);
        objUp.setTransparent(0);

        return on_touch_up;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        super.Move(posSpeed);

        objUp.SetPosition(this.position);

        // Example: with ammo_size 7 and a detached magazine, the count becomes 8 and the state
        // hold; at 8 nothing happens. The hold check below sees connect_point still inside, so one
        // call never both loads and unloads.
        if (state == State.release) {
            if (obj_pm.obj_magazin.firstBulletRemoveSlideZone.contains(connect_point)) {
                if (obj_pm.obj_magazin.ammo_size < 8 && obj_pm.obj_magazin.state == ObjMagazin.State.detached) {
                    state = State.hold;
                    obj_pm.obj_magazin.incAmmoSize(1);

                    SetAngle(0);
                    objUp.SetAngle(0);

                    objUp.setTransparent(0);
                    obj_pm.obj_magazin.objsBullets.get(0).setTransparent(0);

                    // While held, the round may only move within the magazine's removing bounds.
                    setMovableBounds(obj_pm.obj_magazin.firstBulletRemovingMovableBounds);

                    SoundManager.bulletin.play(1);
                }
            }
        }
        if (state == State.hold) {
            // Sliding out while the magazine stays detached reverses each step of the load: tilt,
            // count, visibility, bounds and sound.
            if (!obj_pm.obj_magazin.firstBulletRemoveSlideZone.contains(connect_point)) {
                if (obj_pm.obj_magazin.state == ObjMagazin.State.detached) {
                    state = State.release;

                    SetAngle(-10);
                    objUp.SetAngle(-10);

                    obj_pm.obj_magazin.incAmmoSize(-1);

                    objUp.setTransparent(1);
                    obj_pm.obj_magazin.objsBullets.get(0).setTransparent(1);

                    setMovableBounds(movableBounds);

                    SoundManager.bulletout.play(1);
                }
            }
        }
    }
}
