/*
 * Hosts an EditPlayer on a TextureView and keeps a small state machine, so callers can set a
 * source, seek, start and apply effects before the player or its drawing surface exists. Requests
 * are stored in fields: source, pending seek, target state, volume and effect settings. openVideo
 * builds a fresh player once both a source and a Surface exist, and the inner prepared callback
 * replays the stored effects, pending seek and target state onto it. Surface callbacks attach,
 * resize and detach the player's display. A separate AudioPlayEditor plays background audio beside
 * the video. Player events pass through inner listeners that update state before reaching the
 * client's listeners.
 */
package com.zaltatro.shortvideo.media.api.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.MediaSource;
import com.zaltatro.shortvideo.media.player.audio.AudioPlayEditor;
import com.zaltatro.shortvideo.media.player.audio.AudioTrackWrapper;
import com.zaltatro.shortvideo.media.player.common.UriSource;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMaterailMessage;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMusicInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class EditPlayerView extends TextureView implements TextureView.SurfaceTextureListener, IEditPlayerView {
    public static final String TAG = EditPlayerView.class.getSimpleName();

    /**
     * The values are ordered so that isInPlaybackState's single ">= STATE_PREPARED" test accepts
     * prepared, playing, paused and completed. It rejects error, idle and preparing.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * mCurrentState is what the player has reached. mTargetState is what the caller last asked
     * for, and onPrepared or onSurfaceTextureAvailable act on it once playback becomes possible.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private EditPlayer mEditPlayer = null;
    private Surface mViewSurface = null;
    /**
     * Holds a seek requested before preparation finishes. onPrepared acts on it only when it is
     * above zero, so a pending seek to 0 behaves like no seek at all.
     */
    private int mSeekPtsWhenPrepared = 0;

    /**
     * While either value is 0, onMeasure keeps the size measured by the superclass.
     * updateVideoLayout and setSurfaceSize set both values.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * Selects one of the branches in updateVideoLayout. Any value other than 1, 2 or 3 leaves the
     * stored view size as it was.
     */
    private int mFitMode = 3;

    /**
     * Client callbacks. The inner listeners near the end of the class forward player events to
     * these after updating state, and a null field means the event is not forwarded.
     */
    OnPreparedListener mOnPreparedListener = null;
    OnCompletionListener mOnCompletionListener = null;
    OnSeekCompleteListener mOnSeekCompleteListener = null;
    OnErrorListener mOnErrorListener = null;
    OnRenderStartListener mOnRenderStartListener = null;
    OnInfoListener mOnInfoListener = null;
    OnSeekListener mOnSeekStartListener = null;
    OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    OnSurfaceTextureUpdatedListener mOnSurfaceTextureUpdatedListener = null;

    /**
     * Taken from the clock when the view is built and used only in log messages, to tell instances
     * apart.
     */
    private long mEditPlayerViewID = System.currentTimeMillis();
    private String mVideoSourcePath = null;
    private MediaSource mMediaSource = null;

    /**
     * Last size reported by the SurfaceTexture callbacks, passed to setDisplay when a new player
     * is built.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Set by both setDataSource methods and cleared by openVideo. If a surface arrives while it is
     * true, onSurfaceTextureAvailable rebuilds the player instead of reattaching the old one.
     */
    private boolean mSourceChanged = false;

    /**
     * Created lazily by addBackgroundAudioPath and released by stop. Each playback control below
     * is forwarded to it when it exists.
     */
    private AudioPlayEditor mAudioPlayEditor = null;

    /**
     * The effect and volume fields below are remembered copies of the last settings, so onPrepared
     * and openVideo can apply them to a newly built player.
     */
    private List<VideoSourceInfo> mVideoSourceInfoList = null;
    private int mTimeEffectType = -1;

    private float mBlur = 0.0f;
    private float mWhite = 0.0f;
    private String mFirstPath = null;
    private float mFirstStrength = 0.0f;
    private String mSecondPath = null;
    private float mSecondStrength = 0.0f;
    private float mSlideValue = 0.0f;

    private int mAudioVolumeLevel = 0;

    public EditPlayerView(Context context) {
        super(context);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context)");
    }

    public EditPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context, AttributeSet attrs, int defStyle)");
    }

    public EditPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
        SVLog.i(TAG, "EditPlayerView(Context context, AttributeSet attrs)");
    }

    /**
     * The view listens to its own SurfaceTexture, so surface availability, resizing and
     * destruction drive when the player is opened and where it draws.
     */
    private void init() {
        setSurfaceTextureListener(this);
    }

    /**
     * Playback commands are sent to the player only when a surface, a player and at least the
     * prepared state are all present. Otherwise callers just record their request.
     */
    private boolean isInPlaybackState() {
        return (mViewSurface != null && mEditPlayer != null && mCurrentState >= STATE_PREPARED);
    }

    public boolean isPlaying() {
        return (mViewSurface != null && mEditPlayer != null && mCurrentState == STATE_PLAYING);
    }

    /**
     * Needs a source and a Surface. If either is missing, it returns, and the later surface or
     * source call retries. Any existing player is discarded first, so each call produces exactly
     * one fresh player.
     */
    private void openVideo() {
        SVLog.i(TAG, "openVideo mVideoSourcePath: " + mVideoSourcePath + " mVideoSourceInfoList: "
                + mVideoSourceInfoList + " mViewSurface: " + mViewSurface);
        if ((mVideoSourcePath == null && mVideoSourceInfoList == null) || mViewSurface == null) {
            SVLog.i(TAG, "openVideo just return");
            return;
        }

        if (mEditPlayer != null) {
            SVLog.d(TAG, "first release old");

            // The display and listeners are detached before stopping, so the old player can no
            // longer draw here or change this view's state through the inner listeners.
            mEditPlayer.setDisplay(null, 0, 0);
            mEditPlayer.setOnPreparedListener(null);
            mEditPlayer.setOnSeekListener(null);
            mEditPlayer.setOnSeekCompleteListener(null);
            mEditPlayer.setOnCompletionListener(null);
            mEditPlayer.setOnVideoSizeChangedListener(null);
            mEditPlayer.setOnErrorListener(null);
            mEditPlayer.setOnInfoListener(null);
            mEditPlayer.setOnRenderStartListener(null);

            mEditPlayer.stop();
            mEditPlayer = null;
        }

        mEditPlayer = new EditPlayer(getContext());
        mEditPlayer.setDisplay(mViewSurface, mSurfaceWidth, mSurfaceHeight);
        mEditPlayer.setOnPreparedListener(mInnerPreparedListener);
        mEditPlayer.setOnSeekListener(mInnerSeekStartListener);
        mEditPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
        mEditPlayer.setOnCompletionListener(mInnerCompletionListener);
        mEditPlayer.setOnVideoSizeChangedListener(mInnerVideoSizeChangedListener);
        mEditPlayer.setOnErrorListener(mInnerErrorListener);
        mEditPlayer.setOnInfoListener(mInnerInfoListener);
        mEditPlayer.setOnRenderStartListener(mInnerRenderStartListener);

        try {
            // The state becomes PREPARING before the source is set, so getters and commands keep
            // treating the player as not ready until mInnerPreparedListener reports prepared.
            mCurrentState = STATE_PREPARING;
            mSourceChanged = false;

            // A source set by path is used when present; setting a clip list clears it.
            if (mMediaSource != null) {
                mEditPlayer.setDataSource(mMediaSource);
            } else {
                if (mVideoSourceInfoList != null && !mVideoSourceInfoList.isEmpty()) {
                    mEditPlayer.setDataSource(mVideoSourceInfoList);
                }
            }

            // Reapplies the stored volume, because setVolume may have been called while no player
            // existed.
            mEditPlayer.setVolume(mAudioVolumeLevel);
            mEditPlayer.prepareAsync();

            SVLog.i(TAG, "video opened");
        } catch (IllegalStateException e) {
            SVLog.e(TAG, "video open failed! " + e.toString());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mEditPlayer, 0, 0);
            }
        } catch (NullPointerException e) {
            SVLog.e(TAG, "player released while preparing" + e.toString());
        }
    }

    /**
     * 设置待播放视频文件路径
     * @param path 待播放视频文件路径
     */
    @Override
    public void setDataSource(String path) {
        SVLog.i(TAG, "setDataSource:" + path + ", id:" + mEditPlayerViewID);
        // A null path is ignored, and the previous source stays in place.
        if (path == null) {
            SVLog.e(TAG, "setDataSource path is null");
            return;
        }

        mVideoSourcePath = path;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        // The path is parsed as a Uri and wrapped in a UriSource. Because openVideo checks
        // mMediaSource first, this source wins over any stored clip list.
        mMediaSource = new UriSource(getContext(), Uri.parse(path));
        mSourceChanged = true;
        // A new source cancels any seek that was pending for the previous one.
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource path before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource path end");
    }

    @Override
    public void setDataSource(List<VideoSourceInfo> videoSourceInfoList) {
        SVLog.i(TAG, "setDataSource:" + videoSourceInfoList + ", id:" + mEditPlayerViewID);
        // The field is assigned before validation, so a null or empty list replaces an earlier
        // list. In that case mMediaSource is left untouched and no reopen happens.
        mVideoSourceInfoList = videoSourceInfoList;
        if (mVideoSourceInfoList == null || mVideoSourceInfoList.isEmpty()) {
            SVLog.e(TAG, "setDataSource mVideoSourceInfoList is null");
            return;
        }

        mMediaSource = null;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mSourceChanged = true;
        mSeekPtsWhenPrepared = 0;
        SVLog.i(TAG, "setDataSource videoSourceInfoList before openVideo");
        openVideo();
        SVLog.i(TAG, "setDataSource videoSourceInfoList end");
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        SVLog.i(TAG, "startPlay id: " + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState());
        // When the player is not ready, only the target state changes. onPrepared or
        // onSurfaceTextureAvailable later calls start again. The background audio is started only
        // together with the player.
        if (isInPlaybackState()) {
            try {
                if (mEditPlayer != null) {
                    mEditPlayer.start();
                    mCurrentState = STATE_PLAYING;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.start();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        SVLog.i(TAG, "pausePlay id: " + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState());

        // The background audio is paused even when the player is not in a playback state. The
        // target state becomes PAUSED, so a later prepare or surface arrival will not start
        // playback.
        if (isInPlaybackState()) {
            mEditPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }

        if (mAudioPlayEditor != null) {
            mAudioPlayEditor.pause();
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * seek到指定时间播放
     * @param msec seek到指定msec时间播放
     */
    @Override
    public void seekTo(int msec) {
        SVLog.i(TAG, "seekTo:" + msec + ",id:" + mEditPlayerViewID + " isInPlaybackState: " + isInPlaybackState());

        // Once the player is ready, the seek goes straight to the player and the background audio,
        // and any pending seek is cleared. Example: seekTo(3000) while preparing stores 3000.
        // onPrepared then calls seekTo(3000) again, which now takes this branch and resets the
        // stored value to 0.
        if (isInPlaybackState()) {
            mSeekPtsWhenPrepared = 0;
            mEditPlayer.seekTo(msec);

            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.seek(msec);
            }
        } else {
            mSeekPtsWhenPrepared = msec;
        }

    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        SVLog.i(TAG, "stop mEditPlayerViewID:" + mEditPlayerViewID);
        // The player is stopped and dropped, so the next open builds a new one. The background
        // audio editor is stopped, released and discarded, so background tracks must be added
        // again afterwards.
        if (mEditPlayer != null) {
            mEditPlayer.setOnPreparedListener(null);
            mEditPlayer.setOnCompletionListener(null);
            mEditPlayer.setOnSeekCompleteListener(null);
            mEditPlayer.setOnErrorListener(null);
            mEditPlayer.setOnRenderStartListener(null);
            mEditPlayer.setOnInfoListener(null);

            mEditPlayer.stop();
            mEditPlayer = null;
        }

        if (mAudioPlayEditor != null) {
            mAudioPlayEditor.stop();
            mAudioPlayEditor.release();
            mAudioPlayEditor = null;
        }

        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

    }

    /**
     * 获取视频流宽度
     * @return 视频流宽度
     */
    @Override
    public int getVideoWidth() {
        // Unlike getCurrentPosition and getDuration, the size and rotation getters query any
        // existing player, even while it is preparing, and return 0 only when no player exists.
        return mEditPlayer != null ? mEditPlayer.getVideoWidth() : 0;
    }

    /**
     * 获取视频流高度
     * @return 视频流高度
     */
    @Override
    public int getVideoHeight() {
        return mEditPlayer != null ? mEditPlayer.getVideoHeight() : 0;
    }

    /**
     * 获取视频的旋转角度
     * @return 视频的旋转角度
     */
    @Override
    public int getVideoRotation() {
        return mEditPlayer != null ? mEditPlayer.getVideoRotation() : 0;
    }

    /**
     * 获取当前播放时间
     * @return 当前播放时间
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 until prepared, as getDuration does. The size getters instead query any
        // existing player, even while it is preparing.
        return (isInPlaybackState()) ? mEditPlayer.getCurrentPosition() : 0;
    }

    /**
     * 获取当前视频播放时间
     * @return 当前视频播放时间
     */
    @Override
    public int getCurrentVideoPosition() {
        // Reads the player's video-track position, which the player's method spells
        // getCurrentVideoPostion.
        return (isInPlaybackState()) ? mEditPlayer.getCurrentVideoPostion() : 0;
    }

    /**
     * 获取播放总时长
     * @return 播放总时长
     */
    @Override
    public int getDuration() {
        return isInPlaybackState() ? mEditPlayer.getDuration() : 0;
    }

    @Override
    public void setUseMediacodecForVideo(boolean useMediacodec) {
        // The flag is held by DecoderFactory rather than by this view. It matters only for
        // decoders created after the call.
        DecoderFactory.setUseMediacodecForVideo(useMediacodec);
    }

    @Override
    public void setUseMediacodecForAudio(boolean useMediacodecForAudio) {
        DecoderFactory.setUseMediacodecForAudio(useMediacodecForAudio);
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void setTimeEffect(int value) {
        // The value is stored even when no player exists, and onPrepared applies it again after
        // each preparation. The default is -1.
        mTimeEffectType = value;
        if (mEditPlayer != null) {
            mEditPlayer.setTimeEffect(value);
        }
    }

    @Override
    public void filterSetOnlyOne(String firstPath, float firstStrength) {
        // Clears the second filter and sets the slide value to 0, so a later onPrepared replays
        // this single-filter setup and not an earlier two-filter one.
        mFirstPath = firstPath;
        mFirstStrength = firstStrength;
        mSecondPath = null;
        mSecondStrength = 0.0f;
        mSlideValue = 0f;
        if (mEditPlayer != null) {
            mEditPlayer.filterSwitch(firstPath, firstStrength, null, 0.0f, 0.0f);
        }
    }

    @Override
    public void filterSwitch(String firstPath, float firstStrength, String secondPath, float secondStrength,
            float slideValue) {
        // All five values are stored for onPrepared to replay, then applied at once when a player
        // exists.
        mFirstPath = firstPath;
        mFirstStrength = firstStrength;
        mSecondPath = secondPath;
        mSecondStrength = secondStrength;
        mSlideValue = slideValue;
        if (mEditPlayer != null) {
            mEditPlayer.filterSwitch(firstPath, firstStrength, secondPath, secondStrength, slideValue);
        }
    }

    @Override
    public void setBeautyFace(float blur, float white) {
        // The beauty settings are stored for onPrepared to replay, then applied at once when a
        // player exists.
        mBlur = blur;
        mWhite = white;
        if (mEditPlayer != null) {
            mEditPlayer.setBeautyFace(blur, white);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Six client listeners are cleared here. The seek-start, video-size and texture-update
        // listeners stay set.
        super.onDetachedFromWindow();
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnSeekCompleteListener(null);
        setOnErrorListener(null);
        setOnRenderStartListener(null);
        setOnInfoListener(null);
    }

    /**
     * 准备完成Listener
     * @param listener 准备完成Listener
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * 播放完成Listener
     * @param listener 播放完成Listener
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * seek完成Listener
     * @param listener seek完成Listener
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * 错误处理Listener
     * @param listener 错误处理Listener
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * 首帧出图Listener
     * @param listener 首帧出图Listener
     */
    @Override
    public void setOnRenderStartListener(OnRenderStartListener listener) {
        mOnRenderStartListener = listener;
    }

    /**
     * 回调信息Listener
     * @param listener 回调信息Listener
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnSeekStartListener(OnSeekListener seekStartListener) {
        mOnSeekStartListener = seekStartListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnSurfaceTextureUpdatedListener(OnSurfaceTextureUpdatedListener listener) {
        mOnSurfaceTextureUpdatedListener = listener;
    }

    /**
     * 设置宽高比模式
     * @param fitMode 宽高比模式
     */
    @Override
    public void setFitMode(int fitMode) {
        mFitMode = fitMode;
    }

    /**
     * 根据视频原始宽高比调整TextureView的宽高比
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    @Override
    public void updateVideoLayout(int targetWidth, int targetHeight, int videoWidth, int videoHeight) {
        // A zero in any dimension returns before any division, leaving the stored size unchanged.
        if (targetWidth == 0 || targetHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        float windowRatio = (float) targetWidth / targetHeight;
        float videoRatio = (float) videoWidth / videoHeight;

        SVLog.d(TAG, "updateVideoLayout fitMode=" + mFitMode);
        SVLog.d(TAG, "updateVideoLayout videoRatio=" + videoRatio + ",windowRatio=" + windowRatio);

        // Example: a 1080x1920 target with a 1920x1080 video gives windowRatio 0.5625 and
        // videoRatio about 1.778. Mode 1 fits inside the target at 1080x607. Mode 2 fills the
        // target at 3413x1920. Mode 3 always takes the target width, so it also gives 1080x607,
        // whatever the target height.
        switch (mFitMode) {
            case 1:
                if (videoRatio > windowRatio) {
                    mViewWidth = targetWidth;
                    mViewHeight = (int) (targetWidth / videoRatio);
                } else {
                    mViewHeight = targetHeight;
                    mViewWidth = (int) (targetHeight * videoRatio);
                }
                break;
            case 2:
                if (videoRatio > windowRatio) {
                    mViewHeight = targetHeight;
                    mViewWidth = (int) (targetHeight * videoRatio);
                } else {
                    mViewHeight = (int) (targetWidth / videoRatio);
                    mViewWidth = targetWidth;
                }
                break;
            case 3:
                mViewWidth = targetWidth;
                mViewHeight = (int) (targetWidth / videoRatio);
                break;
        }

        // requestLayout triggers onMeasure, which applies mViewWidth and mViewHeight.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first because setMeasuredDimension must be called during
        // onMeasure. The stored size then overrides it only when both values are nonzero.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mViewWidth != 0 && mViewHeight != 0) {
            setMeasuredDimension(mViewWidth, mViewHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        SVLog.d(TAG, "onLayout() called with: changed = [" + changed + "], left = [" + left + "], top = [" + top
                + "], right = [" + right + "], bottom = [" + bottom + "]");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        SVLog.i(TAG, "onSurfaceTextureAvailable: [" + width + "," + height + "] id: " + mEditPlayerViewID + " mEditPlayer: "
                + mEditPlayer + " mSourceChanged: " + mSourceChanged);
        // A new Surface wraps each SurfaceTexture that becomes available, and
        // onSurfaceTextureDestroyed releases it.
        mViewSurface = new Surface(surface);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // A missing player or a changed source means a full open. Otherwise the surviving player,
        // whose display was set to null on destroy, is pointed at the new surface.
        if (mEditPlayer == null || mSourceChanged) {
            openVideo();
        } else {
            mEditPlayer.setDisplay(mViewSurface, width, height);
        }
        SVLog.i(TAG, "onSurfaceTextureAvailable mTargetState:" + mTargetState);
        // Resumes playback a caller asked for before the surface existed.
        // onSurfaceTextureDestroyed sets the target to PAUSED, so a returning surface does not
        // restart playback paused by a destroy.
        if (mTargetState == STATE_PLAYING) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        SVLog.d(TAG, "onSurfaceTextureSizeChanged: [" + width + "," + height + "] id: " + mEditPlayerViewID);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // mViewSurface is passed again along with the new size. Before any player exists, only the
        // stored size changes, and openVideo uses it later.
        if (mEditPlayer != null) {
            mEditPlayer.setDisplay(mViewSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SVLog.i(TAG, "surfaceDestroyed called! id:" + mEditPlayerViewID);
        try {
            // The player is detached from the display but not paused or stopped, and mCurrentState
            // is unchanged. Only the background audio is paused.
            if (mEditPlayer != null) {
                mEditPlayer.setDisplay(null, 0, 0);
                SVLog.i(TAG, "set svPlayer display to null for surfaceDestroyed");
            }
            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.pause();
            }
            mTargetState = STATE_PAUSED;
        } catch (Exception e) {
            e.getMessage();
            SVLog.e(TAG, "surfaceDestroyed :" + e.getMessage());
        }

        if (mViewSurface != null) {
            mViewSurface.release();
            mViewSurface = null;
        }
        // Returning true tells the framework it may release the SurfaceTexture. Nothing draws into
        // it after this point, because the display was detached and the wrapping Surface was
        // released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mOnSurfaceTextureUpdatedListener != null) {
            mOnSurfaceTextureUpdatedListener.onSurfaceTextureUpdated(surface);
        }
    }

    /**
     * 设置播放画面大小
     * @param surfaceWidth 播放画面宽度
     * @param surfaceHeight 播放画面高度
     */
    @Override
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        // Sets the view's measured size, not the player's surface size. The player learns its
        // surface size from the SurfaceTexture callbacks once layout changes it.
        mViewWidth = surfaceWidth;
        mViewHeight = surfaceHeight;
        requestLayout();
    }

    @Override
    public void setVolume(int volume) {
        SVLog.i(TAG, "setVolume volume: " + volume + " mEditPlayer: " + mEditPlayer);
        if (mEditPlayer != null) {
            SVLog.i(TAG, "setVolume: " + volume);
            mEditPlayer.setVolume(volume);
        }
        // Stored even when no player exists, so openVideo applies it to the next player.
        mAudioVolumeLevel = volume;
    }

    /**
     * 设置后台音频路径
     * @param audioPath 音频路径
     */
    @Override
    public void addBackgroundAudioPath(String audioPath, long beginReadPositionMS, long endReadPositionMS,
            boolean loop) {
        SVLog.i(TAG, "addBackgroundAudioPath: " + audioPath + " beginReadPositionMS:" + beginReadPositionMS
                + " endReadPositionMS:" + endReadPositionMS + " loop:" + loop + " mAudioPlayEditor:" + mAudioPlayEditor);
        // The probe runs before the empty-path check. When it returns media info, its sample rate
        // and channel count configure AudioTrackWrapper before the track is added.
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(audioPath);
        if (mediaInfo != null) {
            SVLog.i(TAG, "addBackgroundAudioPath audioSampleRate" + mediaInfo.audioSampleRate + " audioChannels:"
                    + mediaInfo.audioChannels);
            AudioTrackWrapper.setParams(mediaInfo.audioSampleRate, mediaInfo.audioChannels);

            // For sample rates above 44100, the start moves 500 ms earlier when it is past 500 ms.
            // Example: 48000 Hz with a 2000 ms start reads from 1500. A 400 ms start, or any start
            // at 44100 Hz, is left unchanged.
            if (mediaInfo.audioSampleRate > 44100 && beginReadPositionMS > 500) {
                beginReadPositionMS -= 500;
            }
        }

        SVLog.i(TAG, "addBackgroundAudioPath restset beginReadPositionMS: " + beginReadPositionMS);
        if (!TextUtils.isEmpty(audioPath)) {
            // Tracks accumulate in one lazily created editor until stop releases it. Each track is
            // added with a final argument of 0.
            if (mAudioPlayEditor == null) {
                mAudioPlayEditor = new AudioPlayEditor();
            }

            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.addPlayer(audioPath, beginReadPositionMS, endReadPositionMS, loop, 0L);
            }
        }
    }

    @Override
    public void setBackgroundAudioVolume(String audioPath, int volume) {
        SVLog.i(TAG, "setBackgroundAudioVolume: " + audioPath + " volume:" + volume + " mAudioPlayEditor:"
                + mAudioPlayEditor);

        // Without an audio editor the volume change is dropped and not stored.
        if (mAudioPlayEditor != null) {
            mAudioPlayEditor.setPlayerVolume(audioPath, volume);
        }
    }

    @Override
    public int initDJMaterials(SVDJMusicInfoEntity musicInfo, SVDJMaterailMessage materailMessage,
            SVDJMaterailMessage secMaterialMessage) {
        // Returns -1 when there is no player. The remaining DJ and audio-effect calls below act
        // only on a current player, and are not stored or replayed after a reopen.
        return mEditPlayer != null ? mEditPlayer.initDJMaterials(musicInfo, materailMessage, secMaterialMessage)
                : -1;
    }

    @Override
    public void enableDJEffect(boolean enable) {
        if (mEditPlayer != null) {
            mEditPlayer.enableDJEffect(enable);
        }
    }

    @Override
    public void setAudioEffectType(int type) {
        if (mEditPlayer != null) {
            mEditPlayer.setAudioEffectType(type);
        }
    }

    @Override
    public void setAudioEffectList(ArrayList<EffectParam> effectList) {
        if (mEditPlayer != null) {
            mEditPlayer.setAudioEffectList(effectList);
        }
    }

    @Override
    public long getAndSetAudioDJStartTime(String path, int audioPtsMs) {
        // Returns 0 when there is no player.
        return mEditPlayer != null ? mEditPlayer.getAndSetAudioDJStartTime(path, audioPtsMs) : 0;
    }

    @Override
    public void setAudioMute(boolean isMute) {
        if (mEditPlayer != null) {
            mEditPlayer.setAudioMute(isMute);
        }
    }

    OnPreparedListener mInnerPreparedListener = new OnPreparedListener() {

        // The state is set to PREPARED first, so that the seekTo and start calls below pass
        // isInPlaybackState. The stored effects are then replayed onto this new player. The client
        // hears about preparation before the pending seek and the deferred start are carried out.
        public void onPrepared(EditPlayer mp) {
            SVLog.i(TAG, "onPrepared id:" + mEditPlayerViewID);
            mCurrentState = STATE_PREPARED;

            setTimeEffect(mTimeEffectType);
            setBeautyFace(mBlur, mWhite);
            filterSwitch(mFirstPath, mFirstStrength, mSecondPath, mSecondStrength, mSlideValue);

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }

            SVLog.i(TAG, "onPrepared mSeekPtsWhenPrepared: " + mSeekPtsWhenPrepared + ",ID:" + mEditPlayerViewID);
            long seekToPosition = mSeekPtsWhenPrepared;
            if (seekToPosition > 0) {
                seekTo((int) seekToPosition);
            }

            SVLog.i(TAG, "onPrepared mTargetState: " + mTargetState + ",Id:" + mEditPlayerViewID);
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    OnCompletionListener mInnerCompletionListener = new OnCompletionListener() {

        // Both states become COMPLETED, which still counts as a playback state, so start and
        // seekTo go straight to the player afterwards. All background audio is stopped with
        // argument -1, then paused.
        public void onCompletion(EditPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;

            SVLog.i(TAG, "mCompletionListener mEditPlayerViewID:" + mEditPlayerViewID);
            if (mAudioPlayEditor != null) {
                mAudioPlayEditor.stopPlayAllPlayer(-1);
                mAudioPlayEditor.pause();
            }

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    OnVideoSizeChangedListener mInnerVideoSizeChangedListener = new OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(EditPlayer mp, int width, int height) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    OnSeekCompleteListener mInnerSeekCompleteListener = new OnSeekCompleteListener() {

        public void onSeekComplete(EditPlayer mp) {
            SVLog.i(TAG, "onSeekComplete mEditPlayerViewID:" + mEditPlayerViewID);
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private OnErrorListener mInnerErrorListener = new OnErrorListener() {

        // Both states become error, so later commands only record requests until a new source is
        // set. The client's return value is passed back. Without a client listener the error is
        // logged and true is returned.
        public boolean onError(EditPlayer mp, int framework_err, int impl_err) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, framework_err, impl_err);
            }
            SVLog.e(TAG, "Cannot play the video");
            return true;
        }
    };

    private OnRenderStartListener mInnerRenderStartListener = new OnRenderStartListener() {
        public void onRenderStart(EditPlayer mp) {
            if (mOnRenderStartListener != null) {
                mOnRenderStartListener.onRenderStart(mp);
            }
        }
    };

    private OnInfoListener mInnerInfoListener = new OnInfoListener() {

        // Without a client listener, false is returned.
        public boolean onInfo(EditPlayer mp, int info, int arg2) {
            if (mOnInfoListener != null) {
                return mOnInfoListener.onInfo(mp, info, arg2);
            }
            return false;
        }
    };

    private OnSeekListener mInnerSeekStartListener = new OnSeekListener() {
        // Forwards the start of a seek. mInnerSeekCompleteListener reports its end.
        public void onSeek(EditPlayer mp) {
            if (mOnSeekStartListener != null) {
                mOnSeekStartListener.onSeek(mp);
            }
        }
    };
}
