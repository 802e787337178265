/*
 * Connects calls coming from a web page to app code. URL-opening requests are passed to
 * WebCommandDispatcher with the fragment's context or activity, page and sensor queries go to the
 * listener, and the other calls return fixed values. Each call that uses the listener gives null,
 * false or nothing when no listener was supplied.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouBaseWebCallback;
import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouBaseWebCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class KugouBaseWebCallback implements IKugouBaseWebCallback {

    private String TAG = "KugouBaseWebCallback";
    private DelegateFragment mFragment;
    /**
     * May be null; each method that delegates to it checks first.
     */
    private IKugouBaseWebCallbackListener mCallbackListener;

    public KugouBaseWebCallback(DelegateFragment fragment, IKugouBaseWebCallbackListener callbackListener) {
        mFragment = fragment;
        mCallbackListener = callbackListener;
    }

    @Override
    public String getNetStatusByWeb() {
        // Produces {"status":""}, since getNetStatus returns an empty string; if building the JSON
        // fails, "" is returned.
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", getNetStatus());
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getSystemInfo() {
        return "";
    }

    @Override
    public void openInnerTab(String json) {
        // An empty input returns at once. "tab" is read as a string and parsed as an integer, and
        // isBackReload defaults to true; malformed JSON or a non-numeric tab is silently
        // swallowed.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int tabIndex = Integer.parseInt(jsonObject.getString("tab"));
            boolean isBackReload = jsonObject.optBoolean("isBackReload", true);
        } catch (Exception e) {
        }
    }

    @Override
    public void openUrlByOuter(String json) {
        // The outer-browser path needs only a Context, while the two in-app paths below pass the
        // fragment's activity.
        WebCommandDispatcher.openUrlByOuter(mFragment.getContext(), json);
    }

    @Override
    public void openUrlByInner(String json) {
        WebCommandDispatcher.openUrlByInner(mFragment.getActivity(), json);
    }

    @Override
    public void openUrlByOuterFramework(String json) {
        WebCommandDispatcher.openUrlByOuterFramework(mFragment.getActivity(), json);
    }

    @Override
    public String getGyroscopInfo() {
        return mCallbackListener != null ? mCallbackListener.getGyroscopInfo() : null;
    }

    @Override
    public String getAccelerometerInfo() {
        return mCallbackListener != null ? mCallbackListener.getAccelerometerInfo() : null;
    }

    @Override
    public String inOrQuitTheWebView(int status) {
        // Status 1 yields {"status":1}; any other value yields {"status":0}.
        return WebCommandDispatcher.inOrQuitTheWebView(status);
    }

    @Override
    public void reFresh() {
        if (mCallbackListener != null) {
            mCallbackListener.reFresh();
        }
    }

    @Override
    public boolean webViewGoback() {
        // Returns false when there is no listener to handle going back.
        return mCallbackListener != null ? mCallbackListener.webViewGoback() : false;
    }

    @Override
    public String getPageStatus(int status) {
        return null;
    }

    @Override
    public String getCurrentUrl() {
        return mCallbackListener != null ? mCallbackListener.getCurrentUrl() : null;
    }

    @Override
    public void loadUrl(String url) {
        if (mCallbackListener != null) {
            mCallbackListener.loadUrl(url);
        }
    }

    private String getNetStatus() {
        return "";
    }
}
