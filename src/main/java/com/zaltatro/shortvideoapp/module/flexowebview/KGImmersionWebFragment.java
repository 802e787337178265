/*
 * Shows a web page in a fragment whose layout holds a WebView, a loading view and a refresh view
 * that is added on first need. On view creation it reads the fragment arguments, falls back to a
 * bundled asset page when no URL is given, and appends a device-derived code/hash query for two
 * listed hosts. Once the activity exists, a WorkerHandler on the worker looper loads the URL and
 * then sends a HEAD request to record the server's status code; with no usable network the refresh
 * bar is shown instead. showLoadingView, showRefreshBar and showWebView switch which of the three
 * views is visible, and reFresh re-queues the WebView's current URL through the same handler.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.flexowebview.util.MD5Util;
import com.zaltatro.shortvideoapp.module.flexowebview.util.NetUtils;
import com.zaltatro.shortvideoapp.module.flexowebview.util.SkinCommonProgressBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class KGImmersionWebFragment extends AbsFlexoLogicFragment implements IKugouTingWebCallback {

    private FrameLayout mContentLayout;
    /**
     * Fallback page that dealIntent uses when the arguments carry no web_url or an empty one.
     */
    private final String mTestUrl = "file:///android_asset/android_conn/index.html";
    private String mUrl = "";
    private boolean canIgnoreWebView = true;
    private boolean hasMenu = true;
    private boolean hasTitleMenuButton = true;
    private boolean mIsShowPlayerBar = true;
    private boolean mIsImmersion = false;
    private boolean mIsHighSong = false;
    private boolean mIsTagPage = false;
    private boolean isLastPageShowPlayingBar = true;
    private volatile boolean hasAddApmFs = false;
    private volatile boolean hasOnReceivedErrorSendApm = false;
    protected boolean mIsAutoWebView = false;

    public static final String EXTRA_IGNORE_WEBVIEW = "ignore_webview";
    public static final String EXTRA_HAS_MENU = "felxo_fragment_has_menu";
    public static final String EXTRA_HAS_TITLE_MENU = "felxo_fragment_has_title_menu";
    public static final String SP_WEB_ERROR = "sp_web_error";
    public static final String EXTRA_IS_TAG_PAGE = "is_tag_page";
    public static final String EXTRA_CACHE_MODE = "extra_cache_mode";
    public static final String EXTRA_IS_IMMERSION = "extra_is_immersion";
    public static final String EXTRA_IS_HIGH_SONG = "is_high_song";
    public static final String KG_IMMERSION_WEB_FRAGMENT_SHOW_HIDE_FUN = "kg_immersion_web_fragment_show_hide_fun";

    private final int MENU_REFRESH = 0;
    private final int MENU_OPEN_URL = 1;
    private final int MENU_COPY_URL = 2;
    private final int MENU_HISTORY = 3;
    private final int MENU_SHARE = 4;
    private final int MENU_INPUT_URL = 5;

    // 是否在Activity中打开的标示
    private Boolean mIsInActvity;
    private LinearLayout mLoadingView; //加载时候的View
    private LinearLayout mRefreshView;
    private ImageView mRefreshButton;
    /**
     * Created in onActivityCreated; both the first load and every reFresh are posted through it.
     */
    private WorkerHandler mWorkerHandler;
    /**
     * Created lazily by validStatusCode, reused for later checks, and shut down and cleared in
     * onDestroy.
     */
    private HttpClient mHttpClient;
    /**
     * Last result of validStatusCode: an HTTP status, or -1 when the request threw. It is written
     * on the handler's looper thread.
     */
    private volatile int urlHttpCode;
    /**
     * Cached "code=...&hash=..." query fragment, built on the first appendAntiBrush call and
     * reused for every later URL.
     */
    private String mAntiBrush;
    private final String INPUTABLE_USER_NAME = "exampleuser";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // emptyView is a field inherited from the parent fragment.
        View view = inflater.inflate(R.layout.nd, container, false);
        emptyView = view.findViewById(R.id.vn);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化各个变量
     */
    private void initExtraArgments() {
        // Each flag falls back to the default given here when its key is absent; getArguments()
        // must be non-null or this method throws.
        canIgnoreWebView = getArguments().getBoolean(EXTRA_IGNORE_WEBVIEW, true);
        hasMenu = getArguments().getBoolean(EXTRA_HAS_MENU, true);
        hasTitleMenuButton = getArguments().getBoolean(EXTRA_HAS_TITLE_MENU, true);
        mIsImmersion = getArguments().getBoolean(EXTRA_IS_IMMERSION, false);
        mIsHighSong = getArguments().getBoolean(EXTRA_IS_HIGH_SONG, false);
        mIsTagPage = getArguments().getBoolean(EXTRA_IS_TAG_PAGE, false);
        // Can be null or empty; dealIntent then replaces it with mTestUrl.
        mUrl = getArguments().getString("web_url");
        // The single-argument getBoolean yields false when "web_activity" is absent.
        mIsInActvity = getArguments().getBoolean("web_activity");
        mTitle = getArguments().getString("web_title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugLog.debug) {
            DebugLog.errorTag("webdev", "KGImmersionWebFragment-->onViewCreated,canIgnoreWebView=" + canIgnoreWebView);
        }

        // Arguments and views are set up before the parent's onViewCreated runs, so mWebView and
        // the other view fields are already assigned when it does.
        dealIntent();
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
        // Resizes the window for the soft keyboard while this page is shown; onDestroyView
        // switches back to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mIsAutoWebView = getArguments().getBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler runs on getWorkLooper(), so loading and the blocking status check stay off
        // the UI thread.
        mWorkerHandler = new WorkerHandler(getWorkLooper(), this);

        // With no usable network, only the refresh bar is shown. Otherwise an empty message is
        // posted, which has no obj, so the handler falls back to mUrl.
        if (!NetUtils.isAvalidNetSetting()) {
            showRefreshBar();
        } else {
            mWorkerHandler.sendEmptyMessage(WorkerHandler.WORKER_MSG_LOAD_URL);
        }
    }

    private void dealIntent() {
        initExtraArgments();
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = mTestUrl;
        }
        // Runs after the fallback, so the asset page goes through appendAntiBrush as well.
        mUrl = appendAntiBrush(mUrl);
        if (DebugLog.debug) {
            DebugLog.debugTag("BLUE", "mUrl is " + mUrl);
        }
    }

    private void initViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.vm);
        // Fully transparent background, so whatever lies behind the WebView shows through until
        // the page draws.
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
        // In immersion mode the progress bar is not looked up here, so mProgressBar keeps whatever
        // value it already had.
        if (!mIsImmersion) {
            mProgressBar = (SkinCommonProgressBar) view.findViewById(R.id.vq);
        }

        mLoadingView = (LinearLayout) view.findViewById(R.id.vo);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // API 14 and later pin text zoom at 100% so the page ignores system font scaling; older
        // versions fall back to the NORMAL text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.getSettings().setTextZoom(100);
        } else {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
        mContentLayout = (FrameLayout) view.findViewById(R.id.vl);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLayer(WebView webView, int type) {
        if (webView != null) {
            webView.setLayerType(type, null);
        }
    }

    /**
     * 判断是否需要添加一个参数
     */
    @Override
    protected String appendAntiBrush(String url) {
        // On first use, the device IMEI is MD5-hashed and lowercased, and that value plus a salt
        // constant is hashed again to form the cached code/hash pair. The pair is appended only if
        // the URL does not already contain it, the host is one of the two listed, and the URL has
        // neither a code nor a hash parameter. Any exception along the way leaves the URL exactly
        // as it was passed.
        try {
            if (TextUtils.isEmpty(mAntiBrush)) {
                String imei = new MD5Util().getMD5ofStr(NetUtils.getIMEI(getContext()), "UTF-8").toLowerCase();
                String md5Imei = new MD5Util().getMD5ofStr(imei + "YOUR_ANTI_BRUSH_SALT", "UTF-8").toLowerCase();
                mAntiBrush = "code=" + imei + "&hash=" + md5Imei;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String codeParam = uri.getQueryParameter("code");
            String hashParam = uri.getQueryParameter("hash");
            if (!url.contains(mAntiBrush) && (host.equals("topic.app.example") || host.equals("event.app.example"))) {
                if (TextUtils.isEmpty(codeParam) && TextUtils.isEmpty(hashParam)) {
                    String prefix = "?";
                    if (url.indexOf(prefix) > 0) {
                        prefix = "&";
                    }
                    url += prefix + mAntiBrush;
                }
            }
        } catch (Exception e) {
            //ignore.
        }
        return url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Calls WebView.onResume by reflection; any failure is only printed, and the fragment
            // still resumes.
            Method method = mWebView.getClass().getMethod("onResume");
            method.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Mirrors onResume by calling WebView.onPause by reflection, with failures only
            // printed.
            Method method = mWebView.getClass().getMethod("onPause");
            method.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the pan soft-input mode that onViewCreated replaced with resize.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Timestamp set by showLoadingView and read by showWebView, only to log the load time in debug
     * builds.
     */
    long start;

    @Override
    protected void showLoadingView() {
        // The loading view is made visible only in immersion mode, but the refresh view and the
        // WebView are hidden in every mode.
        if (mLoadingView != null && mLoadingView.getVisibility() != View.VISIBLE && mIsImmersion) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.INVISIBLE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }
        start = System.currentTimeMillis();
        if (DebugLog.debug) {
            DebugLog.errorTag("loadtimer", "load start.");
        }

    }

    @Override
    protected Class getJsInterface() {
        // JavaWebExternal is supplied both as the JavaScript interface class here and as a new
        // instance in getJsObject.
        return JavaWebExternal.class;
    }

    @Override
    protected Object getJsObject() {
        return new JavaWebExternal();
    }

    @Override
    protected void showRefreshBar() {
        // The refresh view is inflated and attached the first time this runs; the WebView, loading
        // view and progress bar are then hidden.
        initRefreshView();
        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.VISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected boolean isLoadingViewShowing() {
        // False when the loading view has not been found or is not visible.
        return mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void showWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
        }

        if (DebugLog.debug) {
            DebugLog.errorTag("loadtimer", "load end. cost time: " + (System.currentTimeMillis() - start));
        }

    }

    @Override
    public String getNetStatusByWeb() {
        return null;
    }

    @Override
    public String getSystemInfo() {
        return null;
    }

    @Override
    public void onSwipeSlideBack(int type) {

    }

    @Override
    public void onShowCommentView() {

    }

    @Override
    public void reFresh() {
        // Without a network, only a toast is shown. Otherwise mFailURL is cleared, the loading
        // view is shown, and the WebView's current URL is posted after convertURL. If getUrl() is
        // null, convertURL returns null and the handler reloads mUrl.
        if (!NetUtils.isAvalidNetSetting()) {
            ToastUtils.makeText(getContext(), "无网络连接");
        } else {
            mFailURL = null;
            showLoadingView();

            Message msg = mWorkerHandler.obtainMessage();
            msg.what = WorkerHandler.WORKER_MSG_LOAD_URL;

            String url = mWebView.getUrl();
            url = convertURL(url);// 需要过滤一下

            msg.obj = url;
            mWorkerHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        // The HTTP client and the WebView are released before the parent's onDestroy; mWebView is
        // nulled after destroy().
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        if (isLastPageShowPlayingBar != mIsShowPlayerBar && mIsShowPlayerBar == false) {
            if (DebugLog.debug) {
                DebugLog.info("dev 网页 bar 显示");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Sends a HEAD request with the shared client and returns its status code, for example 404 for
     * a missing page. Any exception, such as a network error, gives -1. Call it only off the UI
     * thread, because the request blocks.
     */
    private int validStatusCode(String url) {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
        }
        int httpCode = -1;
        try {
            HttpHead httpGet = new HttpHead(url);

            HttpResponse response = mHttpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            String tempStatusCode = String.valueOf(statusCode);
            if (!tempStatusCode.startsWith("4") && !tempStatusCode.startsWith("5")) {
                httpCode = Integer.valueOf(tempStatusCode);
            } else {
                httpCode = Integer.valueOf(tempStatusCode);
            }

        } catch (Exception e) {
            if (DebugLog.debug) {
                DebugLog.errorTag("dev log", e.getMessage());
            }

            httpCode = -1;
        }
        return httpCode;
    }

    /**
     * Static class holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive; handling stops once the fragment is gone or not alive.
     */
    private static class WorkerHandler extends Handler {

        public static final int WORKER_MSG_LOAD_URL = 1;
        private WeakReference<KGImmersionWebFragment> weakReference;

        public WorkerHandler(final Looper looper, KGImmersionWebFragment fragment) {
            super(looper);
            weakReference = new WeakReference<KGImmersionWebFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            final KGImmersionWebFragment fragment = weakReference.get();
            if (fragment == null || fragment.isAlive == false) {
                return;
            }

            switch (msg.what) {
                case WORKER_MSG_LOAD_URL: {
                    // The runnable runs later on the UI thread, so isAlive is checked again there
                    // before the layer type is changed.
                    fragment.runOnUITread(new Runnable() {
                        @Override
                        public void run() {
                            // 安全性检查
                            if (fragment.isAlive == false) {
                                return;
                            }
                            // 高歌单
                            if (fragment.mIsHighSong) {
                                // 使用软件绘制层
                                fragment.setLayer(fragment.mWebView, View.LAYER_TYPE_SOFTWARE);
                            }
                        }
                    });

                    // The obj is set by reFresh; the initial load sends no obj, so mUrl is used.
                    String url = (String) msg.obj;
                    if (TextUtils.isEmpty(url)) {
                        url = fragment.mUrl;
                    }
                    int code = 0;
                    fragment.setProgress(0);
                    fragment.loadUrl(url);

                    //检测远程服务器的状态码

                    code = fragment.validStatusCode(url);
                    fragment.urlHttpCode = code;

                    break;
                }

            }
        }
    }

    /**
     * Trims the URL and encodes each '|' as %7C; for example " a|b " becomes "a%7Cb". A null input
     * throws inside the try, so null is returned.
     */
    public String convertURL(String rawUrl) {

        String url = null;
        try {

            url = rawUrl.trim().replace("|", "%7C");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }


    /**
     * Builds the refresh view only once. A tap reloads only when the network check passes at that
     * moment.
     */
    private void initRefreshView() {
        if (mRefreshView == null) {
            mRefreshView = (LinearLayout) View.inflate(getActivity(), R.layout.em, null);
            mContentLayout.addView(mRefreshView);
            mRefreshButton = (ImageView) mContentLayout.findViewById(R.id.qr);
            final View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetUtils.isAvalidNetSetting()) {
                        reFresh();
                    }
                }
            };
            mRefreshButton.setOnClickListener(refreshOnClickListener);
        }
    }

    /**
     * Chrome client that copies each non-empty page title into mTitle; an empty or null title
     * keeps the earlier one.
     */
    class FlexoImmersionWebChromeClient extends FlexoWebChromeClient {

        public FlexoImmersionWebChromeClient(String injectedName, Class injectedCls) {

            super(injectedName, injectedCls);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }
        }
    }
}
