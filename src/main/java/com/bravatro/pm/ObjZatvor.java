/*
 * Drives a touch-draggable part of the ObjPM assembly through a seven-value State machine, where
 * each state binds the part to its own movable-bounds rectangle and some states also fix its
 * angle. Move and update shift the part, compress obj_pruzina and keep obj_predohranitel attached
 * at predohranitelPosition. CheckState then tests position and disconnect_point against zones held
 * by obj_pm to choose the next state. Each transition ends with obj_pm.recalcConnectedStatus so
 * the assembly sees every change. init must run before Move or CheckState, because it creates the
 * bounds and reference points they read.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjZatvor extends ScreenObjectGL {
    ObjPM obj_pm;
    ObjectZones touchableBounds;
    /**
     * Last displacement passed to Move, which includes the automatic moves from update; CheckState
     * reads only its signs to choose direction-dependent transitions.
     */
    Vector2 moveDelta;
    /**
     * prevTouchPos is held relative to the pivot, and nextTouchPos is that point shifted up by
     * half the step's y; the angle between them drives rotation while disconnecting.
     */
    Vector2 prevTouchPos, nextTouchPos;
    /**
     * These three points are registered as object points in init, and the code reads them after
     * moves as current positions.
     */
    public Vector2 predohranitelPosition;
    public Vector2 rotationPoint;
    public Vector2 disconnect_point;

    /**
     * Each state uses one of these rectangles. The attached ones have zero height and
     * disconnectMovableBounds has zero width.
     */
    Rectangle attachedholdMovableBounds;
    Rectangle attachedcenterMovableBounds;
    Rectangle attachedzaderzhkaMovableBounds;
    Rectangle disconnectMovableBounds;
    Rectangle removeMovableBounds;
    Rectangle detachedMovableBounds;

    final float ATTACH_ANGLE;
    /**
     * Lower rotation limit in disconnecting_blocked, where the limit is ATTACH_ANGLE otherwise;
     * DETACH_ANGLE is the upper limit in both.
     */
    final float BLOCKED_ANGLE;
    final float DETACH_ANGLE;

    /**
     * While true and not touched, update pushes the part right until it nears the end of the
     * zaderzhka bounds, and then clears the flag.
     */
    boolean isFireBack;

    public State state;

    public ObjZatvor(IScreen screen, ObjPM obj_pm) {
        super(screen);
        this.obj_pm = obj_pm;
        texture_region = TextureManager.tex_region_pm_zatvor;
        moveDelta = new Vector2(0,0);
        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();
        ATTACH_ANGLE = 0;
        BLOCKED_ANGLE = 8;
        DETACH_ANGLE = 10;
        isFireBack = false;
        state = State.attach_hold;
        final float PIXEL_TO_WORLD_COEFF_W = obj_pm.PIXEL_TO_WORLD_COEFF_W;
        final  float PIXEL_TO_WORLD_COEFF_H = obj_pm.PIXEL_TO_WORLD_COEFF_H;

        final float offset_x_pixels = 3f;
        final float offset_y_pixels = 800f;

        final float ob_x, ob_y, ob_w, ob_h;
        ob_w = PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
        ob_h = PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;
        // Places the part against the left and bottom edges of obj_pm's texture rect, then offsets
        // it 800 px up and 3 px left in world units, for example ob_x = pmX - pmW/2 + ob_w/2 - 3 *
        // coeffW.
        ob_y = (obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2f + ob_h / 2f + offset_y_pixels * PIXEL_TO_WORLD_COEFF_H);
        ob_x = (obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2f + ob_w / 2f - offset_x_pixels * PIXEL_TO_WORLD_COEFF_W);
        init(ob_x, ob_y, ob_w, ob_h);
    }


    @Override
    protected void init(float tex_obj_center_x, float tex_obj_center_y, float tex_obj_width, float tex_obj_height) {
        // super.init runs first because the later steps read position and getTextureRect.
        super.init(tex_obj_center_x, tex_obj_center_y, tex_obj_width, tex_obj_height);
        final float w = tex_obj_width;
        final float h = tex_obj_height;
        final float x = tex_obj_center_x;
        final float y = tex_obj_center_y;
        canInteractiveRotate = false;
        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(0, 0.1f, 0.9f, 0.9f));
        setTouchableBounds(touchableBounds);

        final float PIXEL_TO_WORLD_COEFF_W = obj_pm.PIXEL_TO_WORLD_COEFF_W;
        final  float PIXEL_TO_WORLD_COEFF_H =  obj_pm.PIXEL_TO_WORLD_COEFF_H;

        predohranitelPosition = new Vector2(w / 2f + x - 159f * PIXEL_TO_WORLD_COEFF_W,
                                            h / 2f + y - 133f * PIXEL_TO_WORLD_COEFF_H);

        // The pivot sits 16 px in from the left edge at mid-height, so the rotation in Move turns
        // the part around its rear.
        rotationPoint = new Vector2(x - w / 2f +  16f * PIXEL_TO_WORLD_COEFF_W,
                                    y);

        disconnect_point = new Vector2(x - w / 2f + 282f * PIXEL_TO_WORLD_COEFF_W, h/2f + y - 224f * PIXEL_TO_WORLD_COEFF_H);

        getObjectPoints().addPoint(predohranitelPosition);
        getObjectPoints().addPoint(rotationPoint);
        getObjectPoints().addPoint(disconnect_point);
        setPivot(rotationPoint);

        attachedholdMovableBounds = new Rectangle(x, y, 8f * PIXEL_TO_WORLD_COEFF_W, 0f);
        attachedcenterMovableBounds = new Rectangle(4f * PIXEL_TO_WORLD_COEFF_W + x, y, PIXEL_TO_WORLD_COEFF_W * 288f, 0f);
        attachedzaderzhkaMovableBounds = new Rectangle(PIXEL_TO_WORLD_COEFF_W * 288f + x, y, 24f * PIXEL_TO_WORLD_COEFF_W, 0f);
        disconnectMovableBounds = new Rectangle(PIXEL_TO_WORLD_COEFF_W * 312f + x, y, 0f, h);
        removeMovableBounds = new Rectangle(x - w / 2f - 72f * PIXEL_TO_WORLD_COEFF_W, h / 2f + y, w / 2f + 384f * PIXEL_TO_WORLD_COEFF_W, 0f);
        detachedMovableBounds = new Rectangle(x - w / 2f - PIXEL_TO_WORLD_COEFF_W * 312f, h / 2f + y, h, w / 6f);

        // Starts on the hold bounds to match the attach_hold state set in the constructor.
        setMovableBounds(attachedholdMovableBounds);
    }

    /**
     * Detach runs first, so the part is already in detach state with the spring fully extended
     * when SetPosition moves it and brings obj_predohranitel along.
     */
    public void FullDisconnectAction(Vector2 disconnect_position) {
        Detach();
        SetPosition(disconnect_position);
    }


    /**
     * Returns to attach_hold whatever the current state or position.
     */
    public void FullConnectAction() {
       AttachHold();
    }



    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        // Released with the spring attached, the part drifts left at 5 texture widths per second;
        // with width 0.2 at 0.016 s per frame that is 0.016 per frame. The y of zero here never
        // meets the strict sign tests in CheckState.
        if (!isTouchedDown && !isFireBack && obj_pm.obj_pruzina.state == ObjPruzina.State.attached && (state != State.disconnecting && state != State.detach)) {
            Move(Vector2.tmpVector.set(-5f * getTextureRect().width * deltaTime, 0f));
        }

        if (!isTouchedDown && isFireBack) {
            Move(Vector2.tmpVector.set(15f * getTextureRect().width * deltaTime, 0f));
            // The stop point is 5 px short of the upper-right x of the zaderzhka bounds.
            if (position.x >= attachedzaderzhkaMovableBounds.upperRight.x - 5f * obj_pm.PIXEL_TO_WORLD_COEFF_W) {
                isFireBack = false;
                if (obj_pm.obj_skoba.state == ObjSkoba.State.hold) {
                    Disconnect();
                    // This lift goes through Move while the state is already disconnecting, so it
                    // also tilts the part.
                    Move(Vector2.tmpVector.set(0f, 0.3f * getTextureRect().height));
                }
            }
        }
        // Runs every frame, so zone transitions happen even when nothing is dragging the part.
        CheckState();
    }


    private void AttachHold()
    {
        setMovableBounds(attachedholdMovableBounds);
        state = State.attach_hold;
        SetAngle(ATTACH_ANGLE);
        obj_pm.recalcConnectedStatus();
    }

    private void AttachCenter()
    {
        setMovableBounds(attachedcenterMovableBounds);
        state = State.attach_center;
        SetAngle(ATTACH_ANGLE);
        obj_pm.recalcConnectedStatus();
    }

    /**
     * Moving into this state also calls BoevoyVzvod on obj_kurok.
     */
    private void AttachZaderzhka()
    {
        setMovableBounds(attachedzaderzhkaMovableBounds);
        state = State.attach_zaderzhka;
        SetAngle(ATTACH_ANGLE);
        obj_pm.obj_kurok.BoevoyVzvod();
        obj_pm.recalcConnectedStatus();
    }

    /**
     * Sets no angle; while disconnecting, the rotation done in Move sets the tilt.
     */
    private void Disconnect() {
        setMovableBounds(disconnectMovableBounds);
        state = State.disconnecting;
        obj_pm.recalcConnectedStatus();
    }

    private void DisconnectBlocked() {
        setMovableBounds(disconnectMovableBounds);
        state = State.disconnecting_blocked;
        obj_pm.recalcConnectedStatus();
    }

    private void Remove()
    {
        setMovableBounds(removeMovableBounds);
        state = State.removing;
        SetAngle(DETACH_ANGLE);
        obj_pm.recalcConnectedStatus();
    }

    /**
     * Resets the spring to full extension, since the part no longer compresses it.
     */
    private void Detach()
    {
        setMovableBounds(detachedMovableBounds);
        state = State.detach;
        SetAngle(DETACH_ANGLE);
        obj_pm.obj_pruzina.setCompression(1f);
        obj_pm.recalcConnectedStatus();
    }

    /**
     * The checks run in order within one pass, and a transition feeds the later checks. For
     * example, entering attach_center from attach_zaderzhka lets the attach_center checks below
     * act in the same call, so reordering the blocks changes behaviour.
     */
    private void CheckState()
    {
        // obj_predohranitel is active only in attach_hold.
        if(state ==  State.attach_hold) {
            obj_pm.obj_predohranitel.setActivate(true);
        } else {
            obj_pm.obj_predohranitel.setActivate(false);
        }



        if (state == State.attach_zaderzhka && obj_pm.obj_zaderzhka.state == ObjZaderzhka.State.open)
        {
            // Requiring the position to be outside the zaderzhka zone keeps the attach_center check
            // below from switching straight back to attach_zaderzhka in the same pass.
            if (obj_pm.centerZatvorAttachedZone.contains(position) && !obj_pm.zaderzhkaZatvorAttachedZone.contains(position) )
            {
                AttachCenter();
            }
        }

        if (state == State.attach_center)
        {
            if (obj_pm.holdZatvorAttachedZone.contains(position))
            {
                // The sound plays only when the part returns by itself, not when it is dragged
                // into the hold zone.
                if(!isTouchedDown) {
                    SoundManager.zatvor_attach_bang.play(1.0f);
                }

                AttachHold();

                // A round is chambered only with an attached, non-empty magazine, a bullet not yet
                // at its start position and a cocked obj_kurok; ammo goes down by exactly one.
                if (obj_pm.obj_magazin.ammo_size > 0 &&  obj_pm.obj_magazin.state == ObjMagazin.State.attached) {

                    if (!obj_pm.obj_bullet.inStartPosition && obj_pm.obj_kurok.state == ObjKurok.State.boevoy_vzvod) {
                        obj_pm.obj_bullet.setStartPosition(true);
                        obj_pm.obj_magazin.incAmmoSize(-1);
                    }
                }
                obj_pm.moveProgress(4);
                if(obj_pm.obj_magazin.state != ObjMagazin.State.attached) {
                    obj_pm.moveProgress(-2);
                } else {
                    obj_pm.moveProgress(-7);
                }

            }
        }

        if (state == State.attach_center)
        {
            // Both zones must contain the position, so the part enters zaderzhka only inside their
            // overlap.
            if(obj_pm.zaderzhkaZatvorAttachedZone.contains(position) && obj_pm.centerZatvorAttachedZone.contains(position)) {
                if (obj_pm.obj_magazin.state == ObjMagazin.State.attached && obj_pm.obj_magazin.ammo_size == 0) {
                    SoundManager.zatvor_attach_center_to_zaderzhka.play(1.0f);
                }

                AttachZaderzhka();

                obj_pm.moveProgress(3);
                obj_pm.moveProgress(-6);
            }
        }

        if (state ==  State.attach_hold)
        {
            if( obj_pm.obj_predohranitel.state == ObjPredohranitel.State.single &&
                    obj_pm.centerZatvorAttachedZone.contains(position) && !obj_pm.holdZatvorAttachedZone.contains(position))
            {

                if(obj_pm.obj_kurok.state == ObjKurok.State.predohr_vzvod) {
                    SoundManager.zatvor_attach_hold_to_center.play(1.0f);
                }
                AttachCenter();
            }
        }

       // This test uses disconnect_point, not position. Motion right and up with the skoba held
       // starts disconnecting, and motion left and down returns to attach_zaderzhka.
       if (obj_pm.disconnectZatvorZone.contains(disconnect_point)) {

           if (state != State.disconnecting) {
               if (moveDelta.x > 0 && moveDelta.y > 0 && obj_pm.obj_skoba.state == ObjSkoba.State.hold) {
                   Disconnect();

                   SoundManager.zatvor_attach_to_disconnect.play(1.0f);
               }
           }
           if (state != State.attach_zaderzhka) {
               if (moveDelta.x < 0 && moveDelta.y < 0) {
                   AttachZaderzhka();
                   SoundManager.zatvor_attach_to_disconnect.play(1.0f);
               }
           }
       }

        if (obj_pm.removeZatvorZone.contains(disconnect_point) )
        {
            // The two conditions cannot both hold in one step: right-and-down gives the blocked
            // state, and any left or upward motion gives removing. A zero delta changes nothing.
            if( moveDelta.x > 0 && moveDelta.y < 0)
            {
                DisconnectBlocked();
            }
            if( moveDelta.x < 0 || moveDelta.y > 0)
            {
                Remove();
            }
        }

        // A blocked disconnect becomes a normal one as soon as obj_kurok is cocked, which lowers
        // the rotation limit to ATTACH_ANGLE.
        if (state == State.disconnecting_blocked && obj_pm.obj_kurok.state == ObjKurok.State.boevoy_vzvod) {
            Disconnect();
        }

        if(obj_pm.detachZatvorZone.contains(disconnect_point))
        {
            // Moving right with the spring attached starts removing, and moving left detaches
            // fully and advances progress by 6.
            if( moveDelta.x > 0 && obj_pm.obj_pruzina.state == ObjPruzina.State.attached && state != State.removing)
            {
                Remove();
            }
            if( moveDelta.x < 0 && state != State.detach)
            {
                Detach();
                obj_pm.moveProgress(6);
            }
        }
    }


  @Override
    public boolean onTouchDown(Vector2 touchPos) {
      boolean on_touch_down = super.onTouchDown(touchPos);
      if(on_touch_down) {
          // Stores the touch relative to the pivot so that Move can measure rotation angles around
          // rotationPoint.
          prevTouchPos.set(touchPos).sub(getPivot());
      }
      return on_touch_down;
    }


    @Override
    public void Move( Vector2 posSpeed ) {
        // Recorded before CheckState runs so that the transitions react to this step's direction.
        moveDelta.set(posSpeed);
        nextTouchPos.set(prevTouchPos).add(0f, posSpeed.y / 2f);

        if(state == State.disconnecting) {
            // Only half the vertical motion feeds the angle, and Rotate clamps the result between
            // the two limits; obj_predohranitel copies the angle.
            Rotate(nextTouchPos.deltaAngle(prevTouchPos), ATTACH_ANGLE, DETACH_ANGLE);
            obj_pm.obj_predohranitel.SetAngle(angle);
        }

        if(state == State.disconnecting_blocked) {
            Rotate(nextTouchPos.deltaAngle(prevTouchPos), BLOCKED_ANGLE, DETACH_ANGLE);
            obj_pm.obj_predohranitel.SetAngle(angle);
        }

        if (state != State.detach) {

            if(state == State.attach_center) {
                // In attach_center the horizontal motion also carries obj_bullet, and it turns
                // obj_kurok only while obj_kurok is in predohr_vzvod.
                obj_pm.obj_bullet.Remove( Vector2.tmpVector.set(posSpeed.x, 0) );
                if( obj_pm.obj_kurok.state == ObjKurok.State.predohr_vzvod) {
                    obj_pm.obj_kurok.RotateByZatvor(-posSpeed.x * 1000f);
                }
            }

            // All attached and disconnecting states move only along x, and any vertical part of
            // the step only tilts the part.
            super.Move(Vector2.tmpVector.set(posSpeed.x, 0));

            float pruzina_distance = rotationPoint.x - obj_pm.leftSidePruzinaPosition.x;
            if(pruzina_distance > 0 ) {
                // Compression grows as rotationPoint nears the spring's left side; a distance of
                // 0.25 with spring width 1 gives 0.75. A distance of zero or less leaves the
                // compression as it was.
                final float compression_percent =  1f - pruzina_distance / obj_pm.obj_pruzina.getWidth();
                obj_pm.obj_pruzina.setCompression(compression_percent);
            }

        } else {
            // Once detached, the part moves freely in both axes.
            super.Move(posSpeed);
        }

        obj_pm.obj_predohranitel.SetPosition(predohranitelPosition);

        CheckState();
        // Updated last so that the next step's angle is measured from where this one ended.
        prevTouchPos.set(nextTouchPos);
    }

    @Override
    public void SetPosition( Vector2 new_pos ) {
        // Keeps obj_predohranitel at the new predohranitelPosition and angle after any direct
        // placement.
        super.SetPosition(new_pos);
        obj_pm.obj_predohranitel.SetPosition( predohranitelPosition );
        obj_pm.obj_predohranitel.SetAngle(angle);
    }


    enum State {
        attach_hold,
        attach_center,
        attach_zaderzhka,
        disconnecting,
        disconnecting_blocked,
        removing,
        detach
    }
}
