/*
 * Builds the patch query from the app, OS and device versions, fetches it over a blocking
 * HttpURLConnection, and turns the data object of a status-1 answer into a HotFixInfo. A non-200
 * code, another status, a missing data object or any exception all give null.
 */
package com.zaltatro.fanxing.core.hotfix.api;

import android.net.Uri;
import android.util.Log;

import com.zaltatro.fanxing.core.ack.util.StreamUtils;
import com.zaltatro.fanxing.core.hotfix.entity.HotFixInfo;
import com.zaltatro.fanxing.core.protocol.ServerUrls;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest patch of this app version. Blocking: runs on the patch thread.
 */
public class PatchApi {
    private static final String PATH = "/mfx/hotfix/patch";

    /**
     * Null when there is none or the server cannot be reached. The answer is
     * {"status":1,"data":{"patchId":..,"patchLevel":..,"appVersion":..,"downloadUrl":..,"fileHash":..}}.
     */
    public HotFixInfo getPatchInfo(int patchId, int platform, int appVersion, String osVersion, String deviceVersion) {
        // The two free-text versions are URL-encoded, with null sent as an empty value; the
        // numeric values go in as they are.
        String url = ServerUrls.getMoHost() + PATH + "?patchId=" + patchId + "&platform=" + platform
                + "&appVersion=" + appVersion + "&osVersion=" + Uri.encode(osVersion == null ? "" : osVersion)
                + "&deviceVersion=" + Uri.encode(deviceVersion == null ? "" : deviceVersion);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request; any status other than 200 is taken as no patch.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            StreamUtils.copy(in, body);
            in.close();
            JSONObject response = new JSONObject(body.toString("UTF-8"));
            // optInt gives 0 when status is missing, so only an explicit 1 reaches the data.
            JSONObject data = response.optInt("status") == 1 ? response.optJSONObject("data") : null;
            return data == null ? null : HotFixInfo.parse(data);
        } catch (Exception e) {
            // Network, timeout and JSON parse errors all end here: they are logged and give null.
            Log.d("hotfix", "patch info failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
