/*
 * Shows the users who liked the current user's content, combining rows cached in MessageDatabase
 * with pages from RecentSongListProtocol. For a first page, cached rows are shown first and a
 * remote request follows. A non-empty remote page is shown, tagged with msg_type 1 and saved; an
 * empty one falls back to the cache. itemCount holds the offset of the last item shown and is the
 * cursor for the next page. After a first page, the top item's offset is stored as the comment
 * offset and the badge count is posted again.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.presenter;

import android.os.Bundle;
import android.view.Gravity;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.fanxing.common.filemanager.MessageDatabase;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.RecentSongListProtocol;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.List;

public class LikeMeListPresenter extends BaseListPresenter<LikeMeUserEntity> implements LikeMeContract.PresenterContract {
    /**
     * Read from "KEY_KG_ID" in the bundle, 0 when absent, and compared in isSelf.
     */
    private long kgUserId;
    private RecentSongListProtocol likeMeRepo;

    public LikeMeListPresenter(LikeMeContract.ViewContract<LikeMeUserEntity> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void receiveBundle(Bundle b) {
        if (b != null) {
            kgUserId = b.getLong("KEY_KG_ID", 0);
        }
    }

    /**
     * Reads from offset 0 for a first page and from itemCount otherwise. It resets loading itself,
     * so in setLoading it clears the flag before the remote request is issued.
     */
    public void loadLocalLikes(final boolean firstPage) {
        MessageDatabase db = new MessageDatabase(view.getContext());
        List<LikeMeUserEntity> dbList = db.loadLikeMeUsers(1, firstPage ? 0 : itemCount);
        resetLoading();
        if (!isViewGone()) {
            view.showItems(firstPage, dbList);
            if (dbList != null && dbList.size() > 0) {
                hasMore = true;
                // Cursor example: cached offsets 120, 110, 105 leave itemCount at 105, which the
                // next page request uses.
                itemCount = dbList.get(dbList.size() - 1).getOffset();
                if (firstPage) {
                    PrefsStore.setCommentOffset(UserSession.getUserId(), dbList.get(0).getOffset());
                    MsgBadgeManager.getInstance().postUnreadCount();
                }
            } else {
                hasMore = false;
            }
        }
    }

    @Override
    public void setLoading(final boolean firstPage) {
        // An offline toast is only a warning; loading still goes ahead.
        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            ToastUtils.makeTextWithGravity(view.getContext(), "请检查网络连接~", Gravity.CENTER);
        }
        if (!tryStartLoading()) {
            if (firstPage) {
                loadLocalLikes(firstPage);
            }
            if (!isViewGone()) {
                view.loadData(view.isActive());
            }
            loadRemoteLikes(firstPage);
        }
    }

    @Override
    public boolean isSelf() {
        // True only when a positive id from the bundle matches the session's id, so the default of
        // 0 gives false.
        return kgUserId > 0 && kgUserId == UserSession.getKugouId();
    }

    private void loadRemoteLikes(final boolean firstPage) {
        if (likeMeRepo == null) {
            likeMeRepo = new RecentSongListProtocol(view.getContext());
        }
        likeMeRepo.loadRecent(firstPage ? 0 : itemCount, new HttpProtocol.TypedListCallback<LikeMeUserEntity>() {
            @Override
            public void onItems(List<LikeMeUserEntity> list) {
                resetLoading();
                if (!isViewGone()) {
                    view.showItems(firstPage, list);
                    if (list != null && list.size() > 0) {
                        hasMore = true;
                        itemCount = list.get(list.size() - 1).getOffset();
                        for (LikeMeUserEntity item : list) {
                            // The type is set after the items are shown but before they are saved,
                            // so the stored rows carry it.
                            item.setMsg_type(1);
                        }

                        MessageDatabase db = new MessageDatabase(view.getContext());
                        db.saveLikeMeUsers(list);
                        if (firstPage) {
                            PrefsStore.setCommentOffset(UserSession.getUserId(), list.get(0).getOffset());
                            MsgBadgeManager.getInstance().postUnreadCount();
                        }
                    }else{
                        // An empty remote page shows cached rows for the same cursor, which also
                        // settles hasMore.
                        loadLocalLikes(firstPage);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                resetLoading();
                // Loading is reset either way, but the error is shown only while the view is
                // active.
                if (view.isActive()) {
                    onFail(100000, "网络未连接");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                resetLoading();
                if (!isViewGone()) {
                    view.showError(firstPage, errorCode, errorMessage);
                }
            }
        });
    }
}
