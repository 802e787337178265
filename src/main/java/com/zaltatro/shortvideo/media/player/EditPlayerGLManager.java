/*
 * Runs all OpenGL work for edit-mode playback on one dedicated HandlerThread, which owns an EGL
 * context bound to a preview Surface, a pool of six input surfaces that decoders fill, and a
 * filter group that draws frames. Public methods run on the caller's thread: they cache settings
 * in fields and post messages. handleMessage then does the work on the GL thread, so every EGL and
 * filter call happens on that one thread. The constructor blocks until the GL thread has set up
 * EGL and the pool, and release blocks until it has torn them down. Callers take a free input
 * surface with getInputSurface, render frames by its index, and hand it back with returnSurface.
 */
package com.zaltatro.shortvideo.media.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.InputSurface;
import com.zaltatro.shortvideo.media.codec.InputSurfacePool;
import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.effect.EditFilterGroupManager;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.List;

/**
 * Surface管理器
 */
public class EditPlayerGLManager {

    private final String TAG = EditPlayerGLManager.class.getSimpleName();
    /**
     * 输入的最大Surface数量
     */
    private final int MAX_INPUT_SURFACE = 6;
    /**
     * Monitor that release() waits on until releaseInternal, on the GL thread, notifies it;
     * releaseInternal sets it to null after notifying.
     */
    private Object mReleaseSyncLock = new Object();
    /**
     * Monitor that the constructor waits on until initInternal has built the EGL context and the
     * input surface pool.
     */
    private Object mInitReady = new Object();
    /**
     * These three factories are built lazily in eglSetup and kept, so a repeated eglSetup reuses
     * them.
     */
    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    /**
     * Created in eglSetup and used only from the GL thread in this class.
     */
    private IEglHelper mEglHelper = null;
    /**
     * Starts as no context; eglSetup passes it to the helper's start and keeps the context it
     * returns.
     */
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
    /**
     * Created by initInternal before the constructor's wait ends, and set to null again by
     * releaseInternal.
     */
    InputSurfacePool mInputSurfacePool;
    /** 最终预览Surface */
    private Surface mOutputSurface = null;
    /**
     * Reused for every frame; its width and height also record the texture size the filter group
     * was last built for, which drawImageInternal compares against.
     */
    MediaData mMediaData = new MediaData();
    /** 视频滤镜绘制处理 */
    private EditFilterGroupManager mEditFilterGroupManager;
    /** 绘制线程 */
    private PlayerGLThread mPlayerGLThread;
    /** 输出Surface的宽高 */
    private int mSurfaceWidth = 0, mSurfaceHeight = 0;


    /** 变速类型*/
    private int mTimeEffectType = -1;
    /** 第一个滤镜*/
    private String mFirstPath = null;
    /** 第一个滤镜效果值*/
    private float mFirstStrength = 0;
    /** 第二个滤镜*/
    private String mSecondPath = null;
    /** 第二个滤镜效果值*/
    private float mSecondStrength = 0;
    /** 滚动值*/
    private float mSlideValue = 0;
    /** 转场参数*/
    private List<VideoSourceInfo> mVideoSourceInfoList = null;
    /** 美颜参数*/
    private float mBlur = 0;
    /**
     * Like the other cached settings above, these values are written by the setters on the
     * caller's thread and replayed onto a fresh filter group when drawImageInternal rebuilds it
     * after a texture size change.
     */
    private float mWhite = 0;

    public EditPlayerGLManager(Surface s) {
        mOutputSurface = s;
        //初始化滤镜组
        mEditFilterGroupManager = new EditFilterGroupManager();
        // start() also creates the handler, so messages can be posted right after it returns.
        mPlayerGLThread = new PlayerGLThread("PlayerGLThread");
        mPlayerGLThread.start();


        // The lock is taken before GL_INIT is posted, and initInternal needs the same lock to
        // notify, so the notify cannot happen before wait has released the lock.
        synchronized (mInitReady) {
            mPlayerGLThread.init();
            try {
                mInitReady.wait();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the output size for drawImageInternal's rebuilds and posts GL_INIT_FILTER; a
     * still-pending earlier call is replaced.
     */
    public void init(int width, int height, int surfaceWidth, int surfaceHeight) {
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        if (mPlayerGLThread != null) {
            mPlayerGLThread.init(width, height, surfaceWidth, surfaceHeight);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if(mPlayerGLThread != null) {
            //设置不能drawframe
            synchronized (mReleaseSyncLock) {
                try {
                    if (mPlayerGLThread != null) {
                        // Holding the lock while posting means releaseInternal's notify cannot
                        // fire before this wait starts. Nulling the thread makes every public
                        // forwarding method a no-op from here on.
                        mPlayerGLThread.release();
                        mPlayerGLThread = null;
                        mReleaseSyncLock.wait();
                    }
                }catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Runs on the GL thread from initInternal; the output surface given to the constructor becomes
     * the EGL window surface.
     */
    private void eglSetup() {
        if(mConfigChooser == null) {
            mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
        }
        if(mEglContextFactory == null) {
            mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
        }
        if(mEglWindowSurfaceFactory == null) {
            mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
        }
        mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);
        mEglContext = mEglHelper.start(mEglContext);
        //OutputSurface
        mEglHelper.createSurface(mOutputSurface);
    }

    /**
     * EGL binds a context to the calling thread, and only the GL thread calls this.
     */
    private void makeCurrent() {
        if (null != mEglHelper) {
            mEglHelper.makeCurrent();
        }
    }

    /**
     * 更新输出的surface
     *
     * @param outputSurface
     */
    private void renderUpdateSurface(Surface outputSurface, int width, int height) {
        // Runs on the GL thread. A null surface destroys the EGL surface and leaves the helper
        // without one; mOutputSurface then becomes null, so renderFrameInternal skips drawing
        // until a new surface arrives.
        if (outputSurface == null) {
            //没有输出surface时停止绘制
            mEglHelper.destroySurface();
            mEglHelper.makeNoSurface();
        } else if((null == mOutputSurface)
            || (null != mOutputSurface && !mOutputSurface.equals(outputSurface))) {
            // A different surface gets a new EGL window surface. Passing the same surface again
            // keeps the existing one and only updates the size.
            mEglHelper.createSurface(outputSurface);
        }
        mOutputSurface = outputSurface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if(mEditFilterGroupManager != null) {
            // The size is forwarded even when the surface is unchanged, so a resize alone reaches
            // the filters.
            mEditFilterGroupManager.setSurfaceSize(width, height);
        }
    }

    /**
     * 归还surface
     */
    public void returnSurface(int index) {
        // The index must come from getInputSurface; after this the pool can hand it out again.
        mInputSurfacePool.queueUnusedInputSurface(index);
    }

    /**
     * 切换surface
     */
    public void asyncUpdateSurface(Surface s, int width, int height) {
        // After release mPlayerGLThread is null, so this and the other forwarding methods do
        // nothing.
        if(mPlayerGLThread != null)
            mPlayerGLThread.updateSurface(s, width, height);
    }

    /**
     * 渲染帧
     *
     * @param frameInfo         帧信息
     * @param surfaceIndex      surface下标
     */
    public void renderFrame(FrameInfo frameInfo, int surfaceIndex) {
        // Posts the frame; a frame still pending on the GL thread is discarded in favour of this
        // one.
        if(mPlayerGLThread != null)
            mPlayerGLThread.renderFrame(frameInfo, surfaceIndex);
    }

    /**
     * 设置视频的变速效果类型
     */
    public void setEffectType(int type) {
        // Cached first, so a later filter group rebuild keeps the value even if this message was
        // replaced.
        mTimeEffectType = type;
        if(mPlayerGLThread != null)
            mPlayerGLThread.setEffectType(type);
    }

    /**
     * 设置切换滤镜
     */
    public void filterSwitch(String first, float fValue, String second, float sValue, float value) {
        mFirstPath = first;
        mFirstStrength = fValue;
        mSecondPath = second;
        mSecondStrength = sValue;
        mSlideValue = value;
        if(mPlayerGLThread != null)
            mPlayerGLThread.filterSwitch(first, fValue, second, sValue, value);
    }

    /**
     * Cached for replay on rebuild. Unlike the other setters, posting does not drop an earlier
     * pending list.
     */
    public void setTransform(List<VideoSourceInfo> list){
        mVideoSourceInfoList = list;
        if(mPlayerGLThread != null){
            mPlayerGLThread.setTransitionFilter(list);
        }
    }

    /**
     * 设置磨皮，美白
     * blur 磨皮
     * white 美白
     */
    public void setBeautyFace(float blur, float white){
        mBlur = blur;
        mWhite = white;
        if(mPlayerGLThread != null){
            mPlayerGLThread.setBeautyFace(blur, white);
        }
    }

    /**
     * 获取一个未使用的输入surface，没有时返回null
     */
    public synchronized SurfaceWrapper getInputSurface() {
        // Synchronized on this manager, so concurrent callers dequeue one at a time. -1 from the
        // pool means every slot is taken, and the result is null.
        int index = mInputSurfacePool.dequeueUnusedInputSurface();
        SurfaceWrapper sw = null;
        if (index != -1) {
            InputSurface sf = mInputSurfacePool.getInputSurface(index);
            sw = new SurfaceWrapper(sf.getSurface(), sf.getSurfaceTexture(), index);
        }
        return sw;
    }

    /**
     * Handler-driven GL worker: the public methods turn calls into messages, and handleMessage
     * runs them in posting order on this thread.
     */
    private class PlayerGLThread extends HandlerThread implements Handler.Callback{

        /**
         * Message codes dispatched in handleMessage. Most senders first remove pending messages of
         * the same code, so only the newest value is applied.
         */
        private static final int GL_INIT = 1;
        private static final int GL_RENDER_FRAME = 2;
        private static final int GL_RELEASE = 3;
        private static final int GL_UPDATE_SURFACE = 4;
        private static final int GL_FILTER_SWITCH = 5;
        private static final int GL_SET_EFFECT_TYPE = 6;
        private static final int GL_INIT_FILTER = 7;
        private static final int GL_SET_TRANSITION = 8;
        private static final int GL_SET_BEAUTYFACE = 9;
        /**
         * Bundle keys for GL_RENDER_FRAME. DRAW_WITH_TWO_SURFACE carries the second surface index
         * taken from FrameInfo.index1.
         */
        private static final String UNITY_PTS_US = "unityPtsUs";
        private static final String PRESENTATION_TIME_US = "presentationTimeUs";
        private static final String SURFACE_INDEX = "surfaceIndex";
        private static final String NEED_DRAW_IMAGE = "need_draw_image";
        private static final String DRAW_WITH_TWO_SURFACE = "surfaceIndex1";
        private static final String TEXTURE_WIDTH = "texture_width";
        private static final String TEXTURE_HEIGHT = "texture_height";
        /**
         * Set by release(). Only the renderFrame overloads check it, so no frame is posted after
         * release starts.
         */
        private boolean mIsReleased = false;
        /**
         * Carries the GL_INIT_FILTER sizes in msg.obj.
         */
        public class InitParam {
            public int videoWidth;
            public int videoHeight;
            public int surfaceWidth;
            public int surfaceHeight;
        }

        /**
         * Carries the two filter paths, their strengths and the slide value for GL_FILTER_SWITCH.
         */
        public class FilterSwitchParam {
            public String firstPath;
            public float firstStrength;
            public String secondPath;
            public float secondStrength;
            public float slideValue;
        }

        public class BeautyFaceParam{
            public float blur;
            public float white;
        }

        /**
         * Bound to this thread's looper in start(); every post goes through it.
         */
        private Handler mHandler;

        public PlayerGLThread(String name) {
            super(name);
        }

        /**
         * HandlerThread.getLooper blocks until the looper exists, so mHandler is valid when start
         * returns. The handler is built on the caller's thread but dispatches to handleMessage on
         * this thread.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        /**
         * Copies the FrameInfo fields into a Bundle rather than passing the object itself.
         */
        public void renderFrame(FrameInfo frameInfo, int surfaceIndex) {
            long unityPtsUs = frameInfo.unityPtsUs;
            long pts = frameInfo.ptsUs;
            boolean needDrawImage = frameInfo.needDrawImage;
            int surfaceIndex1 = frameInfo.index1;
            if(mIsReleased) {
                SVLog.i(TAG, "editplayerglmanager renderFrame is released!");
            } else {
                Message msg = Message.obtain();
                msg.what = GL_RENDER_FRAME;
                Bundle data = new Bundle();
                data.putLong(UNITY_PTS_US, unityPtsUs);
                data.putLong(PRESENTATION_TIME_US, pts);
                data.putInt(SURFACE_INDEX, surfaceIndex);

                data.putBoolean(NEED_DRAW_IMAGE, needDrawImage);
                data.putInt(DRAW_WITH_TWO_SURFACE, surfaceIndex1);
                data.putInt(TEXTURE_WIDTH, frameInfo.width);
                data.putInt(TEXTURE_HEIGHT, frameInfo.height);

                msg.setData(data);
                // Keeps at most one frame pending, so a GL thread that falls behind draws only the
                // newest frame.
                mHandler.removeMessages(GL_RENDER_FRAME);
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Puts no texture size, so the handler reads 0 for both and frames posted here never
         * trigger a filter group rebuild.
         */
        public void renderFrame(long unityPtsUs, long pts, boolean needDrawImage, boolean isFirstBuffer, int surfaceIndex) {
            if(mIsReleased) {
                SVLog.i(TAG, "editplayerglmanager renderFrame is released!");
            } else {
                Message msg = Message.obtain();
                msg.what = GL_RENDER_FRAME;
                Bundle data = new Bundle();
                data.putLong(UNITY_PTS_US, unityPtsUs);
                data.putLong(PRESENTATION_TIME_US, pts);
                data.putInt(SURFACE_INDEX, surfaceIndex);

                data.putBoolean(NEED_DRAW_IMAGE, needDrawImage);
                data.putBoolean(DRAW_WITH_TWO_SURFACE, isFirstBuffer);
                msg.setData(data);
                mHandler.removeMessages(GL_RENDER_FRAME);
                mHandler.sendMessage(msg);
            }
        }
        public void setTransitionFilter(List<VideoSourceInfo> list){
            Message msg = Message.obtain();
            msg.what = GL_SET_TRANSITION;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }

        /**
         * Applies the list only when the outer cached list is non-null; setTransform sets that
         * cache before posting.
         */
        private void setTransitonInternal(List<VideoSourceInfo> list){
            if(mVideoSourceInfoList != null && mEditFilterGroupManager != null){
                mEditFilterGroupManager.setCutToParam(list);
            }
        }
        /**
         * Release the current GL
         */
        public void release() {
            // Pending frames are dropped so none is drawn ahead of GL_RELEASE; other pending
            // messages still run first.
            mIsReleased = true;
            mHandler.removeMessages(GL_RENDER_FRAME);
            mHandler.sendEmptyMessage(GL_RELEASE);
        }

        public void init() {
            // Only one GL_INIT is kept pending, so EGL is set up once per post.
            mHandler.removeMessages(GL_INIT);
            mHandler.sendEmptyMessage(GL_INIT);
        }

        public void init(int width, int height, int surfaceWidth, int surfaceHeight) {
            mHandler.removeMessages(GL_INIT_FILTER);
            Message msg = Message.obtain();
            msg.what = GL_INIT_FILTER;
            InitParam param = new InitParam();
            param.videoWidth = width;
            param.videoHeight = height;
            param.surfaceWidth = surfaceWidth;
            param.surfaceHeight = surfaceHeight;
            msg.obj = param;
            mHandler.sendMessage(msg);
        }

        /**
         * Drops pending frames and any earlier pending surface change, so only the latest surface
         * is applied and no queued frame is drawn in between.
         */
        public void updateSurface(Surface s, int width, int height) {
            mHandler.removeMessages(GL_RENDER_FRAME);
            mHandler.removeMessages(GL_UPDATE_SURFACE);
            Message msg = Message.obtain();
            msg.what = GL_UPDATE_SURFACE;
            msg.arg1 = width;
            msg.arg2 = height;
            msg.obj = s;
            mHandler.sendMessage(msg);
        }

        public void filterSwitch(String first, float fValue, String second, float sValue, float progress) {
            mHandler.removeMessages(GL_FILTER_SWITCH);
            Message msg = Message.obtain();
            msg.what = GL_FILTER_SWITCH;
            FilterSwitchParam param = new FilterSwitchParam();
            param.firstPath = first;
            param.firstStrength = fValue;
            param.secondPath = second;
            param.secondStrength = sValue;
            param.slideValue = progress;
            msg.obj = param;
            mHandler.sendMessage(msg);
        }

        public void setEffectType(int type) {
            mHandler.removeMessages(GL_SET_EFFECT_TYPE);
            Message msg = Message.obtain();
            msg.what = GL_SET_EFFECT_TYPE;
            msg.arg1 = type;
            mHandler.sendMessage(msg);
        }

        public void setBeautyFace(float blur, float white){
            mHandler.removeMessages(GL_SET_BEAUTYFACE);
            Message msg = Message.obtain();
            msg.what = GL_SET_BEAUTYFACE;
            BeautyFaceParam param = new BeautyFaceParam();
            param.blur = blur;
            param.white = white;
            msg.obj = param;
            mHandler.sendMessage(msg);
        }
        private void setBeautyFaceInternal(BeautyFaceParam param) {
            if(mEditFilterGroupManager != null) {
                mEditFilterGroupManager.setBeautyFaceParam(param.blur, param.white);
            }
        }

        /**
         * Runs on the GL thread. Returning true marks every message as handled, so the Handler
         * does nothing further with it.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case GL_INIT:
                    InitParam param = (InitParam) msg.obj;
                    SVLog.i(TAG, "handleMessage GL_INIT");
                    initInternal();
                    break;
                case GL_RENDER_FRAME:
                    Bundle data = msg.getData();
                    long unityPtsUs = data.getLong(UNITY_PTS_US);
                    long pts = data.getLong(PRESENTATION_TIME_US);
                    int index = data.getInt(SURFACE_INDEX);
                    int index1 = data.getInt(DRAW_WITH_TWO_SURFACE);
                    boolean needDrawImage = data.getBoolean(NEED_DRAW_IMAGE);
                    int texture_width = data.getInt(TEXTURE_WIDTH);
                    int texture_height = data.getInt(TEXTURE_HEIGHT);
                    // Note the argument order: the second index comes before the sizes, and the
                    // primary index comes last.
                    renderFrameInternal(unityPtsUs, pts, needDrawImage, index1, texture_width, texture_height, index);
                    break;
                case GL_RELEASE:
                    releaseInternal();
                    // quit stops the looper, so messages still queued after this one are not
                    // handled.
                    interrupt();
                    quit();
                    break;
                case GL_UPDATE_SURFACE:
                    // The outer renderUpdateSurface runs here, on the GL thread, so its EGL calls
                    // use this thread's current context.
                    renderUpdateSurface((Surface)msg.obj, msg.arg1, msg.arg2);
                    break;
                case GL_FILTER_SWITCH:
                    FilterSwitchParam fsParam = (FilterSwitchParam) msg.obj;
                    filterSwitchInternal(fsParam.firstPath, fsParam.firstStrength, fsParam.secondPath, fsParam.secondStrength, fsParam.slideValue);
                    break;
                case GL_SET_EFFECT_TYPE:
                    setEffectTypeInternal(msg.arg1);
                    break;
                case GL_INIT_FILTER:
                    InitParam ipParam = (InitParam) msg.obj;
                    SVLog.i(TAG, "handleMessage GL_INIT_FILTER " + ipParam.videoWidth + "," + ipParam.videoHeight + "," + ipParam.surfaceWidth + "," + ipParam.surfaceHeight);
                    initFilterInternal(ipParam.videoWidth, ipParam.videoHeight, ipParam.surfaceWidth, ipParam.surfaceHeight);
                    break;
                case GL_SET_TRANSITION:
                    List<VideoSourceInfo> list = (List)msg.obj;
                    setTransitonInternal(list);
                    break;
                case GL_SET_BEAUTYFACE:
                    BeautyFaceParam beautyFaceParam = (BeautyFaceParam)msg.obj;
                    setBeautyFaceInternal(beautyFaceParam);
                    break;
            }
            return true;
        }

        /**
         * EGL is set up and made current before the pool is built, so the pool's surfaces are
         * created while the context is current.
         */
        private void initInternal() {
            eglSetup();//ouputSurface EglContxet
            makeCurrent();
            //inputsurface
            mInputSurfacePool = new InputSurfacePool(MAX_INPUT_SURFACE);
            // Reached only after the pool exists; the constructor's wait then returns with the
            // manager ready for getInputSurface.
            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        /**
         * Drawing is skipped while there is no output surface, for example after a null surface
         * update.
         */
        private void renderFrameInternal(long unityPtsUs, long pts, boolean needDrawImage, int surfaceIndex1, int width, int height, int surfaceIndex) {
            if (mOutputSurface != null) {
                // The primary index wins unless it is -1. For example, surfaceIndex -1 with
                // surfaceIndex1 3 latches slot 3; surfaceIndex 2 with surfaceIndex1 3 latches only
                // slot 2.
                InputSurface surface = mInputSurfacePool.getInputSurface(surfaceIndex != -1 ? surfaceIndex : surfaceIndex1);
                surface.updateTexImage();
                if(needDrawImage) {
                    // The microsecond pts times 1000: 33,333 us becomes 33,333,000.
                    mEglHelper.setPresentationTime(1000 * pts);
                    // Microseconds to milliseconds for mTimestampMs: 1,500,000 us becomes 1500.
                    drawImageInternal(unityPtsUs / 1000, surfaceIndex, surfaceIndex1, width, height);
                    // Swapping only when drawing means frames with needDrawImage false are latched
                    // but never shown.
                    mEglHelper.swap();
                }
            }
        }

        /**
         * With both indices valid, two textures and transforms are filled; with one valid, that
         * one goes into the primary slot and mTextureId1 is set to -1.
         */
        private void drawImageInternal(long timestamp, int index, int index1, int texture_width, int texture_height) {
            mMediaData.mTimestampMs = timestamp;
            if (index != -1 && index1 != -1) {
                mMediaData.mTextureId = mInputSurfacePool.getInputSurface(index).getTextureId();
                mInputSurfacePool.getInputSurface(index).getTransformMatrix(mMediaData.mTransform);

                mMediaData.mTextureId1 = mInputSurfacePool.getInputSurface(index1).getTextureId();
                mInputSurfacePool.getInputSurface(index1).getTransformMatrix(mMediaData.mTransform1);
            } else if (index != -1) {
                mMediaData.mTextureId = mInputSurfacePool.getInputSurface(index).getTextureId();
                mInputSurfacePool.getInputSurface(index).getTransformMatrix(mMediaData.mTransform);

                mMediaData.mTextureId1 = -1;
            } else {
                // Reached when index is -1, so the second surface's texture is placed in the
                // primary slot.
                mMediaData.mTextureId = mInputSurfacePool.getInputSurface(index1).getTextureId();
                mInputSurfacePool.getInputSurface(index1).getTransformMatrix(mMediaData.mTransform);

                mMediaData.mTextureId1 = -1;
            }

            //需要重新创建filtermanager
            if (texture_width > 0 && mMediaData.mWidth != texture_width || texture_height > 0 && mMediaData.mHeight != texture_height) {
                // Because && binds tighter than ||, a rebuild happens when either size is positive
                // and differs. For example, stored 720x1280 with an incoming 1080x1920 rebuilds,
                // while an incoming 0x0 never does.
                SVLog.i(TAG, "EditFilterGroupManager reinit oldwidth=" + mMediaData.mWidth + " oldheight=" + mMediaData.mHeight + " newwidth=" + texture_width + " newheight=" + texture_height);
                mMediaData.mWidth = texture_width;
                mMediaData.mHeight = texture_height;
                mEditFilterGroupManager.destroy();
                // The new group starts with default settings, so the cached effect type, filters,
                // transition list and beauty values are all replayed onto it.
                mEditFilterGroupManager = new EditFilterGroupManager();
                mEditFilterGroupManager.init(texture_width, texture_height, mSurfaceWidth, mSurfaceHeight);
                mEditFilterGroupManager.setTimeEffectType(mTimeEffectType);
                mEditFilterGroupManager.filterSwitch(mFirstPath, mFirstStrength, mSecondPath, mSecondStrength, mSlideValue);
                mEditFilterGroupManager.setCutToParam(mVideoSourceInfoList);
                mEditFilterGroupManager.setBeautyFaceParam(mBlur, mWhite);
            }

            // Draws with whichever group is current, possibly the one just rebuilt.
            mEditFilterGroupManager.processData(mMediaData);
        }


        /**
         * Runs on the GL thread: the pool, then the filter group, then the EGL surface and context
         * are torn down before the waiting release() is woken.
         */
        private void releaseInternal() {
            mInputSurfacePool.release();
            mInputSurfacePool = null;
            mEditFilterGroupManager.destroy();
            mEditFilterGroupManager = null;
            mEglHelper.destroySurface();
            mEglHelper.finish();
            mOutputSurface = null;
            if(mReleaseSyncLock != null) {
                synchronized (mReleaseSyncLock) {
                    // Checked again inside the lock because the field is set to null here after
                    // notifying.
                    if(mReleaseSyncLock != null) {
                        mReleaseSyncLock.notify();
                        mReleaseSyncLock = null;
                    }
                }
            }
            SVLog.i(TAG, "releaseInternal");
        }

        /**
         * Ignored once releaseInternal has cleared the filter group.
         */
        private void filterSwitchInternal(String first, float fValue, String second, float sValue, float progress) {
            if(mEditFilterGroupManager != null) {
                mEditFilterGroupManager.filterSwitch(first, fValue, second, sValue, progress);
            }
        }

        private void setEffectTypeInternal(int type) {
            if(mEditFilterGroupManager != null) {
                mEditFilterGroupManager.setTimeEffectType(type);
            }
        }

        /**
         * Recording the video size in mMediaData means the first frame of that size does not
         * rebuild the group again.
         */
        private void initFilterInternal(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
            if(mEditFilterGroupManager != null) {
                mMediaData.mWidth = videoWidth;
                mMediaData.mHeight = videoHeight;
                mEditFilterGroupManager.init(videoWidth, videoHeight, surfaceWidth, surfaceHeight);
            }
        }

    }

    /**
     * Bundles a pool slot's Surface, its SurfaceTexture and its index; the index is what
     * renderFrame and returnSurface expect.
     */
    public static class SurfaceWrapper {
        public Surface mSurface;
        public SurfaceTexture mSurfaceTexture;
        public int mSurfaceIndex;
        public SurfaceWrapper(Surface s, SurfaceTexture st, int index) {
            mSurface = s;
            mSurfaceTexture = st;
            mSurfaceIndex = index;
        }
    }
}
