/*
 * Delivers player events on the looper passed in (the main thread, per the class comment). The
 * player thread posts Messages whose what is one of the constants below. handleMessage resolves
 * the player through a weak reference and calls the matching listener. A message whose listener is
 * unset is dropped silently, and errors are logged before dispatch. The weak reference keeps this
 * handler from holding the player alive; once the player is collected, every pending message is
 * ignored.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.lang.ref.WeakReference;

/**
 * 把播放线程的事件转到指定线程（主线程）上回调监听。
 * 消息：1 准备完成，2 播放完成，3 开始跳转，4 跳转完成，5 视频尺寸（arg1 宽，arg2 高），
 * 6 开始渲染，100 错误（arg1 what，arg2 extra），200 信息（arg1 what，arg2 extra）
 */
public class EventHandler extends Handler {

    private static final String TAG = EventHandler.class.getSimpleName();

    /**
     * These values are matched against msg.what in handleMessage; codes not listed here are only
     * logged.
     */
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_SEEK_START = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    public static final int MEDIA_RENDER_START = 6;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_INFO = 200;

    /**
     * Weak, so queued messages cannot keep the player from being collected.
     */
    private final WeakReference<EditPlayer> mPlayer;

    /**
     * Listeners are read on the looper thread when each message is handled, so a setter affects
     * messages not yet handled.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekListener mOnSeekListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnRenderStartListener mOnRenderStartListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * The looper decides which thread every listener callback runs on.
     */
    public EventHandler(EditPlayer player, Looper looper) {
        super(looper);
        mPlayer = new WeakReference<EditPlayer>(player);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mOnSeekListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnRenderStartListener(OnRenderStartListener listener) {
        mOnRenderStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the player is gone, every message, including errors, is dropped.
        EditPlayer player = mPlayer.get();
        if (player == null) {
            return;
        }
        switch (msg.what) {
            case MEDIA_PREPARED:
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(player);
                }
                break;
            case MEDIA_SEEK_START:
                if (mOnSeekListener != null) {
                    mOnSeekListener.onSeek(player);
                }
                break;
            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(player);
                }
                break;
            case MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    // Width and height come straight from arg1 and arg2 with no checks.
                    mOnVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
                }
                break;
            case MEDIA_RENDER_START:
                if (mOnRenderStartListener != null) {
                    mOnRenderStartListener.onRenderStart(player);
                }
                break;
            case MEDIA_ERROR:
                // Logged whether or not an error listener exists.
                SVLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                // An error listener returning true suppresses the completion fallback; with no
                // error listener, completion always fires if set.
                boolean handled = false;
                if (mOnErrorListener != null) {
                    handled = mOnErrorListener.onError(player, msg.arg1, msg.arg2);
                }
                // 与 MediaPlayer 一致：错误没有被处理时按播放完成通知
                if (!handled && mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(player);
                }
                break;
            case MEDIA_INFO:
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(player, msg.arg1, msg.arg2);
                }
                break;
            default:
                // Unknown codes are logged and otherwise ignored.
                SVLog.e(TAG, "Unknown message type " + msg.what);
                break;
        }
    }
}
