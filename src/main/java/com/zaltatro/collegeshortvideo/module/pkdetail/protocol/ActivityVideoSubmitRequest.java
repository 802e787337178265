/*
 * Submits a video to an activity together with city and school, also as a POST with parameters in
 * the query string. Unlike the enroll request, it sends no device id and shows its login toast
 * only in debug builds. It posts an empty JSON object as the UTF-8 body through
 * HttpHelper.postEntityDefault.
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
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 参加PK提交作品
 */
public class ActivityVideoSubmitRequest extends HttpProtocol {
    private Context context;

    public ActivityVideoSubmitRequest(Context context) {
        super(context);
        this.context = context;
    }

    public void submitActivityVideo(int activity_id, String video_id, String city,String school, ResponseCallback responseCallback) {
        // Logged-out calls return without a request or callback; the toast appears only when
        // DebugLog.debug is set.
        if (!UserSession.isLoggedIn()) {
            if (DebugLog.debug)
            ToastUtils.makeToast(context, "请先登录", Toast.LENGTH_SHORT).show();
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
        params.put("video_id", video_id);
        params.put("activity_id", activity_id);
        params.put("city",city);
        params.put("school", school);

        // All parameters, including city and school, go into the URL; the body carries none of
        // them.
        url += "?" + params.toString();

        HttpEntity entity = null;
        // The body is the empty object {} encoded as UTF-8.
        JSONObject jsonObject = new JSONObject();
        String str;
        try {
            str = jsonObject.toString();
            entity = new StringEntity(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, responseCallback, this);
        responseHandler.setUseStatusForParse(false);
        // Unlike the enroll request, this passes the stored context and an entity to the post
        // helper.
        HttpHelper.postEntityDefault(context, url, entity, responseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // The configured submit URL is read through this key.
        return FxConfigKeys.shortvideoPkVideoPublish;
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
