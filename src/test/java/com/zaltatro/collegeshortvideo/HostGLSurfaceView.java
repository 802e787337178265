package com.zaltatro.collegeshortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The phone's GL surface: Robolectric gives a GLSurfaceView no surface and starts no GL thread, so
 * its renderer is never called. This hands the renderer a surface of the view's size once the
 * view is up, and draws a frame on each request (every 33 ms in continuous mode), on the main
 * looper in place of the GL thread. The GL calls themselves go to Robolectric's GL stand-in,
 * which draws nothing. Subclasses (libGDX's view) keep the platform's GL thread, which waits for a
 * surface that the host never creates (see HostGl).
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean surface;
    private boolean paused;
    private boolean drawPending;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (!plain()) {
            Shadow.directlyOn(view, GLSurfaceView.class, "setRenderer", ClassParameter.from(GLSurfaceView.Renderer.class, renderer));
            return;
        }
        this.renderer = renderer;
        view.post(this::createSurface);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        if (!plain()) {
            Shadow.directlyOn(view, GLSurfaceView.class, "setRenderMode", ClassParameter.from(int.class, renderMode));
            return;
        }
        this.renderMode = renderMode;
        requestRender();
    }

    @Implementation
    protected int getRenderMode() {
        return plain() ? renderMode : Shadow.directlyOn(view, GLSurfaceView.class, "getRenderMode");
    }

    @Implementation
    protected void requestRender() {
        if (!plain()) {
            Shadow.directlyOn(view, GLSurfaceView.class, "requestRender");
            return;
        }
        if (!drawPending) {
            drawPending = true;
            glThread.postDelayed(this::draw, renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? 33 : 0);
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (!plain()) {
            Shadow.directlyOn(view, GLSurfaceView.class, "queueEvent", ClassParameter.from(Runnable.class, r));
            return;
        }
        glThread.post(r);
    }

    /** A GLSurfaceView itself, as the recorder and the clipping page make it, not a subclass. */
    private boolean plain() {
        return view.getClass() == GLSurfaceView.class;
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        if (plain()) {
            requestRender();
        }
    }

    private void createSurface() {
        if (renderer == null || surface) {
            return;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        surface = true;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        requestRender();
    }

    private void draw() {
        drawPending = false;
        if (!surface || paused || !view.isAttachedToWindow()) {
            return;
        }
        renderer.onDrawFrame(null);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }
}
