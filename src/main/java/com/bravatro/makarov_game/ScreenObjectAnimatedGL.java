package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.gl.TextureRegion;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite sheet cut into a grid of frames, read left to right and top to bottom. A looping
 * animation plays from the start; a one-shot animation is hidden until beginAnimation(true) plays
 * it once, one frame per update at the fastest, so that each frame is seen.
 */
public class ScreenObjectAnimatedGL extends ScreenObjectGL {
    final TextureRegion sheet;
    final float frameDuration;
    TextureRegion[] frames;
    boolean looping;
    boolean playing;
    float stateTime;
    int frame;

    protected ScreenObjectAnimatedGL(IScreen screen, TextureRegion sheet, float frameDuration) {
        super(screen);
        this.sheet = sheet;
        this.frameDuration = frameDuration;
        texture_region = sheet;
    }

    ScreenObjectAnimatedGL(IScreen screen, TextureRegion sheet, float x, float y, float w, float h,
                           int frameWidth, int frameHeight, float frameDuration) {
        this(screen, sheet, frameDuration);
        init(x, y, w, h, frameWidth, frameHeight);
        looping = true;
        beginAnimation(true);
    }

    protected void init(float x, float y, float w, float h, int frameWidth, int frameHeight) {
        super.init(x, y, w, h);
        int columns = (int) (sheet.w_pixels / frameWidth);
        int rows = (int) (sheet.h_pixels / frameHeight);
        frames = new TextureRegion[columns * rows];
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < columns; column++)
                frames[row * columns + column] = new TextureRegion(sheet.texture,
                        sheet.x_pixels + column * frameWidth, sheet.y_pixels + row * frameHeight,
                        frameWidth, frameHeight);
        texture_region = frames[0];
    }

    /**
     * true plays the animation from its first frame, false stops and hides it.
     */
    protected void beginAnimation(boolean play) {
        playing = play;
        stateTime = 0;
        frame = 0;
        texture_region = frames[0];
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (!playing) return;
        if (looping) {
            stateTime += deltaTime;
            frame = (int) (stateTime / frameDuration) % frames.length;
        } else {
            if (stateTime >= (frame + 1) * frameDuration) frame++;
            stateTime += deltaTime;
            if (frame == frames.length) {
                playing = false;
                frame = 0;
            }
        }
        texture_region = frames[frame];
    }

    @Override
    public void draw(GL10 gl, SpriteBatcher batcher) {
        if (playing) super.draw(gl, batcher);
    }
}
