/*
 * Draws and moves a part made of two stacked objects. This object shows frames from the pruzina_up
 * strip, and objPruzina_down shows matching frames from the pruzina_down strip at the same
 * position, pivot, angle and frame. Drags take effect only while obj_pm.obj_zatvor is in state
 * detach. In that case Move shifts the part and, unless the part is detached, turns vertical drag
 * into frame steps. After each move CheckState tests attach_point against obj_pm's connect and
 * attach zones and moves the state between detached, connected and attached. Each state change
 * resets compression, swaps the movable bounds and has obj_pm recalculate its connected status.
 */
package com.bravatro.pm;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.math.ObjectZones;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectGL;
import com.bravatro.makarov_game.SoundManager;
import com.bravatro.makarov_game.TextureManager;

public class ObjPruzina extends ScreenObjectGL {

    /**
     * Companion object drawn with the down frames; the constructor clears its touch bounds, so
     * touches are handled through this object.
     */
    public ScreenObjectGL objPruzina_down;
    ObjPM obj_pm;

    public State state;

    enum State{
        detached,
        attached,
        connected
    }


    ObjectZones touchableBounds;
    Rectangle attachedMovableBounds;
    Rectangle detachedMovableBounds;
    Rectangle relativeCompression;

    Vector2 moveDelta;
    Vector2 prevTouchPos;
    Vector2 nextTouchPos;
    Vector2 touchPos;

    /**
     * Point at the right edge and mid-height of the part's initial rectangle, registered as an
     * object point; CheckState tests it against the obj_pm zones.
     */
    Vector2 attach_point;
    /**
     * Initial centre, restored by FullConnectAction.
     */
    Vector2 attachPosition;

    /**
     * Vertical drag accumulated since the last frame step; it is reset on touch down and after
     * each step.
     */
    float animation_y_intent;
    float one_frame_y_intent;

    TextureRegion frames_regions[];
    TextureRegion frames_regions_down[];

    int frames_num;
    int current_frame;




    public ObjPruzina(IScreen screen, ObjPM obj_pm) {
        super(screen);
        this.obj_pm = obj_pm;
        texture_region = TextureManager.tex_region_pm_pruzina_up;

        moveDelta = new Vector2(0, 0);
        prevTouchPos = new Vector2();
        nextTouchPos = new Vector2();
        touchPos = new Vector2();

        state = State.attached;

        final float  w = texture_region.w_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_W * 2.05f;
        // Height is one twelfth of the scaled strip height, times 2.05 like the width.
        final float  h = texture_region.h_pixels*obj_pm.PIXEL_TO_WORLD_COEFF_H * 2.05f / 12;
        final float  y = obj_pm.getPosition().y - obj_pm.getTextureRect().height/2 + h/2 + 871*obj_pm.PIXEL_TO_WORLD_COEFF_H;
        // Puts the part's left edge 440 scaled pixels left of the parent's left edge.
        final float  x = obj_pm.getPosition().x - obj_pm.getTextureRect().width/2 + w/2 - 440*obj_pm.PIXEL_TO_WORLD_COEFF_W;

        objPruzina_down = new ScreenObjectGL(screen, x, y, w, h);
        objPruzina_down.getTouchableBounds().clear();


        init(x, y, w, h, 512, 60);
    }

    public void init(float x, float y, float w, float h, int frame_size_x, int frame_size_y){
        super.init(x, y, w, h);

        attachPosition = new Vector2(x, y);

        // Frame count is the strip height divided by frame_size_y, truncated. For example, a 720
        // pixel strip with 60 pixel frames gives 12 frames, and leftover rows are never shown.
        frames_num = (int)TextureManager.tex_region_pm_pruzina_up.h_pixels / frame_size_y;

        frames_regions = new TextureRegion[frames_num];
        frames_regions_down = new TextureRegion[frames_num];

        for(int frame = 0; frame< frames_num; frame++){
            // Frame n is a frame_size_x by frame_size_y slice offset by n*frame_size_y pixels
            // along y, so frame 3 of 60 pixel frames starts 180 pixels from the strip's own y.
            frames_regions[frame] = new TextureRegion(
                    TextureManager.tex_region_pm_pruzina_up.texture,
                    TextureManager.tex_region_pm_pruzina_up.x_pixels,
                    TextureManager.tex_region_pm_pruzina_up.y_pixels + frame*frame_size_y,
                    frame_size_x,
                    frame_size_y);

            // The down frames use the same offsets, so both objects show the same frame index.
            frames_regions_down[frame] = new TextureRegion(
                    TextureManager.tex_region_pm_pruzina_down.texture,
                    TextureManager.tex_region_pm_pruzina_down.x_pixels,
                    TextureManager.tex_region_pm_pruzina_down.y_pixels + frame*frame_size_y,
                    frame_size_x,
                    frame_size_y);
        }

        if(frames_regions[0] == null) {
            throw new IllegalArgumentException("frame size must be higher then texture size");
        }

        if(frames_regions_down[0] == null) {
            throw new IllegalArgumentException("frame size must be higher then texture size");
        }

        current_frame = 0;
        texture_region = frames_regions[current_frame];
        objPruzina_down.texture_region = frames_regions_down[current_frame];
        animation_y_intent = 0;
        // One frame step needs a vertical drag larger than a tenth of the part's height.
        one_frame_y_intent = h/10;

        canInteractiveRotate = false;

        touchableBounds = new ObjectZones(position, getTextureRect(), 0);
        touchableBounds.addRelative(new Rectangle(0f, -0.5f, 1, 2));
        setTouchableBounds(touchableBounds);

        // Movable bounds used in the attached and connected states; detachedMovableBounds, used
        // only while detached, is derived from the parent's left edge instead.
        attachedMovableBounds = new Rectangle(x-w, y, w, 0);

        detachedMovableBounds =  new Rectangle(obj_pm.getPosition().x - obj_pm.getTextureRect().width/2 - 3*w/4,y - h/2, w/4, h);
        setMovableBounds(attachedMovableBounds);

        attach_point = new Vector2(x+w/2, y);
        getObjectPoints().addPoint(attach_point);

        relativeCompression = new Rectangle();
    }

    /**
     * Detach runs first, so the detached movable bounds are set before the part is moved to
     * disconnect_position; the down object then copies the new position.
     */
    public void FullDisconnectAction(Vector2 disconnect_position){
        Detach();
        SetPosition(disconnect_position);
        objPruzina_down.SetPosition(position);
    }

    public void FullConnectAction(){
        Attach();
        SetPosition(attachPosition);
        objPruzina_down.SetPosition(position);
    }

    public void setCompression(float value){
        // Both texture rectangles are first reset to full width and height centred on position, so
        // repeated calls do not compound. The relative rectangle (1-value, 0, value, 1) is then
        // applied, and value 1.0 gives (0, 0, 1, 1).
        getTextureRect().set(position.x - getWidth()/2, position.y - getHeight()/2, getWidth(), getHeight());
        objPruzina_down.getTextureRect().set(position.x - getWidth()/2, position.y - getHeight()/2, getWidth(), getHeight());
        relativeCompression.set(1-value, 0, value, 1);
        relativeCompression.relative_scale(getTextureRect());
        getTextureRect().set(relativeCompression);
        objPruzina_down.getTextureRect().set(relativeCompression);
    }

    private void Detach() {
        state = State.detached;
        setMovableBounds(detachedMovableBounds);
        setCompression(1.0f);
        obj_pm.recalcConnectedStatus();
    }

    private void Connect() {
        state = State.connected;
        setMovableBounds(attachedMovableBounds);
        setCompression(1.0f);
        obj_pm.recalcConnectedStatus();
    }

    private void Attach() {
        state = State.attached;
        setMovableBounds(attachedMovableBounds);
        setCompression(1.0f);
        obj_pm.recalcConnectedStatus();
    }

    private void CheckState(){
        // The checks run in sequence on the updated state, so one call can go from detached
        // through connected to attached if attach_point lies in both zones. Leaving the attach
        // zone only reaches connected here, and detaching waits for a later call.
        if(obj_pm.connectPruzinaZone.contains(attach_point) && state == State.detached){
            Connect();
            SoundManager.pruzina.play(1);
        }

        if(!obj_pm.connectPruzinaZone.contains(attach_point) && state == State.connected){
            Detach();
            SoundManager.pruzina.play(1);
            obj_pm.moveProgress(8);
        }

        if(obj_pm.attachPruzinaZone.contains(attach_point) && state == State.connected){
            Attach();
            obj_pm.moveProgress(-1);
        }

        if(!obj_pm.attachPruzinaZone.contains(attach_point) && state == State.attached){
            Connect();
        }
    }



    @Override
    public boolean onTouchDown(Vector2 touchPos) {
        boolean on_touch_down = super.onTouchDown(touchPos);
        if(on_touch_down){
            // Keeps its own copy of the touch position, which Move advances by each posSpeed so
            // the bounds test follows the finger.
            this.touchPos.set(touchPos);
            animation_y_intent = 0;
            // The pivot is the touch point itself, and the setPivot override also applies it to
            // the down object.
            setPivot(touchPos);
            prevTouchPos.set(touchPos).sub(getPivot());
        }
        return on_touch_down;
    }

    @Override
    public void setPivot(Vector2 new_pivot) {
        super.setPivot(new_pivot);
        objPruzina_down.setPivot(new_pivot);
    }

    @Override
    public void Move(Vector2 posSpeed) {
        touchPos.add(posSpeed);
        // While obj_zatvor is not in state detach, any drag ends the touch at once and nothing
        // moves.
        if(obj_pm.obj_zatvor.state != ObjZatvor.State.detach){
            onTouchUp(touchPos);
        } else {
            if(state == State.detached){
                moveDelta.set(posSpeed);
            } else {
                if(getTouchableBounds().contains(touchPos)){
                    // Horizontal drag is damped to an eighth, then a rightward drag adds the full
                    // x and a leftward drag with negative y adds half. So x = 8 gives 9, x = -8
                    // with negative y gives -5, and x = -8 otherwise gives -1; vertical drag never
                    // moves the part here.
                    moveDelta.set(posSpeed.x/8, 0);
                    if(posSpeed.y < 0 && posSpeed.x < 0){
                        moveDelta.add(posSpeed.x/2, 0);
                    }
                    if(posSpeed.x > 0){
                        moveDelta.add(posSpeed.x, 0);
                    }
                    // Positive y drag beyond one_frame_y_intent steps the frame back; negative
                    // drag beyond it steps forward, but not while attached.
                    animation_y_intent += posSpeed.y;
                    if(animation_y_intent > one_frame_y_intent){
                        nextFrame(-1);
                        animation_y_intent = 0;
                    }
                    if(animation_y_intent < -one_frame_y_intent && state != State.attached){
                        nextFrame(+1);
                        animation_y_intent = 0;
                    }
                } else {
                    // Touches outside the bounds move nothing, but CheckState still runs.
                    moveDelta.set(0, 0);
                }
            }
            super.Move(moveDelta);
            objPruzina_down.SetPosition(position);
            CheckState();
        }

    }

    @Override
    public void Rotate(float delta_angle) {
        super.Rotate(delta_angle);
        objPruzina_down.SetAngle(angle);
    }

    @Override
    public void SetAngle(float new_angle) {
        super.SetAngle(new_angle);
        objPruzina_down.SetAngle(new_angle);
    }

    private void nextFrame(int frame_increment){
        current_frame += frame_increment;
        // Java's remainder keeps the sign, so stepping -1 from frame 0 yields -1, which the next
        // line wraps to frames_num-1; stepping +1 from the last frame wraps to 0 through the
        // remainder.
        current_frame %= frames_num;
        if(current_frame < 0) current_frame = frames_num-1;
        texture_region = frames_regions[current_frame];
        objPruzina_down.texture_region = frames_regions_down[current_frame];
    }
}
