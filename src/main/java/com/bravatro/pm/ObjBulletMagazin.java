/*
 * Lets the top round be pulled out of, or pushed back into, the detached magazine
 * obj_pm.obj_magazin. It starts hidden at the magazine's first_bullet_position, confined to
 * firstBulletRemovingMovableBounds. It moves only after a touch on a detached magazine that holds
 * ammo. Move then applies the box round's zone rules in reverse: leaving
 * firstBulletRemoveSlideZone takes one round out (release), and re-entering puts it back (hold).
 * SetPosition and SetAngle keep objUp in step.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjBulletMagazin extends ScreenObjectGL {

    enum State {
        invisible,
        release,
        hold
    }

    public ScreenObjectGL objUp;

    public State state;

    Rectangle movableBounds;
    ObjectZones touchableBounds;

    Vector2 connect_point;

    ObjPM obj_pm;

    public ObjBulletMagazin(IScreen screen, ObjPM _obj_pm) {
        super(screen);

        this.obj_pm = _obj_pm;

        state = State.invisible;

        this.texture_region = TextureManager.tex_region_pm_bullet;

        float objW = texture_region.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objH = texture_region.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H;

        // Reads obj_pm.obj_magazin, so the magazine must exist before this object is built.
        float objX = obj_pm.obj_magazin.first_bullet_position.x;
        float objY = obj_pm.obj_magazin.first_bullet_position.y;

        objUp = new ScreenObjectGL(screen, objX, objY, objW, objH);
        objUp.texture_region = TextureManager.tex_region_pm_bullet;
        objUp.getTouchableBounds().clear();

        init(objX, objY, objW, objH);
    }

    @Override
    public void changeVisible(boolean is_visible) {
        super.changeVisible(is_visible);
        objUp.changeVisible(is_visible);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);

        connect_point = new Vector2(x + w / 2, y);

        getObjectPoints().addPoint(connect_point);

        // The free bounds are saved before switching to the magazine's removing bounds; they apply
        // once the round is out.
        movableBounds = new Rectangle(getMovableBounds());
        setMovableBounds(obj_pm.obj_magazin.firstBulletRemovingMovableBounds);

        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(-0.5f, -1.0f, 2.0f, 3.0f));

        setTouchableBounds(touchableBounds);

        setTransparent(0f);
        objUp.setTransparent(0f);
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down;

        // Touches are refused unless the magazine is detached.
        if (obj_pm.obj_magazin.state != ObjMagazin.State.detached) {
            on_touch_down = false;
        } else {

            // With no ammo the state is forced to invisible, so Move ignores the drag.
            if (obj_pm.obj_magazin.ammo_size == 0) {
                state = State.invisible;
            }

            on_touch_down = super.onTouchDown(touchPos);
            if (on_touch_down) {

                // The round in hand replaces the magazine's top sprite; objUp stays hidden until
                // the round is pulled out.
                if (obj_pm.obj_magazin.ammo_size > 0) {
                    state = State.hold;
                    obj_pm.obj_magazin.objsBullets.get(0).setTransparent(0);

                    setTransparent(1);
                    objUp.setTransparent(0);
                    SetAngle(0);
                    objUp.SetAngle(0);
                }
            }
        }
        return on_touch_down;
    }

    @Override
    public boolean onTouchUp(Vector2 touchPos) {
        boolean on_touch_up = super.onTouchUp(touchPos);

        // Restores the magazine's top sprite and returns to invisible at the start; a round
        // already pulled out stays subtracted from ammo_size.
        obj_pm.obj_magazin.objsBullets.get(0).setTransparent(1);

        state = State.invisible;

        setMovableBounds(obj_pm.obj_magazin.firstBulletRemovingMovableBounds);
        SetPosition(obj_pm.obj_magazin.first_bullet_position);

        objUp.SetPosition(obj_pm.obj_magazin.first_bullet_position);

        setTransparent(0);
        objUp.setTransparent(0);

        return on_touch_up;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        // In the invisible state the drag is discarded, and neither zone check below matches.
        if (state != State.invisible) {
            super.Move(posSpeed);
            objUp.SetPosition(this.position);
        }

        if (state == State.release) {
            if (obj_pm.obj_magazin.firstBulletRemoveSlideZone.contains(connect_point)) {
                // As in ObjBulletBox, a release round back in the zone with ammo_size below 8 is
                // reloaded; for example, 6 becomes 7.
                if (obj_pm.obj_magazin.ammo_size < 8 && obj_pm.obj_magazin.state == ObjMagazin.State.detached) {
                    state = State.hold;
                    obj_pm.obj_magazin.incAmmoSize(1);
                    SetAngle(0);
                    objUp.SetAngle(0);
                    objUp.setTransparent(0);
                    obj_pm.obj_magazin.objsBullets.get(0).setTransparent(0);
                    setMovableBounds(obj_pm.obj_magazin.firstBulletRemovingMovableBounds);
                    SoundManager.bulletin.play(1);
                }
            }
        }
        if (state == State.hold) {
            if (!obj_pm.obj_magazin.firstBulletRemoveSlideZone.contains(connect_point)) {
                if (obj_pm.obj_magazin.state == ObjMagazin.State.detached) {
                    // Pulled out: ammo_size 5 becomes 4, the round tilts by -10, the next magazine
                    // sprite shows and the free bounds apply. The release check above has already
                    // run, so this call cannot reload it.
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

    @Override
    public void SetPosition(Vector2 new_pos) {
        super.SetPosition(new_pos);
        objUp.SetPosition(new_pos);
    }

    @Override
    public void SetAngle(float new_angle) {
        super.SetAngle(new_angle);
        objUp.SetAngle(new_angle);
    }
}
