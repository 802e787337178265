/*
 * Sends one comment or reply through ReportCommentApi and retries failures one second apart, up to
 * three attempts in all. retryCount rises before each request, a RetryHandler calls send again,
 * and cancelRetry clears it after success or the last failure. The outcome goes to a weakly held
 * callback, so the caller must keep its own reference or the result is dropped.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.collegeshortvideo.module.player.comment.ReportCommentApi;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.ResponseCallback;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.lang.ref.WeakReference;

public class CommentSender {
	/**
	 * 已发送次数，失败时最多重试到3次
	 */
	private int retryCount = 0;

	private RetryHandler retryHandler;

	private ReportCommentApi commentApi;
	private WeakReference<ResponseCallback> callback;
	private String videoId;
	private String content;
	private int type;
	private long replyId;
       
	/**
	 * Nothing is sent here; send starts the first attempt. The Handler binds to the looper of the
	 * thread that runs this constructor, and retries run on that thread.
	 */
	public CommentSender(String videoId, String content, int type,
			long replyId, ResponseCallback callback) {
		this.videoId = videoId;
		this.content = content;
		this.type = type;
		this.replyId = replyId;
		this.callback = new WeakReference<ResponseCallback>(callback);
		retryHandler = new RetryHandler(this);
	}

	private void cancelRetry() {
		if (retryHandler != null) {
			retryHandler.removeCallbacksAndMessages(null);
			retryHandler = null;
		}
	}

	/**
	 * Holds the sender weakly, so a queued retry does not keep it alive and does nothing once the
	 * sender is collected.
	 */
	private static class RetryHandler extends Handler {

		WeakReference<CommentSender> owner;

		public RetryHandler(CommentSender palyer) {
			owner = new WeakReference<CommentSender>(palyer);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommentSender helper = owner.get();
			if (helper != null) {
				switch (msg.what) {
				case 1:
					helper.send();
					break;
				}
			}
		}
	};

	

	public void send() {

		if (commentApi == null) {
			commentApi = new ReportCommentApi(
					SdkFacade.getApplication());
		}

		retryCount++;
		commentApi.reportComment(videoId, content, type, replyId,
				new ResponseCallback() {

					@Override
					public void onSuccess(String json) {
						cancelRetry();
						if (callback != null) {
							ResponseCallback cb = callback.get();
							if (cb != null) {
								cb.onSuccess(json);
							}
						}
					}

					@Override
					public void onNetworkError() {
						// A network error counts as a failure with code -1 and follows the same
						// retry rule.
						onFail(-1, "");
					}

					@Override
					public void onFail(Integer errorCode, String errorMessage) {

						// Attempts 1 and 2 schedule a retry, and attempt 3 gives up and reports -1
						// with an empty message. removeMessages keeps at most one retry queued.
						if (retryCount >= 3) {
							cancelRetry();
							if (callback != null) {
								ResponseCallback cb = callback.get();
								if (cb != null) {
									cb.onFail(-1, "");
								}
							}
						} else {
							retryHandler.removeMessages(1);
							retryHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				});
	}
}
