/*
 * Holds the short-video settings in one lazily created shared instance, filled by two HTTP
 * requests. loadConfig sends the device model, app version and platform and keeps the returned
 * record-entry flags. loadPublishConfig stores the whole publish-check JSON object, which then
 * answers getBoolean, getInt and getString in place of the inherited values. isRecordAllowed needs
 * both: flags loaded and enabled, a stored object, and inWhitelist true when whitelisting is on.
 * Each request clears its own busy flag and runs the optional callback on success, failure and
 * network error.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.config.DefaultConfig;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoConfig extends DefaultConfig {

    private static final String TAG = ShortVideoConfig.class.getSimpleName();

    private static ShortVideoConfig instance;

    /**
     * Per-instance busy flag for loadPublishConfig, separate from the static sRequesting used by
     * loadConfig.
     */
    private boolean requestingConfig = false;
    /**
     * True only after a record-entry response has been handled; cleared by reset.
     */
    private boolean configLoaded = false;
    /**
     * These defaults hold until the first record-entry response. isEnabled stays false before it
     * whatever enabled holds.
     */
    private boolean enabled = false;
    private boolean whitelistEnabled = true;
    private boolean selectRecordTime = false;
    /**
     * False until loaded; reset leaves these and selectRecordTime unchanged.
     */
    private boolean inModelBlacklist, inModelWhitelist;

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public boolean isEnabled() {
        return isConfigLoaded() && enabled;
    }

    public boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }

    /**
     * Null until a publish check succeeds; while null, the getters fall back to the inherited
     * values.
     */
    private JSONObject config = null;

    private static boolean sRequesting = false;

    private ShortVideoConfig() {
    }

    public static ShortVideoConfig getInstance() {
        // Created on first call. The recheck inside the lock stops two threads that both saw null
        // from each creating an instance.
        if (instance == null) {
            synchronized (ShortVideoConfig.class) {
                if (instance == null) {
                    instance = new ShortVideoConfig();
                }
            }
        }
        return instance;
    }

    public boolean isRecordAllowed() {
        // With whitelisting off, only the loaded-and-enabled flags and a stored object count. With
        // it on and inWhitelist false, the result is false.
        return isEnabled() && hasConfig() && ((isWhitelistEnabled() && isInWhitelist()) || !isWhitelistEnabled());
    }

    public boolean isInWhitelist() {
        return getBoolean("inWhitelist", false);
    }

    public boolean isForbidden() {
        return getBoolean("forbidden", false);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // A missing key yields defValue.
        return config != null ? config.optBoolean(key, defValue) : super.getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return config != null ? config.optInt(key, defValue) : super.getInt(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return config != null ? config.optString(key, defValue) : super.getString(key, defValue);
    }

    public boolean hasConfig() {
        return config != null;
    }

    public void loadConfig(Context context, final ConfigCallback callBack) {
        // A request without a callback is dropped while another is running; one with a callback
        // always starts a new request.
        if (sRequesting && callBack == null) {
            return;
        }
        sRequesting = true;
        RecordEntryRequest prot = new RecordEntryRequest(context);
        prot.requestRecordEntry(new HttpProtocol.JsonObjectCallback() {

            @Override
            public void onObject(JSONObject json) {
                try {
                    // Missing fields take these defaults: enable is true and enableWhitelist is
                    // false.
                    enabled = json.optBoolean("enable", true);
                    whitelistEnabled = json.optBoolean("enableWhitelist", false);
                    selectRecordTime = json.optBoolean("selectRecordTime", false);
                    inModelBlacklist = json.optBoolean("inModelBlacklist", false);
                    inModelWhitelist = json.optBoolean("inModelWhitelist", false);
                    configLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is cleared and the callback run even if reading the flags threw.
                sRequesting = false;
                if (callBack != null) {
                    callBack.onResult();
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors go through onFail with -1 and an empty message.
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer statusCode, String msg) {
                // A failure keeps the flags from any earlier response.
                sRequesting = false;
                if (callBack != null) {
                    callBack.onResult();
                }
            }
        });
    }

    public boolean isCameraAllowed() {
        return true;
    }

    public boolean isInModelBlacklist() {
        return inModelBlacklist;
    }

    public boolean isInModelWhitelist() {
        return inModelWhitelist;
    }

    public void ensureConfig(Context context) {
        // Starts a publish check with no callback only while no object is stored. It is dropped if
        // a check is already running.
        if (!getInstance().hasConfig()) {
            loadPublishConfig(context, null);
        }
    }

    public void loadPublishConfig(Context context, final ConfigCallback callBack) {
        if (requestingConfig && callBack == null) {
            return;
        }
        requestingConfig = true;
        PublishCheckRequest publishCheckRequest = new PublishCheckRequest(context);
        publishCheckRequest.requestPublishCheck(new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObject(JSONObject jsonObject) {
                requestingConfig = false;
                // Replaces the object as a whole; a later failure keeps the last one stored.
                config = jsonObject;
                if (callBack != null) {
                    callBack.onResult();
                }
            }

            @Override
            public void onNetworkError() {
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer errorCode, String s) {
                requestingConfig = false;
                if (callBack != null) {
                    callBack.onResult();
                }
            }
        });
    }

    public void clearConfig() {
        // The getters go back to the inherited values, while the record-entry flags stay.
        config = null;
    }

    public void reset() {
        // Unlike clearConfig, this also drops the loaded state and resets the enable and whitelist
        // flags.
        configLoaded = false;
        enabled = false;
        whitelistEnabled = true;
        config = null;
    }

    public void showForbiddenDialog(Activity activity) {
        String defaultMsg = "\u60a8\u56e0\u4e3a\u89c6\u9891\u5185\u5bb9\u8fdd\u89c4\uff0c\u5c06\u65e0\u6cd5\u62cd\u6444\u89c6\u9891\uff01";
        // The default message is used when the object lacks "alter" or holds an empty string.
        String msg = getString("alter", defaultMsg);
        if (TextUtils.isEmpty(msg)) {
            msg = defaultMsg;
        }
        Dialog dialog = DialogUtils.showSingleButtonDialog(activity, "\u7981\u6b62\u62cd\u6444", msg, "\u786e\u5b9a", false, true,
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            if (tv != null) {
                // The cast is inside try because the message's params may be another type. A
                // failure leaves the shown dialog as it is.
                try {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
                    lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.ck);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Called once per request on every outcome and with no arguments, so callers read the result
     * back through the getters.
     */
    public interface ConfigCallback {
        void onResult();
    }

    public static class RecordEntryRequest extends HttpProtocol {
        /**
         * Private, so only loadConfig can create it.
         */
        private RecordEntryRequest(Context context) {
            super(context);
        }

        public void requestRecordEntry(ResponseCallback protocolCallback) {
            JSONObject paramJson = null;
            // On a JSONException the partly filled object is still sent.
            try {
                paramJson = new JSONObject();
                paramJson.put("model", Build.MODEL);
                paramJson.put("version", ApiParams.getAppVersion());
                paramJson.put("platform", ApiParams.getPlatform());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The full address below is used as given, with no base address added.
            setNeedBaseUrl(false);
            String url = "http://api.videoapp.example/mfx-shortvideo/video/record-entry";
            super.requestGet(false, url, paramJson, protocolCallback);
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return FxConfigKeys.shortvideoVideoRecordEntry;
        }
    }

    public static class PublishCheckRequest extends HttpProtocol {
        public PublishCheckRequest(Context context) {
            super(context);
        }

        public void requestPublishCheck(ResponseCallback protocolCallback) {
            setNeedBaseUrl(false);
            String url = "http://api.videoapp.example/mfx-shortvideo/video/publish/check";
            // Sent as a POST with no parameters.
            super.requestPost(false, url, null, protocolCallback);
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return FxConfigKeys.shortvideoVideoPublishCheck;
        }
    }
}
