/*
 * Pages SVMsgPixTxtEntity items from CostarListRequest, 30 per request, into a LikeMeContract
 * view. BaseListPresenter holds the loading state, page number and hasMore. A request starts only
 * when tryStartLoading returns false, and pages or errors reach the view only while it is not
 * gone. mergeComments is a separate helper that removes duplicates between an old and a new page.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.CostarListRequest;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.TraceLog;

import java.util.Iterator;
import java.util.List;

public class CommentListPresenter extends BaseListPresenter<SVMsgPixTxtEntity> implements LikeMeContract.PresenterContract {
    private CostarListRequest commentRepo;

    public CommentListPresenter(LikeMeContract.ViewContract<SVMsgPixTxtEntity> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void receiveBundle(Bundle b) {
    }

    @Override
    public void setLoading(final boolean firstPage) {
        if (!tryStartLoading()) {
            if (!isViewGone()) {
                view.loadData(view.isActive());
            }
            // Built lazily on the first load with the view's context, then reused for every page.
            if (commentRepo == null) {
                commentRepo = new CostarListRequest(view.getContext());
            }

            // The page number comes from updatePageNumber in the base class, based on whether this
            // is the first page.
            commentRepo.loadCostarList(updatePageNumber(firstPage), 30, new HttpProtocol.HasNextListCallback<SVMsgPixTxtEntity>() {
                @Override
                public void onPage(boolean hasNextPage, List<SVMsgPixTxtEntity> data) {
                    if (!isViewGone()) {
                        resetLoading();
                        hasMore = hasNextPage;
                        view.showItems(firstPage, data);
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error goes through onFail with code 100000, so both paths reset
                    // loading and show the error the same way.
                    if (!isViewGone()) {
                        TraceLog.logError("SVMsgCommentPresenter", "onNetworkError");
                        onFail(100000, "网络无法连接");
                    }
                }

                @Override
                public void onFail(Integer rc, String err) {
                    if (!isViewGone()) {
                        resetLoading();
                        view.loadData(false);
                        view.showError(firstPage, rc, "获取合演消息失败");
                    }
                }
            });
        }
    }

    /**
     * Any new item equal, by equals, to an old one replaces it in place in oldData and is removed
     * from newData. Both lists must therefore be mutable. Example: old [A, B] and new [B', C],
     * with B' equal to B, become old [A, B'] and return [C]. If either list is null or empty,
     * newData is returned untouched.
     */
    public List<SVMsgPixTxtEntity> mergeComments(List<SVMsgPixTxtEntity> oldData, List<SVMsgPixTxtEntity> newData) {
        if (newData == null || newData.isEmpty() || oldData == null || oldData.isEmpty()) return newData;

        int index;
        Iterator<SVMsgPixTxtEntity> itor = newData.iterator();
        while (itor.hasNext()) {
            SVMsgPixTxtEntity temp = itor.next();
            if (temp == null) continue;
            index = oldData.indexOf(temp);
            if (index >= 0) {
                oldData.set(index, temp);
                itor.remove();
            }
        }
        return newData;
    }

    @Override
    public boolean isSelf() {
        // Fixed true, whatever bundle is received.
        return true;
    }
}
