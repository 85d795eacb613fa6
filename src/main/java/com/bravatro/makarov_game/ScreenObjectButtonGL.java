package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.math.Vector2;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button with its own label, drawn with it and hidden with it; it stays in place when dragged.
 * click() is true once after a touch that went down and up on the visible button.
 */
class ScreenObjectButtonGL extends ScreenObjectGL {
    /**
     * Label height relative to the button when none is given.
     */
    static final float DEFAULT_TEXT_SIZE = 0.5f;

    ScreenObjectTextGL text;
    boolean clicked;

    ScreenObjectButtonGL(IScreen screen, TextureRegion region, float x, float y, float w, float h) {
        this(screen, region, x, y, w, h, DEFAULT_TEXT_SIZE);
    }

    /**
     * textSize is the label's height as a fraction of the button's.
     */
    ScreenObjectButtonGL(IScreen screen, TextureRegion region, float x, float y, float w, float h, float textSize) {
        super(screen, region, x, y, w, h);
        canInteractiveMove = false;
        text = new ScreenObjectTextGL(screen, x, y, w, h * textSize);
    }

    @Override
    public boolean onTouchUp(Vector2 touchPos) {
        boolean wasTouched = super.onTouchUp(touchPos);
        if (wasTouched && isVisible && getTouchableBounds().contains(touchPos)) clicked = true;
        return wasTouched;
    }

    boolean click() {
        boolean result = clicked;
        clicked = false;
        return result;
    }

    @Override
    public void draw(GL10 gl, SpriteBatcher batcher) {
        super.draw(gl, batcher);
        if (text.isVisible) text.draw(gl, batcher);
    }
}
