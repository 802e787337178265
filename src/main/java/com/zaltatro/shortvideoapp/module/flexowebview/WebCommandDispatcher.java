/*
 * Static helpers that turn JSON requests from web pages into navigation: a VIEW intent for outside
 * apps, an in-app web page opened through AppNavigator, a debounced VIP request, and a status JSON
 * string. Empty input returns at once, and parse or start failures are caught and not thrown. One
 * static timestamp, shared by all callers, debounces openUrlByVipInner. StaticShowProgressCallback
 * wraps a progress callback weakly.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommandDispatcher {

    /**
     * SystemClock.elapsedRealtime() of the last VIP request that was accepted; 0 until the first
     * one.
     */
    private static long lastClickTime = 0;

    public interface ShowProgressCallback {
        boolean isShowProgress();

        void showProgress();

        void hideProgress();
    }

    /**
     * Once the wrapped callback has been collected, isShowProgress returns false and the other two
     * methods do nothing.
     */
    public static class StaticShowProgressCallback implements ShowProgressCallback {

        private WeakReference<ShowProgressCallback> weakReference;

        public StaticShowProgressCallback(ShowProgressCallback showProgressCallback) {
            weakReference = new WeakReference<ShowProgressCallback>(showProgressCallback);
        }

        @Override
        public boolean isShowProgress() {
            ShowProgressCallback showProgressCallback = weakReference.get();
            return showProgressCallback != null ? showProgressCallback.isShowProgress() : false;
        }

        @Override
        public void showProgress() {
            ShowProgressCallback showProgressCallback = weakReference.get();
            if (showProgressCallback != null) {
                showProgressCallback.showProgress();
            }
        }

        @Override
        public void hideProgress() {
            ShowProgressCallback showProgressCallback = weakReference.get();
            if (showProgressCallback != null) {
                showProgressCallback.hideProgress();
            }
        }

    }

    /**
     * A missing "url" key makes getString throw, which is caught; "title" is optional. The bundle
     * uses the "web_url" and "web_title" keys that KGImmersionWebFragment reads.
     */
    public static void openUrlByInner(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            String title = jsonObject.optString("title");

            if (TextUtils.isEmpty(url)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("web_title", title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 包含外部浏览器打开和市场的处理
     */
    public static void openUrlByOuter(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent();
            // An ACTION_VIEW intent in the BROWSABLE category, with the component and selector
            // cleared, so the system picks the handler from the URI alone. Any exception from
            // startActivity, such as no app to handle the URI, is swallowed.
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            // ignore.
        }

    }

    /**
     * VIP 页面的打开请求，1.2 秒内的重复点击会被忽略
     */
    public static void openUrlByVipInner(Context context, String json) {
        // Requests are measured from the last accepted one. Example: accepted at 10000 ms, a call
        // at 10800 gives delta 800 and is dropped; the timestamp is not moved, so a call at 11300
        // (delta 1300) passes.
        long delta = SystemClock.elapsedRealtime() - lastClickTime;
        if (Math.abs(delta) < 1200) {
            if (DebugLog.isDebug()) {
                DebugLog.infoTag("dev_vip", "openUrlByVipInner 1.2秒内重复点击 intervalTime = " + delta);
            }

            return;
        }
        // The timestamp is updated before the JSON check, so even an empty request starts a new
        // 1.2-second window.
        lastClickTime = SystemClock.elapsedRealtime();

        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            jsonObject.optString("title");
            TextUtils.isEmpty(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openUrlByOuterFramework(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            // The title defaults to "" when absent; nothing opens when the url is empty.
            String title = jsonObject.optString("title", "");
            if (!TextUtils.isEmpty(url)) {
                AppNavigator.openWebPage(context, title, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status 进入或退出 WebView
     *
     * @return 状态格式化
     */
    public static String inOrQuitTheWebView(int status) {
        // Only 1 maps to status 1; 0, negative numbers and any other value give {"status":0}. If
        // building the JSON fails, "" is returned.
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            switch (status) {
                case 0:
                    jsonObject.put("status", 0);
                    break;
                case 1:
                    jsonObject.put("status", 1);
                    break;
                default:
                    jsonObject.put("status", 0);
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
