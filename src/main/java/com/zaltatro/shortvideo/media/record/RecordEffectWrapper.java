/*
 * GLSurfaceView renderer for the recording screen. onSurfaceCreated makes an OES texture and the
 * SurfaceTexture the camera previews into. Each new camera frame triggers requestRender, and
 * onDrawFrame latches it, runs it through RecordFilterGroupManager, draws the result and hands it
 * to MVController.renderFrame for encoding. Effect setters may run on any thread: they store
 * values under the object lock and mark them dirty, and the GL thread pushes them all to the
 * filter manager at the next frame. A surface size change rebuilds the manager and marks the
 * parameters dirty again.
 */
package com.zaltatro.shortvideo.media.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.RecordFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.TextureDrawer;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 录制画面的GL渲染：相机画面进OES纹理，经美颜、滤镜、贴纸等特效后上屏，并交给录制编码。
 * 特效参数可在任意线程设置，在GL线程上生效
 */
public class RecordEffectWrapper implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = RecordEffectWrapper.class.getSimpleName();

    private final Context mContext;
    private final MVController mMVController;
    private final GLSurfaceView mGLSurfaceView;

    /**
     * Created in onSurfaceChanged and set to null by release; touched only on the GL thread.
     */
    private RecordFilterGroupManager mFilterManager;
    private final TextureDrawer mDrawer = new TextureDrawer();
    private SurfaceTexture mSurfaceTexture;
    private int mOESTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * Reused every frame instead of allocating a new matrix.
     */
    private final float[] mTransform = new float[16];
    /**
     * One MediaData reused per frame; processData may set its mOutputTexture.
     */
    private final MediaData mMediaData = new MediaData();
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private float mBlur;
    private float mWhite;
    private String mBeautyLookupPath;
    private float mBigEye;
    private float mThinFace;
    private String mFilterPath;
    private float mFilterStrength;
    private String mStickerJsonPath;
    private String mStickerParentPath;
    /**
     * Starts true, so the first frame after the manager exists pushes every parameter.
     */
    private boolean mParamsDirty = true;

    /**
     * Set only by the file checks in initSenseTimeTraker.
     */
    private boolean mTrackerReady;

    public RecordEffectWrapper(Context context, MVController mvController, GLSurfaceView glSurfaceView) {
        mContext = context;
        mMVController = mvController;
        mGLSurfaceView = glSurfaceView;
        if (mGLSurfaceView != null) {
            // The client version must be set before setRenderer. RENDERMODE_WHEN_DIRTY draws only
            // on requestRender, which onFrameAvailable drives.
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setRenderer(this);
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * 相机预览的输出；GL表面创建之前为null
     */
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * 初始化人脸跟踪（大眼、瘦脸、贴纸需要）：授权文件和模型文件都在时才可用
     */
    public boolean initSenseTimeTraker(String licensePath, boolean fromAssets, String modelPath) {
        // With fromAssets, only non-null paths are required and file existence is not checked.
        boolean licenseOk = licensePath != null && (fromAssets || new File(licensePath).exists());
        boolean modelOk = modelPath != null && (fromAssets || new File(modelPath).exists());
        mTrackerReady = licenseOk && modelOk;
        SVLog.i(TAG, "initSenseTimeTraker license=" + licensePath + " model=" + modelPath + " ready=" + mTrackerReady);
        return mTrackerReady;
    }

    public boolean isTrackerReady() {
        return mTrackerReady;
    }

    /**
     * 美颜：skin 磨皮、white 美白（0~1），filterPath 美白用的lookup图
     */
    public synchronized void setBeautyFace(float skin, float white, String filterPath) {
        // Values are clamped to [0, 1], so 1.4 becomes 1 and -0.2 becomes 0.
        mBlur = clamp01(skin);
        mWhite = clamp01(white);
        mBeautyLookupPath = filterPath;
        mParamsDirty = true;
    }

    public synchronized void setBigEye(float value) {
        mBigEye = clamp01(value);
        mParamsDirty = true;
    }

    public synchronized void setThinFace(float value) {
        mThinFace = clamp01(value);
        mParamsDirty = true;
    }

    /**
     * 只使用一张滤镜：path 为空表示不用滤镜
     */
    public synchronized void filterSetOnlyOne(String path, float strength) {
        mFilterPath = path;
        // Strength is stored as given, without clamping.
        mFilterStrength = strength;
        mParamsDirty = true;
    }

    /**
     * 设置2D贴纸；jsonPath 为null表示去掉贴纸
     */
    public synchronized void setSticker2DFilter(String jsonPath, String jsonParentPath) {
        mStickerJsonPath = jsonPath;
        mStickerParentPath = jsonParentPath;
        mParamsDirty = true;
    }

    private static float clamp01(float v) {
        // NaN passes through unchanged, because Math.min and Math.max return NaN for it.
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * Shares the lock with the setters, so a setter cannot change values mid-push. When no manager
     * exists yet, the dirty flag stays set and the push is retried on a later frame.
     */
    private synchronized void applyParamsIfDirty() {
        if (!mParamsDirty || mFilterManager == null) {
            return;
        }
        // All five groups are pushed together, even when only one changed.
        mFilterManager.setBeautyFaceParam(mBlur, mWhite, mBeautyLookupPath);
        mFilterManager.setBigEyeParam(mBigEye);
        mFilterManager.setThinFaceParam(mThinFace);
        mFilterManager.filterSwitch(mFilterPath, mFilterStrength, null, 0, 0);
        mFilterManager.setSticker2DFilter(mStickerJsonPath, mStickerParentPath);
        mParamsDirty = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A recreated GL context makes the old SurfaceTexture useless, so it is released before a
        // new one is made.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mOESTextureId = OpenGlUtils.createOESTexture();
        mSurfaceTexture = new SurfaceTexture(mOESTextureId);
        // Each new camera frame calls onFrameAvailable, which requests a redraw.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mDrawer.init();
        // Called after the SurfaceTexture exists, so the listener can already get it from
        // getSurfaceTexture.
        MVController.OnSurfaceChangedListener listener = mMVController.getSurfaceChangedListener();
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mFilterManager != null) {
            // The old manager is destroyed before a new one is built at the new size.
            mFilterManager.destroy();
        }
        mFilterManager = new RecordFilterGroupManager();
        mFilterManager.init(width, height);
        // The setters write this flag under the same lock.
        synchronized (this) {
            mParamsDirty = true;
        }
        MVController.OnSurfaceChangedListener listener = mMVController.getSurfaceChangedListener();
        if (listener != null) {
            listener.onSurfaceChanged();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the OES texture on the GL thread, then reads that
        // frame's transform.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTransform);
        applyParamsIfDirty();

        mMediaData.mTextureId = mOESTextureId;
        // -1 means no second input and no output yet; processData sets mOutputTexture when it
        // renders.
        mMediaData.mTextureId1 = -1;
        mMediaData.mOutputTexture = -1;
        System.arraycopy(mTransform, 0, mMediaData.mTransform, 0, 16);
        // getTimestamp is in nanoseconds, so 33366666 ns becomes 33 ms.
        mMediaData.mTimestampMs = mSurfaceTexture.getTimestamp() / 1000000L;
        mMediaData.mWidth = mSurfaceWidth;
        mMediaData.mHeight = mSurfaceHeight;
        if (mFilterManager != null) {
            mFilterManager.processData(mMediaData);
        }

        int output = mMediaData.mOutputTexture != -1 ? mMediaData.mOutputTexture : mMediaData.mTextureId;
        // Only a texture other than the camera's OES one is drawn and encoded. If no filter pass
        // produced one, for instance before onSurfaceChanged created the manager, the frame is
        // latched but neither shown nor recorded.
        if (output != mOESTextureId) {
            // Binding framebuffer 0 sends the drawing to the window rather than to whatever
            // framebuffer the filters left bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            mDrawer.draw(output);
            // The encoder receives the filtered texture with an identity matrix and the raw
            // SurfaceTexture timestamp in nanoseconds.
            mMVController.renderFrame(output, OpenGlUtils.IDENTITY_MATRIX, mSurfaceTexture.getTimestamp());
        }
        MVController.OnSurfaceChangedListener listener = mMVController.getSurfaceChangedListener();
        if (listener != null) {
            // The listener is called every frame, even when nothing was drawn.
            listener.onDrawFrame();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLSurfaceView != null) {
            // Runs on whatever thread delivers the frame; requestRender may be called from any
            // thread.
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * 释放GL资源（在GL线程上执行）
     */
    public void destroy() {
        // Without a GLSurfaceView there is no GL thread, so resources are released on the calling
        // thread.
        if (mGLSurfaceView == null) {
            release();
            return;
        }
        // queueEvent runs the release on the GL thread, where the texture and GL objects can be
        // deleted.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    /**
     * Frees the filter manager, drawer, SurfaceTexture and OES texture in that order. Each
     * reference is reset afterward, so a second call skips what is already gone.
     */
    private void release() {
        if (mFilterManager != null) {
            mFilterManager.destroy();
            mFilterManager = null;
        }
        mDrawer.release();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mOESTextureId != OpenGlUtils.NO_TEXTURE) {
            OpenGlUtils.deleteTexture(mOESTextureId);
            mOESTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    public Context getContext() {
        return mContext;
    }
}
