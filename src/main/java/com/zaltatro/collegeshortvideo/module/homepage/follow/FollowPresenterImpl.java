/*
 * Loads the follow list for a source video and tells the view to show it. It reads the shared
 * follow cache first and requests the first page from the server only when the cache has no entry
 * for that id. A parsed response is stored in the cache before the view is told, so the view can
 * get it through getFollowData using the same id.
 */
package com.zaltatro.collegeshortvideo.module.homepage.follow;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoFollowListProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.entity.OpusSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowPresenterImpl implements FollowContract.FollowPresenter {

    private FollowContract.FollowView view;

    public FollowPresenterImpl(FollowContract.FollowView videoFollowListView) {
        view = videoFollowListView;
    }

    @Override
    public OpusSection getFollowData(String sourceVideoId) {
        // Returns null when no section has been stored for this id.
        return FollowCacheImpl.getInstance().getFollowData(sourceVideoId);
    }

    @Override
    public void loadFollowList(final OpusInfo source, final View triggerView) {
        // A cached entry is shown at once without a request, so an entry stored for an id is
        // reused on every later call.
        if (FollowCacheImpl.getInstance().hasFollowData(source.id)) {
            view.showFollowList(source, triggerView);
        } else {
            VideoFollowListProtocol protocol = new VideoFollowListProtocol(FxApplication.appContext);
            protocol.setVideoId(source.id);
            // Requests page 1 with a page size of 4. Network errors and failures store nothing, so
            // the next call for the same id sends the request again.
            protocol.request2(true, 1, 4, new HttpProtocol.RawStringCallback() {
                @Override
                public void onNetworkError() {

                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Only a response whose status field is non-zero is parsed, cached and
                        // shown. Any other status, including a missing field, leaves the cache and
                        // the view unchanged.
                        if (jsonObject.optInt("status") != 0) {
                            OpusSection data = new OpusSection();
                            // The follow_total value is kept in the section's type field, and the
                            // field keeps its default value when the key is absent.
                            data.type = jsonObject.optInt("follow_total", data.type);
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            OpusInfo origin = OpusInfoParser.parseOpusInfoNullable(jsonObject.optJSONObject("origin_data"));
                            // The origin video is dropped when it could not be parsed, has an
                            // empty id, or is the source video itself, so the section's opus is
                            // null in those cases.
                            if (origin == null || TextUtils.isEmpty(origin.id)
                                    || origin.id.equals(source.id)) origin = null;
                            data.opus = origin;
                            data.opusList = OpusInfoParser.parseOpusArrayNullable(jsonArray);

                            FollowCacheImpl.getInstance().putFollowData(source.id, data);
                            view.showFollowList(source, triggerView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
