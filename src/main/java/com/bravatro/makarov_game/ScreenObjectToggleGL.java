/*
 * A button that draws one of two texture regions: it starts on regionOff with On false, and each
 * click the base button accepts flips On and swaps the drawn region to match.
 */
package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.TextureRegion;

/**
 * A button that shows one of two regions; a click flips On.
 */
class ScreenObjectToggleGL extends ScreenObjectButtonGL {
    final TextureRegion regionOn, regionOff;
    boolean On;

    ScreenObjectToggleGL(IScreen screen, TextureRegion regionOn, TextureRegion regionOff,
                         float x, float y, float w, float h, float textSize) {
        super(screen, regionOff, x, y, w, h, textSize);
        this.regionOn = regionOn;
        this.regionOff = regionOff;
    }

    void toggle(boolean on) {
        On = on;
        texture_region = on ? regionOn : regionOff;
    }

    @Override
    boolean click() {
        // A click the base button refuses leaves On and the region unchanged and reports false.
        if (!super.click()) return false;
        toggle(!On);
        return true;
    }
}
