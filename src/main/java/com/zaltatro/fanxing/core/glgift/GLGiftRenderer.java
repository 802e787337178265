/*
 * Draws a GiftScene's gifts on the GL thread over a transparent background, keeping at least 33 ms
 * between frames. When the scene reports no gifts left, message 0x110 goes to a main-looper
 * handler that calls the OnCompleteListener on the UI thread. A pending capture request is served
 * once after drawing, with the current surface size.
 */
package com.zaltatro.fanxing.core.glgift;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.utils.MessageUtil;
import com.zaltatro.fanxing.core.glgift.data.GiftScene;
import com.zaltatro.fanxing.modul.capture.CaptureRenderer;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

public class GLGiftRenderer implements GLSurfaceView.Renderer {
    private boolean captureRequested;
    private CaptureRenderer.CaptureCallback captureCallback;

    private boolean rendering;
    private long lastFrameTime;
    private int width;
    private int height;
    private GiftScene giftScene;

    private Handler handler;
    private OnCompleteListener listener;

    public GLGiftRenderer(Context context) {
        giftScene = new GiftScene(context);
        handler = new RenderHandler(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // A zero-alpha clear colour plus source-alpha blending lets gift pixels blend over
        // whatever lies behind the translucent surface.
        glClearColor(0, 0, 0, 0);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        //产生shader的opengl program。
        giftScene.initProgram();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        this.width = w;
        this.height = h;
        glViewport(0, 0, w, h);

        int heightTemp = h;
        // Only the height passed to the scene is guarded against zero; the viewport keeps the raw
        // value.
        if (heightTemp == 0) {
            heightTemp = 1;
        }

        //设置正交投影矩阵
        giftScene.setSize(w, heightTemp);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        throttleFrame();

        onFrameEnd();

        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT);
        rendering = true;
        // drawGifts returns false once no gift remains after pruning, and rendering then drops
        // back to false.
        if (!giftScene.drawGifts()) {
            MessageUtil.sendEmptyMessage(handler, 0x110);
            rendering = false;
        }

        if (captureRequested) {
            // Reads the frame just drawn, so it must follow the draw calls; clearing the flag
            // makes each request capture a single frame.
            CaptureRenderer.capture(width, height, gl10, captureCallback);
            captureRequested = false;
        }
    }

    private void throttleFrame() {
        // Example: last frame at 1000 ms and now 1010 ms gives 10 ms elapsed, so it sleeps 23 ms;
        // on the first frame lastFrameTime is 0, the wait is negative and nothing sleeps.
        long currentFrameTime = SystemClock.elapsedRealtime() - lastFrameTime;
        //时间在33毫秒内,要等待差值的时间
        long wait = 33L - currentFrameTime;
        if (wait > 0) {
            SystemClock.sleep(wait);
        }
        // Stamped after the sleep, so the next wait is measured from when this frame starts
        // drawing.
        lastFrameTime = SystemClock.elapsedRealtime();
    }

    private void onFrameEnd() {
    }

    public void setOnCompleteListener(OnCompleteListener mOnCompleteListener) {
        listener = mOnCompleteListener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    private static class RenderHandler extends Handler {
        private WeakReference<GLGiftRenderer> rendererRef;

        public RenderHandler(GLGiftRenderer renderer) {
            // The main looper makes onComplete run on the UI thread, and the weak reference lets
            // the renderer be collected while messages are pending.
            super(Looper.getMainLooper());
            rendererRef = new WeakReference<GLGiftRenderer>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            GLGiftRenderer renderer = rendererRef.get();
            if (renderer == null) return;
            switch (msg.what) {
                case 0x110:
                    if (renderer.listener != null) {
                        renderer.listener.onComplete();
                    }
                    break;
            }
        }
    }
}
