/*
 * Provides pluggable EGL14 strategies for choosing a config, creating a context and creating a
 * window surface, each with a default implementation. A caller picks a config with the chooser,
 * passes it to the context factory (optionally with a context to share), then passes the same
 * config and a native window to the surface factory. Each destroy method undoes its matching
 * create. The nested classes share no state; each keeps only its constructor arguments.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * 创建EGL配置、上下文、窗口表面的策略（同 GLSurfaceView 的做法，基于EGL14）
 */
public final class GLBuilder {

    /**
     * Holder of nested types only, so it is never instantiated.
     */
    private GLBuilder() {
    }

    /**
     * The recordable flag asks for a config that also carries EGL_RECORDABLE_ANDROID, so its
     * surfaces can feed an encoder input.
     */
    public interface EGLConfigChooser {
        /**
         * @return 没有合适的配置时为null
         */
        EGLConfig chooseConfig(EGLDisplay display, boolean recordable);
    }

    /**
     * In the default implementation a null shareContext means the new context shares nothing.
     */
    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext shareContext);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    public interface EGLWindowSurfaceFactory {
        /**
         * nativeWindow is an Object because EGL14.eglCreateWindowSurface accepts several window
         * types, such as Surface or SurfaceTexture.
         */
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    /**
     * RGBA8888，可选16位深度，按GL ES版本选 ES2/ES3
     */
    public static class SimpleEGLConfigChooser implements EGLConfigChooser {
        private final boolean mWithDepth;
        /**
         * GL ES client version; 3 or higher selects the ES3 renderable bit, anything lower selects
         * ES2.
         */
        private final int mVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            mWithDepth = withDepthBuffer;
            mVersion = contextClientVersion;
        }

        @Override
        public EGLConfig chooseConfig(EGLDisplay display, boolean recordable) {
            // Example: version 3 gives EGL_OPENGL_ES3_BIT_KHR, version 2 gives EGL_OPENGL_ES2_BIT.
            int renderable = mVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, mWithDepth ? 16 : 0,
                    EGL14.EGL_RENDERABLE_TYPE, renderable,
                    EGLExt.EGL_RECORDABLE_ANDROID, recordable ? 1 : 0,
                    EGL14.EGL_NONE
            };
            // At most one config is requested, so the first match in EGL's own sort order is
            // taken.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Both a failed call and a successful call with zero matches end in null.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, configs.length, numConfigs, 0)
                    || numConfigs[0] <= 0) {
                return null;
            }
            return configs[0];
        }
    }

    public static class DefaultContextFactory implements EGLContextFactory {
        private final int mVersion;

        public DefaultContextFactory(int contextClientVersion) {
            mVersion = contextClientVersion;
        }

        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext shareContext) {
            // Giving the same version as the chooser keeps the context consistent with the
            // renderable type the config was picked for.
            int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mVersion, EGL14.EGL_NONE};
            // EGL returns EGL_NO_CONTEXT when creation fails, so callers compare against that
            // value rather than null.
            return EGL14.eglCreateContext(display, config,
                    shareContext == null ? EGL14.EGL_NO_CONTEXT : shareContext, attribs, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    }

    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow) {
            int[] attribs = {EGL14.EGL_NONE};
            // eglCreateWindowSurface throws IllegalArgumentException for an unsupported window
            // object; mapping it to EGL_NO_SURFACE leaves callers one failure value to check.
            try {
                return EGL14.eglCreateWindowSurface(display, config, nativeWindow, attribs, 0);
            } catch (IllegalArgumentException e) {
                return EGL14.EGL_NO_SURFACE;
            }
        }

        @Override
        public void destroySurface(EGLDisplay display, EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    }
}
