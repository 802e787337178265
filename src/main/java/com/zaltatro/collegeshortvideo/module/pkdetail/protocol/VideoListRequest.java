/*
 * Pages through an activity's videos, filtered by city and school, from one of two fixed endpoints
 * chosen by isOpus: a recommended list when true, a ranking list when false. request2 is the paged
 * entry point. It sends the page number with the filters as JSON.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频-获取视频列表
 *
 * 拉取视频列表，按照排行榜排序
 */
public class VideoListRequest extends HttpProtocol implements PagedProtocolRequest {
    private int activityId;
    private String city;
    private String school;
    private boolean isOpus;//true 据说是作品列表   false 应该是排行榜

    public VideoListRequest(boolean isOpus, Context context, int activity_id, String city,String school) {
        super(context);
        activityId = activity_id;
        this.city = city;
        this.school = school;
        this.isOpus = isOpus;
    }

    @Override
    public void request2(boolean showLoading, int page, int pagesize, ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("activity_id", activityId);
            // The all-cities label 全部 is replaced by an empty string. The field itself is
            // overwritten, so every later page also sends an empty city.
            if (city.equals("全部"))
                city = "";
            params.put("city", city);
            // A null or empty school is sent as an empty string.
            params.put("school", TextUtils.isEmpty(school) ? "" : school);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://video.service.example/v1/activity/video/rank/list";  //排行榜Url
        // Defaults to the ranking URL and switches to the recommended list only when isOpus is
        // true.
        if (isOpus)
            url = "https://video.service.example/v1/activity/video/recommend/list"; //作品列表Url
        super.request(url, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // The config key follows the same isOpus choice as the URL.
        return isOpus ? FxConfigKeys.shortvideoPkOpusList : FxConfigKeys.shortvideoPkRankList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
