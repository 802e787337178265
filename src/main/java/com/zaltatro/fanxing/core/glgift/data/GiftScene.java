/*
 * Holds the gift queue and the orthographic projection and drives per-frame drawing. initProgram
 * must run on the GL thread before drawGifts, which uses the program, prunes dead items and draws
 * the rest in queue order.
 */
package com.zaltatro.fanxing.core.glgift.data;

import android.content.Context;
import android.opengl.Matrix;

import com.zaltatro.fanxing.core.glgift.program.GiftProgram;
import com.zaltatro.fanxing.core.glgift.util.LocationCache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GiftScene {
    private final float[] projectionMatrix = new float[16];
    /**
     * A ConcurrentLinkedQueue's iterator is weakly consistent, so removing through it during
     * iteration never throws ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<GiftItem> gifts = new ConcurrentLinkedQueue<GiftItem>();

    private LocationCache resourceCache;
    private Context context;

    private int width;
    private int height;
    private float aspect;

    private GiftProgram program;

    public GiftScene(Context context) {
        this.context = context;
        resourceCache = new LocationCache();
    }

    public void initProgram() {
        program = new GiftProgram(context);
    }

    public void setSize(int w, int h) {
        if (w == 0) {
            w = 1;
        }
        if (h == 0) {
            h = 1;
        }
        width = w;
        height = h;
        // The shorter side spans -1 to 1 and the longer side ±aspect; for 1080x1920, aspect is
        // about 1.78, so y runs from -1.78 to 1.78 and x from -1 to 1.
        if (width > height) {
            aspect = (float) width / height;
            Matrix.orthoM(projectionMatrix, 0, -aspect, aspect, -1f, 1f, -1f, 1f);
        } else {
            aspect = (float) height / width;
            Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -aspect, aspect, -1f, 1f);
        }
    }

    public boolean drawGifts() {
        program.use();
        Iterator<GiftItem> iterator = gifts.iterator();
        GiftItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            if (!item.isAlive()) {
                // onFinish runs before the item leaves the queue, and a dead item is never drawn.
                item.onFinish();
                iterator.remove();
                continue;
            }

            drawGift(item);
        }
        return !gifts.isEmpty();
    }

    private void drawGift(GiftItem item) {
        // Uniforms are set per item because each gift supplies its own texture id.
        program.applyUniforms(projectionMatrix, item.getTextureId());
        item.draw(program);
        item.onDrawn();
    }
}
