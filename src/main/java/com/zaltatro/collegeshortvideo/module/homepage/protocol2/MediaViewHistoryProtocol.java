/*
 * Reports a batch of watched media ids to the view-history endpoint. The request is built on a
 * background executor. A daily key made from the user id (or the device id when logged out) plus
 * the date, a millisecond timestamp and an MD5 signature go into the query string. The ids go into
 * a JSON body, which is posted with the shared response handler.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频历史记录 API
 */
public class MediaViewHistoryProtocol extends HttpProtocol {

    /**
     * Formats a date as eight digits, year then month then day, in the device's default time zone,
     * so the key changes once per calendar day.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public MediaViewHistoryProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMediaViewHistoryAdd;
    }

    @Override
    public int requestMethod() {
        return 4;
    }

    public void addViewHistory(final List<String> mediaId, final ResponseCallback callback) {
        // Runs on sCacheExecutor, so building the body and the signature happens off the calling
        // thread. The callback is passed to the handler instead of being called here.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ConfigManager.getInstance().getString(getConfigKey());
                RequestParams params = new RequestParams();
                Date date = new Date();
                String dateString = dateFormat.format(date);
                String claimId;
                if (UserSession.isLoggedIn()) {
                    // Logged-in users are keyed by user id and others by device id, each joined to
                    // the date with an underscore, so the same viewer on the same day always sends
                    // the same k.
                    claimId = UserSession.getUserId() + "_" + dateString;
                } else {
                    claimId = getDeviceId() + "_" + dateString;
                }
                String mDateSymbol = String.valueOf(date.getTime());
                params.put("k", claimId);
                params.put("timestamp", mDateSymbol);
                // The signature is the MD5 of k, the timestamp and a fixed suffix, joined without
                // separators.
                String sign = Md5Util.md5(claimId + mDateSymbol + "media_view_history_add");
                params.put("signature", sign);
                // The key, timestamp and signature travel only in the query string, and the body
                // carries only the id list.
                url = url + "?" + params.toString();

                HttpEntity httpEntity = null;
                try {
                    JSONObject jobject = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (String id : mediaId) {
                        array.put(id);
                    }
                    // For ids "a" and "b", the body is {"media_list":["a","b"]}, encoded as UTF-8.
                    jobject.put("media_list", array);
                    httpEntity = new StringEntity(jobject.toString(), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, callback,
                        MediaViewHistoryProtocol.this);
                responseHandler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, url, httpEntity, responseHandler);
            }
        });
    }

}
