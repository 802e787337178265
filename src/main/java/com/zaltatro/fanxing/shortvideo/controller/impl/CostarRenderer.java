/*
 * Hosts a hidden GLSurfaceView whose GL thread drives an MVController's costar display.
 * initialize() adds the surface once, and the GL callbacks then bind the controller to the
 * context, size its area and render it on every frame. release() first tears the controller down
 * on the GL thread and then removes the surface on the UI thread, in that order. Afterwards the
 * controller stays null.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CostarRenderer implements GLSurfaceView.Renderer {
    private boolean surfaceReady = false;
    private FrameLayout container;
    private GLSurfaceView surfaceView;
    private RecordPanel.HideCallback readyListener;
    private RecordPanel.ShowCallback frameListener;
    private MVController mvController;

    /**
     * The controller is created here from the container's context, so a null container fails at
     * construction rather than in initialize().
     */
    public CostarRenderer(FrameLayout container)
    {
        this.container = container;
        this.mvController = new MVController(container.getContext());
    }

    /**
     * Queued through queueEvent, so it runs on the GL thread while the context still exists. When
     * it finishes, it hands the view teardown to the UI thread through post.
     */
    private Runnable releaseSurfaceTask = new Runnable() {
        @Override
        public void run() {
            releaseMvController();

            if (frameListener != null)
            {
                frameListener.onShow();
            }

            if(surfaceView != null)
            {
                surfaceView.post(destroySurfaceTask);
            }
        }
    };

    /**
     * Runs on the UI thread, and it is posted only after a null check on surfaceView. Clearing the
     * field lets initSurface build a fresh view later.
     */
    private Runnable destroySurfaceTask = new Runnable() {
        @Override
        public void run() {
            surfaceView.onPause();
            surfaceView.getHolder().getSurface().release();
            container.removeView(surfaceView);
            surfaceView = null;
        }
    };

    private void initSurface(ViewGroup vg) {
        if(surfaceView == null) {
            FxLogger.debug("CostarConvertImpl", "initSurface");
            surfaceView = new GLSurfaceView(vg.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
            surfaceView.setLayoutParams(params);
            vg.addView(surfaceView);

            // 设置opengles版本，下面所有操作均在opengles2.0的基础上
            surfaceView.setEGLContextClientVersion(2);
            // GLSurfaceView needs the client version set before setRenderer and setRenderMode
            // called after it, so reordering these lines throws.
            surfaceView.setRenderer(this);
            // 设置模式为连续渲染
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            surfaceView.onResume();
        }
    }

    private void releaseSurface() {
        if (surfaceView != null) {
            FxLogger.debug("CostarConvertImpl", "releaseSurface");
            surfaceView.queueEvent(releaseSurfaceTask);
        }
    }

    private void releaseMvController() {
        if (mvController != null) {
            FxLogger.debug("CostarConvertImpl", "releaseMvController");
            mvController.releaseDisplayCostar();
            mvController.release();
            mvController = null;
        }
    }


    public void release() {
        releaseSurface();
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        FxLogger.debug("CostarConvertImpl", "onSurfaceCreated");
        if (mvController != null) {
            mvController.setDisplayCostar(gl, true);
            // Readiness is flagged only once the controller is bound to this GL context, which is
            // also the point at which readyListener is told.
            surfaceReady = true;
            if (readyListener != null)
            {
                readyListener.onHide();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        FxLogger.debug("CostarConvertImpl", "onSurfaceChanged");
        if (mvController != null) {
            mvController.setArea(0, 0, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mvController != null) {
            mvController.renderCostar();
        }
    }

    public void initialize() {
        if (container != null) {
            initSurface(container);
        }
    }
}
