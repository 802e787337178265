/*
 * Loads pages of a user's collected videos for a list view built on BaseListPresenter.
 * receiveBundle reads the target id and entry type and derives listState, which marks the list as
 * the viewer's own or not. setLoading requests one page, using the last item's id as the cursor
 * unless refreshing. It parses each item into a VideoEntity and hands the batch to the view.
 * hasMore is set from data_count. The base class's tryStartLoading and resetLoading bracket each
 * request.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.VideoCollectListRequest;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表 presenter
 * 
 * 
 */
public class VideoListPresenter extends BaseListPresenter<VideoEntity> {

	/** 列表请求 */
    private VideoCollectListRequest request;

    /** 用户id */
    private long kugouId;
    /** 显示页面类型 */
    private int pageType;
    /** 列表状态 是否是 self 标志 */
    private int listState;
    /** 最后一条id cursor */
    private String lastVideoId = "";

    private String nextCursor = "";


	public VideoListPresenter(LikeMeContract.ViewContract<VideoEntity> view, Bundle outBundle) {
		super(view, outBundle);
    }

    @Override
    public void receiveBundle(Bundle bundle) {
	    // With no bundle the fields keep Java defaults: kugouId 0, pageType 0, listState 0.
	    if (bundle == null) return;
        kugouId = bundle.getLong("KEY_KG_ID", -1);
        pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
        // resolve listState
        listState = resolveListState(kugouId, pageType);
	    // For an id of 0 or -1 the view immediately gets an empty list with the refresh flag set.
	    if (kugouId == 0 || kugouId == -1) {
		    view.showItems(true, new ArrayList<VideoEntity>());
	    }
    }

	/** 确定列表是否是自己的 */
	private int resolveListState(long kugouId, int pageType) {
		int state;
		if (pageType == 1) {
			state = 1;
		} else {
			if (kugouId > 0) {
				state = kugouId == UserSession.getKugouId() ? 1 : 0;
			} else {
				state = 0;
			}
		}
		return state;
	}

    @Override
    public void setLoading(final boolean isRefresh) {
        if (tryStartLoading()) return;
        if (!isViewGone()) {
            // Turns the loading indicator on; both the success and failure paths turn it off with
            // loadData(false).
            view.loadData(true);
        }
        // Created on the first load and reused for later pages.
        if (request == null) {
            request = new VideoCollectListRequest(view.getContext());
        }
        // 未登录时查看自己的页面, 使用 0 作为用户id
        if (pageType == 1 && !UserSession.isLoggedIn()) {
	        // kugouId stays 0 from here on; isSelf still answers true because pageType is 1.
	        kugouId = 0;
        }
        // A refresh sends an empty cursor to start from the top; otherwise lastVideoId continues
        // after the previous page.
        request.loadCollectList(kugouId, isRefresh ? "" : lastVideoId, listState, new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String response) {
                // Every callback path ends the guarded section here before touching the view.
                resetLoading();
                List<VideoEntity> newVideos = null;
                try {
                    JSONObject data = new JSONObject(response);
                    // 获取列表数据总数
                    int dataCount = data.optInt("data_count");
                    // 更新有无更多状态
                    if (dataCount <= 0) {
                        hasMore = false;
                    } else {
	                    hasMore = true;
                    }
                    // getJSONArray throws when data is absent; the catch then lets a null batch
                    // reach showItems.
                    JSONArray dataList = data.getJSONArray("data");
                    // An empty array leaves newVideos null rather than an empty list.
                    if (dataList != null && dataList.length() > 0) {
                        newVideos = new ArrayList<>();
                        // 解析数据集合
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject jsonObject = dataList.getJSONObject(i);
                            VideoEntity videoEntity = new VideoEntity();
	                        videoEntity.setId(jsonObject.optString("video_id"));
	                        videoEntity.setTitle(jsonObject.optString("video_title"));
	                        videoEntity.list_cover = jsonObject.optString("video_bss_img");
	                        videoEntity.setGif_cover(jsonObject.optString("video_bss_gif"));
	                        videoEntity.is_first = jsonObject.optInt("is_first");
	                        videoEntity.setLikes(jsonObject.optInt("likes"));
	                        videoEntity.setViews(jsonObject.optInt("views"));
	                        videoEntity.setStatus(jsonObject.optInt("status"));
	                        videoEntity.setCollege_name(jsonObject.optString("school"));
	                        // 游标更新
                            if (i == dataList.length() -1) {
                                // Only the final item moves the cursor, e.g. ids a, b, c leave
                                // lastVideoId as c; an empty page keeps the old cursor.
                                lastVideoId = videoEntity.getId();
                            }
	                        newVideos.add(videoEntity);
                        }
                    }
                } catch (JSONException e) {
	                // Parse errors do not reach onFail; the view still gets the items parsed
	                // before the error, or null, as a success.
	                e.printStackTrace();
                }
                // When the view is gone the update is skipped, but hasMore and lastVideoId have
                // already changed.
                if (!isViewGone()) {
                    view.showItems(isRefresh, newVideos);
                    view.loadData(false);
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                resetLoading();
                if (!isViewGone()) {
                    view.loadData(false);
                    view.showError(isRefresh, code, msg);
                }
            }

            @Override
            public void onNetworkError() {
	            // Network errors reuse onFail with code 100000 and an empty message.
	            onFail(100000, "");
            }
        });
    }

    @Override
    public boolean isSelf() {
        // Recomputed from the current fields, so a change in the session id changes the answer.
        listState = resolveListState(kugouId, pageType);
        return listState == 1;
    }
}
