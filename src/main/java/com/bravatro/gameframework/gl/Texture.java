package com.bravatro.gameframework.gl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.impl.GLGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image from the assets uploaded to GL. Its size is known as soon as the constructor returns.
 */
public class Texture {
    final GLGraphics glGraphics;
    final AssetManager assets;
    final String fileName;
    int textureId;
    public int width, height;
    public float width_to_height;

    /**
     * Must run on the GL thread, like reload and dispose.
     */
    public Texture(IGame game, String fileName) {
        this.glGraphics = game.getGLGraphics();
        this.assets = ((Context) game).getAssets();
        this.fileName = fileName;
        load();
    }

    private void load() {
        Bitmap bitmap;
        try (InputStream in = assets.open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        width_to_height = width / (float) height;

        GL10 gl = glGraphics.getGL();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }

    /**
     * Uploads the image again into this object, as needed after the GL context was lost.
     */
    public void reload() {
        load();
    }

    public void bind() {
        glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    public void dispose() {
        GL10 gl = glGraphics.getGL();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
