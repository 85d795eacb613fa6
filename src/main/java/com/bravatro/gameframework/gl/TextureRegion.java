package com.bravatro.gameframework.gl;

/**
 * A pixel rectangle of a texture, with y counted down from the image's top row.
 */
public class TextureRegion {
    public final Texture texture;
    public final float x_pixels, y_pixels, w_pixels, h_pixels;
    public final float width_to_height;
    public final float u1, v1, u2, v2;

    /**
     * The whole texture.
     */
    public TextureRegion(Texture texture) {
        this(texture, 0, 0, texture.width, texture.height);
    }

    public TextureRegion(Texture texture, float x, float y, float width, float height) {
        this.texture = texture;
        x_pixels = x;
        y_pixels = y;
        w_pixels = width;
        h_pixels = height;
        width_to_height = width / height;
        u1 = x / texture.width;
        v1 = y / texture.height;
        u2 = (x + width) / texture.width;
        v2 = (y + height) / texture.height;
    }
}
