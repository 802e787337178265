/*
 * Shows system messages, combining rows cached in MessageDatabase with pages from
 * SystemMsgListProtocol. For a first page, cached rows are shown first and their top offset is
 * sent with the remote request. A non-empty remote page is shown and saved; an empty one falls
 * back to the cache. itemCount holds the last shown offset and is the next page's cursor. Each
 * non-empty load sets the stored system unread count to 0, and first pages post the badge count
 * again.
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
import com.zaltatro.fanxing.shortvideo.song.protocol.BaseSongProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SystemMsgListProtocol;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgDetailEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgEntity;

import java.util.List;

public class SystemMsgListPresenter extends BaseListPresenter<SystemMsgDetailEntity> implements LikeMeContract.PresenterContract {
    private long kgUserId;
    /**
     * Stays 0 until a first-page cache read returns rows, so the first remote request can pass 0
     * here.
     */
    private int firstOffset;
    private SystemMsgListProtocol systemMsgRepo;

    public SystemMsgListPresenter(LikeMeContract.ViewContract<SystemMsgDetailEntity> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void receiveBundle(Bundle b) {
        if (b != null) {
            kgUserId = b.getLong("KEY_KG_ID", 0);
        }
    }

    public void loadLocal(final boolean firstPage) {
        MessageDatabase db = new MessageDatabase(view.getContext());
        // Reads from offset 0 for a first page and from itemCount otherwise, then resets loading
        // before any remote request.
        List<SystemMsgDetailEntity> dbList = db.loadSystemMsgs(firstPage ? 0 : itemCount);
        resetLoading();
        if (!isViewGone()) {
            view.showItems(firstPage, dbList);
            if (dbList != null && dbList.size() > 0) {
                hasMore = true;
                itemCount = dbList.get(dbList.size() - 1).offset;
                if (firstPage) {
                    firstOffset = dbList.get(0).offset;
                    PrefsStore.setSystemUnreadCount(UserSession.getUserId(), 0);
                    MsgBadgeManager.getInstance().postUnreadCount();
                }
            } else {
                hasMore = false;
            }
        }
    }

    @Override
    public void setLoading(final boolean firstPage) {
        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            ToastUtils.makeTextWithGravity(view.getContext(), "请检查网络连接~", Gravity.CENTER);
        }
        if (!tryStartLoading()) {
            if (firstPage) {
                // Cached rows are read first so that firstOffset is set before loadRemote sends
                // it.
                loadLocal(firstPage);
            }
            if (!isViewGone()) {
                view.loadData(view.isActive());
            }

            loadRemote(firstPage);
        }
    }

    @Override
    public boolean isSelf() {
        return kgUserId > 0 && kgUserId == UserSession.getKugouId();
    }

    /**
     * Lazily creates the protocol, then requests using the cursor and, for a first page, the
     * cached top offset.
     */
    private void loadRemote(final boolean firstPage) {
        if (systemMsgRepo == null) {
            systemMsgRepo = new SystemMsgListProtocol(view.getContext());
        }

        // Example: a cached top offset of 500 gives loadMessages(0, 500); a later page with
        // itemCount 320 gives loadMessages(320, 0).
        systemMsgRepo.loadMessages(firstPage ? 0 : itemCount,
                firstPage ? firstOffset : 0, new BaseSongProtocol.SongProtocolListener() {
                    @Override
                    public void onSuccess(SystemMsgEntity data) {
                        resetLoading();
                        // Returns after resetting loading when the view is gone, so nothing is
                        // shown or saved.
                        if (isViewGone()) return;
                        view.showItems(firstPage, data.data);
                        if (data.data != null && data.data.size() > 0) {
                            hasMore = true;
                            itemCount = data.data.get(data.data.size() - 1).offset;
                            MessageDatabase db = new MessageDatabase(view.getContext());
                            db.saveSystemMsgs(data.data);
                            // The unread count is cleared on every non-empty remote page, while
                            // the max offset is stored only for a first page.
                            PrefsStore.setSystemUnreadCount(UserSession.getUserId(), 0);
                            if (firstPage) {
                                PrefsStore.setSystemMaxOffset(UserSession.getUserId(), data.data.get(0).offset);
                                MsgBadgeManager.getInstance().postUnreadCount();
                            }
                        }else{
                            // An empty remote page shows cached rows for the same cursor instead.
                            loadLocal(firstPage);
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        resetLoading();
                        if (!isViewGone()) {
                            view.showError(firstPage, errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        resetLoading();
                        // Loading is reset either way, but the error is shown only while the view
                        // is active.
                        if (view.isActive()) {
                            onFail(100000, "网络未连接");
                        }
                    }
                });
    }
}
