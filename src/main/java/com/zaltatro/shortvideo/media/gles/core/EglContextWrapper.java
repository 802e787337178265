/*
 * An immutable holder of an EGLContext, passed between GL threads so they can share a context,
 * with one shared wrapper that stands for no context.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * EGL上下文的包装，用来在几个GL线程间共享上下文
 */
public class EglContextWrapper {

    public static final EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EglContextWrapper(EGL14.EGL_NO_CONTEXT);

    private final EGLContext mContext;

    public EglContextWrapper(EGLContext context) {
        mContext = context;
    }

    public EGLContext getEglContext() {
        return mContext;
    }

    public boolean isNoContext() {
        // Null also counts as no context.
        return mContext == null || mContext == EGL14.EGL_NO_CONTEXT;
    }
}
