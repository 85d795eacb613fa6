/*
 * Models a frame object that owns the part objects, derives the world-space hit zones and target
 * points they use, and referees a step-numbered disassembly and assembly game. Disassembly counts
 * progress_step up through 1..8 and assembly counts it down through -1..-8. Each reported step
 * goes to moveProgress, which asks checkProgress whether the part states fit that step, then
 * advances, ends the game, or swaps modes. In tutorial modes, setTips moves the blinking highlight
 * to the next part. The constructor must run before startGame, because startGame and setTips call
 * methods on the part fields it creates.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenGL_Game;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

/**
 * Frame object sized from its own texture; every part gets a reference to it, and it holds the
 * shared geometry and the game progress.
 */
public class ObjPM extends ScreenObjectGL {

    /**
     * The constructor's screen argument cast to ScreenGL_Game; game_mode, game_state, tip text and
     * the menu are all read and set through it.
     */
    ScreenGL_Game scr ;

    /**
     * Zero at the start; positive values track disassembly, negative values track assembly, and in
     * FIRING mode it counts shots up to 30.
     */
    public int progress_step;
    /**
     * Summary that recalcConnectedStatus derives from the part states; it is never set step by
     * step.
     */
    public enum State {all_connected, medium, all_disconnected};
    public State state;

    /**
     * World units per texture pixel, so offsets measured in texture pixels scale with whatever
     * width the frame is given.
     */
    public final float PIXEL_TO_WORLD_COEFF_W;
    public final float PIXEL_TO_WORLD_COEFF_H;

    /**
     * Each part is built in the constructor with this frame as its parent, so none of them is null
     * once construction finishes.
     */
    public ObjHoldMoveDummy obj_hold_move_dummy;
    public ObjSkoba obj_skoba ;
    public ObjSheptalo obj_sheptalo ;
    public ObjKryuchok obj_kryuchok ;
    public ObjKurok obj_kurok ;
    public ObjMagazin obj_magazin ;
    public ObjZashyolka obj_zashyolka ;
    public ObjRychag obj_rychag ;
    public ObjTyaga obj_tyaga ;
    public ObjZatvor obj_zatvor ;
    public ObjPruzina obj_pruzina ;
    public ObjZaderzhka obj_zaderzhka ;
    public ObjPredohranitel obj_predohranitel ;
    public ObjBulletBox obj_bullet_box ;
    public ObjBullet obj_bullet ;
    public ObjBulletMagazin obj_bullet_magazin ;
    public ObjFlame obj_flame ;


    /**
     * Hit zones in world coordinates, fixed at construction from the frame's rectangle and, for
     * the last three, from the zatvor position.
     */
    Rectangle connectMagazinZone;
    Rectangle attachMagazinZone;
    Rectangle connectPruzinaZone;
    Rectangle attachPruzinaZone;
    Rectangle disconnectZatvorZone;
    Rectangle removeZatvorZone;
    Rectangle detachZatvorZone;
    Rectangle holdZatvorAttachedZone;
    Rectangle centerZatvorAttachedZone ;
    Rectangle zaderzhkaZatvorAttachedZone;

    /**
     * leftSidePruzinaPosition is registered as an object point; the three disconnect positions
     * serve only as targets in DisconnectAll.
     */
    Vector2 leftSidePruzinaPosition;
    Vector2 zatvorDisconnectPosition;
    Vector2 pruzinaDisconnectPosition;
    Vector2 magazinDisconnectPosition;


    /**
     * Resets progress, turns off blinking on seven parts, then sets up the first hint for the
     * current mode; in TUTORIAL_DISASSEMBLING, setTips(0) makes magazin and zashyolka blink.
     */
    public void startGame() {
        progress_step = 0;
        obj_magazin.SetBlinking(false);
        obj_zashyolka.SetBlinking(false);
        obj_predohranitel.SetBlinking(false);
        obj_zatvor.SetBlinking(false);
        obj_zaderzhka.SetBlinking(false);
        obj_skoba.SetBlinking(false);
        obj_pruzina.SetBlinking(false);

        // setTips(0) on the next line does the same in TUTORIAL_ASSEMBLING, because step 0 in an
        // assembling mode turns pruzina blinking on.
        if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING) obj_pruzina.SetBlinking(true);
        if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING || scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING) setTips(progress_step);
        // FIRING shows the tip for shot count 0 and uses no blinking.
        if (scr.game_mode == ScreenGL_Game.GameMode.FIRING) scr.SetFiringTipTxt(progress_step);
    }

    /**
     * Always updates the tutorial text first, then hands the blinking highlight to the next part.
     * Positive steps follow disassembly and negative steps follow assembly. Most branches turn off
     * the part highlighted by the previous step and turn on the next one; for example, step 2
     * moves it from predohranitel to zatvor.
     */
    private void setTips(int step) {
        scr.SetTutorialStepTxt(step);

        //for disassembling tutorial
        if (step == 0 && (scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING
                || scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING1 || scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING)){
            // Step 0 is the only step that checks the mode, because it alone starts either
            // direction.
            obj_magazin.SetBlinking(true);
            obj_zashyolka.SetBlinking(true);
        }
        if (step == 0 && (scr.game_mode == ScreenGL_Game.GameMode.ASSEMBLING
                || scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING2 || scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING)){
            obj_pruzina.SetBlinking(true);
        }
        if (step == 1){
            obj_magazin.SetBlinking(false);
            obj_zashyolka.SetBlinking(false);
            obj_predohranitel.SetBlinking(true);
        }
        // Step 3 has no branch below, so zatvor keeps blinking from step 2 until step 4 moves the
        // highlight to skoba.
        if (step == 2) {
            obj_predohranitel.SetBlinking(false);
            obj_zatvor.SetBlinking(true);
        }
        if (step == 4){
            obj_zatvor.SetBlinking(false);
            obj_skoba.SetBlinking(true);
        }
        if (step == 5) {
            obj_skoba.SetBlinking(false);
            obj_zatvor.SetBlinking(true);
        }
        if (step == 6){
            obj_zatvor.SetBlinking(false);
            obj_skoba.SetBlinking(true);
        }
        if (step == 7) {
            obj_skoba.SetBlinking(false);
            obj_pruzina.SetBlinking(true);
        }
        // Step 8 ends disassembly, so nothing new blinks.
        if (step == 8) obj_pruzina.SetBlinking(false);

        //For assembling tutorial
        if (step == -1) {
            // Assembly steps run in the opposite direction: -1 follows 0, and so on down to -8.
            obj_pruzina.SetBlinking(false);
            obj_zatvor.SetBlinking(true);
        }
        if (step == -2) {
            obj_zatvor.SetBlinking(false);
            obj_predohranitel.SetBlinking(true);
        }
        if (step == -3) {
            obj_predohranitel.SetBlinking(false);
            obj_magazin.SetBlinking(true);
        }
        if (step == -4){
            obj_magazin.SetBlinking(false);
            obj_predohranitel.SetBlinking(true);
        }
        if (step == -5){
            obj_predohranitel.SetBlinking(false);
            obj_zatvor.SetBlinking(true);
        }
        if (step == -6){
            // At -6 the highlight moves to zaderzhka, and both predohranitel and zatvor are turned
            // off.
            obj_predohranitel.SetBlinking(false);
            obj_zaderzhka.SetBlinking(true);
            obj_zatvor.SetBlinking(false);
        }
        if (step == -7){
            obj_zaderzhka.SetBlinking(false);
            obj_predohranitel.SetBlinking(true);
        }
        // -8 ends assembly, so nothing new blinks.
        if (step == -8) obj_predohranitel.SetBlinking(false);
    }


    /**
     * Builds the frame at (x, y) with width w. The height and the pixel coefficients come from the
     * texture, the parts are created, and then zones and points are laid out around the frame's
     * edges.
     */
    public ObjPM(IScreen screen, float x, float y, float w) {
        super(screen);
        // Throws ClassCastException if the screen is not a ScreenGL_Game.
        scr = (ScreenGL_Game) screen;

        progress_step = 0;
        state = State.all_connected;
        texture_region = TextureManager.tex_region_pm_rama;

        // Keeps the texture's aspect ratio; for example, w = 2 with width_to_height = 4 gives h =
        // 0.5.
        float h = (w / texture_region.width_to_height) ;
        // For example, w = 2 over a texture 1024 pixels wide gives about 0.00195 world units per
        // pixel, so 320 pixels becomes 0.625.
        PIXEL_TO_WORLD_COEFF_W = w / texture_region.w_pixels;
        PIXEL_TO_WORLD_COEFF_H = h / texture_region.h_pixels;

        init (x, y, w, h);
        // The frame starts disabled and with an empty touchable bounds list, before any part is
        // created.
        isEnabled = false;
        getTouchableBounds().clear();

        // Parts are created before the zones because the three zatvor-attached zones read
        // obj_zatvor.getPosition().
        obj_hold_move_dummy = new ObjHoldMoveDummy(screen, this) ;
        obj_skoba = new ObjSkoba(screen, this) ;
        obj_sheptalo = new ObjSheptalo(screen, this) ;
        obj_kryuchok = new ObjKryuchok(screen, this) ;
        obj_kurok = new ObjKurok(screen, this) ;
        obj_magazin = new ObjMagazin(screen, this) ;
        obj_zashyolka = new ObjZashyolka(screen, this) ;
        obj_rychag = new ObjRychag(screen, this) ;
        obj_tyaga = new ObjTyaga(screen, this) ;
        obj_zatvor = new ObjZatvor(screen, this) ;
        obj_pruzina = new ObjPruzina(screen, this) ;
        obj_zaderzhka = new ObjZaderzhka(screen, this) ;
        obj_predohranitel = new ObjPredohranitel(screen, this) ;
        obj_bullet_box = new ObjBulletBox(screen, this) ;
        obj_bullet = new ObjBullet(screen, this) ;
        obj_bullet_magazin = new ObjBulletMagazin(screen, this) ;
        obj_flame = new ObjFlame(screen, this) ;


        // Offsets are counted from the frame edges: x + w/2 is the right edge and x - w/2 the
        // left. With x = 0, w = 2 and the coefficient above, this zone starts at 1 - 0.625 =
        // 0.375. Some sizes are fixed world lengths such as 0.03f and do not scale with w.
        connectMagazinZone = new Rectangle( x + w/2 - 320 * PIXEL_TO_WORLD_COEFF_W, y - h/2 ,0.03f, 0.03f);
        attachMagazinZone = new Rectangle( x + w/2 - 432 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 120 * PIXEL_TO_WORLD_COEFF_H ,0.015f, 0.015f);
        connectPruzinaZone = new Rectangle( x - w/2 - 8 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 72*PIXEL_TO_WORLD_COEFF_H, 624 * PIXEL_TO_WORLD_COEFF_W, 28 * PIXEL_TO_WORLD_COEFF_H);
        attachPruzinaZone = new Rectangle( x - w/2 + 600 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 72*PIXEL_TO_WORLD_COEFF_H, 16 * PIXEL_TO_WORLD_COEFF_W, 28 * PIXEL_TO_WORLD_COEFF_H);
        disconnectZatvorZone = new Rectangle( x - w/2 + 573 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 192*PIXEL_TO_WORLD_COEFF_H, 0.02f, 28 * PIXEL_TO_WORLD_COEFF_H);
        removeZatvorZone = new Rectangle( x - w/2 + 573 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 136*PIXEL_TO_WORLD_COEFF_H, 0.02f, 28 * PIXEL_TO_WORLD_COEFF_H);
        detachZatvorZone = new Rectangle( x - w/2 - 466*PIXEL_TO_WORLD_COEFF_H, y + h/2 - 144*PIXEL_TO_WORLD_COEFF_H, 0.01f, 0.01f);
        // These three zones use the zatvor position at construction time and are not recomputed
        // here if the zatvor moves later.
        holdZatvorAttachedZone = new Rectangle( obj_zatvor.getPosition().x - 8 * PIXEL_TO_WORLD_COEFF_W, obj_zatvor.getPosition().y - 0.005f, 15 * PIXEL_TO_WORLD_COEFF_W, 0.01f);
        centerZatvorAttachedZone = new Rectangle( obj_zatvor.getPosition().x + 4 * PIXEL_TO_WORLD_COEFF_W, obj_zatvor.getPosition().y - 0.004f, 288 * PIXEL_TO_WORLD_COEFF_W, 0.008f);
        zaderzhkaZatvorAttachedZone = new Rectangle( obj_zatvor.getPosition().x + 288 * PIXEL_TO_WORLD_COEFF_W, obj_zatvor.getPosition().y - 0.005f, 32 * PIXEL_TO_WORLD_COEFF_W, 0.01f);

        // Ten zones are registered through addAbsolute, in declaration order.
        getObjectZones().addAbsolute(connectMagazinZone);
        getObjectZones().addAbsolute(attachMagazinZone);
        getObjectZones().addAbsolute(connectPruzinaZone);
        getObjectZones().addAbsolute(attachPruzinaZone);
        getObjectZones().addAbsolute(disconnectZatvorZone);
        getObjectZones().addAbsolute(removeZatvorZone);
        getObjectZones().addAbsolute(detachZatvorZone);

        getObjectZones().addAbsolute(holdZatvorAttachedZone);
        getObjectZones().addAbsolute(centerZatvorAttachedZone);
        getObjectZones().addAbsolute(zaderzhkaZatvorAttachedZone);



        // The only point registered through addPoint.
        leftSidePruzinaPosition = new Vector2(x - w/2 - 438 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 56 * PIXEL_TO_WORLD_COEFF_H );
        getObjectPoints().addPoint(leftSidePruzinaPosition);

        // Stored here and passed to each part's FullDisconnectAction in DisconnectAll.
        zatvorDisconnectPosition = new Vector2( x - w/2  -320 * PIXEL_TO_WORLD_COEFF_W,y + h/2  + 160 * PIXEL_TO_WORLD_COEFF_H);
        pruzinaDisconnectPosition =  new Vector2( x - w/2 - 640 * PIXEL_TO_WORLD_COEFF_W, y + h/2 - 160 * PIXEL_TO_WORLD_COEFF_H );
        magazinDisconnectPosition  = new Vector2( x + w/2 - 320 * PIXEL_TO_WORLD_COEFF_W, y - h/2 - 560 * PIXEL_TO_WORLD_COEFF_H );


    }


    /**
     * Returns true only when mode is DISASSEMBLING or ASSEMBLING and the part states match the
     * condition listed for that exact step. moveProgress always passes one of these two modes, so
     * the tutorial and combined modes share these rules. A step with no listed condition, such as
     * 0 or 9, returns false.
     */
    public boolean checkProgress(ScreenGL_Game.GameMode mode, int step) {
        if (mode == ScreenGL_Game.GameMode.DISASSEMBLING) {
            if (
                (step == 1 && obj_predohranitel.state == ObjPredohranitel.State.hold && obj_skoba.state == ObjSkoba.State.close)
                || (step == 2 && obj_skoba.state == ObjSkoba.State.close && obj_magazin.state == ObjMagazin.State.detached)
                 || (step == 3 && obj_skoba.state == ObjSkoba.State.close
                        && obj_magazin.state == ObjMagazin.State.detached && obj_zatvor.state == ObjZatvor.State.attach_zaderzhka)
                    || (step == 4 && obj_skoba.state == ObjSkoba.State.close
                        && obj_magazin.state == ObjMagazin.State.detached && obj_zatvor.state == ObjZatvor.State.attach_hold)
                    || (step == 5 && obj_skoba.state == ObjSkoba.State.hold
                        && obj_magazin.state == ObjMagazin.State.detached && obj_zatvor.state == ObjZatvor.State.attach_hold
                        && obj_kurok.state == ObjKurok.State.boevoy_vzvod && obj_predohranitel.state == ObjPredohranitel.State.single)
                    || (step == 6 && obj_skoba.state == ObjSkoba.State.hold
                        && obj_magazin.state == ObjMagazin.State.detached
                        && obj_zatvor.state == ObjZatvor.State.detach)
                    || (step == 7 && obj_skoba.state == ObjSkoba.State.close
                        && obj_magazin.state == ObjMagazin.State.detached
                        && obj_zatvor.state == ObjZatvor.State.detach)
                    || (step == 8 && obj_skoba.state == ObjSkoba.State.close
                        && obj_magazin.state == ObjMagazin.State.detached
                        && obj_zatvor.state == ObjZatvor.State.detach && obj_pruzina.state == ObjPruzina.State.detached)

            ) return true ;
            else
                return false;
        }

        // Assembly conditions for -1 to -8. Each step asks for the whole snapshot of part states,
        // not only the part that changed; for example, -4 needs skoba closed, magazin attached,
        // zatvor in attach_hold and predohranitel in hold.
        if (mode == ScreenGL_Game.GameMode.ASSEMBLING) {
            if ((step == -1 && obj_pruzina.state == ObjPruzina.State.attached && obj_magazin.state == ObjMagazin.State.detached)
                 || (step == -2 && obj_magazin.state == ObjMagazin.State.detached && obj_kurok.state == ObjKurok.State.boevoy_vzvod
                        && obj_zatvor.state == ObjZatvor.State.attach_hold)
                    || (step == -3 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.detached
                        && obj_zatvor.state == ObjZatvor.State.attach_hold && obj_predohranitel.state == ObjPredohranitel.State.hold
                        )
                    || (step == -4 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.attached
                        && obj_zatvor.state == ObjZatvor.State.attach_hold && obj_predohranitel.state == ObjPredohranitel.State.hold
                        )
                    || (step == -5 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.attached
                        && obj_zatvor.state == ObjZatvor.State.attach_hold && obj_predohranitel.state == ObjPredohranitel.State.single
                    )
                    || (step == -6 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.attached
                        && obj_zatvor.state == ObjZatvor.State.attach_zaderzhka && obj_predohranitel.state == ObjPredohranitel.State.single
                    )
                    || (step == -7 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.attached
                        && obj_zatvor.state == ObjZatvor.State.attach_hold && obj_predohranitel.state == ObjPredohranitel.State.single
                      )
                    || (step == -8 && obj_skoba.state == ObjSkoba.State.close &&
                        obj_magazin.state == ObjMagazin.State.attached
                        && obj_zatvor.state == ObjZatvor.State.attach_hold && obj_predohranitel.state == ObjPredohranitel.State.hold
                    )
                ) return true ;
            else
                return false;
        }
        // Any other mode, including FIRING and TRAINING, is never a valid progress.
        return false;
    }


    /**
     * Called with the step a part action claims to have reached. A game can end three ways: a
     * skipped step, a step whose check fails, or step 666 outside FIRING and TRAINING. Each of
     * these sets END, opens the menu and plays the error sound.
     */
    public void moveProgress(int step) {

        //FIRING MODE
        if (scr.game_mode == ScreenGL_Game.GameMode.FIRING &&  step == 666) {
            // In FIRING mode, every 666 call counts once, whatever other state the parts are in.
            progress_step++;
            scr.SetFiringTipTxt(progress_step);

            // The thirtieth counted call ends the game with the success sound.
            if (progress_step == 30) {
                scr.game_state = ScreenGL_Game.GameState.END;
                scr.toggleMenu(true);
                SoundManager.ding.play(1f);
            }
        }

        //SHOT OUTSIDE FIRING AND TRAINING MODES IS AN ERROR
        else if (step == 666 && scr.game_mode != ScreenGL_Game.GameMode.TRAINING) {
            // In TRAINING, step 666 skips this branch and falls into the else block below.
            // TRAINING matches neither mode group there, so the call has no effect.
            scr.game_state = ScreenGL_Game.GameState.END;
            scr.toggleMenu(true);
            SoundManager.error.play(1f);
        }

        //FOR DISASSEMBLING AND DISASSEMBLING PART OF DISASSEMBLING-ASSEMBLING MODE
        else {
            // Only forward steps count here. A step equal to or below progress_step is ignored, so
            // repeating an action already counted does nothing.
            if ((scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING
                    || scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING1
                    || scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING) && step > progress_step) {
                // Skipping ahead ends the game; for example, at progress 2, step 4 gives a
                // difference of 2.
                if ((step - progress_step) > 1) {
                    scr.game_state = ScreenGL_Game.GameState.END;
                    scr.toggleMenu(true);
                    SoundManager.error.play(1f);
                }
                else {
                    // Exactly one step ahead, the part states must also pass the DISASSEMBLING
                    // checks, or the game ends with an error.
                    if (checkProgress(ScreenGL_Game.GameMode.DISASSEMBLING, step)) {
                        progress_step = step;
                        if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING) setTips(step);
                        //end of Disassembling game
                        if (step == 8) {
                            // Step 8 finishes disassembly. The plain mode ends, the combined mode
                            // switches to its assembly half, and the tutorial switches to its
                            // assembly tutorial. The success sound plays in every case.
                            if (scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING) {
                                scr.game_state = ScreenGL_Game.GameState.END;
                                scr.toggleMenu(true);
                            }
                            else if (scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING1) {
                                // Resetting to 0 lets the assembly half begin at -1. The block
                                // below is a separate if, but step 8 is not below 0, so it does
                                // not run in this same call.
                                progress_step = 0;
                                scr.game_mode = ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING2;
                            }
                            else if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING) {
                                // The tutorial restarts in the other direction through
                                // scr.startGame and then shows the menu.
                                scr.game_mode = ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING ;
                                scr.startGame();
                                scr.game_state = ScreenGL_Game.GameState.END;
                                scr.toggleMenu(true);
                            }
                            SoundManager.ding.play(1f);
                        }
                    }
                    else {
                        scr.game_state = ScreenGL_Game.GameState.END;
                        scr.toggleMenu(true);
                        SoundManager.error.play(1f);
                    }
                }
            }

            //FOR ASSEMBLING AND ASSEMBLING PART OF DISASSEMBLING-ASSEMBLING MODE
            if ((scr.game_mode == ScreenGL_Game.GameMode.ASSEMBLING
                    || scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING2
                    || scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING) && step < progress_step) {
                // Mirror of the disassembly check. Steps must go down by exactly one, so at
                // progress -2 a step of -4 gives -2 and ends the game.
                if ((step - progress_step) < -1) {
                    scr.game_state = ScreenGL_Game.GameState.END;
                    scr.toggleMenu(true);
                    SoundManager.error.play(1f);
                }
                else {
                    // Assembly states are checked with the ASSEMBLING rules for every assembling
                    // mode.
                    if (checkProgress(ScreenGL_Game.GameMode.ASSEMBLING, step)) {
                        progress_step = step;
                        if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING) setTips(step);
                        //end of Assembling game
                        if (step == -8) {
                            // Reaching -8 ends both non-tutorial assembling modes; the tutorial
                            // switches back to disassembling.
                            if (scr.game_mode == ScreenGL_Game.GameMode.ASSEMBLING || scr.game_mode == ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING2) {
                                scr.game_state = ScreenGL_Game.GameState.END;
                                scr.toggleMenu(true);
                            }
                            else if (scr.game_mode == ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING) {
                                scr.game_mode = ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING ;
                                scr.startGame();
                                scr.game_state = ScreenGL_Game.GameState.END;
                                scr.toggleMenu(true);
                            }
                            SoundManager.ding.play(1f);
                        }
                    }
                    else {
                        scr.game_state = ScreenGL_Game.GameState.END;
                        scr.toggleMenu(true);
                        SoundManager.error.play(1f);
                    }

                }
            }
        }

    }


    /**
     * All_connected needs seven part states, and all_disconnected needs five; kurok and kryuchok
     * are not checked for it. Any other mix is medium, so the result depends only on the parts'
     * current states.
     */
    public void recalcConnectedStatus() {
        if (obj_zatvor.state == ObjZatvor.State.attach_hold && obj_pruzina.state == ObjPruzina.State.attached
                && obj_magazin.state == ObjMagazin.State.attached && obj_predohranitel.state == ObjPredohranitel.State.hold
                && obj_kurok.state == ObjKurok.State.blocked && obj_kryuchok.state == ObjKryuchok.State.blocked && obj_skoba.state == ObjSkoba.State.close )
            state = State.all_connected;
        else
            if (obj_zatvor.state == ObjZatvor.State.detach && obj_pruzina.state == ObjPruzina.State.detached
                    && obj_predohranitel.state == ObjPredohranitel.State.single && obj_magazin.state == ObjMagazin.State.detached && obj_skoba.state == ObjSkoba.State.close )
                state = State.all_disconnected;
            else
                state = State.medium;
    }


    /**
     * Calls each part's full disconnect action in this order, sending zatvor, pruzina and magazin
     * to their stored positions. Zaderzhka and zashyolka are not included.
     */
    public void DisconnectAll() {

        obj_predohranitel.FullDisconnectAction();
        obj_zatvor.FullDisconnectAction(zatvorDisconnectPosition);
        obj_pruzina.FullDisconnectAction(pruzinaDisconnectPosition);
        obj_magazin.FullDisconnectAction(magazinDisconnectPosition);
        obj_skoba.FullDisconnectAction();
        obj_kryuchok.FullDisconnectAction();
        obj_kurok.FullDisconnectAction();

        // Recomputed last so that state reflects the part states after every action has run.
        recalcConnectedStatus();
    }


    /**
     * Counterpart of DisconnectAll, without target positions and in a different order, with
     * predohranitel last.
     */
    public void ConnectAll() {
        obj_zatvor.FullConnectAction();
        obj_kryuchok.FullConnectAction();
        obj_pruzina.FullConnectAction();
        obj_magazin.FullConnectAction();
        obj_skoba.FullConnectAction();
        obj_kurok.FullConnectAction();
        obj_predohranitel.FullConnectAction();

        // Called after all seven actions, as in DisconnectAll.
        recalcConnectedStatus();
    }

    /**
     * Passes the flag to ten of the seventeen parts. Hold_move_dummy, sheptalo, rychag, tyaga,
     * bullet, bullet_magazin and flame are left unchanged.
     */
    public void setShowRectangles(boolean showRects) {
        obj_zatvor.showRectangles = showRects;
        obj_kryuchok.showRectangles = showRects;
        obj_pruzina.showRectangles = showRects;
        obj_magazin.showRectangles = showRects;
        obj_skoba.showRectangles = showRects;
        obj_kurok.showRectangles = showRects;
        obj_zaderzhka.showRectangles = showRects;
        obj_predohranitel.showRectangles = showRects;
        obj_zashyolka.showRectangles = showRects;
        obj_bullet_box.showRectangles = showRects;
    }

}
