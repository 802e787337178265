/*
 * Uploads a list of photo file names as JSON to a caller-supplied address and maps the raw HTTP
 * outcome onto the ResponseCallback. uploadPhotoList puts the session fields in the query string
 * and {"photo_list": [...]} in the body. It posts with its own TextHttpResponseHandler rather than
 * ProtocolResponseHandler, so the status checks below are the only interpretation of the reply.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListUploader extends HttpProtocol {

    public PhotoListUploader(Context context) {
        super(context);
    }

    public final void uploadPhotoList(String url, List<String> fileList, final ResponseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("appid", 2899);
        param.put("version", SdkFacade.getVersionCode());
        param.put("userid", UserSession.getUserId());
        param.put("token", UserSession.getToken());
        param.put("mid", getDeviceId());
        // The caller's url is used as given, with no configured base address, and the session
        // fields are appended after a "?".
        final String realUrl = url + "?" + param.toString();
        HttpEntity entity = null;
        try {
            JSONObject rootObject  = new JSONObject();
            JSONArray fileListArray = new JSONArray();
            // The array keeps the list order, so [a.jpg, b.jpg] becomes
            // {"photo_list":["a.jpg","b.jpg"]}. A null list throws here and lands in the catch.
            for (String fileName: fileList) {
                fileListArray.put(fileName);
            }
            rootObject.put("photo_list", fileListArray);
            String content = rootObject.toString();
            entity = new StringEntity(content, "UTF-8");
        } catch (Exception e) {
            // After the failure is reported, control falls through to the post below, which then
            // runs with entity still null.
            callback.onFail(0, "");
            if (DebugLog.debug) {
                e.printStackTrace();
            }
        }
        HttpHelper.postEntityDefault(mContext, realUrl, entity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                TraceLog.info("FxHttp", "FAIL " + s + " code " + statusCode);
                // A status of 0 is reported through onNetworkError. Any other failing status goes
                // to onFail along with the response text.
                if (statusCode == 0) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(statusCode, s);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                TraceLog.info("FxHttp", "success " + content + " code " + statusCode);
                // Only a 200 reply reaches the callback. Any other success code ends here with
                // nothing called.
                if (statusCode == 200) {
                    if (callback != null) {
                        try {
                            JSONObject root = new JSONObject(content);
                            // optInt yields 0 when status is missing, so only an explicit status
                            // of 1 counts as success. For example, {"status":1} calls onSuccess,
                            // while {"status":0} or a body that is not JSON calls onFail(200,
                            // content).
                            int stats = root.optInt("status");
                            if (stats == 1) {
                                callback.onSuccess(content);
                            } else {
                                callback.onFail(statusCode, content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(statusCode, content);
                        }
                    }
                }
            }
        });
    }
}
