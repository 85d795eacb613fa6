/*
 * Shows a tall tips picture that can be dragged up and down over the menu background, with an exit
 * button in the top-right corner. The constructor sizes the world to one unit wide and the
 * screen's aspect tall, then hands three objects to an ObjectHolder, which draws them and routes
 * touches to them. Each update runs the objects, then the key events, then the touch events. The
 * exit button is checked after each touch-up, and the back key is checked among the key events;
 * either one returns to the main menu.
 */
package com.bravatro.makarov_game;

import android.view.KeyEvent;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Tips and tricks: a picture one world wide over the menu background, scrolled up and down by
 * dragging it. The exit button and the back key return to the main menu.
 */
public class ScreenGL_TipsAndTricks extends IScreen {
    GLGameActivity game;
    GLGraphics glGraphics;

    float WORLD_WIDTH;
    float WORLD_HEIGHT;
    float WORLD_WIDTH_TO_PIXELS;
    float WORLD_HEIGHT_TO_PIXELS;

    Vector2 touchPos = new Vector2();

    ScreenObjectGL obj_menu_background;
    ScreenObjectGL obj_tips;
    ScreenObjectButtonGL obj_button_back_to_menu;
    float tips_height;

    ObjectHolder object_holder_controls;

    public ScreenGL_TipsAndTricks(IGame game) {
        super(game);
        this.game = (GLGameActivity) game;
        glGraphics = ((GLGameActivity) game).getGLGraphics();

        WORLD_WIDTH = 1;
        // Height is the screen's aspect ratio, so world units are square on screen: 1080 x 1920
        // pixels gives 1.78, and both pixel scales below come out as 1080.
        WORLD_HEIGHT = (float) glGraphics.getHeight() / (float) glGraphics.getWidth();
        WORLD_WIDTH_TO_PIXELS = (float) glGraphics.getWidth() / WORLD_WIDTH;
        WORLD_HEIGHT_TO_PIXELS = (float) glGraphics.getHeight() / WORLD_HEIGHT;

        obj_menu_background = new ScreenObjectGL(this, TextureManager.tex_region_menu_background,
                WORLD_WIDTH / 2, WORLD_HEIGHT / 2, WORLD_WIDTH, WORLD_WIDTH);
        // A disabled object never takes a touch, so fingers landing on bare background go to the
        // holder's view handling instead.
        obj_menu_background.isEnabled = false;

        // The picture keeps its texture's proportions at full width: a width_to_height of 0.5
        // gives a height of 2 units.
        tips_height = WORLD_WIDTH / TextureManager.tex_region_menu_info_bckgrnd.width_to_height;
        // It starts top-aligned; with height 2 on a 1.78-tall world, its centre may go from 0.78
        // up to 1.0, where its bottom meets the screen's bottom.
        obj_tips = new ScreenObjectGL(this, TextureManager.tex_region_menu_info_bckgrnd,
                WORLD_WIDTH / 2, WORLD_HEIGHT - tips_height / 2, WORLD_WIDTH, tips_height);
        // The centre may go from top-aligned up to bottom-aligned, so the picture never leaves a
        // gap at the top or the bottom of the screen.
        obj_tips.setMovableBounds(new Rectangle(WORLD_WIDTH / 2, WORLD_HEIGHT - tips_height / 2,
                0, Math.max(0, tips_height - WORLD_HEIGHT)));

        // The button is a 0.1-unit square whose centre sits 0.05 in from the top and right edges.
        obj_button_back_to_menu = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_exit,
                0.95f, WORLD_HEIGHT - 0.05f, 0.1f, 0.1f);

        // Addition order is draw order, so the button is drawn on top and is offered touches
        // before the picture.
        object_holder_controls = new ObjectHolder(this);
        object_holder_controls.addObj(obj_menu_background);
        object_holder_controls.addObj(obj_tips);
        object_holder_controls.addObj(obj_button_back_to_menu);
    }

    /**
     * Puts the picture's top at the top of the screen.
     */
    void setStartPosition() {
        obj_tips.SetPosition(Vector2.tmpVector.set(WORLD_WIDTH / 2, WORLD_HEIGHT - tips_height / 2));
    }

    @Override
    public void update(float deltaTime) {
        object_holder_controls.update(deltaTime);

        List<IInput.KeyEvent> keyEvents = game.getInput().getKeyEvents();
        for (int i = 0; i < keyEvents.size(); i++) {
            IInput.KeyEvent event = keyEvents.get(i);
            if (event.type == 1 && event.keyCode == KeyEvent.KEYCODE_BACK)
                ((MainActivityGL) game).setMainScreen();
        }

        List<IInput.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchEvents.size(); i++) {
            IInput.TouchEvent event = touchEvents.get(i);
            // Converts pixels to world units in place; reusing one vector is fine because the
            // holder copies the positions it keeps.
            object_holder_controls.camera.touchToWorld(touchPos.set(event.x, event.y));
            switch (event.type) {
                case 0:
                    object_holder_controls.onTouchDown(touchPos, event.pointer);
                    break;
                // Dragging the picture moves it by the finger's delta, and its movable bounds
                // clamp the result.
                case 2:
                    object_holder_controls.onDragged(touchPos, event.pointer, deltaTime);
                    break;
                case 1:
                    object_holder_controls.onTouchUp(touchPos, event.pointer);
                    // Read after onTouchUp, which is what sets the click; click() clears the flag,
                    // so one tap gives one return.
                    if (obj_button_back_to_menu.click())
                        ((MainActivityGL) game).setMainScreen();
                    break;
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Blending lets the objects' alpha, such as a blinking dim, show.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        object_holder_controls.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        ((MainActivityGL) game).reloadAllResources();
    }

    @Override
    public void dispose() {
    }

    @Override
    public float getWorldWidth() {
        return WORLD_WIDTH;
    }

    @Override
    public float getWorldHeight() {
        return WORLD_HEIGHT;
    }

    @Override
    public float getWorldWidthToPixels() {
        return WORLD_WIDTH_TO_PIXELS;
    }

    @Override
    public float getWorldHeightToPixels() {
        return WORLD_HEIGHT_TO_PIXELS;
    }
}
