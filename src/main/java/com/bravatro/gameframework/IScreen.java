package com.bravatro.gameframework;

/**
 * One screen of the game. The game calls update and present once per frame on the GL thread,
 * pause when it leaves the screen and resume when it shows it again.
 */
public abstract class IScreen {
    public final IGame game;

    public IScreen(IGame game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract float getWorldWidth();

    public abstract float getWorldHeight();

    public abstract float getWorldWidthToPixels();

    public abstract float getWorldHeightToPixels();
}
