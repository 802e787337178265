/*
 * Drives an MVController as a GLSurfaceView renderer. Surface creation hands the GL context to the
 * controller, every size change sets its drawing area to the whole surface, and each frame calls
 * render. Teardown has to release the controller on the GL thread and only then remove the view on
 * the main thread, so the two Runnables hand work from one thread to the other. Once released,
 * mvController is null and every renderer callback does nothing.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用 MVController 在 GLSurfaceView 上渲染视频
 */
public class MvPreviewRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = MvPreviewRenderer.class.getSimpleName();
    private MVController mvController;
    private FrameLayout container;
    private boolean surfaceReady = false;
    private GLSurfaceView surfaceView;
    private RecordPanel.HideCallback readyListener;
    private Handler mainHandler;

    public MvPreviewRenderer(FrameLayout rootLayout) {
        container = rootLayout;
        mainHandler = new Handler(Looper.getMainLooper());
        // The controller is built with the container's context, so a renderer is usable as soon as
        // it is constructed.
        mvController = new MVController(rootLayout.getContext());
    }

    public void destroy() {
        releaseSurface();
    }

    private void releaseSurface() {
        if (surfaceView != null) {
            FxLogger.debug(TAG, "releaseSurface");
            // Rendering is paused first, then the controller release is queued to the GL thread,
            // where the GL calls it makes belong.
            surfaceView.onPause();
            surfaceView.queueEvent(releaseMvTask);
        } else {
            // With no view there is no GL thread to queue onto, so the controller is released on
            // the calling thread.
            releaseMvController();
        }
    }

    private void releaseMvController() {
        if (mvController != null) {
            FxLogger.debug(TAG, "releaseMvController");
            mvController.releaseDisplay();
            mvController.release();
            // Clearing the field makes later renderer callbacks and any second destroy do nothing.
            mvController = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        FxLogger.debug(TAG, "onSurfaceCreated");

        if (mvController != null) {
            // The listener is told on creation and again on each size change, so it can fire more
            // than once per surface.
            mvController.setNativeDisplay(gl, true);
            surfaceReady = true;
            if (readyListener != null) {
                readyListener.onHide();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        FxLogger.debug(TAG, "onSurfaceChanged");
        if (mvController != null) {
            // The area always starts at the origin and covers the full reported size, for example
            // 0,0,1080,1920.
            mvController.setArea(0, 0, width, height);
            if (readyListener != null) {
                readyListener.onHide();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mvController != null) {
            mvController.render();
        }
    }

    private Runnable releaseSurfaceTask = new Runnable() {
        @Override
        public void run() {
            // The Surface is released before the view leaves the container; the field is cleared
            // last so the view is only reached while it is still set.
            surfaceView.getHolder().getSurface().release();
            container.removeView(surfaceView);
            surfaceView = null;
        }
    };

    // 在 GL 线程释放 MVController，再回到主线程移除 surface
    private Runnable releaseMvTask = new Runnable() {
        @Override
        public void run() {
            releaseMvController();
            if (surfaceView != null) {
                // View.post runs the removal on the main thread, which view changes need.
                surfaceView.post(releaseSurfaceTask);
            }
        }
    };
}
