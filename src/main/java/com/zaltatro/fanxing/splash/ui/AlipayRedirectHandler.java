/*
 * Detects a payment-return deep link on an activity's Intent and finishes that activity when the
 * link carries command 310 with a nested payload. The whole URI is URL-decoded as UTF-8. The text
 * after the scheme prefix plus one separator character is parsed as JSON, and its "jsonStr" field
 * is parsed as a second JSON object. Any parse or type error is swallowed and reported as not
 * handled. Callers use the boolean result to skip their normal startup.
 */
package com.zaltatro.fanxing.splash.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 支付宝回跳 Intent 处理工具。
 *
 * 回跳 Intent 以 kgshortvideo://start.alipay 开头，cmd 为 310 时结束页面。
 *
 */
public class AlipayRedirectHandler {

    private Activity activity;

    public AlipayRedirectHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean handleAlipayIntent(Intent intent) {
        String prefix = "kgshortvideo://start.alipay";
        if (intent.getData() != null) {
            if (intent.getData().toString().startsWith(prefix)) {
                try {
                    String data = URLDecoder.decode(intent.getData().toString(), "UTF-8");
                    if (!TextUtils.isEmpty(data) && data.length() > prefix.length()) {
                        // The prefix is 27 characters, so index 28 skips the single character that
                        // follows it and starts the JSON there.
                        int index = prefix.length() + 1;
                        String jsonValue = data.substring(index);
                        JSONObject jsonObject = new JSONObject(jsonValue);
                        if (!TextUtils.isEmpty(jsonObject.optString("cmd"))) {
                            // getInt throws if cmd is not numeric, and the catch below then turns
                            // that into a false result.
                            if (jsonObject.getInt("cmd") == 310) {
                                if (!TextUtils.isEmpty(jsonObject.optString("jsonStr"))) {
                                    String jsonStr = jsonObject.getString("jsonStr");
                                    JSONObject jsonStrObj = new JSONObject(jsonStr);
                                    int status = jsonStrObj.optInt("status");
                                    if (status == 1) {
                                        activity.finish();
                                    } else {
                                        activity.finish();
                                    }
                                    // True is returned only after jsonStr parsed as JSON and
                                    // finish was called. A 310 command with an empty jsonStr falls
                                    // through to false.
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // Also reached for a missing URI, another prefix, a decoded URI no longer than the prefix,
        // another command, or any exception.
        return false;
    }
}
