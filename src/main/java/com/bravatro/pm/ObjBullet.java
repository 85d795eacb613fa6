/*
 * Animates a round that is dragged along a fixed horizontal track beside obj_pm and then flung
 * out, spinning. While the round is at its start, Remove moves it. Past a threshold it switches to
 * movableBounds2, and update then moves and spins it each frame until it reaches that rectangle's
 * upper-right corner. setStartPosition resets or parks it.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjBullet extends ScreenObjectGL {

    Vector2 startPosition;
    Vector2 removeSpeed;
    float removeRotationSpeed;
    Rectangle movableBounds1;
    Rectangle movableBounds2;
    Rectangle changeMovameBoundsZone;

    ObjPM obj_pm;

    boolean inStartPosition;

    public ObjBullet(IScreen screen, ObjPM _obj_pm) {
        super(screen);

        obj_pm = _obj_pm;

        this.texture_region = TextureManager.tex_region_pm_bullet;

        float objW = texture_region.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W;
        float objH = texture_region.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H;

        // Fixed pixel offsets from obj_pm's left and top texture edges, scaled by the same
        // coefficients as the size.
        float objX = obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2 + 604 * obj_pm.PIXEL_TO_WORLD_COEFF_W + objW / 2;
        float objY = obj_pm.getPosition().y + obj_pm.getTextureRect().height / 2 - 101 * obj_pm.PIXEL_TO_WORLD_COEFF_H + objH / 2;

        init(objX, objY, objW, objH);
    }

    @Override
    protected void init(float x, float y, float w, float h) {
        super.init(x, y, w, h);

        setAllowedToInterractOtherObject(false);
        inStartPosition = false;

        startPosition = new Vector2(position);

        // The speed is 50 sprite widths per unit of deltaTime; Remove replaces the angle before
        // each ejection.
        removeSpeed = new Vector2(50 * w, 0);
        removeSpeed.rotate(80);
        removeRotationSpeed = 360;

        setTransparent(1f);

        // A square of side h/2 centered on (x + w, y); Remove uses only its left edge, x + w -
        // h/4.
        changeMovameBoundsZone = new Rectangle(x + w - h / 4, y - h / 4, h / 2, h / 2);

        // Zero height keeps the round on the line from x to x + w while it is dragged.
        movableBounds1 = new Rectangle(x, y, w, 0);
        movableBounds2 = new Rectangle(x + w, y, 1, 1);
        movableBounds2.rotate_over_pivot(45, Vector2.tmpVector.set(x + w, y));

        setMovableBounds(movableBounds1);

        getTouchableBounds().clear();
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (!inStartPosition && !position.equal(movableBounds2.upperRight)) {
            Move(Vector2.tmpVector.set(removeSpeed).mul(deltaTime));
            Rotate(removeRotationSpeed * deltaTime);
        }
    }

    public void Remove(Vector2 posSpeed) {
        if (inStartPosition) {
            Move(posSpeed);
            if (position.x > changeMovameBoundsZone.lowerLeft.x) {
                // Math.random is in [0,1), so the angle lies in (45, 90] and the spin in [1440,
                // 2880); draws of 0.5 give 67.5 and 2160.
                removeSpeed.set_angle(90 - 45 * (float) Math.random());
                removeRotationSpeed = 1440f + 1440f * (float) Math.random();
                setMovableBounds(movableBounds2);

                SoundManager.bullet_flyout.play(1);

                inStartPosition = false;
            }
        }
    }

    public void Fire() {
        this.texture_region = TextureManager.tex_region_pm_shell;
    }

    public void setStartPosition(boolean b) {
        inStartPosition = b;
        this.texture_region = TextureManager.tex_region_pm_bullet;
        if (inStartPosition) {
            setTransparent(1f);
            setMovableBounds(movableBounds1);
            SetPosition(startPosition);
            SetAngle(0);
        } else {
            // Parking at the end corner with inStartPosition false makes update's condition fail,
            // so a parked round stays still.
            setMovableBounds(movableBounds2);
            SetPosition(movableBounds2.upperRight);
            setTransparent(0f);
        }
    }
}
