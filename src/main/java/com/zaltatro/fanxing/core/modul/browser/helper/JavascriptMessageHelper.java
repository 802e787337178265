package com.zaltatro.fanxing.core.modul.browser.helper;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Messages from the web page to the app ("fanxing2://send.message/?{json}") and answers back. A
 * message is {"cmd":"share","jsonStr":{...},"callback":"onShare"}: setTitle, share, shareData,
 * shareScreen and auth are done by the browser screen; any other cmd goes to it whole. The
 * callback named by the page is called with the outcome (e.g. a share: 1 done, 0 cancelled, -1
 * failed).
 */
public class JavascriptMessageHelper {
    private static final String TAG = "JavascriptMessageHelper";
    private static WeakReference<JavascriptMessageHelper> current;

    private final BrowserHost host;
    private String pendingCallback;

    public JavascriptMessageHelper(BrowserHost host) {
        this.host = host;
        current = new WeakReference<JavascriptMessageHelper>(this);
    }

    /**
     * Hands a page's message to the browser screen showing now; dropped when there is none.
     */
    public static void sendMessageFromWeb(Context context, boolean fromBridge, String pageUrl, String message) {
        JavascriptMessageHelper helper = current == null ? null : current.get();
        if (helper == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            helper.dispatch(new JSONObject(message));
        } catch (Exception e) {
            FxLogger.warn(TAG, "bad message from " + pageUrl + ": " + message);
        }
    }

    private void dispatch(JSONObject message) {
        String cmd = message.optString("cmd");
        JSONObject data = message.optJSONObject("jsonStr");
        String callback = message.optString("callback", null);
        if (!TextUtils.isEmpty(callback)) {
            pendingCallback = callback;
        }
        int what;
        Object obj = data;
        if ("setTitle".equals(cmd)) {
            what = 6;
            obj = data == null ? message.optString("title") : data.optString("title");
        } else if ("share".equals(cmd)) {
            what = 7;
        } else if ("shareData".equals(cmd)) {
            what = 8;
        } else if ("shareScreen".equals(cmd)) {
            what = 13;
        } else if ("auth".equals(cmd)) {
            what = 210;
        } else {
            what = 209;
            obj = message;
        }
        host.sendMessage(Message.obtain(null, what, obj));
    }

    /**
     * Runs script in the page.
     */
    public void callJs(String script) {
        WebView webView = host.getWebView();
        if (webView != null && !TextUtils.isEmpty(script)) {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Tells the page how its share went: 1 done, 0 cancelled, -1 failed.
     */
    public void notifyShareResult(int status) {
        answer(String.valueOf(status));
    }

    /**
     * The screen the page opened (e.g. login) has closed; the page is told so.
     */
    public void handleResult() {
        answer("1");
    }

    private void answer(String value) {
        String callback = pendingCallback;
        pendingCallback = null;
        if (!TextUtils.isEmpty(callback) && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            callJs(callback + "(" + value + ")");
        }
    }

    public void release() {
        pendingCallback = null;
        if (current != null && current.get() == this) {
            current = null;
        }
    }
}
