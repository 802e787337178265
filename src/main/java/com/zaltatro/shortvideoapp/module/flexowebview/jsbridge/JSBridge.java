/*
 * Routes URLs that carry the bridge scheme to a JSBridgeExternal and sends each answer back into
 * the WebView as a JavaScript call. handJSBridgeScheme posts the work to a background
 * HandlerThread that is created on first use, or to the main thread when none exists. There the
 * query is decoded into a JSON command, run through superCall, and the result is posted to the
 * main thread for loadUrl. destory quits the worker looper and drops runnables still queued on
 * both handlers.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.jsbridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.flexowebview.util.UrlCoderUtil;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JSBridge {

  /**
   * Accepts only dotted identifiers such as "app.onResult" or "$cb", because the name is pasted
   * straight into the javascript: URL. Input such as "f();x" fails the match, and then no reply is
   * sent.
   */
  private static final Pattern CALLBACK_NAME =
      Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

  private WebView mWebView;

  private JSBridgeExternal mJsBridgeExternal;

  private Handler mWorkHndler;

  private Handler mUIHndler;

  public JSBridge(WebView webView, JSBridgeExternal external) {
    mWebView = webView;
    mJsBridgeExternal = external;
    if (mJsBridgeExternal == null || mWebView == null) {
      throw new RuntimeException("mJsBridgeExternal or mWebView is null");
    }
  }

  public void destory() {
    if (mWorkHndler != null) {
      mWorkHndler.getLooper().quit();
      mWorkHndler.removeCallbacksAndMessages(null);
    }

    if (mUIHndler != null) {
      mUIHndler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Created on first use. If no looper is available or an OutOfMemoryError occurs, this returns
   * null, and the next call tries again.
   */
  private Handler getWorkHndler() {
    if (mWorkHndler == null) {
      try {
        HandlerThread thread = new HandlerThread("jsbridge_thread");
        thread.start();
        if (thread.getLooper() != null) {
          mWorkHndler = new Handler(thread.getLooper());
        }
      } catch (OutOfMemoryError e) {
      }
    }
    return mWorkHndler;
  }

  private Handler getUIHndler() {
    if (mUIHndler == null) {
      mUIHndler = new Handler(Looper.getMainLooper());
    }
    return mUIHndler;
  }

  public boolean handJSBridgeScheme(final String url) {
    if (!JSBridgeSchemeUtil.isJSBridgeScheme(url)) {
      return false;
    }

    if (DebugLog.debug) {
      DebugLog.infoTag("JSBridge", "url = " + url);
    }

    // fall back to the UI thread when no worker thread could be created
    Handler workHandler = JSBridge.this.getWorkHndler();
    if (workHandler == null) {
      workHandler = JSBridge.this.getUIHndler();
    }

    workHandler.post(new Runnable() {
      @Override
      public void run() {
        JSBridge.this.execJson(JSBridge.this.getExecJsonFromUrl(url));

      }
    });

    return true;
  }

  /**
   * Takes the text after the first '?' and URL-decodes it. For example, "…?%7B%22cmd%22%3A1%7D"
   * yields {"cmd":1}. With no '?', an empty tail or a bad escape the result is "", which execJson
   * then fails to parse.
   */
  private String getExecJsonFromUrl(String url) {

    if (TextUtils.isEmpty(url)) {
      return "";
    }

    int index = url.indexOf("?");
    if (index < 0) {
      return "";
    }

    String urlRes = url.substring(index + 1);
    if (TextUtils.isEmpty(urlRes)) {
      return "";
    }

    try {
      return URLDecoder.decode(urlRes);
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  private void execJson(String cmdJson) {
    try {

      if (DebugLog.debug) {
        DebugLog.infoTag("JSBridge", "cmd = " + cmdJson);
      }

      JSONObject jsonObject = new JSONObject(cmdJson);

      // getInt throws when cmd is missing or not numeric, and the catch then ends handling with no
      // callback.
      int cmd = jsonObject.getInt("cmd");

      String param = jsonObject.optString("jsonStr");

      String result = null;

      // optString gives "" for a missing jsonStr, so such commands go to the one-argument
      // superCall.
      if (TextUtils.isEmpty(param)) {
        result = mJsBridgeExternal.superCall(cmd);
      } else {
        result = mJsBridgeExternal.superCall(cmd, param);
      }

      if (DebugLog.debug) {
        DebugLog.infoTag("JSBridge", "result = " + result);
      }


      String callback = jsonObject.optString("callback");

      if (!TextUtils.isEmpty(callback) && CALLBACK_NAME.matcher(callback).matches()) {

        // The result goes through UrlCoderUtil.encode twice and the "#" flag once, and both become
        // the callback's two quoted arguments.
        String mobileCallData = UrlCoderUtil.encode(UrlCoderUtil.encode(result));

        String flagstr = UrlCoderUtil.encode("#");

        final String js =
            "javascript:" + callback + "('" + mobileCallData + "','" + flagstr + "')";

        // WebView methods must be called on the thread that created the view, normally the main
        // thread, so loadUrl is posted there from the worker.
        JSBridge.this.getUIHndler().post(new Runnable() {
          @Override
          public void run() {
            if (DebugLog.debug) {
              DebugLog.infoTag("JSBridge", "js = " + js);
            }
            mWebView.loadUrl(js);
          }
        });

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public interface JSBridgeExternal {
    public String superCall(int cmd, String jsonStr);

    public String superCall(int cmd);

  }

}
