/*
 * Drives the paged moments feed for a college. refresh fetches the first page, and loadMore uses
 * the last loaded entry's id and type as the cursor for the next page. Both go through
 * requestMoments, whose callback appends to the moments list and pushes the whole list to the
 * view. The same list object is handed to the view on each showMoments call.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeMomentView;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SchoolSubmitProtocol;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 校园动态
 */
public class MomentListModel extends BaseCollegeModel<CollegeLoadCallback, CollegeMomentView> {

    /**
     * After any non-empty refresh this holds MomentEntity.HEADER first, followed by the loaded
     * entries in page order.
     */
    private List<MomentEntity> moments = new ArrayList<>();

    public MomentListModel(CollegeLoadCallback callback, CollegeMomentView view) {
        super(callback, view);
    }

    @Override
    public int getType() {
        return CollegePlaceholder.MOMENT_TYPE;
    }

    @Override
    public void refresh() {
        // Passes no cursor id and a fixed type of 1 for the first page.
        requestMoments(true, college, null, 1);
    }

    @Override
    public void loadMore() {
        // Example: after a refresh returning ten items the list holds eleven entries, and the next
        // call passes the tenth item's primary id and type. With nothing loaded, it falls back to
        // refresh.
        if (moments.size() > 0) {
            MomentEntity entity = moments.get(moments.size() - 1);
            requestMoments(false, college, entity.getPrimaryId(), entity.type);
        } else {
            refresh();
        }
    }

    private void showEmptyHint(boolean pullRefresh) {
        // A pull refresh shows the in-view empty message; paging shows only a short toast, so
        // loaded items stay visible.
        if (pullRefresh) {
            view.showError(2, "还没有动态哦～");
        } else {
            ToastUtils.makeToast(FxApplication.appContext, "没有更多数据了", Toast.LENGTH_SHORT);
        }
    }

    private void requestMoments(final boolean pullRefresh, String school,
                                String media_id, int media_type) {
        SchoolSubmitProtocol protocol = new SchoolSubmitProtocol(FxApplication.appContext);
        protocol.submitMedia(school, media_id, media_type, new HttpProtocol.JsonArrayCallback() {
            // HEADER counts as an entry, so after a successful refresh later failures leave the
            // list on screen instead of showing the error view.
            private boolean noMoments() {
                return moments.isEmpty();
            }

            @Override
            public void onArray(JSONArray jsonArray) {
                List<MomentEntity> list = MomentParser.parseMoments(jsonArray,false);
                // Success is reported even when the parsed page is empty.
                callback.onSuccess(getType());
                if (list.size() == 0) {
                    showEmptyHint(pullRefresh);
                } else {
                    if (pullRefresh) {
                        // Old content is replaced only when a refresh brought items; an empty
                        // refresh keeps the previous list.
                        moments.clear();
                        moments.add(MomentEntity.HEADER);
                    }
                    moments.addAll(list);
                    view.showMoments(moments);
                }
            }

            @Override
            public void onEmpty() {
                callback.onEmpty(getType());
                showEmptyHint(pullRefresh);
            }

            @Override
            public void onNetworkError() {
                callback.onFailure(getType(), Integer.MIN_VALUE);
                if (noMoments()) {
                    view.showError(3, "加载失败，下拉刷新数据");
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                callback.onFailure(getType(), code);
                if (noMoments()) {
                    view.showError(3, "加载失败，下拉刷新数据");
                }
            }
        });
    }

    @Override
    public void setCollege(String collegeName) {
        super.setCollege(collegeName);
        // Drops the last college's moments so the next loadMore starts again from refresh.
        moments.clear();
        view.showError(1, "");
    }
}
