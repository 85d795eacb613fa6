/*
 * Turns each sprite into two triangles of six vertices, packed as interleaved floats in
 * vertexData, and copies them into a direct buffer only when flush draws them with one
 * glDrawArrays call. Call beginBatch, then setColor and drawSprite as needed, then endBatch. The
 * colour fields and the current texture are shared state: each vertex takes the colour set at the
 * time it is added, and each flush binds the texture of the sprites collected since the last one.
 */
package com.bravatro.gameframework.gl;

import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Rectangle;
import com.bravatro.gameframework.math.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites between beginBatch and endBatch and draws them in the order given. A sprite of
 * another texture first draws what is collected, so sprites of several textures can share a
 * batch.
 */
public class SpriteBatcher {
    static final int MAX_SPRITES = 256;
    /**
     * x, y, r, g, b, a, u, v.
     */
    static final int VERTEX_FLOATS = 8;
    /**
     * Stride of one vertex, 8 floats of 4 bytes, so 32 bytes.
     */
    static final int VERTEX_BYTES = VERTEX_FLOATS * 4;

    final GLGraphics glGraphics;
    /**
     * Room for 256 sprites of 6 vertices of 8 floats, 12288 floats in all.
     */
    final float[] vertexData = new float[MAX_SPRITES * 6 * VERTEX_FLOATS];
    final FloatBuffer vertices;
    final Vector2 corner = new Vector2();
    int numSprites;
    int index;
    Texture texture;
    float red = 1, green = 1, blue = 1, alpha = 1;

    public SpriteBatcher(GLGraphics glGraphics) {
        this.glGraphics = glGraphics;
        // GL reads vertex arrays from a direct buffer in native byte order; 12288 floats take
        // 49152 bytes.
        ByteBuffer bytes = ByteBuffer.allocateDirect(vertexData.length * 4);
        bytes.order(ByteOrder.nativeOrder());
        vertices = bytes.asFloatBuffer();
    }

    public void beginBatch() {
        numSprites = 0;
        index = 0;
        // With texture null, the first drawSprite calls flush, which returns at once because no
        // sprite is held, and then takes that sprite's texture.
        texture = null;
    }

    /**
     * Tint and transparency of the sprites drawn next.
     */
    public void setColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Draws region into rect, turned by angle degrees about origin.
     */
    public void drawSprite(Rectangle rect, Vector2 origin, float angle, TextureRegion region) {
        // Flushing when the array is full, at 256 sprites, keeps index inside vertexData.
        if (region.texture != texture || numSprites == MAX_SPRITES) {
            flush();
            texture = region.texture;
        }
        float left = rect.lowerLeft.x, bottom = rect.lowerLeft.y;
        float right = left + rect.width, top = bottom + rect.height;
        // Two counter-clockwise triangles, (left, bottom), (right, bottom), (right, top) and
        // (right, top), (left, top), (left, bottom). The bottom corners get v2 because region v
        // counts down from the image's top row: a 32x32 region at (0,0) of a 64x64 texture gives
        // the lower-left corner u 0, v 0.5.
        addVertex(left, bottom, origin, angle, region.u1, region.v2);
        addVertex(right, bottom, origin, angle, region.u2, region.v2);
        addVertex(right, top, origin, angle, region.u2, region.v1);
        addVertex(right, top, origin, angle, region.u2, region.v1);
        addVertex(left, top, origin, angle, region.u1, region.v1);
        addVertex(left, bottom, origin, angle, region.u1, region.v2);
        numSprites++;
    }

    private void addVertex(float x, float y, Vector2 origin, float angle, float u, float v) {
        corner.set(x, y);
        // An angle of 0 skips the trigonometry.
        if (angle != 0) Rectangle.rotateAround(corner, angle, origin.x, origin.y);
        vertexData[index++] = corner.x;
        vertexData[index++] = corner.y;
        // Because the colour is stored per vertex, setColor changes only the sprites drawn after
        // it.
        vertexData[index++] = red;
        vertexData[index++] = green;
        vertexData[index++] = blue;
        vertexData[index++] = alpha;
        vertexData[index++] = u;
        vertexData[index++] = v;
    }

    public void endBatch() {
        flush();
    }

    /**
     * Draws the sprites collected so far.
     */
    public void flush() {
        if (numSprites == 0) return;
        GL10 gl = glGraphics.getGL();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        texture.bind();
        vertices.clear();
        // Only the first index floats hold this batch's vertices.
        vertices.put(vertexData, 0, index);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Each pointer starts at the buffer's position, so the position moves to float 0 for x, y,
        // to 2 for the colour and to 6 for u, v before each call.
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_BYTES, vertices);
        vertices.position(2);
        gl.glColorPointer(4, GL10.GL_FLOAT, VERTEX_BYTES, vertices);
        vertices.position(6);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_BYTES, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, numSprites * 6);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // texture is kept, so the next sprite of the same texture does not flush again.
        numSprites = 0;
        index = 0;
    }
}
