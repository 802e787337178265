/*
 * Shows the users who liked the current user, backed by a network feed and a local message
 * database. The list pages by an offset cursor: each page's last item sets the offset that the
 * next non-clear load sends, and a clear load starts again from 0. A clear load shows the stored
 * rows first, then asks the server. Rows from the server are tagged with message type 2 and saved,
 * which is the type loadFromDb reads back. An empty server page falls back to those stored rows.
 * The first item of each clear page is stored as a per-user star offset and the unread count is
 * reposted.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;
import android.view.Gravity;

import com.zaltatro.fanxing.common.filemanager.MessageDatabase;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.HotSongListProtocol;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.List;

public class LikeMePresenter extends BaseListPresenter<LikeMeUserEntity> {

	private HotSongListProtocol dataSource;

	private long userKgId;

	private int offset;

	public LikeMePresenter(LikeMeContract.ViewContract<LikeMeUserEntity> view, Bundle arguments) {
		super(view, arguments);
	}

	@Override
	public void receiveBundle(Bundle arguments) {
		if (arguments != null) {
			// With no arguments userKgId stays 0, and a missing key gives -1, so isSelf is false
			// in both cases.
			userKgId = arguments.getLong("KEY_KG_ID", -1);
		}
	}

	public void loadFromDb(boolean clear) {
		// Type 2 matches the tag set on rows saved from the network in setLoading.
		List<LikeMeUserEntity> items = new MessageDatabase(view.getContext()).loadLikeMeUsers(2, clear ? 0 : offset);
		resetLoading();
		if (!isViewGone()) {
			view.showItems(clear, items);
			if (items != null && items.size() > 0) {
				hasMore = true;
				// Cursor for the next page, e.g. offsets 90, 75, 61 leave offset at 61 for the
				// following non-clear load.
				offset = items.get(items.size() - 1).getOffset();
				if (clear) {
					// Only a first page records its newest offset and refreshes the unread badge
					// count.
					PrefsStore.setStarOffset(UserSession.getUserId(), items.get(0).getOffset());
					MsgBadgeManager.getInstance().postUnreadCount();
				}
			} else {
				hasMore = false;
			}
		}

	}

	@Override
	public void setLoading(final boolean clear) {
		// A missing network only shows a toast; the request is still sent and fails through
		// onNetworkError.
		if (NetworkUtils.isNetworkAvailable(view.getContext()) == false) {
			ToastUtils.makeTextWithGravity(view.getContext(), "请检查网络连接~", Gravity.CENTER);
		}
		// 如果正在运行，直接返回
		if (tryStartLoading()) {
			return;
		}
		// 直接加载本地数据
		if (clear) {
			// Stored rows are shown before the network reply, which later replaces them with clear
			// set.
			loadFromDb(clear);
		}
		if (dataSource == null) {
			dataSource = new HotSongListProtocol(view.getContext());
		}
		// 发起请求
		dataSource.loadHot(clear ? 0 : offset, new HttpProtocol.TypedListCallback<LikeMeUserEntity>() {

			@Override
			public void onItems(List<LikeMeUserEntity> items) {
				resetLoading();
				if (!isViewGone()) {
					view.showItems(clear, items);
					if (items != null && items.size() > 0) {
						hasMore = true;
						offset = items.get(items.size() - 1).getOffset();
						for (LikeMeUserEntity like : items) {
							// The tag is set before saving so that loadFromDb's type-2 query
							// returns these rows.
							like.setMsg_type(2);
						}
						MessageDatabase db = new MessageDatabase(view.getContext());
						db.saveLikeMeUsers(items);
						if (clear) {
							PrefsStore.setStarOffset(UserSession.getUserId(), items.get(0).getOffset());
							MsgBadgeManager.getInstance().postUnreadCount();
						}
					} else {
						// 尝试加载本地数据
						loadFromDb(clear);
					}
				}
			}

			@Override
			public void onNetworkError() {
				resetLoading();
				if (view.isActive()) {
					// 100000 is the code the view gets for a missing connection, sent only while
					// the view is active.
					onFail(100000, "网络未连接");
				}
			}

			@Override
			public void onFail(Integer error, String msg) {
				resetLoading();
				if (!isViewGone()) {
					view.showResult(clear, error, msg);
				}
			}
		});
	}

	@Override
	public boolean isSelf() {
		// Both 0 and -1 fail the positive check, so an unset id never counts as the signed-in
		// user.
		return userKgId > 0 && userKgId == UserSession.getKugouId();
	}

}
