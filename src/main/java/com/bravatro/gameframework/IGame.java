package com.bravatro.gameframework;

import com.bravatro.gameframework.impl.GLGraphics;

/**
 * What a screen gets from the game that runs it.
 */
public interface IGame {
    IInput getInput();

    IAudio getAudio();

    GLGraphics getGLGraphics();
}
