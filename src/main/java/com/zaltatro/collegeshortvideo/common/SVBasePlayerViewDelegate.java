/*
 * Presenter base that owns one player from createPlayer and turns its completion, error, prepared
 * and first-frame events into overridable hooks on the main thread. Each listener calls its hook
 * directly when it is already on the main looper. Otherwise it posts a message to a SafeHandler,
 * and handleMessage decodes it by its what code (1 first frame, 2 completion, 3 error, 4 prepared,
 * with arg1 and arg2 carrying what and extra). seekPosition tracks playback: it is saved on
 * prepare, error and pause, and cleared on completion and destroy. Between onStart and onStop it
 * also listens for phone calls, pausing during a call and starting the player again when the line
 * is idle.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.weakhandler.SafeHandler;
import com.zaltatro.fanxing.core.player.PlayerWrapper;

public abstract class SVBasePlayerViewDelegate extends BasePresenter
        implements Handler.Callback,
        PhoneCallListener.CallStateCallback {
    /**
     * Position as read from the player's getCurrentPosition; 0 means start from the beginning.
     */
    protected long seekPosition;
    private boolean prepared = false;

    public SVBasePlayerViewDelegate(Activity activity) {
        super(activity);
        // Instance field initializers have already run when this line executes, so player,
        // phoneListener and playerHandler exist. Note that createPlayer is called during that
        // initialization, before any subclass fields are set.
        attachListeners();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                onFirstFrameRendered();
                break;
            case 2:
                onPlayCompleted();
                break;
            case 3:
                onPlayError(msg.arg1, msg.arg2);
                break;
            case 4:
                onPrepared2(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        // Returning false tells the Handler that this callback did not fully consume the message.
        return false;
    }

    public void resetPrepared() {
        prepared = false;
    }

    private PlayController.OnCompletionListener completionListener =
            new PlayController.OnCompletionListener() {
                @Override
                public void onCompletion(PlayController mp) {
                    FxLogger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        onPlayCompleted();
                    } else {
                        playerHandler.send(obtainMessage(2));
                    }
                }
            };

    private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController pc, int what, int extra) {
            FxLogger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPlayError(what, extra);
            } else {
                playerHandler.send(obtainMessageWithArgs(3, what, extra));
            }

        }
    };

    private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener() {
        @Override
        public void onPrepared(PlayController pc, int what, int extra) {
            FxLogger.debug("SVBasePlayerViewDelegate", "onPrepared: " + (Looper.myLooper() == Looper.getMainLooper()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPrepared2(what, extra);
            } else {
                playerHandler.send(obtainMessageWithArgs(4, what, extra));
            }

        }
    };


    private PlayController.OnFirstFrameRenderListener firstFrameListener =
            new PlayController.OnFirstFrameRenderListener() {
                @Override
                public void onRendered(PlayController pc) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        onFirstFrameRendered();
                    } else {
                        playerHandler.send(obtainMessage(1));
                    }
                }
            };

    /**
     * Returns to the beginning: the position goes back to 0, the player stops, and prepared is
     * cleared, so isPrepared reports false until the next prepare event.
     */
    public void onPlayCompleted() {
        seekPosition = 0;
        stopPlayback();
        resetPrepared();
    }

    public void onFirstFrameRendered() {

    }

    /**
     * Marks the player as ready and records its current position as the place to resume from.
     */
    public void onPrepared2(int what, int extra) {
        prepared = true;

        //控制进度
        if (player != null) {
            seekPosition = player.getCurrentPosition();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void onPlayError(int what, int extra) {
        FxLogger.debug("licx", "errorPlay() called with: what = [" + what + "], extra = [" + extra + "]");
        //保存当前进度
        if (player != null) {
            seekPosition = player.getCurrentPosition();
        }
    }

    public abstract PlayerWrapper createPlayer();

    /**
     * Initialized in declaration order after the listener fields above, so attachListeners in the
     * constructor finds both the player and the listeners in place. playerHandler is set later but
     * is used only when a callback fires off the main thread.
     */
    private PlayerWrapper player = createPlayer();

    /**
     * getActivity works here because super(activity) has already run; this object is passed as the
     * weakly held call callback.
     */
    private PhoneCallListener phoneListener = new PhoneCallListener(getActivity(), this);

    private SafeHandler playerHandler = new SafeHandler(this);

    @Override
    public void onCallIdle() {
        onStopEffect();
    }

    @Override
    public void onCallActive() {
        onStartEffect();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (phoneListener != null) {
            phoneListener.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (phoneListener != null) {
            phoneListener.stopListening();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void onStopEffect() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Pauses the player and keeps the position it stopped at in seekPosition.
     */
    public void onStartEffect() {
        if (player != null) {
            player.pause();

            seekPosition = player.getCurrentPosition();
            FxLogger.debug("licx", "pausePlay: mSeekPosition " + seekPosition);
        }
    }

    public void onBeforePlay() {

    }

    public void onAfterPlay() {

    }

    public void onAfterStop() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //detach播放监听
        detachListeners();

        //重置播放时间
        seekPosition = 0;
    }


    /**
     * Registers the same four listener instances on every call; detachListeners sets all four to
     * null.
     */
    public void attachListeners() {
        if (player != null) {
            player.setCompletionListener(completionListener);
            player.setFirstFrameListener(firstFrameListener);
            player.setErrorListener(errorListener);
            player.setPreparedListener(preparedListener);
        }
    }

    public void detachListeners() {
        if (player != null) {
            player.setCompletionListener(null);
            player.setFirstFrameListener(null);
            player.setErrorListener(null);
            player.setPreparedListener(null);
        }
    }
}
