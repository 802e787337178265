/*
 * Enrolls a video in an activity with a POST whose parameters travel in the query string.
 * Logged-out users get a toast and no request is made. Otherwise the URL comes from configuration,
 * gets the parameters appended, and is posted with no body through HttpHelper.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.loopj.android.http.RequestParams;

/**
 * 参加PK报名
 */
public class ActivityVideoEnrollRequest extends HttpProtocol {

    public ActivityVideoEnrollRequest(Context context) {
        super(context);
    }

    public void enrollActivityVideo(int activity_id, String video_id, ResponseCallback responseCallback) {
        // Returning here means responseCallback is never invoked, so a caller waiting on it gets
        // nothing for logged-out users.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.makeToast(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ConfigManager.getInstance().getString(getConfigKey());
        RequestParams params = new RequestParams();
        params.put("appid", 2899);
        params.put("version", getVersion());
        if (UserSession.isLoggedIn()) {
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
        }
        params.put("mid", getDeviceId());
        params.put("video_id", video_id);
        params.put("activity_id", activity_id);
        // RequestParams renders the parameters as a query string, which is appended after '?' to
        // the configured URL.
        url += "?" + params.toString();
        // The handler receives the full URL including the query string, the caller's callback and
        // this protocol instance.
        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, responseCallback, this);
        responseHandler.setUseStatusForParse(false);
        HttpHelper.postRequest(url, null, responseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // The configured URL for the enroll call is read through this key.
        return FxConfigKeys.shortvideoPkOpusVote;
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
