/*
 * Loads one user page's videos in pages and passes each page to the list view. receiveBundle must
 * run first to set the target id, the page type and stateFlag. setLoading reuses one lazily built
 * VideoListRequest. It sends an empty cursor for the first page, or otherwise the id of the last
 * parsed video. It then reports items, an empty list or an error code.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.JsonArrayCallback;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoListRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListPresenter2 extends BaseListPresenter<VideoEntity> {


    private long kgId;
    /**
     * 0 for the viewer's own page (resolveState 1) and 1 otherwise. It is sent with each request
     * and read by isSelf; without a bundle it stays 0.
     */
    private int stateFlag;
    /**
     * Paging cursor: the id of the final video of the latest non-empty page.
     */
    private String lastId;
    private int pageType;

    private VideoListRequest protocol;

    public VideoListPresenter2(LikeMeContract.ViewContract<VideoEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    public void receiveBundle(Bundle bundle) {
        if (bundle != null) {
            kgId = bundle.getLong("KEY_KG_ID", -1);
            pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            int state = resolveState(kgId, pageType);
            switch (state) {
                case 0:
                    stateFlag = 1;
                    break;
                case 1:
                    stateFlag = 0;
                    break;
            }

        }
        // Only ids 0 and -1 show an empty list here; setLoading also stops at any other
        // non-positive id.
        if (kgId == 0 || kgId == -1) {
            view.showItems(true, null);
        }
    }

    /**
     * Page type 1 gives 1. Other types give 1 only when the id is positive and equals
     * UserSession.getKugouId(); id 42 against a session id of 7 gives 0.
     */
    private int resolveState(long kugouId, int pageType) {
        int state;
        if (pageType == 1) {
            state = 1;
        } else {
            if (kugouId > 0) {
                if (kugouId != UserSession.getKugouId()) {
                    state = 0;
                } else {
                    state = 1;
                }
            } else {
                state = 0;
            }
        }
        return state;
    }

    @Override
    public void setLoading(final boolean firstPage) {
        // With no positive id, only a first-page call shows an empty list.
        if (kgId <= 0) {
            if (firstPage)
                view.showItems(firstPage, null);
        } else {
            if (tryStartLoading() || isViewGone()) {
                return;
            }
            if (protocol == null) {
                protocol = new VideoListRequest(view.getContext());
            }
            // This call still requests with id 0. The field stays 0, so later calls stop at the
            // check above.
            if (pageType == 1 && !UserSession.isLoggedIn()) {
                kgId = 0;
            }
            protocol.requestVideoList(stateFlag, kgId, firstPage ? "" : lastId, new JsonArrayCallback() {
                @Override
                public void onArray(JSONArray json) {
                    resetLoading();
                    List<VideoEntity> videoEntities = null;
                    try {
                        // A null array leaves hasMore unchanged and shows a null list. An empty
                        // array sets hasMore false.
                        if (json != null && json.length() > 0) {
                            hasMore = true;
                            videoEntities = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject object = json.getJSONObject(i);
                                VideoEntity videoEntity = new VideoEntity();
                                videoEntity.setId(object.optString("video_id"));
                                videoEntity.setTitle(object.optString("video_title"));
                                videoEntity.list_cover = object.optString("video_bss_img");
                                videoEntity.setGif_cover(object.optString("video_bss_gif"));
                                videoEntity.is_first = object.optInt("is_first");
                                videoEntity.setLikes(object.optInt("likes"));
                                videoEntity.setViews(object.optInt("views"));
                                // video_status is set only when present. getInt throws
                                // JSONException for a non-numeric value, and the view then gets
                                // the videos built before it.
                                if (object.has("video_status")) {
                                    videoEntity.setStatus(object.getInt("video_status"));
                                }
                                videoEntities.add(videoEntity);
                                // Example: videos v1, v2, v3 leave lastId as v3 for the next
                                // non-first request.
                                if (i == json.length() - 1) {
                                    lastId = videoEntity.getId();
                                }

                            }
                        } else if (json != null && json.length() <= 0) {
                            hasMore = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!isViewGone()) {
                        view.showItems(firstPage, videoEntities);
                    }
                }

                @Override
                public void onEmpty() {
                    resetLoading();
                    // Unlike an empty array in onArray, onEmpty sets hasMore true.
                    hasMore = true;
                    if (!isViewGone()) {
                        view.showItems(firstPage, null);
                    }
                }

                @Override
                public void onFail(Integer integer, String s) {
                    resetLoading();
                    if (!isViewGone()) {
                        view.showResult(firstPage, integer, s);
                    }
                }

                @Override
                public void onNetworkError() {
                    // Network errors reach onFail as code 100000 with an empty message.
                    onFail(100000, "");
                }

            });

        }
    }

    @Override
    public boolean isSelf() {
        return stateFlag == 0;
    }


}
