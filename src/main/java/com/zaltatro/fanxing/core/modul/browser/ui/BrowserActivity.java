/*
 * Hosts a WebView that loads the URL passed as the intent data, and finishes at once when there is
 * none. Page events from BrowserWebViewClient and CustomViewChromeClient are turned into numbered
 * messages for MainHandler. The handler then updates the progress bar, title, share helpers and
 * JavaScript callbacks on the main thread. handleSpecialUrl runs on the first page start and on
 * each navigation the WebView offers to override, and it sends live-room, in-app message and
 * payment scheme links out of the WebView. The onEventMainThread methods near the end handle
 * share, finish, page-redirect and activity-result events.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.base.event.FinishPageEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.browser.event.BrowserLoadEvent;
import com.zaltatro.fanxing.core.modul.browser.helper.BrowserHost;
import com.zaltatro.fanxing.core.modul.browser.helper.DownloadListenerFactory;
import com.zaltatro.fanxing.core.modul.browser.helper.HijackDefender;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.ShareHelper;
import com.zaltatro.fanxing.modul.auth.controller.AuthController;
import com.zaltatro.fanxing.modul.auth.controller.AuthStatusController;
import com.zaltatro.fanxing.modul.capture.CaptureRenderer;
import com.zaltatro.fanxing.modul.mainframe.helper.AppInstallUtil;
import com.zaltatro.fanxing.modul.me.entity.ActivityResultInfo;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WebView浏览器
 */
public class BrowserActivity extends BaseUIActivity implements BrowserHost {

    /**
     * Also serves as a marker for onDestroy: it stays null when onCreate returned early, so
     * WebView cleanup is skipped.
     */
    private ViewGroup contentContainer; // 根布局

    private WebView webView;

    private ProgressBar progressBar;

    private ImageView moreButton; // 更多选项弹出菜单触发按钮

    /**
     * Holds the full-screen view a page requests, such as a video player. It is visible only while
     * customView is non-null.
     */
    private FrameLayout customViewContainer;

    /**
     * Set in onShowCustomView and cleared in onHideCustomView. The back key and both of those
     * callbacks check it to see whether full-screen mode is active.
     */
    private View customView = null;

    /**
     * Kept as a field so that onStop and the back key can force a custom view closed.
     */
    private CustomViewChromeClient chromeClient; // WebView ChromeClient

    private DownloadListenerFactory downloadHelper; // WebView下载管理代理

    /**
     * Assigned from webView in onCreate before initWebSettings runs, because that method works
     * through this field.
     */
    private WebSettings webSettings;

    private PopupWindow morePopup; // 更多选项弹出菜单

    private ShareHelper shareHelper; // 分享

    private JavascriptMessageHelper jsMessageHelper; // Wap页面JavaScript调用客户端

    /**
     * Loading dialog shown while shareWebPage saves a screenshot. It is dismissed on the UI thread
     * once the save is done.
     */
    private Dialog shareDialog;

    /**
     * A FinishPageEvent closes this page only when this flag is set.
     */
    private boolean fromLiveRoom;

    /**
     * Lets helpers that hold this activity as a BrowserHost reach it as an Activity.
     */
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    // LOLLIPOP以下文件上传回调
    private ValueCallback<Uri> uploadMessage;

    // above LOLLIPOP文件上传回调
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * True between onPageStarted and onPageFinished. shareWeb ignores taps while it is set.
     */
    private boolean pageLoading = false;

    /**
     * Cleared on the first onPageStarted, so handleSpecialUrl checks only the initial URL there.
     * Later navigations are checked in shouldOverrideUrlLoading.
     */
    private boolean firstPage = true;

    /**
     * Page URL recorded when a BrowserLoadEvent replaces that page. If the WebView later starts
     * loading this same URL, onPageStarted finishes the activity.
     */
    private String pendingUrl;

    // 页面图片
    private String imageUrl = null;

    /**
     * Read from the intent with a default of true. It gates both onReceivedTitle and handler
     * message 6.
     */
    private boolean canUpdateTitle = true;

    /**
     * Keeps only a weak reference to the activity and drops messages once the activity is
     * finishing.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * Comes from the can_go_back extra, default true. When false, the back key skips WebView
     * history except on the renewal page path checked in canWebViewGoBack.
     */
    private boolean canGoBackFlag;

    /**
     * The same extra also makes onCreate show the custom back icon.
     */
    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false);
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }

    /**
     * Order matters here. Settings, helpers and both clients are installed before loadUrl, so they
     * are already in place when the first page starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canUpdateTitle = getIntent().getBooleanExtra("KEY_IS_CAN_UPDATE_TITLE", true);

        // 获取网址或配置信息
        Uri uri = getIntent().getData();
        // Without intent data there is nothing to load. The activity finishes with no transition,
        // and contentContainer stays null.
        if (uri == null) {
            FxLogger.debug("BROWSER", "uri is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        String url = uri.toString();
        // A Uri whose string form is empty is treated the same as a missing one.
        if (TextUtils.isEmpty(url)) {
            FxLogger.debug("BROWSER", "url is null!");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.ea);

        contentContainer = (ViewGroup) findView(R.id.th);
        webView = (WebView) findView(R.id.b1);
        progressBar = (ProgressBar) findView(R.id.xf);
        customViewContainer = (FrameLayout) findView(R.id.xg);

        // initWebSettings reads this field, so it must be assigned first.
        webSettings = webView.getSettings();
        initWebSettings();

        // Each helper receives this activity as its BrowserHost. jsMessageHelper is released in
        // onDestroy.
        downloadHelper = new DownloadListenerFactory(this);
        shareHelper = new ShareHelper(this);
        fromLiveRoom = getIntent().getBooleanExtra("KEY_FROM_LIVEROOM", false);
        jsMessageHelper = new JavascriptMessageHelper(this);

        // Unregistered in onDestroy. Every connectivity broadcast rebuilds the user-agent with the
        // new network type.
        registerConnectivityReceiver();

        // show_more_button defaults to true, so the menu button appears unless the caller turns it
        // off.
        boolean isShowMoreBt = getIntent().getBooleanExtra("show_more_button", true);
        canGoBackFlag = getIntent().getBooleanExtra("can_go_back", true);
        if (isShowMoreBt){
            showMoreButton();
        }

        webView.setWebViewClient(new BrowserWebViewClient());
        // Exposes a checker to page scripts as window.hijeck_caller, and onPageFinished calls its
        // check method. The checker is keyed by this activity's hashCode, the same value that the
        // BrowserLoadEvent handler compares targetId with.
        webView.addJavascriptInterface(new HijackDefender.HijackChecker(HijackDefender.getInstance(), hashCode()),
                "hijeck_caller");
        chromeClient = new CustomViewChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadHelper.createDownloadListener());
        // The first onPageStarted can still divert this URL through handleSpecialUrl and finish
        // the activity.
        webView.loadUrl(url);

        boolean isBack = getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false);
        if (isBack) {
            showBackIcon();
        }

    }

    /**
     * Keeps the NetType part of the user-agent in step with the current network.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            applyUserAgent(webView);
        }
    };

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        // Any exception is swallowed, such as the one thrown when the receiver is not registered,
        // so teardown continues.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Enables JavaScript, script-opened windows, DOM storage, pinch zoom and wide-viewport
     * overview layout. From API 21 it also allows mixed HTTP content on HTTPS pages in
     * compatibility mode. It ends by adding the app token to the user-agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        applyUserAgent(webView);
    }

    public static void applyUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // 先去除原有的网络后缀及版本号
        int index = ua.indexOf(" Fanxing2");
        if (index != -1) {
            ua = ua.substring(0, index);
        }

        ua = ua + " Fanxing2/6." + SdkFacade.getVersionCode() + "." + SdkFacade.getVersionName()
                + " NetType/" + getNetTypeName(webView.getContext());
        settings.setUserAgentString(ua);

    }

    /**
     * Maps a NetworkUtils type to the label written after NetType/. Any value not listed yields
     * the label UNKNWON.
     */
    private static String getNetTypeName(Context context) {
        String name;
        switch (NetworkUtils.getNetworkType(context)) {
            case NetworkUtils.TYPE_WIFI:
                name = "WIFI";
                break;
            case NetworkUtils.TYPE_2G:
                name = "2G";
                break;
            case NetworkUtils.TYPE_3G:
                name = "3G";
                break;
            case NetworkUtils.TYPE_4G:
                name = "4G";
                break;
            case NetworkUtils.TYPE_NONE:
                name = "NONE";
                break;
            default:
                name = "UNKNWON";
                break;

        }
        return name;
    }

    /**
     * Places the menu button in the title bar's right slot. The 20 dp right margin is converted to
     * pixels for the device's density, and a tap opens the popup anchored at the button.
     */
    private void showMoreButton() {
        moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.x3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = AndroidUtils.dpToPx(this, 20.0F);
        lp.gravity = Gravity.CENTER_VERTICAL;
        setTopRightView(moreButton, lp);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });
    }

    /**
     * Evaluates window.<callbackString> in the page, so the caller passes a whole expression such
     * as "name()". Nothing runs when isAlive is false or the string is null or empty.
     */
    private void runJsCallback(String callbackString) {
        if (!isAlive || callbackString == null || TextUtils.isEmpty(callbackString)) {
            return;
        }
        webView.loadUrl("javascript:" + "window." + callbackString);
    }

    /**
     * Runs WebView cleanup only when onCreate got as far as the layout. The WebView is removed
     * from its parent before destroy so it is out of the view tree when destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentContainer != null) {
            unregisterConnectivityReceiver();
            contentContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            jsMessageHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist only from API 11, which is why the version is
        // checked.
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }

    }

    /**
     * Leaves a full-screen custom view when the activity stops, which restores portrait and the
     * action bar. onHideCustomView returns at once if no custom view is shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Back first closes a full-screen custom view, then steps back through WebView history. If
     * canWebViewGoBack is true but the WebView has no history, the key falls through to the base
     * handler.
     */
    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (customView != null || canWebViewGoBack())) {

            if (customView != null) {
                chromeClient.onHideCustomView();
                return true;
            } else if (webView.canGoBack()) {
                FxLogger.debug("BROWSER", "webview 返回上一页");
                webView.goBack();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Returns true on the renewal page path whenever it has history, whatever canGoBackFlag says.
     * Otherwise it returns the flag.
     */
    private boolean canWebViewGoBack() {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("rmobile/liveMall/views/renewal") && webView.canGoBack()) {
                return true;
            }
        }
        return canGoBackFlag;
    }

    /**
     * Request code 100 belongs to jsMessageHelper and is not passed to the base class. Code 300 is
     * the file chooser started by onShowFileChooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            jsMessageHelper.handleResult();
        } else {
            if (requestCode == 300) {
                // Returns without calling super when no upload callback is waiting.
                if (null == uploadMessage && null == uploadMessageAboveL)
                    return;
                Uri result;
                // A URI is produced only for a successful result with data. A cancel delivers
                // null, so the pending upload on the page is still completed.
                result = (data != null && resultCode == RESULT_OK) ? (data.getData()) : null;
                // The API 21+ callback takes precedence, and handleFileChooserResult builds its
                // URI array.
                if (null != uploadMessageAboveL) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Answers the page's chooser once and clears the callback. A multi-select ClipData fills the
     * array, but a non-null data string then replaces it with one URI. Three clip items and no
     * data string give three URIs; a single pick with both set gives just that URI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != 300 || uploadMessageAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // A cancelled or empty pick passes null, which the WebView treats as no file chosen.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Builds the popup on the first call and reuses it afterwards. Each time it is shown at the
     * container's top on screen, right-aligned with a margin.
     */
    private void showMorePopup(View parent) {
        if (morePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.eb, null);
            int popWidth = getResources().getDimensionPixelOffset(R.dimen.ch);
            int popHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            View shareLayout = findViewAndClick(view, R.id.ir, menuClickListener);
            findViewAndClick(view, R.id.xi, menuClickListener);
            findViewAndClick(view, R.id.xm, menuClickListener);
            findViewAndClick(view, R.id.xk, menuClickListener);

            // In test mode the share item is hidden while the other items stay.
            if (SdkFacade.isTestMode()) {
                shareLayout.setVisibility(View.GONE);
            }
            morePopup = new PopupWindow(view, popWidth, popHeight);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // A transparent background is set together with outside-touchable so that taps outside
            // the popup dismiss it.
            morePopup.setBackgroundDrawable(new ColorDrawable(0));
        }

        // ints[]: x和y 坐标的大小，长度为2
        int[] ints = new int[2];
        // 设置到屏幕距离
        contentContainer.getLocationOnScreen(ints);

        // x is measured from the left edge. Example: a 1080 px container, a 400 px popup and a 30
        // px margin give 1080 − 400 − 30 = 650.
        int xx = (int) (contentContainer.getWidth() - morePopup.getWidth() - getResources().getDimension(R.dimen.ex));

        // y is the container's top edge on screen, taken from the second slot of the location
        // array.
        morePopup.showAtLocation(parent, Gravity.NO_GRAVITY, xx, ints[1]);
    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * A tap refused by ClickDelayHelper.allowClick does nothing and leaves the popup open. Every
     * other tap runs its item and dismisses the popup.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ClickDelayHelper.allowClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.xk) { // 在系统浏览器打开
                openInSystemBrowser();
            } else if (id == R.id.ir) { // 分享
                shareWeb();
            } else if (id == R.id.xm) { // 复制地址
                copyPageUrl();
            } else if (id == R.id.xi) { // 刷新
                reloadPage();
            }
            dismissMorePopup();
        }
    };

    private void reloadPage() {
        webView.reload();
    }

    private void copyPageUrl() {
        // Copies whatever URL the WebView shows now, which may differ from the URL passed in the
        // intent.
        ClipboardUtils.copyText(this, webView.getUrl());
        mToast = ToastUtils.makeText(this, getString(R.string.a2q));
    }

    private void shareWeb() {

        // Share config is requested only after the page has finished loading, so taps during a
        // load are dropped.
        if (!pageLoading) {
            shareHelper.requestShareConfig();
        }
    }

    private void onJsonMessage(JSONObject jsonStr) {

    }

    /**
     * 在系统浏览器打开当前页面
     */
    private void openInSystemBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty URL does nothing. If no app can handle the view intent, startActivity throws
        // and a toast says that no browser is installed.
        try {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mToast = ToastUtils.makeText(this, "当前设备没有安装浏览器");
        }
    }

    /**
     * 解析scheme URL，捕获无法在webView中加载的URL，进行对应的逻辑处理
     *
     * @param url 待判断URL
     * @return true:捕获URL false：不是特殊URL，须交由WebView来加载
     */
    public static boolean handleSpecialUrl(WebView webView, String url) {
        // Prefixes are checked in order, and true means the URL was consumed. For live-room links
        // the result is true only if the launch did not throw.
        boolean result = false;
        Context context = webView.getContext();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Three prefix forms are accepted. If the launch fails, result stays false and the WebView
        // loads the URL itself.
        if (url.startsWith("fanxing://live.example?action=")
                || url.startsWith("fanxing://live.example/?action=")
                || url.startsWith("http://live.example/?action=")) {
            try {
                Intent intent = FxCoreLiveActivity.buildViewIntent(context, false, url);
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("fanxing2://")) {
            int index = url.indexOf("fanxing2://send.message/?");
            if (index != -1) {
                String message = url.substring(index + "fanxing2://send.message/?".length());
                try {
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                FxLogger.info("BROWSER", "url message:" + message);

                // The page the WebView shows now is passed as the source URL of the message.
                JavascriptMessageHelper.sendMessageFromWeb(context, false, webView.getUrl(), message);
                result = true;
            }
        } else if (url.startsWith("weixin://wap/pay?")) {
            // 微信 or 支付宝 支付 调用
            if (AppInstallUtil.isInstalled(context, "com.tencent.mm")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                ToastUtils.makeToast(context, "还没安装微信额", Toast.LENGTH_LONG);
            }
            // Payment links are consumed whether or not the app is installed, so the WebView never
            // tries to load the scheme itself.
            result = true;
        } else if (url.startsWith("alipays://")) {
            // Handled the same way as the previous scheme, but checked against a different
            // package.
            if (AppInstallUtil.isInstalled(context, "com.eg.android.AlipayGphone")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                ToastUtils.makeToast(context, "还没安装支付宝额", Toast.LENGTH_LONG);
            }
            result = true;
        }
        return result;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Lets helpers post to MainHandler. The codes it understands are listed at that class.
     */
    @Override
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Returns the first .png or .jpg resource seen on the current page, or null. onPageStarted
     * resets it.
     */
    @Override
    public String getDefaultImageUrl() {
        return imageUrl;
    }

    /**
     * Captures the WebView on the UI thread, saves the bitmap on a worker thread, then gives both
     * to shareHelper back on the UI thread and closes the loading dialog. If the capture returns
     * null, nothing happens.
     */
    private void shareWebPage() {
        if (webView != null && shareHelper != null) {
            // 页面截屏
            final Bitmap viewBitmap = CaptureRenderer.captureView(webView);
            if (viewBitmap != null) {
                shareDialog = DialogUtils.createLoadingDialog(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The local imageUrl shadows the field and is passed only to shareHelper.
                        // The page image field is left unchanged.
                        final String imageUrl = CaptureRenderer.saveBitmap(viewBitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareHelper.setShareImage(viewBitmap, imageUrl);
                                if (shareDialog != null && shareDialog.isShowing())
                                    shareDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @SuppressWarnings("deprecation")
    class CustomViewChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            FxLogger.verbose("BROWSER", "onShowCustomView");
            if (customView != null) {// 避免重复操作
                callback.onCustomViewHidden();
                return;
            }
            customViewContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideActionBar();
        }

        @Override
        public void onHideCustomView() {// 退出全屏的时候
            FxLogger.verbose("BROWSER", "onHideCustomView");
            if (customView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            customViewContainer.removeView(customView);
            customView.setVisibility(View.GONE);
            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            customView = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showActionBar();
        }

        @Override
        @Deprecated
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each overflow grants twice the storage the page asked for, so 5 MB required gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles replace the activity title only while canUpdateTitle is set.
            if (canUpdateTitle) {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress goes to MainHandler as message 3, with the percentage in arg1.
            handler.obtainMessage(3, newProgress, 0).sendToTarget();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            if (!TextUtils.isEmpty(message) && !message.startsWith("kugouurl://start.music/?")) {
                int index = message.indexOf("fanxing2://send.message/?");
                if (index != -1) {
                    message = message.substring(index + "fanxing2://send.message/?".length());
                }
                FxLogger.info("BROWSER", "收到网页调用信息message:" + message);

                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = message;
                sendMessage(msg);
            }

            result.confirm("true");
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), 300);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Asks the user once per request. Either answer is passed to the WebView with retain
            // set to false, so it is not remembered.
            DialogUtils.showOkCancelDialogCancelable(BrowserActivity.this, origin + " 请求获取您的位置信息", "允许", "拒绝", false,
                    new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    });
        }

    }

    /**
     * Intercepts requests and navigations, tracks loading state, and runs the markup check after
     * each page loads.
     */
    class BrowserWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            WebResourceResponse response = null;
            try {
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        URI uri = URI.create(url);
                        URL url1 = uri.toURL();
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                        conn.setRequestProperty("Referer", "http://m.live.example/");
                        conn.setRequestMethod("GET");
                        InputStream dis = conn.getInputStream();
                        response = new WebResourceResponse("text/html", "UTF-8", dis);
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                } else {
                    response = super.shouldInterceptRequest(view, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = super.shouldInterceptRequest(view, url);
            }

            return response;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            FxLogger.info("BROWSER", "onPageStarted: " + url);
            imageUrl = null;// 重置图片地址
            pageLoading = true;

            if (firstPage) {
                firstPage = false;
                boolean isSpecialUrl = BrowserActivity.handleSpecialUrl(BrowserActivity.this.webView, url);
                if (isSpecialUrl) {
                    webView.stopLoading();
                    finish();
                }
            }
            if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(url)) {
                webView.stopLoading();
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            handler.sendEmptyMessage(2);
            FxLogger.verbose("BROWSER", "onPageFinished 加载完成：" + url);
            // 转义后放入单引号字符串，避免地址中的引号破坏脚本
            String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            // The html element's inner markup is wrapped in head tags before it is passed to
            // check.
            String js = "javascript:" + String.format("window.%s.check('%s','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');", "hijeck_caller", escapedUrl);
            if (!url.startsWith("https://mclient.alipay.com")) {
                view.loadUrl(js);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FxLogger.verbose("BROWSER", "shouldOverrideUrlLoading 处理后的url：" + url);
            if (!BrowserActivity.handleSpecialUrl(webView, url)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "http://m.live.example");
                webView.loadUrl(url, extraHeaders);
                handler.sendEmptyMessage(1);
            }
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            FxLogger.warn("BROWSER", "doUpdateVisitedHistory:isReload:" + isReload + "  -->url" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (imageUrl == null && !TextUtils.isEmpty(url) && (url.contains(".png") || url.contains(".jpg"))) {
                imageUrl = url;
            }
        }

    }

    /**
     * Maps the share status to the code sent to the page: 0 gives 1, 1 gives 0, and any other
     * status gives -1.
     */
    public void onEventMainThread(ShareEvent shareEvent) {
        if (shareEvent != null) {
            if (shareEvent.status == 0) {
                jsMessageHelper.notifyShareResult(1);
            } else if (shareEvent.status == 1) {
                jsMessageHelper.notifyShareResult(0);
            } else {
                jsMessageHelper.notifyShareResult(-1);
            }
        }
    }

    /**
     * Only pages opened from the live room close on this event.
     */
    public void onEventMainThread(FinishPageEvent event) {
        if (event != null && fromLiveRoom) {
            finish();
        }
    }

    /**
     * Runs UI work by message code. The codes are 1 load start, 2 load end, 3 progress, 4 JS
     * callback, 5 page message and 6 title. Codes 7, 8 and 9 cover the share dialog, share from
     * JSON and share failure. Code 13 is screenshot share, 209 a JSON message and 210 an auth
     * status check. Unknown codes are ignored.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<BrowserActivity> activityRef;

        MainHandler(BrowserActivity activity) {
            this.activityRef = new WeakReference<BrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BrowserActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped, so views
            // are not touched after teardown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 1) { // 开始加载
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(0);
            } else if (msg.what == 2) { // 加载结束
                activity.progressBar.setVisibility(View.GONE);
            } else if (msg.what == 3) { // 加载进度
                activity.progressBar.setProgress(msg.arg1);
            } else if (msg.what == 4) { // 执行页面js回调
                activity.runJsCallback((String) msg.obj);
            } else if (msg.what == 5) { // 网页调用消息
                activity.jsMessageHelper.callJs((String) msg.obj);
            } else if (msg.what == 6) { // 更新标题
                if (activity.canUpdateTitle) {
                    // String.valueOf turns a null obj into the text "null".
                    activity.setTitle(String.valueOf(msg.obj));
                }
            } else if (msg.what == 7) {
                activity.shareHelper.showShareDialog((JSONObject) msg.obj);
            } else if (msg.what == 8) {
                activity.shareHelper.shareFromJson((JSONObject) msg.obj);
            } else if (msg.what == 9) {
                activity.jsMessageHelper.notifyShareResult(-1);
            } else if (msg.what == 209) {
                if (msg.obj != null) {
                    activity.onJsonMessage((JSONObject) msg.obj);
                }
            } else if (msg.what == 13) { // 截屏分享
                activity.shareWebPage();
            } else if (msg.what == 210) {
                // Starts a new auth status controller that is tied to this activity.
                AuthController controller = new AuthStatusController(activity);
                controller.start();

            }
        }

    }

    private void showBackIcon() {
        setTopLeftImage(R.drawable.xj);
    }

    /**
     * Acts only when targetId equals this activity's hashCode and the page is live. If the decoded
     * current URL equals pageUrl, it loads targetUrl and records pageUrl, so a later return to
     * that page finishes the activity. Exceptions are logged and ignored, such as the one from
     * decoding a null URL.
     */
    public void onEventMainThread(BrowserLoadEvent event) {
        if (event != null && event.targetId == hashCode() && webView != null && !isFinishing()) {
            try {
                String currentUrl = URLDecoder.decode(webView.getUrl(), "UTF-8");
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(event.pageUrl)) {
                    webView.loadUrl(event.targetUrl);
                    pendingUrl = event.pageUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs SdkFacade.tag as a window function call through message 4. For example, the tag
     * onResult runs window.onResult().
     */
    public void onEventMainThread(ActivityResultInfo activityResultInfoEvent) {
        if (activityResultInfoEvent != null && !TextUtils.isEmpty(SdkFacade.tag) && handler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = SdkFacade.tag + "()";
            handler.sendMessage(msg);
        }
    }
}
