/*
 * Sends one page of a user search to an endpoint read from configuration. Identity, city, school,
 * gender and page go as query parameters on the URL. The label ids and grade go in a JSON body
 * posted as a UTF-8 string, and the response reaches the caller's callback through
 * ProtocolResponseHandler.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.flexowebview.util.UrlCoderUtil;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchRequest extends HttpProtocol {

    public UserSearchRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoSearchUser;
    }

    @Override
    public int requestMethod() {
        return 4;
    }

    /**
     * City and school are added only when non-empty and gender only when below 2; label_list and
     * grade may be null, and page is always sent.
     */
    public void search(final String city, final String school, final int gender,
                       List<UserLabelEntity> label_list, String grade, int page,
                       ResponseCallback callback) {
        final RequestParams params = new RequestParams();
        params.put("appid", ApiParams.APP_ID);
        params.put("mid", getDeviceId());
        // userid and token are added only for a logged-in session, so anonymous searches omit
        // them.
        if (UserSession.isLoggedIn()) {
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
        }
        params.put("version", getVersion());
        if (!TextUtils.isEmpty(city)) {
            // Starts as the raw city so that, if UTF-8 encoding fails, the unencoded value is
            // still sent.
            String eCity = city;
            try {
                eCity = URLEncoder.encode(city, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("city", eCity);
        }
        if (!TextUtils.isEmpty(school)) {
            params.put("school", UrlCoderUtil.encode(school));
        }
        if (gender < 2) {
            params.put("gender", String.valueOf(gender));
        }
        params.put("page", page);

        // Every parameter goes into the query string of the POST URL rather than the body.
        String url = ConfigManager.getInstance().getString(getConfigKey()) + "?" + params.toString();
        ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, url,
                callback, this);
        handler.setUseStatusForParse(false);
        HttpEntity httpEntity = null;
        JSONObject postBody = new JSONObject();
        try {
            // Label ids are sent as strings and null entries are skipped. A null list still yields
            // an empty label_list array in the body.
            JSONArray jsonArray = new JSONArray();
            if (label_list != null) {
                for (UserLabelEntity label : label_list) {
                    if(label==null)
                        continue;
                    jsonArray.put(Integer.toString(label.getId()));
                }
            }
            postBody.put("label_list", jsonArray);
            if (!TextUtils.isEmpty(grade)) {
                // grades before 2014 are all sent as 2013
                try {
                    // A non-numeric grade throws here and is sent unchanged. For example, 2012
                    // becomes 2013 while 2016 stays as it is.
                    int gradeInt = Integer.parseInt(grade);
                    if (gradeInt < 2014) {
                        grade = "2013";
                    }
                } catch (Exception e) {

                }
                postBody.put("grade", grade);
            }
            // The body is serialized only after both fields are set, with UTF-8 as its charset.
            httpEntity = new StringEntity(postBody.toString(), "UTF-8");
        } catch (Exception ignored) {

        }

        HttpHelper.postEntityDefault(this.mContext, url, httpEntity, handler);
    }
}
