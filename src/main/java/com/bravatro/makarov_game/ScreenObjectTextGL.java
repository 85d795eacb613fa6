package com.bravatro.makarov_game;

import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.SpriteBatcher;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.math.Rectangle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text in a box centred at its position. Each line is as tall as the box, and lines are stacked
 * around the box's centre; text wider than the box is scaled down to fit, except RIGHT_OUT text,
 * which starts just outside the box's right edge. Glyphs come from the font atlas, a 16 x 16 grid
 * of square cells holding character codes 0-255 row by row from the top; the font's advance is
 * about half a cell. Text objects take no touches.
 */
class ScreenObjectTextGL extends ScreenObjectGL {
    enum HorizontalAlignment { LEFT, CENTER, RIGHT, RIGHT_OUT }

    static final float ADVANCE = 0.52f;
    static TextureRegion font;
    static TextureRegion[] glyphs;

    HorizontalAlignment horizontal_alignment = HorizontalAlignment.CENTER;
    String text = "";
    private final Rectangle glyphRect = new Rectangle();

    ScreenObjectTextGL(IScreen screen, float x, float y, float w, float h) {
        super(screen, x, y, w, h);
        getTouchableBounds().clear();
    }

    void setText(String text) {
        this.text = text;
    }

    static TextureRegion glyph(char c) {
        if (font != TextureManager.tex_region_font_comic) {
            font = TextureManager.tex_region_font_comic;
            glyphs = new TextureRegion[256];
            float cellWidth = font.w_pixels / 16, cellHeight = font.h_pixels / 16;
            for (int code = 0; code < 256; code++)
                glyphs[code] = new TextureRegion(font.texture, font.x_pixels + code % 16 * cellWidth,
                        font.y_pixels + code / 16 * cellHeight, cellWidth, cellHeight);
        }
        return glyphs[c < 256 ? c : '?'];
    }

    @Override
    public void draw(GL10 gl, SpriteBatcher batcher) {
        super.draw(gl, batcher);
        if (text.isEmpty()) return;
        String[] lines = text.split("\n");
        int longest = 0;
        for (String line : lines) longest = Math.max(longest, line.length());
        float size = getHeight();
        if (horizontal_alignment != HorizontalAlignment.RIGHT_OUT && longest * ADVANCE * size > getWidth())
            size = getWidth() / (longest * ADVANCE);
        float advance = ADVANCE * size;
        batcher.setColor(1, 1, 1, transparency);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            float lineWidth = line.length() * advance;
            float left;
            switch (horizontal_alignment) {
                case LEFT:
                    left = position.x - getWidth() / 2;
                    break;
                case RIGHT:
                    left = position.x + getWidth() / 2 - lineWidth;
                    break;
                case RIGHT_OUT:
                    left = position.x + getWidth() / 2 + advance / 2;
                    break;
                default:
                    left = position.x - lineWidth / 2;
            }
            float centreY = position.y + (lines.length - 1) * size / 2 - i * size;
            for (int j = 0; j < line.length(); j++) {
                glyphRect.set(left + (j + 0.5f) * advance - size / 2, centreY - size / 2, size, size);
                batcher.drawSprite(glyphRect, position, 0, glyph(line.charAt(j)));
            }
        }
        batcher.setColor(1, 1, 1, 1);
    }
}
