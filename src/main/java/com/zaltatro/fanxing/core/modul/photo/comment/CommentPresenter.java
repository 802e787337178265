/*
 * Loads a photo's comments page by page and posts new comments, reporting each result to the
 * caller's handler as numbered messages instead of touching views. First-page and next-page loads
 * share the page counter and the loading flag, so only one list request runs at a time. A
 * next-page call during a load, or after the last page, just sends message 4. A successful post is
 * followed by a one-item list request used only for its total count. That count is broadcast over
 * EventBus, tagged with the photo's index.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.MessageUtil;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.message.PhotoMessage;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.SetCommentProtocol;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentPresenter {
	private Activity activity;
	private Handler handler;
	/**
	 * A value of -1 means no user; isSelf below relies on it.
	 */
	private long userId = -1L;
	private int photoId = -1, photoIndex = -1;
	/**
	 * Passed with every list request.
	 */
	private boolean isSelf = true;
	/**
	 * Page is the next 1-based page to fetch, advanced only after a full page arrives.
	 */
	private int page = 1, pageSize = 50;
	private boolean hasMore = true;
	private boolean loading = false;
	private Dialog dialog = null;

	public CommentPresenter(Activity activity, Handler handler, long userId, int photoId, int photoIndex) {
		this.activity = activity;
		this.handler = handler;
		this.userId = userId;
		this.photoId = photoId;
		this.photoIndex = photoIndex;
		// True only for a real user id that matches the logged-in account, so -1 never counts as
		// self even if the session also reports -1.
		isSelf = UserSession.getKugouId() == userId && userId != -1L;
	}

	private Activity getActivity() {
		return activity;
	}

	public void refresh() {
		loadFirstPage();
	}

	public void hideDialog() {
		dismissDialog();
	}

	public void reload() {
		loadFirstPage();
	}

	public void loadNextPage() {
		loadMorePage();
	}

	public void sendComment(PhotoCommentInfo comment, String msg) {
		// When not logged in, the login page opens and the typed message is dropped.
		if (!UserSession.isLoggedIn()) {
			AppNavigator.openLoginPage(getActivity());
		} else {
			// A reply puts the reply prefix and the target's nickname before the text: replying to
			// nickname A with "hi" sends the prefix, A, a colon, then hi. With no target the text
			// goes as typed.
			String content = comment != null ? String.format("回复%s:%s", comment.nickName, msg) : msg;
			postComment(content);
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void loadFirstPage() {
		// A refresh while any load runs is ignored and sends nothing, unlike loadMorePage, which
		// still answers with message 4.
		if (!loading) {
			loading = true;
			page = 1;
			PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(getActivity());
			protocol.getCommentList(photoId, page, pageSize, isSelf,
					new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
						@Override
						public void onNetworkError() {
							loading = false;
							MessageUtil.sendMessage(handler, 4);
							MessageUtil.sendMessage(handler, 1, "网络好像有问题");
						}

						@Override
						public void onFail(Integer errorCode, String errorMessage) {
							loading = false;
							MessageUtil.sendMessage(handler, 4);
							MessageUtil.sendMessage(handler, 1, errorMessage);
						}

						@Override
						public void onPage(int totalCount, List<PhotoCommentInfo> result) {
							loading = false;
							// A full page means more may follow. With pageSize 50, 50 items move
							// page to 2; 49, zero or null stop further next-page loads.
							hasMore = result != null && result.size() >= pageSize;
							if (hasMore) {
								page++;
							}
							MessageUtil.sendMessage(handler, 2, result);
							// Only first-page loads publish the total count.
							EventBus.getDefault().post(new PhotoMessage(PhotoMessage.MSG_COMMENT_COUNT, new PositionCount(photoIndex, totalCount)));
						}
					});
		}
	}

	private void loadMorePage() {
		if (hasMore && !loading) {
			loading = true;
			PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(getActivity());
			protocol.getCommentList(photoId, page, pageSize, isSelf,
					new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
						@Override
						public void onNetworkError() {
							loading = false;
							MessageUtil.sendMessage(handler, 4);
							// Next-page errors are shown as a toast here, while first-page errors
							// go to the handler as message 1.
							ToastUtils.makeText(getActivity(), "网络好像有问题");
						}

						@Override
						public void onFail(Integer errorCode, String errorMessage) {
							loading = false;
							MessageUtil.sendMessage(handler, 4);
							ToastUtils.makeText(getActivity(), errorMessage);
						}

						@Override
						public void onPage(int totalCount, List<PhotoCommentInfo> result) {
							loading = false;
							hasMore = result != null && result.size() >= pageSize;
							if (hasMore) {
								page++;
							}
							MessageUtil.sendMessage(handler, 3, result);
						}
					});
		} else {
			// Sent even though nothing is requested, so the caller still gets a completion signal.
			MessageUtil.sendMessage(handler, 4);
		}
	}

	private void postComment(String content) {
		// Only the newest dialog is kept, and the callbacks below dismiss that one.
		dialog = DialogUtils.createLoadingDialog(getActivity());
		SetCommentProtocol protocol = new SetCommentProtocol(getActivity());
		protocol.setComment(photoId, content, new HttpProtocol.TypedObjectCallback<PhotoCommentInfo>() {
			@Override
			public void onNetworkError() {
				dismissDialog();
				ToastUtils.makeText(getActivity(), "网络好像有问题");
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				dismissDialog();
				ToastUtils.makeText(getActivity(), errorMessage);
			}

			@Override
			public void onObject(PhotoCommentInfo result) {
				dismissDialog();
				// Message 7 carries the new comment before the count request starts.
				MessageUtil.sendMessage(handler, 7, result);
				// 刷新评论数量
				refreshCount();
			}
		});
	}

	private void refreshCount() {
		PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(getActivity());
		// Requests page 1 with size 1 only to read totalCount. Failures are ignored, since the
		// comment itself was already delivered.
		protocol.getCommentList(photoId, 1, 1, isSelf,
				new HttpProtocol.CountListCallback<PhotoCommentInfo>() {
					@Override
					public void onNetworkError() {
					}

					@Override
					public void onFail(Integer errorCode, String errorMessage) {
					}

					@Override
					public void onPage(int totalCount, List<PhotoCommentInfo> result) {
						EventBus.getDefault().post(new PhotoMessage(PhotoMessage.MSG_COMMENT_COUNT, new PositionCount(photoIndex, totalCount)));
					}
				});
	}
}
