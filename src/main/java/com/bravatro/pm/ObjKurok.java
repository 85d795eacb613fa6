/*
 * Drives a second rotating part of the ObjPM assembly, whose angles run from 296 to 359 degrees,
 * and couples it to obj_pm.obj_kryuchok. The part is dragged, turned by RotateByZatvor, or
 * released to spring back. CheckState then copies stage fractions between the two parts, moves the
 * State from blocked through predohr_vzvod and boevoy_vzvod to fire and otboy, and triggers the
 * shot effects. Each state method sets the bound pair that limits every Rotate call.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjKurok extends ScreenObjectGL {
	ObjPM obj_pm;
	Vector2 prevTouchPos, nextTouchPos;

	enum State {
		blocked, predohr_vzvod, boevoy_vzvod, fire, otboy
	}

	public State state;

	float bound_angle1, bound_angle2;
	float state_angle_percent;

	ObjectZones touchableBounds;
	Vector2 rotation_pivot;

	final float OPEN_ANGLE;
	final float BOEVOY_VZVOD_ANGLE;
	final float PREDOHR_VZVOD_ANGLE;
	final float FIRE_ANGLE;

	public ObjKurok(IScreen screen, ObjPM obj_pm) {
		super(screen);
		this.obj_pm = obj_pm;

		state_angle_percent = 0;

		texture_region = TextureManager.tex_region_pm_kurok;

		prevTouchPos = new Vector2();
		nextTouchPos = new Vector2();
		rotation_pivot = new Vector2();

		OPEN_ANGLE = 296;
		BOEVOY_VZVOD_ANGLE = 299;
		PREDOHR_VZVOD_ANGLE = 346;
		FIRE_ANGLE = 359;

		float w = obj_pm.PIXEL_TO_WORLD_COEFF_W * texture_region.w_pixels;
		float h = obj_pm.PIXEL_TO_WORLD_COEFF_H * texture_region.h_pixels;
		// Places the object down from the parent's top edge by 12 scaled pixels and in from its
		// right edge by 22 scaled pixels.
		float y = obj_pm.getPosition().y + obj_pm.getTextureRect().height / 2
				- h / 2 - 12 * obj_pm.PIXEL_TO_WORLD_COEFF_H;
		float x = obj_pm.getPosition().x + obj_pm.getTextureRect().width / 2
				- w / 2 - 22 * obj_pm.PIXEL_TO_WORLD_COEFF_W;

		init(x, y, w, h);
	}

	@Override
	protected void init(float x, float y, float w, float h) {
		super.init(x, y, w, h);
		canInteractiveRotate = false;

		// The pivot is measured from the corner half a width and height before (x, y), at 64 and
		// 59 scaled pixels.
		rotation_pivot.set(x - w / 2 + 64 * obj_pm.PIXEL_TO_WORLD_COEFF_W, y	- h / 2 + 59 * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		setPivot(rotation_pivot);

		getObjectPoints().addPoint(rotation_pivot);

		touchableBounds = new ObjectZones(position, getTextureRect(), 0);
		touchableBounds.addRelative(new Rectangle(0, 0.45f, 1.25f, 1));
		setTouchableBounds(touchableBounds);

		Block();
	}

	public void FullDisconnectAction() {
		BoevoyVzvod();
		SetAngle(BOEVOY_VZVOD_ANGLE);
	}
	public void FullConnectAction() {
		Block();
	}

	public void update(float deltaTime) {
		super.update(deltaTime);
		// The spring-back is also suspended while obj_zatvor is held, so dragging that part can
		// turn this one without the two fighting.
		if (!isTouchedDown && !obj_pm.obj_zatvor.isTouchedDown())
			ReleaseAnimation(deltaTime);
		CheckState();
		CalcStateAnglePercent();
	}

	private void ReleaseAnimation(float deltaTime) {
		// After a shot it turns back at 360 degrees per second. In every other state it swings
		// toward its upper bound at 2160 degrees per second.
		if (state == State.otboy)
			Rotate(-360 * deltaTime, bound_angle1, bound_angle2);
		else
			Rotate(360 * 6 * deltaTime, bound_angle1, bound_angle2);
	}

	private void CalcStateAnglePercent() {
		// The fraction grows as the angle falls. For example, 322.5 in predohr_vzvod gives
		// (346-322.5)/47 = 0.5, and 297.5 in boevoy_vzvod gives (299-297.5)/3 = 0.5.
		if (state == State.predohr_vzvod)
			state_angle_percent = (PREDOHR_VZVOD_ANGLE - angle) / (PREDOHR_VZVOD_ANGLE - BOEVOY_VZVOD_ANGLE);
		if (state == State.boevoy_vzvod)
			state_angle_percent = (BOEVOY_VZVOD_ANGLE - angle) / (BOEVOY_VZVOD_ANGLE - OPEN_ANGLE);
	}

	public void SetStateAnglePercent(float percent) {
		if (state == State.boevoy_vzvod) {
			SetAngle(BOEVOY_VZVOD_ANGLE - (BOEVOY_VZVOD_ANGLE - OPEN_ANGLE) * percent);
		}
		if (state == State.predohr_vzvod) {
			SetAngle(PREDOHR_VZVOD_ANGLE - (PREDOHR_VZVOD_ANGLE - BOEVOY_VZVOD_ANGLE) * percent);
		}
	}

	private void CheckState() {
		// взвод крюком
		if (!obj_pm.obj_kryuchok.isMaster) {
			if (state == State.predohr_vzvod && obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_predohr) {
				obj_pm.obj_kryuchok.SetStateAnglePercent(state_angle_percent);
			}
			if (state == State.boevoy_vzvod && obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_boevoy) {
				obj_pm.obj_kryuchok.SetStateAnglePercent(state_angle_percent);
			}
			// Reaching within 0.2 degrees of 299 cocks both parts together and plays the sound.
			if (state == State.predohr_vzvod && (angle <= BOEVOY_VZVOD_ANGLE + 0.2f)) {
				SoundManager.kurok_on_boevoy_vzvod.play(1.0f);
				BoevoyVzvod();
				obj_pm.obj_kryuchok.BoevoyVzvod();
			}
			// Moves obj_kryuchok by only a quarter of this stage. A fraction of 1 puts it at 23 +
			// 10*0.25 = 25.5 degrees.
			if (state == State.boevoy_vzvod && obj_pm.obj_kryuchok.state == ObjKryuchok.State.boevoy_vzvod) {
				// если перестает быть главным
				obj_pm.obj_kryuchok.SetStateAnglePercent(state_angle_percent / 4.0f);
			}
		} else {
			// курок позади
			if (obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_predohr) {
				PredohrVzvod();
				SetStateAnglePercent(obj_pm.obj_kryuchok.state_angle_percent);
			}
			if (obj_pm.obj_kryuchok.state == ObjKryuchok.State.samo_vzvod_boevoy) {
				BoevoyVzvod();
				SetStateAnglePercent(obj_pm.obj_kryuchok.state_angle_percent);
			}
		}

		// Выстрел
		if (state == State.fire && (angle > FIRE_ANGLE - 0.5f)) {
			if (obj_pm.obj_bullet.inStartPosition) {
				//обратный отбой
				obj_pm.obj_zatvor.isFireBack = true;
				SoundManager.fire.play(1.0f);
				obj_pm.obj_flame.Fire();
				obj_pm.obj_bullet.Fire();
				obj_pm.moveProgress(666);
			}
			// Otboy bounds of 346 to 359, together with the backward spring-back, return the part
			// toward 346.
			Otboy();
			if (obj_pm.obj_zatvor.state == ObjZatvor.State.attach_hold)
				SoundManager.kurok_fire.play(1.0f);
			else
				SoundManager.kurok_sheptalo.play(1.0f);
		}
		// возврат на предохранительный взвод
		if (state == State.otboy && (angle <= PREDOHR_VZVOD_ANGLE + 0.5f) && (angle > BOEVOY_VZVOD_ANGLE - 0.5f)) {
			PredohrVzvod();
		}

	}

	public void Block() {
		state = State.blocked;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = PREDOHR_VZVOD_ANGLE;
	}

	public void PredohrVzvod() {
		state = State.predohr_vzvod;
		bound_angle1 = BOEVOY_VZVOD_ANGLE;
		bound_angle2 = PREDOHR_VZVOD_ANGLE;
	}

	public void BoevoyVzvod() {
		state = State.boevoy_vzvod;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = BOEVOY_VZVOD_ANGLE;
	}

	public void Fire() {
		state = State.fire;
		bound_angle1 = OPEN_ANGLE;
		bound_angle2 = FIRE_ANGLE;
	}

	private void Otboy() {
		state = State.otboy;
		bound_angle1 = PREDOHR_VZVOD_ANGLE;
		bound_angle2 = FIRE_ANGLE;
	}

	public void setIsTouchedDown(boolean isTouched) {
		this.isTouchedDown = isTouched;
	}

	@Override
	public boolean onTouchDown(Vector2 touchPos) {
		boolean on_touch_down = super.onTouchDown(touchPos);
		if (on_touch_down) {
			prevTouchPos.set(touchPos).sub(this.getPivot());
			// Marks obj_kryuchok as held so its spring-back pauses, without making it master.
			obj_pm.obj_kryuchok.setIsTouchedDown(true);
		}
		return on_touch_down;
	}

	@Override
	public boolean onTouchUp(Vector2 touchPos) {
		obj_pm.obj_kryuchok.setIsTouchedDown(false);
		return super.onTouchUp(touchPos);
	}

	@Override
	public void Move(Vector2 posSpeed) {
		if (obj_pm.obj_zatvor.state != ObjZatvor.State.attach_zaderzhka) {
			nextTouchPos.set(prevTouchPos).add(posSpeed);
			// In other states the drag is ended through onTouchUp, which also clears
			// obj_kryuchok's touch flag.
			if (state == State.boevoy_vzvod || state == State.predohr_vzvod)
				this.Rotate(nextTouchPos.deltaAngle(prevTouchPos), bound_angle1, bound_angle2);
			else
				onTouchUp(nextTouchPos);
			prevTouchPos.set(nextTouchPos);
		}
	}

	/**
	 * External rotation applies only in the two cocking states, within their bounds.
	 */
	public void RotateByZatvor(float delta_angle) {
		if (state == State.boevoy_vzvod || state == State.predohr_vzvod)
			this.Rotate(delta_angle, bound_angle1, bound_angle2);
	}
}
