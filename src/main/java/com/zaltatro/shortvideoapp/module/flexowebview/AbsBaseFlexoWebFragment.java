/*
 * Hosts a WebView inside a fragment and wires up its settings, navigation client, chrome client,
 * JavaScript bridge and download listener. Subclasses supply URL decoration, view switching and
 * the injected interface class through abstract methods. Page events from MyWebViewClient and
 * FlexoWebChromeClient update shared progress fields (mCurrentProgress, mVirtualProgress,
 * isOverrideUrl, isTimeOut), and UIHandler reads these on the main thread to animate a simulated
 * progress bar. A web file-upload request stores a pending ValueCallback and launches a picker or
 * the camera; onActivityResult answers it, and multi-item picks are resolved on the WorkerHandler
 * thread and handed back through UIHandler. setWebViewStatus runs from onViewCreated, so mWebView
 * must already be assigned by then, and the two handlers only exist after onActivityCreated.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.permission.PermissionCallback;
import com.zaltatro.shortvideo.common.permission.PermissionRequest;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideoapp.module.flexowebview.entitiy.IKGFelxoWebFragment;
import com.zaltatro.shortvideoapp.module.flexowebview.jsbridge.JSBridge;
import com.zaltatro.shortvideoapp.module.flexowebview.thirdApp.OtherSchemeUtils;
import com.zaltatro.shortvideoapp.module.flexowebview.util.SkinCommonProgressBar;
import com.zaltatro.shortvideoapp.module.flexowebview.web.IKugouBaseWebCallback;
import com.zaltatro.shortvideoapp.module.flexowebview.web.safe.InjectedChromeClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call made in setWebViewStatus.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class AbsBaseFlexoWebFragment extends DelegateFragment implements IKGFelxoWebFragment, IKugouBaseWebCallback {

    private final String TAG = "AbsBaseFlexoWebFragment";
    protected WebView mWebView;
    protected View mLlFelxo;
    protected String mFailURL;
    protected SkinCommonProgressBar mProgressBar;
    /**
     * 300000 ms is five minutes; onPageStarted schedules the load-timeout check this far ahead.
     */
    private final int TIME_OUT_LONG = 300000;
    /**
     * Constant false, so processHTML never calls jsCallbackReloadUrl and always passes
     * isHashAckTryUrl as false.
     */
    protected final boolean DEBUG_JS_CALLBACK = false;
    protected boolean canBackWeb = false;
    protected String mTitle;
    /**
     * Holds the last http/https URL seen by onPageStarted; it decides whether the bar resets to 0
     * and is included in log messages.
     */
    private String mCurrentURL = "";
    /**
     * Holds the last real WebView progress (0-100) accepted by onProgressChanged;
     * sendProgressBarEndMessage starts the finish animation only while this is below 100.
     */
    private int mCurrentProgress = 0;
    /**
     * Simulated progress advanced by UIHandler ticks; 0 means no simulated run is active, which
     * onPageStarted requires before starting a new one.
     */
    private int mVirtualProgress = 0;
    /**
     * Set when the last onReceivedError carried -10, the WebView's unsupported-scheme code;
     * superCall with code 142 checks it.
     */
    private boolean mIsHaveUnknowUrl;
    private UIHandler mUIHandler;
    private WorkerHandler mWorkerHandler;
    /**
     * Written on the main thread in onPageFinished and read by processHTML on the JavaScript
     * bridge thread, hence volatile.
     */
    private volatile String mFinishedUrl = null;
    public static final String EXTRA_CAN_BACK_WEB = "can_back_web";
    public static final String SIGN = "sign";
    public static final String sAntiBrushHost = "topic1.zaltatro.com";
    public static final String sAntiBrushHost2 = "huodong.zaltatro.com";
    private MyWebViewClient mWebViewClient;
    private int mOriWebViewLayerType = -1;
    /**
     * Static, so every instance shares it: onViewCreated sets it true and onDestroyView sets it
     * false, and with two instances alive it reflects whichever changed it last.
     */
    public static boolean isFlexWebFragmentShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the FlexoWebRecorder singleton; onDestroy pops it again, so
        // each create is balanced by one removal.
        FlexoWebRecorder.getInstance().push(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlexoWebRecorder.getInstance().pop(this);
        // Quitting the looper ends the HandlerThread and drops any WorkerHandler messages still
        // queued; mWorker stays null if getWorkLooper was never called.
        if (mWorker != null) {
            mWorker.quit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setWebViewStatus dereferences mWebView, so a subclass must create it in onCreateView,
        // before this runs.
        setWebViewStatus();
        isFlexWebFragmentShow = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // WebView callbacks dereference both handlers, so a page must not start loading before
        // this point; getWorkLooper starts the background thread lazily.
        mWorkerHandler = new WorkerHandler(getWorkLooper(), this);
        mUIHandler = new UIHandler(this);
    }

    /**
     * Creates and starts the HandlerThread on the first call and reuses it afterwards; start()
     * must come before getLooper(), which blocks until the thread's looper is ready.
     */
    public Looper getWorkLooper() {
        if (mWorker == null) {
            mWorker = new HandlerThread(AbsBaseFlexoWebFragment.class.getSimpleName(), getWorkLooperThreadPriority());
            mWorker.start();
        }
        return mWorker.getLooper();
    }

    /**
     * Subclasses can override this to change the worker thread's priority; the default is
     * background priority.
     */
    protected int getWorkLooperThreadPriority() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected HandlerThread mWorker;

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Unregisters from the default EventBus so event methods such as onEventMainThread
            // stop reaching a detached fragment; any exception is printed and ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回要加载的url, 由子类覆写
     *
     * @return
     */
    public String getUrl() {
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFlexWebFragmentShow = false;
        if (mProgressBar != null) {
            mProgressBar.stopTimer();
        }
        // mJsBridge is created in setWebViewStatus, so it is null here only if the view setup
        // never ran.
        if (mJsBridge != null) {
            mJsBridge.destory();
        }
    }

    private boolean isFirstSetUserVisibleHint = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isFirstSetUserVisibleHint) {
            isFirstSetUserVisibleHint = false;

        }
    }

    private boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public View emptyView;

    /**
     * Resizes emptyView for a status-1 swipe-back event. A positive height goes through
     * AndroidUtils.dpToPx; otherwise a third of the screen height is used, for example 640 px on a
     * 1920 px tall display. Other statuses, or a null emptyView, are ignored.
     */
    public void onEventMainThread(SwipeBackStateEvent swipeBackState) {
        if (emptyView != null) {
            if (DebugLog.debug) {
                DebugLog.errorTag("yabin", "KGImmersionWebFragment-->onEventMainThread,swipeBackState=" + swipeBackState);
            }
            switch (swipeBackState.getStatus()) {
                case 1:
                    ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
                    if (swipeBackState.getHeight() > 0) {
                        layoutParams.height = AndroidUtils.dpToPx(getContext(), (float) swipeBackState.getHeight());
                    } else {
                        layoutParams.height = getResources().getDisplayMetrics().heightPixels / 3;
                    }
                    emptyView.setLayoutParams(layoutParams);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public String getPageStatus(int status) {
        // Builds a one-field JSON string; for example status 2 returns {"status":2}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            if (DebugLog.debug) {
                DebugLog.infoTag("zzm-log", "---cmd ----status:" + status + "---:" + this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    protected void setWebViewStatus() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // A single JavaWebExternal instance is shared by the JSBridge and, when
        // InjectedChromeClient.Is_Injected_Open is false, exposed directly to page scripts as
        // window.external.
        mJavaWebExternal = new JavaWebExternal();
        mJsBridge = new JSBridge(mWebView, mJavaWebExternal);
        if (!InjectedChromeClient.Is_Injected_Open) {
            mWebView.addJavascriptInterface(mJavaWebExternal, "external");
        }
        // The chrome client receives the interface name "external" and the subclass's interface
        // class from getJsInterface.
        mWebView.setWebChromeClient(new FlexoWebChromeClient("external", getJsInterface()));
        mWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener(this));

        // Long press only inspects image hit results; returning false keeps the WebView's default
        // long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                responseWebLongClick(v);
                return false;
            }
        });

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        // 8 * 1024 * 1024 = 8388608 bytes of application cache, stored under the app's cache
        // directory set just below.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = FxApplication.appContext.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Replaces the whole user-agent string instead of appending to it; sendFunctionTask
        // reports this value in SSL error events.
        mWebView.getSettings().setUserAgentString("1822Browser");
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Together with the next setting, this honours the page's viewport meta tag and opens
        // pages zoomed out to fit their width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // Remote debugging follows the app's debug flag; the static method exists only from API
        // 19.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(DebugLog.debug);
        }
        // Autoplay without a user tap, using a setter that exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // From API 21, third-party cookies are off and mixed content is blocked by default; these
        // calls allow cross-site cookies and some http subresources on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public boolean webViewGoback() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Any exception from getHitTestResult leaves result null and ends the method; for image hits,
     * getExtra holds the image URL, which is only logged.
     */
    private void responseWebLongClick(View v) {
        if (v instanceof WebView) {
            WebView.HitTestResult result = null;
            try {
                result = ((WebView) v).getHitTestResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String longClickUrl = result.getExtra();
                    if (DebugLog.debug) {
                        DebugLog.errorTag("unicornhe", "longClickUrl:" + longClickUrl);
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns compress()'s result. The result is also
     * false when the file cannot be opened, because compress then never runs; the stream is closed
     * in finally even after a failure.
     */
    private boolean saveBitmap2File(Bitmap bitmap, File file) {
        boolean compress = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compress;
    }


    protected JavaWebExternal mJavaWebExternal;


    /**
     * shouldOverrideUrlLoading calls InjectedChromeClient.removeJavascriptInterface on each
     * navigation, and onPageFinished calls this to add window.external back, unless injected mode
     * is on or the view is gone.
     */
    protected void addJavascriptInterface() {
        if (mWebView == null || InjectedChromeClient.Is_Injected_Open) {
            return;
        }
        mWebView.addJavascriptInterface(mJavaWebExternal, "external");
    }

    /**
     * 是否重新加载Url
     */
    private boolean jsCallbackReloadUrl(String html, String url) {
        // Always false; it is reached only when DEBUG_JS_CALLBACK is true.
        return false;
    }

    /**
     * Class passed to FlexoWebChromeClient as the injected interface type.
     */
    protected abstract Class getJsInterface();

    /**
     * Proceeds or cancels based on proceedSSLError, and a cancel also reports a load error with a
     * null URL. The error is sent to analytics in both cases, and exceptions are printed so none
     * escapes into the WebView callback.
     */
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, android.net.http.SslError sslCert) {
        try {
            if (proceedSSLError()) {
                sslErrorHandler.proceed();
            } else {
                sslErrorHandler.cancel();
                onLoadError(null);
            }
            sendFunctionTask(sslCert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否允许证书异常也可以继续加载
    protected boolean proceedSSLError() {
        // With this default, every certificate error cancels the load.
        return false;
    }

    private void sendFunctionTask(android.net.http.SslError sslCert) {
        try {
            String msgError = "";
            String url = sslCert.getUrl();
            String userAgent = mWebView.getSettings().getUserAgentString();
            if (!TextUtils.isEmpty(url)) {
                // With no '?', the cut falls at the full length and the URL is kept whole.
                int position = url.indexOf("?");
                if (position < 0) {
                    position = url.length();
                }
                url = url.substring(0, position);
            }
            int error = sslCert.getPrimaryError();
            switch (error) {
                case SslError.SSL_NOTYETVALID:
                    msgError = "0 cer is not yet valid";
                    break;
                case SslError.SSL_EXPIRED:
                    msgError = "1 cer has expired";
                    break;
                case SslError.SSL_IDMISMATCH:
                    msgError = "2 hostname dismatch";
                    break;
                case SslError.SSL_UNTRUSTED:
                    msgError = "3 cer is untrusted";
                    break;
                case SslError.SSL_DATE_INVALID:
                    msgError = "4 ssl date invalid";
                    break;
                case SslError.SSL_INVALID:
                    msgError = "5 cer is invalid";
                    break;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("primaryError", msgError);
            jsonObject.put("url", url);
            jsonObject.put("userAgent", userAgent);
            String logStrJson = jsonObject.toString();

            ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event14832);
            task.setSvar1Value(logStrJson);
            BiController.getInstance().trackSync(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes navigations, feeds page lifecycle events into the shared progress state, and forwards
     * SSL errors to the fragment.
     */
    protected class MyWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;

            try {
                //在android 4.4.3/4.4.4上拦截微信支付请求，带上Referer自行请求
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")
                        && ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE))) {
                    URI uri = URI.create(url);
                    URL phUrl = uri.toURL();
                    HttpURLConnection connection = (HttpURLConnection) phUrl.openConnection();
                    connection.setRequestProperty("Referer", "http://mfanxing.zaltatro.com/");
                    connection.setRequestMethod("GET");

                    // The status code and response headers are not inspected; the body stream is
                    // returned as text/html in UTF-8.
                    InputStream dis = connection.getInputStream();
                    response = new WebResourceResponse("text/html", "UTF-8", dis);
                } else {
                    // 其它请求给WebView自身处理
                    response = super.shouldInterceptRequest(view, url);
                }

            } catch (Exception e) {
                // 发生异常时，让Webview自身处理即可
                e.printStackTrace();
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no WebView, the block only looks up the enclosing object by reflection; any
            // exception is ignored, and false leaves the URL to the WebView.
            if (mWebView == null) {
                try {
                    Field this0 = this.getClass().getDeclaredField("this$0");
                    this0.setAccessible(true);
                    Object activity = this0.get(this);
                    if (activity != null) {
                        String classFullName = activity.getClass().getName();
                    }
                } catch (NoSuchFieldException | IllegalAccessException logE) {
                } catch (Exception e) {
                }
                return false;
            }
            // Runs before routing, so each navigation starts with the interface removed;
            // onPageFinished adds it back.
            InjectedChromeClient.removeJavascriptInterface(mWebView);
            if (!TextUtils.isEmpty(url)) {
                // The empty branch is deliberate: a URL JSBridge recognises falls through to
                // return true without being loaded.
                if (mJsBridge.handJSBridgeScheme(url)) {

                } else if (KugouWebUtils.isHttpOrHttpsScheme(url)) {
                    // Flags the next onProgressChanged, so its 100% report calls
                    // sendProgressBarEndMessage(false) and keeps mVirtualProgress.
                    isOverrideUrl = true;
                    String antiBrushUrl = appendAntiBrush(url);
                    if (DebugLog.debug) {
                        DebugLog.debugTag(TAG, "shouldOverrideUrlLoading url is " + antiBrushUrl);
                    }

                    // 微信H5支付请求需要带上Referer
                    if (antiBrushUrl.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://mfanxing.zaltatro.com");
                        mWebView.loadUrl(antiBrushUrl, extraHeaders);
                    } else {
                        mWebView.loadUrl(antiBrushUrl);
                    }

                } else {
                    if (url.toLowerCase().startsWith("intent://")) {
                        return true;
                    } else if (OtherSchemeUtils.isOtherScheme(url)) {
                        return true;
                    } else {
                        // Any other non-http scheme is handed back to the WebView.
                        String logMsg = "shouldOverrideUrlLoading---originalUrl=" + mCurrentURL + ",url=" + url + ",userAgent=" + view.getSettings().getUserAgentString();
                        return false;
                    }
                }

                return true;
            }
            // An empty or null URL is left to the WebView.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onLoadError(failingUrl);

            mIsHaveUnknowUrl = errorCode == -10;
            mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
            if (errorCode != -10) {//ERROR_UNSUPPORTED_SCHEME
                mFailURL = failingUrl;
            }
            sendProgressBarEndMessage(true);
            if (!KugouWebUtils.isHttpOrHttpsScheme(failingUrl)) {
                String logMsg = "onReceivedError---originalUrl=" + mCurrentURL + ",url=" + failingUrl + ",errorCode=" + errorCode + ",description=" + description + ",userAgent=" + view.getSettings().getUserAgentString();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only URLs starting with "http" are handled, so finishes of about:blank or data:
            // pages skip all the bookkeeping below.
            if (url.startsWith("http")) {
                mFinishedUrl = url;
                super.onPageFinished(view, url);
                if (!url.startsWith("https://mclient.alipay.com")) { // 支付宝页面不执行本地js
                    // Sends the page's html innerHTML and location, each wrapped in head tags, to
                    // window.external.processHTML, which ends in onProcessHtml; the payment host
                    // checked above is excluded.
                    loadUrl("javascript:window.external.processHTML('<head>' + document.getElementsByTagName('html')[0].innerHTML+'</head>','<head>'+document.location+'</head>');");
                }
                if (DebugLog.debug) {
                    DebugLog.errorTag(TAG, "onPageFinished : url = " + url);
                }
                // Progress 100 means the main frame is complete, so the timeout check is dropped
                // and the finish animation starts; a finish reported below 100 leaves both as they
                // were.
                if (mWebView != null && mWebView.getProgress() == 100) {
                    mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
                    sendProgressBarEndMessage(true);
                }
                onLoadFinished(url);
                try {
                    // showWebView runs only when no error URL has been recorded.
                    if (TextUtils.isEmpty(mFailURL)) {
                        showWebView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.debug) {
                        DebugLog.debugTag(TAG, "onPageFinished Exception");
                    }
                }
                addJavascriptInterface();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (DebugLog.debug) {
                DebugLog.infoTag("JSBridge", "onLoadResource=" + url);
            }
            // Resource loads are also checked against the bridge scheme; matching ones are
            // consumed and super is skipped.
            if (!mJsBridge.handJSBridgeScheme(url)) {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onLoadStarted(url);
            if (DebugLog.debug) {
                DebugLog.errorTag(TAG, "onPageStarted : url = " + url);
            }
            if (mProgressBar != null && mVirtualProgress == 0) {
                mCurrentProgress = 0;
                if (TextUtils.isEmpty(mCurrentURL) || !mCurrentURL.equals(url)) {
                    setProgress(0);
                }
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                mUIHandler.sendEmptyMessage(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mProgressBar.startTimer();
            }
            // A timeout check is scheduled only when none is pending, so redirects inside one load
            // do not push the 300000 ms deadline back.
            if (!mWorkerHandler.hasMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS)) {
                if (DebugLog.debug) {
                    DebugLog.errorTag(TAG, "mWorkerHandler does not has message");
                }
                isTimeOut = false;
                mWorkerHandler.removeMessages(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS);
                mWorkerHandler.sendEmptyMessageDelayed(WorkerHandler.WORKER_CHECK_LOAD_URL_PROGRESS, TIME_OUT_LONG);
            }
            if (mWebView != null) {
                // Clears the old page's drawing before the new page paints.
                mWebView.clearView();
                mWebView.invalidate();

            }
            // Starts with a non-http URL leave mCurrentURL on the last web page, which logs and
            // superCall then report.
            if (KugouWebUtils.isHttpOrHttpsScheme(url)) {
                mCurrentURL = url;
            }
        }

        /**
         * This matches WebViewClient's SSL callback signature, so the WebView calls it and the
         * fragment decides whether to proceed.
         */
        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, android.net.http.SslError sslCert) {
            AbsBaseFlexoWebFragment.this.onReceivedSslError(webView, sslErrorHandler, sslCert);
        }
    }

    /**
     * Static with a weak reference, so a listener held by the WebView does not keep the fragment
     * alive. Each download is handed to any app that can view the URL; if there is no such
     * activity, or the fragment is gone, nothing happens.
     */
    private static class MyWebViewDownLoadListener implements DownloadListener {
        final WeakReference<AbsBaseFlexoWebFragment> mOwner;

        private MyWebViewDownLoadListener(AbsBaseFlexoWebFragment abf) {
            mOwner = new WeakReference<AbsBaseFlexoWebFragment>(abf);
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            AbsBaseFlexoWebFragment abf = mOwner.get();
            if (abf != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);

                if (AndroidUtils.isIntentAvailable(FxApplication.appContext, intent)) {
                    try {
                        abf.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Must return a non-null URL, because shouldOverrideUrlLoading calls startsWith on the result.
     */
    protected abstract String appendAntiBrush(String url);

    protected abstract Object getJsObject();


    /**
     * Called from onPageFinished and from every onProgressChanged, so it runs many times during
     * one load.
     */
    protected abstract void showWebView();

    protected abstract void showRefreshBar();

    protected abstract void showLoadingView();

    protected abstract boolean isLoadingViewShowing();

    /**
     * The default bridge handlers return null; JavaWebExternal.superCall forwards page commands
     * here for subclasses to answer.
     */
    protected String onSuperCall(int cmd) {
        return null;
    }

    protected String onSuperCall(int cmd, String data) {
        return null;
    }

    private JSBridge mJsBridge;
    /**
     * Optional listener; every onLoad* hook and onProcessHtml checks it for null, so loading works
     * without it.
     */
    private IWebViewCallBack webViewCallBack;

    public void setWebViewCallBack(IWebViewCallBack webViewCallBack) {
        this.webViewCallBack = webViewCallBack;
    }

    protected void onLoadStarted(String url) {
        if (webViewCallBack != null) {
            webViewCallBack.onLoadStart(url);
        }
    }

    protected void onLoadFinished(String url) {
        // Turns automatic image loading back on if it was switched off, before the listener is
        // notified.
        if (mWebView != null && !mWebView.getSettings().getLoadsImagesAutomatically()) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (webViewCallBack != null) {
            webViewCallBack.onLoadFinished(url);
        }
    }

    protected void onLoadError(String url) {
        if (webViewCallBack != null) {
            webViewCallBack.onLoadError(url);
        }
    }

    protected void onProcessHtml(String htmlData, String url, boolean isHashAckTryUrl) {
        if (webViewCallBack != null) {
            webViewCallBack.onProcessHtml(htmlData, url, isHashAckTryUrl);
        }
    }

    protected class JavaWebExternal implements JSBridge.JSBridgeExternal {
        @Override
        @JavascriptInterface
        public String superCall(int what, String str) {
            if (DebugLog.debug) {
                DebugLog.debugTag("BLUE", "网页回调  代号：" + what + "内容：" + str);
            }
            // Code 142 after an unsupported-scheme error only builds a message; the call still
            // goes on to onSuperCall.
            if (what == 142) {
                if (mIsHaveUnknowUrl) {
                    String logMsg = "url = " + mCurrentURL + ", page is normal";
                }
            }
            return onSuperCall(what, str);
        }

        @Override
        @JavascriptInterface
        public String superCall(int what) {
            DebugLog.debugTag("BLUE", "网页回调  代号：" + what);
            return onSuperCall(what);
        }

        @JavascriptInterface
        public void processHTML(String htmlData, String url) {
            boolean isHashAckTryUrl = DEBUG_JS_CALLBACK ? jsCallbackReloadUrl(htmlData, mFinishedUrl) : false;
            url = mFinishedUrl;
            onProcessHtml(htmlData, url, isHashAckTryUrl);
        }
    }

    /**
     * Runs on the HandlerThread, holds the fragment weakly, and drops messages once the fragment
     * is collected or isAlive is false.
     */
    private static class WorkerHandler extends Handler {
        public static final int WORKER_CHECK_LOAD_URL_PROGRESS = 1;
        public static final int WORKER_GET_FILE_URI = 2;

        private WeakReference<AbsBaseFlexoWebFragment> weakReference;

        public WorkerHandler(Looper looper, AbsBaseFlexoWebFragment webFragment) {
            super(looper);
            this.weakReference = new WeakReference<>(webFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AbsBaseFlexoWebFragment fragment = weakReference.get();
            if (null == fragment || !fragment.isAlive) {
                return;
            }
            switch (msg.what) {
                // Posted by onPageStarted to fire 300000 ms after a load begins; onPageFinished at
                // 100% and onReceivedError remove it before that. When it does fire, it only logs.
                case WORKER_CHECK_LOAD_URL_PROGRESS://超时
                    if (DebugLog.debug) {
                        DebugLog.errorTag("xinshenweb", "WORKER_CHECK_LOAD_URL_PROGRESS");
                    }
                    break;
                // Resolves each picked item's URI to a file path off the main thread and keeps
                // only items that resolve. For example, three items with one failure give a
                // two-element array, and none resolving gives null; the result goes to UIHandler,
                // which answers the pending onShowFileChooser callback.
                case WORKER_GET_FILE_URI:
                    ClipData clipData = (ClipData) msg.obj;
                    Uri[] results = null;
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            if (item != null && item.getUri() != null) {
                                String path = KugouWebUtils.getPath(fragment.getContext(), item.getUri());
                                if (!TextUtils.isEmpty(path)) {
                                    uris.add(Uri.fromFile(new File(path)));
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            results = uris.toArray(new Uri[uris.size()]);
                        }
                    }
                    if (DebugLog.debug) {
                        DebugLog.errorTag("xinshenWeb", "5.0以上：clipData != null : WORKER_GET_FILE_URI");
                    }
                    // Removing first leaves at most one pending result message.
                    fragment.mUIHandler.removeMessages(UIHandler.MSG_RECIEVE_FILE_URI);
                    fragment.mUIHandler.obtainMessage(UIHandler.MSG_RECIEVE_FILE_URI, results).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Built with the constructor that takes no Looper, in onActivityCreated, so it binds to the
     * main thread's looper.
     */
    private static class UIHandler extends Handler {

        public static final int MSG_RECIEVE_FILE_URI = 1;
        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_START = 2;
        public static final int UI_REFRESH_PREGRESS_BAR_VIRTUAL_END = 3;

        private WeakReference<AbsBaseFlexoWebFragment> weakReference;

        public UIHandler(AbsBaseFlexoWebFragment webFragment) {
            this.weakReference = new WeakReference<>(webFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AbsBaseFlexoWebFragment fragment = weakReference.get();
            if (null == fragment || !fragment.isAlive) {
                return;
            }
            switch (msg.what) {
                case MSG_RECIEVE_FILE_URI:
                    Uri[] results = (Uri[]) msg.obj;
                    // Answers the pending array callback with the worker's URIs, where null means
                    // cancel, then clears the field so the callback is answered only once.
                    fragment.mUploadMessageArray.onReceiveValue(results);
                    fragment.mUploadMessageArray = null;
                    break;
                // Simulated start: from the bar's current value, add 5 every 100 ms until 20, so a
                // bar at 0 shows 5, 10, 15, 20 and stops. Once real progress has pushed the bar
                // above 20, the loop ends.
                case UI_REFRESH_PREGRESS_BAR_VIRTUAL_START:
                    int progress;
                    if (fragment.mProgressBar != null && fragment.mProgressBar.getProgress() <= 20) {
                        fragment.mVirtualProgress = Math.max(fragment.mVirtualProgress, fragment.mProgressBar.getProgress());
                        fragment.mVirtualProgress = fragment.mVirtualProgress + 5;
                        fragment.setProgress(fragment.mVirtualProgress);
                        fragment.mProgressBar.setVisibility(View.VISIBLE);
                        if (fragment.mVirtualProgress < 20) {
                            fragment.mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START, 100L);
                        } else {
                            fragment.mUIHandler.removeMessages(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                        }
                    } else {
                        fragment.mUIHandler.removeMessages(UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                    }
                    break;
                // Finish animation: every 50 ms, add 5 to the larger of mVirtualProgress and the
                // bar value, capped at 100. From 85 the bar shows 90, 95, 100, and the next tick
                // at 100 hides the bar and stops its timer.
                case UI_REFRESH_PREGRESS_BAR_VIRTUAL_END:
                    if (fragment.mProgressBar != null) {
                        progress = fragment.mProgressBar.getProgress();
                        if (progress >= 100) {
                            fragment.hideProgeressBar();
                            fragment.mProgressBar.stopTimer();
                        } else {
                            progress = Math.max(fragment.mVirtualProgress, progress);
                            progress = progress + 5;
                            if (progress > 100) {
                                progress = 100;
                            }
                            fragment.setProgress(progress);
                            fragment.mProgressBar.setVisibility(View.VISIBLE);
                            fragment.mUIHandler.sendEmptyMessageDelayed(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END, 50L);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Chrome client that suppresses alerts, drives the progress bar from real progress, forwards
     * titles and opens file choosers for uploads.
     */
    protected class FlexoWebChromeClient extends InjectedChromeClient {
        public FlexoWebChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling and returning true suppresses every JavaScript alert: no dialog appears
            // and the page's alert call returns immediately.
            result.cancel();
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            showWebView();
            if (mProgressBar != null && mProgressBar.getProgress() <= newProgress && mUIHandler != null) {
                if (!isTimeOut) {
                    if (newProgress < 0) {
                        newProgress = 0;
                    } else if (newProgress > 100) {
                        newProgress = 100;
                    }
                    if (newProgress < 100) {
                        if (newProgress > 20) {
                            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                            setProgress(newProgress);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                    } else {
                        // This runs before mCurrentProgress is set to 100 below, so
                        // sendProgressBarEndMessage still sees a value under 100 and starts the
                        // animation.
                        sendProgressBarEndMessage(!isOverrideUrl);
                    }
                } else { // timed out, reset the virtual progress
                    // When the timeout flag is set, all bar animation stops and the simulated
                    // value is reset.
                    mVirtualProgress = 0;
                    mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                    mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
                }
                mCurrentProgress = newProgress;
            }
            // Cleared on every call, so only the first report after an app-handled navigation
            // keeps mVirtualProgress.
            isOverrideUrl = false;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (DebugLog.debug) {
                DebugLog.errorTag(TAG, "onReceivedTitle,mTitle=" + title);
            }
            if (!isNotPerfectTitle(title) && !TextUtils.isEmpty(title)) {
                mTitle = title;
                if (getActivity() instanceof KGFlexoWebActivity) {
                    ((KGFlexoWebActivity) getActivity()).onReceivedTitle(mTitle);
                }
            }
        }

        private boolean isNotPerfectTitle(String title) {
            return TextUtils.isEmpty(title) || title.startsWith("http") || title.startsWith("https") || title.contains(".html");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            String type = "*/*";
            selectFile(true, type, false);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            ArrayList<String> mimeTypeList = null;
            if (!TextUtils.isEmpty(acceptType)) {
                mimeTypeList = getMimeTypes(new String[]{acceptType});
            }
            String type = "*/*";
            if (mimeTypeList != null && mimeTypeList.size() == 1 && !TextUtils.isEmpty(mimeTypeList.get(0))) {
                type = mimeTypeList.get(0);
            }
            if (DebugLog.debug) {
                DebugLog.errorTag("xinshenweb", "openFileChooser 3.0+ : type = " + type);
            }
            // 与openFileChooser(ValueCallback<Uri> uploadMsg)相同
            selectFile(true, type, false);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Same flow as the two-argument overload, reached through the three-argument form.
            mUploadMessage = uploadMsg;
            ArrayList<String> mimeTypeList = null;
            if (!TextUtils.isEmpty(acceptType)) {
                mimeTypeList = getMimeTypes(new String[]{acceptType});
            }
            String type = "*/*";
            if (mimeTypeList != null && mimeTypeList.size() == 1 && !TextUtils.isEmpty(mimeTypeList.get(0))) {
                type = mimeTypeList.get(0);
            }
            if (DebugLog.debug) {
                DebugLog.errorTag("xinshenweb", "openFileChooser 4.1 : type = " + type);
            }
            // 与openFileChooser(ValueCallback<Uri> uploadMsg)相同
            selectFile(true, type, false);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams params) {
            mUploadMessageArray = uploadMsg;
            int mode = 0;
            ArrayList<String> mimeTypeList = null;
            if (params != null) {
                String[] acceptTypes = params.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    mimeTypeList = getMimeTypes(acceptTypes);
                }
                if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    mode = 1;
                }
            }
            String type = "*/*";
            if (mimeTypeList != null && mimeTypeList.size() == 1 && !TextUtils.isEmpty(mimeTypeList.get(0))) {
                type = mimeTypeList.get(0);
            }
            if (DebugLog.debug) {
                DebugLog.errorTag("xinshenweb", "onShowFileChooser : type = " + type);
            }
            PermissionRequest.with(getActivity())
                    .permission(Manifest.permission.CAMERA)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            openCamera();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean permanentDenied) {
                            ToastUtils.showShort("1822需要获取设备摄像头权限，获取拍摄的照片。");
                            cancelUploadMessageArray();
                        }
                    });
            return true;
        }
    }

    private ArrayList<String> getMimeTypes(String[] acceptTypes) {
        ArrayList<String> types = new ArrayList<>();
        if (acceptTypes != null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                if (!TextUtils.isEmpty(acceptType)) {
                    String[] split = acceptType.split(",");
                    if (split.length > 0) {
                        for (int i = 0; i < split.length; i++) {
                            if (!TextUtils.isEmpty(split[i])) {
                                types.add(split[i]);
                            }
                        }
                    }
                }
            }
        }
        return types;
    }

    /**
     * Answers the pending upload with null, which the WebView treats as a cancel, so the page can
     * open the chooser again.
     */
    private void cancelUploadMessageArray() {
        if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }
    }

    /**
     * isOld selects request code 101; otherwise 102 is used, with multiple selection added only on
     * 5.0+ when isBigMode is set. If no activity handles the intent, nothing starts and the
     * pending callback is left as it is.
     */
    private void selectFile(boolean isOld, String type, boolean isBigMode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        boolean available = AndroidUtils.isIntentAvailable(getActivity(), intent);
        try {
            if (available) {
                if (isOld) {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_SINGLE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 大于等于5.0，多选
                        if (isBigMode) {
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                    }
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_ARRAY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets mVirtualProgress, so the next onPageStarted can begin a fresh simulation.
     */
    private void hideProgeressBar() {
        if (mProgressBar != null) {
            mVirtualProgress = 0;
            mProgressBar.setVisibility(View.GONE);
            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
            mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
        }
    }

    protected void setProgress(int progress) {
        if (DebugLog.debug) {
            DebugLog.debugTag("xinshenweb", "progress = " + progress);
        }
        if (mProgressBar != null) {
            // Primary and secondary progress are given the same value.
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(progress);
        }
    }

    private boolean isOverrideUrl = false;

    /**
     * isHasEnd resets mVirtualProgress. The finish animation starts only while real progress is
     * below 100 and no finish tick is queued, so repeated calls do not speed it up; the start loop
     * is cancelled first.
     */
    private void sendProgressBarEndMessage(boolean isHasEnd) {
        if (isHasEnd) {
            mVirtualProgress = 0;
        }
        if (mProgressBar != null && (mCurrentProgress < 100) && mUIHandler != null) {
            if (!mUIHandler.hasMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END)) {
                mUIHandler.removeMessages(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_START);
                mUIHandler.sendEmptyMessage(UIHandler.UI_REFRESH_PREGRESS_BAR_VIRTUAL_END);
            }
        }
    }

    /**
     * Cleared in onPageStarted whenever a timeout check is scheduled; while it is true,
     * onProgressChanged stops the bar animation.
     */
    private boolean isTimeOut = false;
    /**
     * Request codes matched in onActivityResult: 101 for the single-URI picker, 102 for the
     * multi-URI picker, 103 for the camera.
     */
    private static final int FILECHOOSER_RESULTCODE_SINGLE = 101;
    private static final int FILECHOOSER_RESULTCODE_ARRAY = 102;
    private static final int CAPTURE_RESULT_CODE = 103;
    /**
     * At most one pending callback of each kind; each is set to null right after it is answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Fixed capture path set in openCamera; used when the camera returns no data URI, which is
     * common when EXTRA_OUTPUT is given.
     */
    private String mPhotoPath;

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (DebugLog.debug) {
            DebugLog.errorTag(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
        if (requestCode == FILECHOOSER_RESULTCODE_SINGLE) {
            if (mUploadMessage != null) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String path = KugouWebUtils.getPath(getContext(), uri);
                        if (!TextUtils.isEmpty(path)) {
                            result = Uri.fromFile(new File(path));
                        }
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_ARRAY) {
            Uri[] results = null;
            boolean isHasClip = false;
            if (resultCode == Activity.RESULT_OK) {
                // A successful result with no pending callback has nothing to answer.
                if (mUploadMessageArray == null) {
                    return;
                }
                if (intent != null) {
                    ClipData clipData = intent.getClipData();
                    // Clip data means several items, so resolving them moves to the worker thread
                    // and the answer arrives later through UIHandler; isHasClip prevents the null
                    // answer below.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        isHasClip = true;
                        mWorkerHandler.removeMessages(WorkerHandler.WORKER_GET_FILE_URI);
                        mWorkerHandler.obtainMessage(WorkerHandler.WORKER_GET_FILE_URI, clipData).sendToTarget();
                    } else {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            String path = KugouWebUtils.getPath(getContext(), uri);
                            if (!TextUtils.isEmpty(path)) {
                                results = new Uri[]{Uri.fromFile(new File(path))};
                                if (DebugLog.debug) {
                                    DebugLog.errorTag("AbsBaseFlexoWebFragment", "5.0以上：clipData = null, results = " + results[0]);
                                }
                            }
                        }
                    }
                }
            }
            if (!isHasClip) {
                if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(results);
                    mUploadMessageArray = null;
                }
            }
        } else if (requestCode == CAPTURE_RESULT_CODE) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadMessageArray == null) {
                    return;
                }
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String path = KugouWebUtils.getPath(getContext(), uri);
                        if (!TextUtils.isEmpty(path)) {
                            results = new Uri[]{Uri.fromFile(new File(path))};
                        }
                    }
                } else if (!TextUtils.isEmpty(mPhotoPath)) {
                    results = new Uri[]{Uri.fromFile(new File(mPhotoPath))};
                }
            }
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(results);
                mUploadMessageArray = null;
            }
        }
    }


    /**
     * Checks storage readiness and the camera feature before starting capture, and either failure
     * answers the upload with null. Any earlier file at the fixed path is deleted and its
     * directory created before the camera is launched.
     */
    private void openCamera() {
        if (!AndroidUtils.isSdCardReady()) {
            ToastUtils.makeText(getContext(), "空间不足");
            cancelUploadMessageArray();
            return;
        }
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            mPhotoPath = StoragePaths.otherImagesDir + "student_indentify_image.jpg";
            File file = new File(mPhotoPath);
            File parentFile;
            if (file.isFile() && file.exists()) {
                com.zaltatro.common.utils.FileUtils2.deleteFile(file);
            }
            parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils2.getFileUri(FxApplication.appContext, file));
            // On API 24 and up, the read-permission flag is added for the app that receives the
            // output URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(i, CAPTURE_RESULT_CODE);
        } else {
            cancelUploadMessageArray();
        }
    }

    private Uri getUriForFile(File file) {
        Uri uri;
        if (file == null) {
            throw new NullPointerException();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(FxApplication.appContext, "com.zaltatro.collegeshortvideo.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public String getCurrentUrl() {
        return null;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Connects on construction, scans the one file as image/jpeg once connected, and disconnects
     * after the scan, so the instance must stay reachable until onScanCompleted.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }

    }

}
