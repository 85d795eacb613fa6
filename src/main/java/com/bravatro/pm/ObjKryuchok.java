/*
 * Drives a part of the ObjPM assembly that the user turns about a fixed pivot, with angle limits
 * from 0 to 33 degrees, and keeps it in step with obj_pm.obj_kurok. Each update runs a spring-back
 * rotation when the part is not held. CheckState then advances the State machine from the current
 * angle, and CalcStateAnglePercent turns that angle into a fraction of the current stage. Block,
 * SamoVzvod, BoevoyVzvod and Fire each set a state together with the angle bounds handed to
 * Rotate. The isMaster flag and the two objects' touch flags decide which part drives the other
 * through SetStateAnglePercent.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.TextureManager;

public class ObjKryuchok extends ScreenObjectGL{

	ObjPM obj_pm;
	IInput input;
	/**
	 * The touch vectors are kept relative to the pivot, so deltaAngle between them gives the turn
	 * about the pivot.
	 */
	Vector2 prevTouchPos, nextTouchPos, tyaga_connect_point;
	IScreen scr;

	enum State{
		blocked, samo_vzvod_predohr, samo_vzvod_boevoy, boevoy_vzvod, fire_predohr, fire_boevoy
	}
	public State state;
	float bound_angle1, bound_angle2;

	ObjectZones touchableBounds;

	Vector2 rotation_pivot;

	final float OPEN_ANGLE;
	final float BOEVOY_VZVOD_ANGLE;
	final float FIRE_ANGLE;

	/**
	 * Fraction of the current stage covered by angle: 0 at the stage's start angle, 1 at its end.
	 */
	float state_angle_percent;
	/**
	 * True while this part is being dragged; ObjKurok reads it to decide whether it follows this
	 * part or drives it.
	 */
	boolean isMaster;

	public ObjKryuchok(IScreen screen, ObjPM obj_pm) {
		super(screen);
		scr = screen;
		this.obj_pm = obj_pm;

		texture_region = TextureManager.tex_region_pm_kryuchok;

		input = screen.game.getInput();
		prevTouchPos = new Vector2();
		nextTouchPos = new Vector2();

		rotation_pivot = new Vector2();

		OPEN_ANGLE = 0;
		BOEVOY_VZVOD_ANGLE = 23;
		FIRE_ANGLE = 33;
		state_angle_percent = 0;
		isMaster = false;

		float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
		float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;
		// Puts this texture's edge 524 scaled pixels in from the parent rect's left edge, and the
		// y coordinate 548 scaled pixels up from its bottom.
		float x = obj_pm.getPosition().x - obj_pm.getTextureRect().width / 2
				+ w / 2 + 524 * obj_pm.PIXEL_TO_WORLD_COEFF_W;
		float y = obj_pm.getPosition().y - obj_pm.getTextureRect().height / 2
				+ h / 2 + 548 * obj_pm.PIXEL_TO_WORLD_COEFF_H;

		init(x, y, w, h);
	}

	@Override
	protected void init(float x, float y, float w, float h) {
		super.init(x, y, w, h);
		canInteractiveRotate = false;

		// The pivot is taken from the x and y passed in, before any rotation.
		rotation_pivot.set(x + 25 * obj_pm.PIXEL_TO_WORLD_COEFF_W, y + 55 * obj_pm.PIXEL_TO_WORLD_COEFF_H);

		touchableBounds = new ObjectZones(position, getTextureRect(), 0);
		touchableBounds.addRelative(new Rectangle(0, 0, 0.9f, 0.7f));
		setTouchableBounds(touchableBounds);
		tyaga_connect_point = new Vector2(x + w/2 - 43*obj_pm.PIXEL_TO_WORLD_COEFF_W, y + h/2 - 20*obj_pm.PIXEL_TO_WORLD_COEFF_H);
		getObjectPoints().addPoint(tyaga_connect_point);

		// Starts blocked, with both bounds at 0, so a drag cannot turn it until another state
		// widens the bounds.
		Block();
	}

	/**
	 * Leaves the part cocked at 23 degrees with bounds 23 to 33.
	 */
	public void FullDisconnectAction() {
		BoevoyVzvod();
		setPivot(rotation_pivot);
		SetAngle(BOEVOY_VZVOD_ANGLE);
	}
	public void FullConnectAction() {
		Block();
	}

	public void update(float deltaTime) {
		super.update(deltaTime);
		// The spring-back runs only when this part is not held. ObjKurok also sets this flag while
		// it is dragged, which pauses the spring-back.
		if (!isTouchedDown)
			ReleaseAnimation(deltaTime);
		CheckState();
		CalcStateAnglePercent();
	}

	private void ReleaseAnimation(float deltaTime) {
		setPivot(rotation_pivot);
		// Turns back at 1440 degrees per second, for example -14.4 degrees at deltaTime 0.01,
		// limited by the current state's bounds.
		Rotate(-360*4*deltaTime, bound_angle1, bound_angle2);
	}

	private void CalcStateAnglePercent() {
		// For example, in fire_predohr an angle of 11.5 gives 11.5/23 = 0.5, and in the boevoy
		// stages an angle of 28 gives (28-23)/10 = 0.5.
		if (state == State.fire_predohr)
			state_angle_percent = (angle - OPEN_ANGLE) / (BOEVOY_VZVOD_ANGLE - OPEN_ANGLE);
		if (state == State.fire_boevoy)
			state_angle_percent = (angle - BOEVOY_VZVOD_ANGLE) / (FIRE_ANGLE - BOEVOY_VZVOD_ANGLE);
		if (state == State.samo_vzvod_predohr)
			state_angle_percent = (angle - OPEN_ANGLE) / (BOEVOY_VZVOD_ANGLE - OPEN_ANGLE);
		if (state == State.samo_vzvod_boevoy)
			state_angle_percent = (angle - BOEVOY_VZVOD_ANGLE) / (FIRE_ANGLE - BOEVOY_VZVOD_ANGLE);
		if (state == State.boevoy_vzvod)
			state_angle_percent = (angle - BOEVOY_VZVOD_ANGLE) / (FIRE_ANGLE - BOEVOY_VZVOD_ANGLE);
	}

	public void SetStateAnglePercent(float percent) {
		setPivot(rotation_pivot);
		if (state == State.boevoy_vzvod || state == State.fire_boevoy || state == State.samo_vzvod_boevoy ) {
			// Inverse of the stage formula: the angle is 23 + 10*percent, so percent 0.5 gives 28.
			// The predohr branch gives 23*percent.
			SetAngle(BOEVOY_VZVOD_ANGLE - (BOEVOY_VZVOD_ANGLE - FIRE_ANGLE) * percent);
		}
		if (state == State.fire_predohr || state == State.samo_vzvod_predohr) {
			SetAngle(OPEN_ANGLE - (OPEN_ANGLE - BOEVOY_VZVOD_ANGLE) * percent);
		}

	}

	private void CheckState() {
		//сброс isMaster при боевом взводе
		if (state == State.boevoy_vzvod && (angle < BOEVOY_VZVOD_ANGLE + 0.2f) && !isTouchedDown)
			isMaster = false;

		// On returning to within 0.2 degrees of 0, the part re-enters the samo_vzvod cycle. If it
		// is still dragged, obj_kurok is marked touched so its own spring-back does not run.
		if ((state == State.fire_predohr || state == State.samo_vzvod_predohr) && (angle < OPEN_ANGLE + 0.2f)) {
			if (!isTouchedDown)
				isMaster = false;
			SamoVzvod();
			if (isMaster)
				obj_pm.obj_kurok.setIsTouchedDown(true);
		} else if (state == State.samo_vzvod_boevoy && (angle < BOEVOY_VZVOD_ANGLE)) {
			state = State.samo_vzvod_predohr;
		} else if (state == State.samo_vzvod_predohr && (angle >= BOEVOY_VZVOD_ANGLE)) {
			state = State.samo_vzvod_boevoy;
		}

		// Once both parts are cocked and this part is being dragged, obj_kurok follows its stage
		// fraction.
		if (state == State.boevoy_vzvod && obj_pm.obj_kurok.state == ObjKurok.State.boevoy_vzvod && isMaster) {
			obj_pm.obj_kurok.SetStateAnglePercent(state_angle_percent);
		}

		if (state == State.fire_boevoy && (angle < BOEVOY_VZVOD_ANGLE)) {
			// Falling back below 23 degrees after firing leads to fire_predohr when obj_kurok is
			// blocked or at predohr_vzvod. Otherwise it re-cocks this part.
			if (obj_pm.obj_kurok.state == ObjKurok.State.blocked || obj_pm.obj_kurok.state == ObjKurok.State.predohr_vzvod) {
				state = State.fire_predohr;
			} else {
				if (!isTouchedDown)
					isMaster = false;
				BoevoyVzvod();
			}
		} else if (state == State.fire_predohr && (angle >= BOEVOY_VZVOD_ANGLE)) {
			state = State.fire_boevoy;
		}

		// This check runs last, so a state entered earlier in the same call can fire within 0.2
		// degrees of 33.
		if ((state == State.boevoy_vzvod || state == State.samo_vzvod_boevoy) && (angle > FIRE_ANGLE - 0.2f)) {
			Fire();
		}
	}

	public void Block() {
		state = State.blocked;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = OPEN_ANGLE;
	}
	public void SamoVzvod() {
		state = State.samo_vzvod_predohr;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = FIRE_ANGLE;
	}
	public void BoevoyVzvod() {
		state = State.boevoy_vzvod;
		bound_angle1 = BOEVOY_VZVOD_ANGLE;
		bound_angle2 = FIRE_ANGLE;
	}
	public void Fire() {
		state = State.fire_boevoy;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = FIRE_ANGLE;
		// obj_kurok is released before it is switched to fire, so its spring-back can carry it
		// toward its fire angle.
		obj_pm.obj_kurok.setIsTouchedDown(false);
		obj_pm.obj_kurok.Fire();
	}

	public void setIsTouchedDown(boolean isTouched) {
		this.isTouchedDown = isTouched;
	}

	@Override
	public boolean onTouchDown(Vector2 touchPos) {
		boolean on_touch_down = super.onTouchDown(touchPos);
		if (on_touch_down) {
			setPivot(rotation_pivot);
			// The pivot must be set before getPivot is read, so the stored vector is relative to
			// the rotation pivot.
			prevTouchPos.set(touchPos).sub(this.getPivot());
			isMaster = true;

			obj_pm.obj_kurok.setIsTouchedDown(true);
		}
		return on_touch_down;
	}

	@Override
	public void Move(Vector2 posSpeed) {
		nextTouchPos.set(prevTouchPos).add(posSpeed);
		// The drag is ignored while obj_zatvor is in attach_zaderzhka or disconnecting, but
		// prevTouchPos still advances, so the part does not jump when the drag resumes.
		if (obj_pm.obj_zatvor.state != ObjZatvor.State.attach_zaderzhka && obj_pm.obj_zatvor.state != ObjZatvor.State.disconnecting)
			this.Rotate(nextTouchPos.deltaAngle(prevTouchPos), bound_angle1, bound_angle2);
		prevTouchPos.set(nextTouchPos);
	}

	@Override
	public boolean onTouchUp(Vector2 touchPos) {
		// Clears obj_kurok's touch flag that onTouchDown set.
		obj_pm.obj_kurok.setIsTouchedDown(false);
		return super.onTouchUp(touchPos);
	}
}
