/*
 * Drives a part of obj_pm that turns about an edge of its texture between FULL_CLOSE_ANGLE and
 * OPEN_ANGLE, plus a hint object, objHelp, whose visibility setHelp toggles. Dragging rotates it
 * through Move, and while untouched, update turns it back toward 0. CheckState derives open or
 * close from the angle and plays a click when it closes without being held. Open() sets the open
 * angle directly, and later updates then turn it closed again unless it is touched.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjZashyolka extends ScreenObjectGL {
    enum State { open, close };

    ObjPM obj_pm;

    public State state;

    float bound_angle1, bound_angle2;

    ObjectZones touchableBounds;

    Vector2 prevTouchPos;
    Vector2 nextTouchPos;
    Vector2 rotation_pivot;

    final float OPEN_ANGLE;
    final float CLOSE_ANGLE;
    final float FULL_CLOSE_ANGLE;

    /**
     * Hint graphic twice this object's size and placed one height lower. Its touches are cleared,
     * and it is turned 90 about a point near this object's side.
     */
    public ScreenObjectGL objHelp;

    public ObjZashyolka(IScreen screen, ObjPM obj_pm) {
        super(screen);

        this.obj_pm = obj_pm;
        state = State.close;
        this.texture_region = TextureManager.tex_region_pm_zashyolka;

        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();
        rotation_pivot = new Vector2();

        OPEN_ANGLE = 10.0f;
        CLOSE_ANGLE = 3.0f;
        FULL_CLOSE_ANGLE = 0.0f;

        float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
        float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;

        float y = (obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2) +  h / 2 - 15 *obj_pm.PIXEL_TO_WORLD_COEFF_H;
        float x = (obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2) +  w / 2 + 1208 *obj_pm.PIXEL_TO_WORLD_COEFF_W;

        objHelp = new ScreenObjectGL(screen, x, y - h, 2 * w, 2 * h);
        objHelp.texture_region = TextureManager.tex_region_touch_help;
        objHelp.getTouchableBounds().clear();
        objHelp.setPivot(Vector2.tmpVector.set(x + 0.10f * w, y - 0.45f * h));
        objHelp.Rotate(90f);

        init(x, y, w, h);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w ,h);

        canInteractiveRotate = false;
        this.setAllowedToInterractOtherObject(true);

        bound_angle1 = FULL_CLOSE_ANGLE;
        bound_angle2 = OPEN_ANGLE;

        // The pivot sits at the object's horizontal centre, half a height from its centre, on one
        // edge of the texture.
        rotation_pivot.set(x, y + h/2);

        touchableBounds = new ObjectZones(this.position, getTextureRect(), 0.0f);
        touchableBounds.addRelative(new Rectangle(-1.5f, -0.5f, 5f, 2f));
        this.setTouchableBounds(touchableBounds);
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        ReleaseAnimation(deltaTime);
    }

    private void ReleaseAnimation(float deltaTime) {
        // With deltaTime 0.02 each untouched frame requests -28.8. CheckState then catches the
        // crossing to CLOSE_ANGLE and plays the click.
        if(!isTouchedDown && angle > FULL_CLOSE_ANGLE) {
            setPivot(rotation_pivot);

            Rotate(-1440f * deltaTime, bound_angle1, bound_angle2);
            CheckState();
        }
    }

    public void setHelp(boolean isHelp) {
        objHelp.changeVisible(isHelp);
    }

    /**
     * Sets the angle straight to 10 about the pivot instead of going through the bounds-limited
     * Rotate.
     */
    public void Open() {
        state = State.open;
        setPivot(rotation_pivot);
        SetAngle(OPEN_ANGLE);
    }

    private void CheckState() {
        // The state guard makes the close transition fire once per crossing to 3 or below, so the
        // click is not repeated every frame. Any angle above 3 counts as open.
        if(angle <= CLOSE_ANGLE && state != State.close) { state = State.close; if(!isTouchedDown) SoundManager.zashyolka_shyolk.play(1.0f); }
        if(angle > CLOSE_ANGLE) state = State.open;
    }

    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down = super.onTouchDown(touchPos);
        if (on_touch_down) {
            setPivot(rotation_pivot);
            prevTouchPos.set(touchPos).sub(getPivot());
        }
        return on_touch_down;
    }

    @Override
    public void Move(Vector2 posSpeed) {
        // Uses the same pivot-relative drag scheme that onTouchDown sets up. CheckState runs after
        // every step, so while held the state still switches but stays silent.
        nextTouchPos.set(prevTouchPos).add(posSpeed);
        Rotate(nextTouchPos.deltaAngle(prevTouchPos), bound_angle1, bound_angle2);
        prevTouchPos.set(nextTouchPos);
        CheckState();
    }
}
