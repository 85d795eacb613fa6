/*
 * Shows a background picture and an animated progress strip while the main activity loads its
 * resources. Each update advances the animation and polls the activity, switching to the main
 * screen once loading reports done. The screen loads its two textures itself and frees them in
 * dispose. It also records the screen pixel height in the settings when built.
 */
package com.bravatro.makarov_game;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.Camera2D;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.gl.Texture;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class ScreenGL_Loading extends IScreen {

    float WORLD_WIDTH;
    float WORLD_HEIGHT;
    float WORLD_WIDTH_TO_PIXELS;
    float WORLD_HEIGHT_TO_PIXELS;

    GLGraphics glGraphics;

    Texture texture_progress;
    TextureRegion tex_reg_progress;
    Texture texture_background;
    TextureRegion tex_reg_background;

    ScreenObjectAnimatedGL obj_progress;
    ScreenObjectGL obj_background;

    SpriteBatcher sprite_batcher;
    Camera2D camera;

    public ScreenGL_Loading(IGame game) {
        super(game);

        glGraphics = ((GLGameActivity) game).getGLGraphics();

        // Same world units as the calibration screen: width 1, height equal to the height-to-width
        // pixel ratio.
        WORLD_WIDTH = 1;
        WORLD_HEIGHT = (float) glGraphics.getHeight() / (float) glGraphics.getWidth();

        texture_progress =
                new Texture(game, "loading-progress.png");
        // The progress strip uses the top-left 105×80 pixel area of its texture.
        tex_reg_progress = new TextureRegion(texture_progress, 0, 0, 105, 80);

        texture_background =
                new Texture(game, "loading-background.png");
        tex_reg_background = new TextureRegion(texture_background);


        // Frame size is the region's full width and a fifth of its height; with a 105×80 region
        // that gives 105×16 pixels per frame.
        obj_progress = new ScreenObjectAnimatedGL(this, tex_reg_progress, WORLD_WIDTH / 2,
                WORLD_HEIGHT * 0.3f,
                0.15f, 0.03f,
                (int) tex_reg_progress.w_pixels, (int) tex_reg_progress.h_pixels / 5,
                0.25f);

        // Height is 90% of world height and width is that height times the texture's
        // width_to_height, so the picture keeps its proportions.
        obj_background = new ScreenObjectGL(this, tex_reg_background,
                WORLD_WIDTH / 2, WORLD_HEIGHT / 2,
                WORLD_HEIGHT * texture_background.width_to_height * 0.9f, WORLD_HEIGHT * 0.9f);


        sprite_batcher = new SpriteBatcher(glGraphics);

        camera = new Camera2D(game.getGLGraphics(), Vector2.tmpVector.set(WORLD_WIDTH / 2, WORLD_HEIGHT / 2), Vector2.tmpVector, WORLD_WIDTH, WORLD_HEIGHT);

        ((MainActivityGL) game).getSettings().screen_height = glGraphics.getHeight();
    }

    @Override
    public void update(float deltaTime) {
        obj_progress.update(deltaTime);

        // Checked every frame; once resources report loaded, control passes to the main screen.
        if (((MainActivityGL) game).isResourcesLoaded())
            ((MainActivityGL) game).setMainScreen();
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Matrices are set before the batch opens, and the background is batched before the
        // progress strip, within a single batch.
        camera.setViewportAndMatrices();
        sprite_batcher.beginBatch();

        obj_background.draw(null, sprite_batcher);
        obj_progress.draw(null, sprite_batcher);

        sprite_batcher.endBatch();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Both drawn objects get onResume when the screen resumes.
        obj_background.onResume();
        obj_progress.onResume();
    }

    @Override
    public void dispose() {
        // Releases the two textures this screen created in its constructor.
        texture_progress.dispose();
        texture_background.dispose();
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
