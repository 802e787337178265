/*
 * Sets up EGL 1.4 for one GL thread. start gets and initializes the default display, picks a
 * config and creates a context that may share with another. createSurface or
 * createOffscreenSurface then attaches one window or pbuffer surface and makes it current.
 * makeCurrent, swap and setPresentationTime act on that pair, and destroySurface and finish tear
 * it down. Config choice, context creation and window-surface creation and destruction go through
 * the GLBuilder factories passed to create.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 创建 IEglHelper（EGL14实现）
 */
public final class EglHelperFactory {

    private EglHelperFactory() {
    }

    public static IEglHelper create(GLBuilder.EGLConfigChooser configChooser,
                                    GLBuilder.EGLContextFactory contextFactory,
                                    GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
        // Each call returns a new helper with its own display, context and surface state.
        return new EglHelper14(configChooser, contextFactory, surfaceFactory);
    }

    static class EglHelper14 implements IEglHelper {
        private static final String TAG = "EglHelper14";

        private final GLBuilder.EGLConfigChooser mConfigChooser;
        private final GLBuilder.EGLContextFactory mContextFactory;
        private final GLBuilder.EGLWindowSurfaceFactory mSurfaceFactory;

        /**
         * The EGL no-values mark each object as absent, and the methods test them before calling
         * EGL.
         */
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLConfig mConfig;
        private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

        EglHelper14(GLBuilder.EGLConfigChooser configChooser, GLBuilder.EGLContextFactory contextFactory,
                    GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
            mConfigChooser = configChooser;
            mContextFactory = contextFactory;
            mSurfaceFactory = surfaceFactory;
        }

        @Override
        public EglContextWrapper start(EglContextWrapper shareContext) {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (mDisplay == null || mDisplay == EGL14.EGL_NO_DISPLAY) {
                SVLog.e(TAG, "eglGetDisplay failed");
                mDisplay = EGL14.EGL_NO_DISPLAY;
                // Every failure in start returns the shared no-context wrapper, which callers can
                // detect with isNoContext.
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
            int[] version = new int[2];
            // The major and minor versions are written to index 0 and index 1 of the same array.
            if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                SVLog.e(TAG, "eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                mDisplay = EGL14.EGL_NO_DISPLAY;
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
            mConfig = mConfigChooser.chooseConfig(mDisplay, true);
            if (mConfig == null) {
                SVLog.e(TAG, "no EGL config");
                // If no config is found the display stays initialized, and finish still terminates
                // it.
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
            // A null shareContext gives a context with no sharing.
            EGLContext share = shareContext == null ? EGL14.EGL_NO_CONTEXT : shareContext.getEglContext();
            mContext = mContextFactory.createContext(mDisplay, mConfig, share);
            if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
                SVLog.e(TAG, "createContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                mContext = EGL14.EGL_NO_CONTEXT;
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
            // The context starts with no surface; one of the create-surface methods makes it
            // current later.
            mSurface = EGL14.EGL_NO_SURFACE;
            return new EglContextWrapper(mContext);
        }

        @Override
        public boolean createSurface(Object surface) {
            // start must have succeeded first.
            if (mDisplay == EGL14.EGL_NO_DISPLAY || mConfig == null || mContext == EGL14.EGL_NO_CONTEXT) {
                SVLog.e(TAG, "createSurface: EGL not initialized");
                return false;
            }
            // The old surface is destroyed before the null check, so createSurface(null) also
            // drops the current surface and returns false.
            destroySurfaceImp();
            if (surface == null) {
                return false;
            }
            mSurface = mSurfaceFactory.createWindowSurface(mDisplay, mConfig, surface);
            if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
                SVLog.e(TAG, "createWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                mSurface = EGL14.EGL_NO_SURFACE;
                return false;
            }
            // A new surface is made current at once, so drawing can follow without another call.
            return makeCurrent();
        }

        @Override
        public boolean createOffscreenSurface(int width, int height) {
            if (mDisplay == EGL14.EGL_NO_DISPLAY || mConfig == null || mContext == EGL14.EGL_NO_CONTEXT) {
                SVLog.e(TAG, "createOffscreenSurface: EGL not initialized");
                return false;
            }
            destroySurfaceImp();
            // An attribute list of key and value pairs, ended by EGL_NONE.
            int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
            mSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, attribs, 0);
            if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
                SVLog.e(TAG, "eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                mSurface = EGL14.EGL_NO_SURFACE;
                return false;
            }
            return makeCurrent();
        }

        @Override
        public boolean makeCurrent() {
            if (mDisplay == EGL14.EGL_NO_DISPLAY) {
                return false;
            }
            // The same surface is used for both drawing and reading.
            if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
                SVLog.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                return false;
            }
            return true;
        }

        @Override
        public void makeNoSurface() {
            if (mDisplay == EGL14.EGL_NO_DISPLAY) {
                return;
            }
            // Keeps the context current with no surface; the result is not checked.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mContext);
        }

        @Override
        public int swap() {
            if (mDisplay == EGL14.EGL_NO_DISPLAY || mSurface == EGL14.EGL_NO_SURFACE) {
                // Returns EGL_BAD_SURFACE when nothing is attached, and otherwise EGL_SUCCESS or
                // the EGL error from a failed swap.
                return EGL14.EGL_BAD_SURFACE;
            }
            if (!EGL14.eglSwapBuffers(mDisplay, mSurface)) {
                return EGL14.eglGetError();
            }
            return EGL14.EGL_SUCCESS;
        }

        @Override
        public void setPresentationTime(long nsecs) {
            if (mDisplay != EGL14.EGL_NO_DISPLAY && mSurface != EGL14.EGL_NO_SURFACE) {
                // Sets the timestamp, in nanoseconds, that the next swap attaches to the frame.
                EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
            }
        }

        @Override
        public void destroySurface() {
            destroySurfaceImp();
        }

        private void destroySurfaceImp() {
            if (mSurface != null && mSurface != EGL14.EGL_NO_SURFACE) {
                // The surface is released from the current thread before it is destroyed, and the
                // context is unbound as well.
                EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                mSurfaceFactory.destroySurface(mDisplay, mSurface);
                mSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        @Override
        public void finish() {
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                // finish releases only the context and the display; mSurface is not touched here.
                mContextFactory.destroyContext(mDisplay, mContext);
                mContext = EGL14.EGL_NO_CONTEXT;
            }
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglTerminate(mDisplay);
                mDisplay = EGL14.EGL_NO_DISPLAY;
            }
        }
    }
}
