/*
 * Models a detachable part of an ObjPM that slides along limited tracks, dragged by touch or
 * pulled by the device accelerometer, and draws a pusher, a spring and up to eight bullets inside
 * it. Movement goes through Move or gravity_animation; then SetPosition carries the child objects
 * to their tracked points, and CheckState compares attach_point with obj_pm's attachMagazinZone
 * and connectMagazinZone. CheckState switches among detached, attached and attached_released, and
 * each switch swaps the movable bounds and asks obj_pm to recalculate. incAmmoSize rebuilds the
 * pusher, spring and bullet visibility from the clamped count. The constructor must create the
 * child objects and point vectors before init registers them.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.MainActivityGL;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

import java.util.ArrayList;

public class ObjMagazin extends ScreenObjectGL {
	/**
	 * Each state selects a track: detached uses detachedMovableBounds, attached uses
	 * attachedMovableBounds, and attached_released uses zashyolkaClosedMovableBounds, which
	 * reaches further down.
	 */
	enum State {
		detached,
		attached,
		attached_released
	};
	public State state;
	
	ObjPM obj_pm;
	
	ObjectZones detachedTouchableBounds;
	Rectangle detachedMovableBounds;

	Vector2 attachPosition;
	Rectangle attachedMovableBounds;
	Rectangle zashyolkaClosedMovableBounds;
	Vector2 attach_point;
	
	
	IInput input;
	/**
	 * Last displacement applied. CheckState reads its sign as the direction of travel, and
	 * gravity_animation adds to it each frame, so it also works as an accumulated fall speed.
	 */
	Vector2 moveDelta;
	/**
	 * Kept within 0..8 by incAmmoSize; it indexes compressions and counts the visible bullets.
	 */
	int ammo_size;
	/**
	 * Visible fraction of the spring texture height for each ammo count from 0 to 8; after the
	 * first bullet it drops by about 0.083 per bullet.
	 */
	float[] compressions = new float[]{1.000f,0.931f,0.848f,0.765f,0.682f,0.599f,0.516f,0.433f,0.350f};
	
	public ScreenObjectGL objHelp;
	public ScreenObjectGL objDown;
	
	Vector2 first_bullet_position;
	Vector2 first_bullet_intent;
	Vector2 one_bullet_intent;
	Rectangle firstBulletRemoveSlideZone;
	Rectangle firstBulletRemovingMovableBounds;
	Vector2 pusher_position_noammo;
	Vector2 pusher_position;
	public ScreenObjectGL objPusher;
	Vector2 spring_position_noammo;
	Vector2 spring_position;
	public ScreenObjectGL objSpring;
	Rectangle relativeCompression;
	Rectangle pruzina_texture_rect;
	public ArrayList<ScreenObjectGL> objsBullets;
	ArrayList<Vector2> positionsBullets;
	
	public ObjMagazin(IScreen screen, ObjPM obj_pm) {
		super(screen);
		this.obj_pm = obj_pm;
		this.input = screen.game.getInput();
		texture_region = TextureManager.tex_region_pm_magazin_up;
		moveDelta = new Vector2(0.0f, 0.0f);
		ammo_size = 0;
		state = State.attached;
		
		float _w = texture_region.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W;
		float _h = texture_region.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H;
		// Places the body from obj_pm's lower-left corner: 875 texture pixels in from the left
		// edge and 2 up from the bottom, scaled to world units.
		float _y = obj_pm.getPosition().y - obj_pm.getTextureRect().height/2.0f + _h/2.0f + 2.0f * obj_pm.PIXEL_TO_WORLD_COEFF_H;
		float _x = obj_pm.getPosition().x - obj_pm.getTextureRect().width/2.0f + _w/2.0f + 875 * obj_pm.PIXEL_TO_WORLD_COEFF_W;
		objHelp = new ScreenObjectGL(screen, obj_pm.getPosition().x + obj_pm.getTextureRect().width/2.0f - 422 * obj_pm.PIXEL_TO_WORLD_COEFF_W,
				obj_pm.getPosition().y - obj_pm.getTextureRect().height/2.0f - 80 * obj_pm.PIXEL_TO_WORLD_COEFF_H, 
				144 * obj_pm.PIXEL_TO_WORLD_COEFF_W, 320 * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		objHelp.texture_region = TextureManager.tex_region_touch_help;
		// Clearing the child objects' touchable bounds leaves the body as the only part that takes
		// touches.
		objHelp.getTouchableBounds().clear();
		objDown = new ScreenObjectGL(screen, _x, _y, _w, _h);
		objDown.texture_region = TextureManager.tex_region_pm_magazin_down;
		objDown.getTouchableBounds().clear();
		
		first_bullet_position = new Vector2(_x - _w/2.0f + 7 * obj_pm.PIXEL_TO_WORLD_COEFF_W + TextureManager.tex_region_pm_magazin_bullet.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W/2.0f, 
				_y + _h/2.0f - 92 * obj_pm.PIXEL_TO_WORLD_COEFF_H + TextureManager.tex_region_pm_magazin_bullet.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H/2.0f);
		// World-unit offsets: first_bullet_intent lifts the pusher from its empty rest spot to the
		// first bullet, and one_bullet_intent is the step between stacked bullets.
		first_bullet_intent = new Vector2(9 * obj_pm.PIXEL_TO_WORLD_COEFF_W, -63 * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		one_bullet_intent = new Vector2(10 * obj_pm.PIXEL_TO_WORLD_COEFF_W, -77 * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		firstBulletRemoveSlideZone = new Rectangle(first_bullet_position.x - _w/3.0f, first_bullet_position.y - _w/4.0f, 2*_w/3.0f, _w/2.0f);
		
		
		
		// Zero-height segment of length _w that runs left from first_bullet_position and is tilted
		// -4 degrees about that point.
		firstBulletRemovingMovableBounds = new Rectangle(first_bullet_position.x - _w, first_bullet_position.y, _w, 0.0f);
		firstBulletRemovingMovableBounds.rotate_over_pivot(-4.0f, first_bullet_position);
		
		pusher_position_noammo = new Vector2(_x - _w/2.0f + 1 * obj_pm.PIXEL_TO_WORLD_COEFF_W + TextureManager.tex_region_pm_magazin_pusher.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W/2.0f, 
				_y + _h/2.0f - 207 * obj_pm.PIXEL_TO_WORLD_COEFF_H + TextureManager.tex_region_pm_magazin_pusher.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H/2.0f);
		pusher_position = new Vector2(pusher_position_noammo);
		objPusher = new ScreenObjectGL(screen, pusher_position.x, pusher_position.y, TextureManager.tex_region_pm_magazin_pusher.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W, TextureManager.tex_region_pm_magazin_pusher.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		objPusher.texture_region = TextureManager.tex_region_pm_magazin_pusher;
		objPusher.getTouchableBounds().clear();
		
		
		spring_position_noammo = new Vector2(_x, _y);
		spring_position = new Vector2(spring_position_noammo);
		objSpring = new ScreenObjectGL(screen, spring_position.x, spring_position.y, TextureManager.tex_region_pm_magazin_spring.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W, TextureManager.tex_region_pm_magazin_spring.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		objSpring.texture_region = TextureManager.tex_region_pm_magazin_spring;
		objSpring.getTouchableBounds().clear();
		objSpring.Rotate(7.5f);
		relativeCompression = new Rectangle();
		pruzina_texture_rect = new Rectangle(_x - TextureManager.tex_region_pm_magazin_spring.w_pixels/2.0f * obj_pm.PIXEL_TO_WORLD_COEFF_W, _y - TextureManager.tex_region_pm_magazin_spring.h_pixels/2.0f * obj_pm.PIXEL_TO_WORLD_COEFF_H, 
				TextureManager.tex_region_pm_magazin_spring.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W, 
				TextureManager.tex_region_pm_magazin_spring.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H);
		
		objsBullets = new ArrayList<ScreenObjectGL>();
		positionsBullets = new ArrayList<Vector2>();
		// Eight bullet slots are built once and start hidden. Slot i sits at first_bullet_position
		// plus i times one_bullet_intent; slot 2, for example, is two steps from the first.
		// incAmmoSize only toggles their visibility.
		for (int i = 0; i < 8; i++) {
			ScreenObjectGL objBullet = new ScreenObjectGL(screen, _x, _y, 
					TextureManager.tex_region_pm_magazin_bullet.w_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_W,  
					TextureManager.tex_region_pm_magazin_bullet.h_pixels * obj_pm.PIXEL_TO_WORLD_COEFF_H );
			objBullet.texture_region = TextureManager.tex_region_pm_magazin_bullet;
			objBullet.getTouchableBounds().clear();
			objBullet.changeVisible(false);
			objsBullets.add(objBullet);
			Vector2 bullet_pos = new Vector2(first_bullet_position);
			if(i>0) {
				bullet_pos.add(Vector2.tmpVector.set(one_bullet_intent).mul(i));
			}
			positionsBullets.add(bullet_pos);
		}
		init(_x, _y, _w, _h);
	}
	
	@Override
	protected void init(float _x, float _y, float _w, float _h)  {
		super.init(_x, _y, _w, _h);
		canInteractiveRotate = false;
		setAllowedToInterractOtherObject(true);
		
		detachedTouchableBounds = new ObjectZones(position,this.getTextureRect(),0);
		// Touch region stretched 5% past the left edge and 10% below the bottom of the texture
		// rectangle.
		detachedTouchableBounds.addRelative(new Rectangle(-0.05f,-0.1f,1.05f,1));
		setTouchableBounds(detachedTouchableBounds);
		
		attach_point = new Vector2(_x - _w/4.0f, _y + _h/2.0f);
		// These Vector2 instances are the ones CheckState and SetPosition read later, so later
		// code changes them in place with set/add and never replaces them.
		getObjectPoints().addPoint(attach_point);
		getObjectPoints().addPoint(pusher_position);
		getObjectPoints().addPoint(pusher_position_noammo);
		getObjectPoints().addPoint(spring_position);
		getObjectPoints().addPoint(spring_position_noammo);
		getObjectPoints().addPoint(first_bullet_position);
		for (Vector2 pos : positionsBullets) {
			getObjectPoints().addPoint(pos);
		}
		getObjectZones().addAbsolute(firstBulletRemoveSlideZone);
		getObjectZones().addAbsolute(firstBulletRemovingMovableBounds);
		
		attachPosition = new Vector2(position);
		// Zero-width vertical segment from position down by _h. The latch-closed segment starts 80
		// pixels lower and is 72 pixels plus _h tall, so its top stops 8 pixels below position.
		// Both are tilted 9.25 degrees about position.
		attachedMovableBounds = new Rectangle(position.x, position.y - _h, 0, _h);
		zashyolkaClosedMovableBounds = new Rectangle(position.x, position.y - _h - 80 * obj_pm.PIXEL_TO_WORLD_COEFF_H, 0, 72 * obj_pm.PIXEL_TO_WORLD_COEFF_H + _h);
		attachedMovableBounds.rotate_over_pivot(9.25f, Vector2.tmpVector.set(position.x, position.y));
		zashyolkaClosedMovableBounds.rotate_over_pivot(9.25f, Vector2.tmpVector.set(position.x, position.y));
		// Thin strip below obj_pm, starting a quarter of obj_pm's width right of its centre.
		detachedMovableBounds = new Rectangle(obj_pm.getPosition().x + obj_pm.getTextureRect().width/4.0f, obj_pm.getPosition().y - obj_pm.getTextureRect().height - 0.03f, obj_pm.getTextureRect().width/4.0f, 0.05f);
		
		setMovableBounds(attachedMovableBounds);
	}
	
	/**
	 * Detach swaps in the detached track before positioning. incAmmoSize(-8) clamps the count to
	 * zero, so every bullet is hidden and the spring and pusher return to their empty spots.
	 */
	public void FullDisconnectAction(Vector2 disconnect_position) {
		Detach();
		SetPosition(disconnect_position);
		incAmmoSize(-8);
	}
	
	/**
	 * Attach sets attachPosition again after switching bounds, so the position is applied under
	 * the attached track too.
	 */
	public void FullConnectAction() {
		SetPosition(attachPosition);
		Attach();
		incAmmoSize(-8);
	}
	
	public void update(float deltaTime) {
		super.update(deltaTime);
		gravity_animation(deltaTime);
	}
	
	
	private void gravity_animation(float deltaTime) {
		// Gravity acts only while no finger holds the object and only while it is attached or
		// released.
		if(!isTouchedDown && state!=State.detached) {
			// Divides the chosen accelerometer axis by 9.8 to give g units; the setting's
			// multiplier is applied as an integer.
			float gravity_y = input.getAccelN(((MainActivityGL)screen.game).getSettings().y_axis_num) / 9.8f;
			gravity_y *= (float)((MainActivityGL)screen.game).getSettings().y_axis_multiplier.intValue();
			// Dead zone: tilts under 0.3 g leave the object still and keep moveDelta as it is.
			if(Math.abs(gravity_y)>0.3f) {
			
				// Adds to the previous delta, so the speed builds up. For a height of 0.5, a frame
				// of 0.016 s and gravity_y of 1, each frame adds -0.008.
				float delta_y = moveDelta.y - getTextureRect().height * deltaTime * gravity_y;
				if(state==State.attached && obj_pm.obj_zashyolka.state == ObjZashyolka.State.close)
					delta_y = 0.0f;
				
				// Calls super.Move directly and skips this class's Move guard, which is why the
				// closed-latch case is zeroed just above.
				super.Move(moveDelta.set(0,delta_y));
				SetPosition(position);
				obj_pm.obj_bullet_magazin.SetPosition(first_bullet_position);
				CheckState();
			}
		}
	}
	
	public void setHelp(boolean is_help) {
		objHelp.changeVisible(is_help);
	}

	@Override
	public void SetBlinking(boolean is_blinking) {
		super.SetBlinking(is_blinking);
		objDown.SetBlinking(is_blinking);
		objSpring.SetBlinking(is_blinking);
		objPusher.SetBlinking(is_blinking);
	}
	
	/**
	 * Example: with ammo_size 3, the pusher moves by first_bullet_intent plus 2 steps, the spring
	 * by half of first_bullet_intent plus one step, and compressions[3] = 0.765 is used.
	 */
	public void incAmmoSize(int ammo_incr) {
		ammo_size += ammo_incr;
		ammo_size = Math.min(Math.max(0, ammo_size),8);	
		// Resets are done in place so the instances registered in init stay current.
		pusher_position.set(pusher_position_noammo);
		spring_position.set(spring_position_noammo);
		
		float compression_percent = compressions[ammo_size];
		
		for(ScreenObjectGL objBullet : objsBullets)
			objBullet.changeVisible(false);
		
		if(ammo_size>0) {
			pusher_position.add(Vector2.tmpVector.set(first_bullet_intent));
			spring_position.add(Vector2.tmpVector.set(first_bullet_intent).mul(0.5f));
			objsBullets.get(0).changeVisible(true);
			
			if(ammo_size>1) {
				pusher_position.add(Vector2.tmpVector.set(one_bullet_intent).mul(ammo_size-1));
				// (ammo_size-1)/2 is integer division: counts 2 and 3 give 0 and 1 spring steps,
				// and 8 gives 3.
				spring_position.add(Vector2.tmpVector.set(one_bullet_intent).mul((ammo_size-1)/2));
				for(int i = 1; i < ammo_size; i++)
					objsBullets.get(i).changeVisible(true);
			}
		}
		
		objSpring.getTextureRect().set(position.x - pruzina_texture_rect.width/2.0f, position.y - pruzina_texture_rect.height/2.0f, pruzina_texture_rect.width, pruzina_texture_rect.height);
		// Relative rectangle covering the final compression_percent of the height. It is scaled by
		// the full spring rectangle, centred on position, and becomes the spring's drawn
		// rectangle.
		relativeCompression.set(0.0f,1.0f-compression_percent,1.0f,compression_percent);
		relativeCompression.relative_scale(pruzina_texture_rect);
		relativeCompression.set_position(position);
		objSpring.getTextureRect().set(relativeCompression);
		// Reapplies the position so the children pick up the new pusher and spring points.
		SetPosition(position);
	}
	
	private void Detach() {
		state = State.detached;
		setMovableBounds(detachedMovableBounds);
		// Each state change notifies obj_pm after the new bounds are set.
		obj_pm.recalcConnectedStatus();
	}
	
	private void ReleasedAttached() {
		state = State.attached_released;
		setMovableBounds(zashyolkaClosedMovableBounds);
		obj_pm.recalcConnectedStatus();
	}
	
	private void Attach() {
		state = State.attached;
		setMovableBounds(attachedMovableBounds);
		SetPosition(attachPosition);
		obj_pm.recalcConnectedStatus();
	}
	
	/**
	 * The checks run in order, and one call can trigger more than one of them. The closed-latch
	 * reset runs first so that the direction tests below see no motion.
	 */
	private void CheckState() {
		if(state==State.attached && obj_pm.obj_zashyolka.state == ObjZashyolka.State.close)
			moveDelta.set(0, 0);
		// Moving upward into attachMagazinZone locks the object in, opens obj_pm's zashyolka and
		// calls moveProgress(-4).
		if(moveDelta.y>0 && obj_pm.attachMagazinZone.contains(attach_point) && state!=State.attached) {
			Attach();
			obj_pm.obj_zashyolka.Open();
			obj_pm.moveProgress(-4);
		}
		// Any downward motion while attached leaves the locked state for the longer released
		// track.
		if(moveDelta.y<0 && state==State.attached)
			ReleasedAttached();
		// A detached object reaching connectMagazinZone snaps onto the released track and plays
		// the attach sound.
		if(obj_pm.connectMagazinZone.contains(attach_point) && state==State.detached) {
			ReleasedAttached();
			SoundManager.magazin_attach.play(0.6f);
		}
		// Falling below the bottom of connectMagazinZone detaches it from either attached state.
		if (attach_point.y < obj_pm.connectMagazinZone.lowerLeft.y && state!=State.detached) {
			Detach();
			SoundManager.magazin_detach.play(0.5f);
			obj_pm.moveProgress(1);
		}
	}
	
	public void Move(Vector2 position_speed_delta) {
		// Input is ignored while the object is attached and the zashyolka is closed.
		if(state!=State.attached || obj_pm.obj_zashyolka.state != ObjZashyolka.State.close) {
			moveDelta.set(position_speed_delta);
			super.Move(moveDelta);
			SetPosition(position);
			// After every move, obj_pm's separate bullet object follows first_bullet_position.
			obj_pm.obj_bullet_magazin.SetPosition(first_bullet_position);
			CheckState();
		}
	}
	
	@Override
	public void SetPosition(Vector2 _position) {
		super.SetPosition(_position);
		objDown.SetPosition(position);
		objPusher.SetPosition(pusher_position);
		objSpring.SetPosition(spring_position);
		// All eight bullet objects are repositioned whether visible or not.
		for(int i=0; i<8; i++) {
			objsBullets.get(i).SetPosition(positionsBullets.get(i));
		}
	}
}
