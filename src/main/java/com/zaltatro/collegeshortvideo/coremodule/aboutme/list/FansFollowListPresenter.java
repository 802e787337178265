/*
 * Loads a paged user list for the user id taken from the arguments, thirty entries per page, and
 * hands the parsed entries to the view. setLoading guards against overlapping loads, marks the
 * view as loading and lazily builds the request through createRequest. In the callback it clears
 * the loading flag, turns each JSON object into an entity, and then calls view.loadData and
 * showItems, or showResult on failure. The base constructor calls receiveBundle, which fills
 * userId before any load.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.FollowListRequest;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansFollowListPresenter extends BaseListPresenter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    /** 用户id */
    private long userId;
    /** 请求网络的类 */
    private FollowListRequest request;
    /** 最近一页的条数 */
    private int lastCount;

    public FansFollowListPresenter(LikeMeContract.ViewContract<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    public void setLoading(final boolean firstPage) {
        // Returns at once while a request is pending. The flag is cleared in onArray and in
        // onFail, and both onEmpty and onNetworkError end in onFail.
        if(tryStartLoading()) {
            return;
        }

        if(!isViewGone() && view.isActive()) {
            view.loadData(true);
        }
        // The request is built once and reused. createRequest is the hook that FocusListPresenter
        // overrides to change the request's second argument.
        if(request == null) {
            request = createRequest();
        }

        // The page counter moves before the request is sent: a first page uses 1, and each later
        // call uses the previous number plus one.
        request.loadFollowList(userId, updatePageNumber(firstPage), 30, new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray object) {
                resetLoading();
                List<SVMineFansFollowListEntity.SVMineFansFollowEntity> items = new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
                try {
                    // Any non-empty page sets hasMore, even a page shorter than thirty. Only an
                    // empty array clears it, and a null array leaves it as it was.
                    if (object != null && object.length() > 0) {
                        // Holds the size of the latest non-empty page, not a running total, and is
                        // what getTotalCount returns.
                        lastCount = object.length();
                        hasMore = true;
                        for (int i = 0; i < object.length(); i++) {
                            JSONObject info = object.getJSONObject(i);
                            SVMineFansFollowListEntity.SVMineFansFollowEntity temp = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
                            temp.userid = info.optLong("userid");
                            temp.nickname = info.optString("nickname");
                            // A missing "school" is read as an empty string, so the entry is kept.
                            temp.school = info.optString("school");
                            temp.pic = info.optString("pic");
                            temp.gender = info.optInt("gender");
                            temp.sign = info.optString("sign");
                            temp.isMutualAttention = info.optInt("mutual_attention");
                            items.add(temp);
                        }
                    } else if (object != null && object.length() <= 0) {
                        hasMore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isViewGone()) {
                    // An empty first page calls view.loadData(true) and every other outcome calls
                    // view.loadData(false). showItems runs in both cases, even with an empty list.
                    if (firstPage && items.size() <= 0) {
                        view.loadData(true);
                    } else {
                        view.loadData(false);
                    }
                    view.showItems(firstPage, items);
                }
            }

            @Override
            public void onEmpty() {
                // An empty response clears hasMore and is then reported like a failure with code
                // 200002, which also resets the loading flag.
                hasMore = false;
                onFail(200002, "当前列表为空哦~");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                resetLoading();
                if (!isViewGone()) {
                    view.loadData(false);
                    view.showResult(firstPage, errorCode.intValue(), errorMsg);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error is reported through onFail with code 100000.
                onFail(100000, "网络未连接");
            }
        });
    }

    protected FollowListRequest createRequest() {
        return new FollowListRequest(view.getContext(), 0);
    }

    @Override
    public void receiveBundle(Bundle arguments) {
        // A null bundle leaves userId at 0 and a missing key gives -1. isSelf is false for both,
        // since it requires a positive id.
        if (arguments != null)
            userId = arguments.getLong("KEY_KG_ID", -1L);
    }

    public int getTotalCount() {
        return lastCount;
    }

    @Override
    public boolean isSelf() {
        return userId > 0 && userId == UserSession.getKugouId();
    }
}
