/*
 * Hosts a web page inside a fragment and answers numbered commands the page sends through a
 * JavaScript bridge. In onViewCreated the Bundle arguments are read first (page URL, SSL flag,
 * in-page back flag). For two fixed hosts the URL gets a device-derived code/hash query pair. Then
 * the views are bound and the first load runs through a background executor that hops back to the
 * UI thread. Two onSuperCall overloads, one with a payload and one without, route command codes to
 * navigation, sharing, top-bar styling, user info and recording helpers. A stack of saved URLs,
 * filled by command 710, is checked on back press before in-page history.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction.TransactionRecordMainFragment;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.SignInDialog;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.SignInfoProtocol;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.controller.RecordLimits;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.flexowebview.entitiy.FeedBackLoginInfo;
import com.zaltatro.shortvideoapp.module.flexowebview.trace.ActivityForwardProtocol;
import com.zaltatro.shortvideoapp.module.flexowebview.util.MD5Util;
import com.zaltatro.shortvideoapp.module.flexowebview.util.NetUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web fragment that also serves as the command-code target and web callback. mWebView,
 * mProgressBar, mFailURL, canBackWeb, emptyView and mLlFelxo are inherited fields; this class
 * assigns them in initViews and dealIntent.
 */
public class KGFelxoWebFragment extends AbsFlexoLogicFragment implements CommandCode, IKugouTingWebCallback {


    public static final String KG_FELXO_WEB_IS_AUTO_WEB_VIEW = "KG_FELXO_WEB_IS_AUTO_WEB_VIEW";
    public static final String FROMTYPE = "from_type";
    public static final String FROM_COLLEAGER_INDENTIFY = "from_colleager_indentify";
    public final static String FROM_H5 = "from_h5";
    /**
     * Scroll state value that onScrollChanged treats as idle; it is compared with mOnScrollState.
     */
    private static final int NORMAL = 0;
    private final static String TAG = "KGFelxoWebFragment";

    private LinearLayout mRefreshView;
    private LinearLayout mLoadingView;
    private View mContentView;
    private ShareController mShareDelegate;
    /**
     * Holds the "code=...&hash=..." query fragment, computed once per fragment instance in
     * appendAntiBrush and reused for later URLs.
     */
    private String mAntiBrush;
    private final String mTestUrl = "";
    /**
     * After dealIntent this is never null: a missing argument becomes the empty string before the
     * anti-brush step.
     */
    protected String mUrl = "";


    public LinearLayout getLoadingView() {
        return mLoadingView;
    }

    public LinearLayout getRefreshView() {
        return mRefreshView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ds, container, false);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugLog.debug) {
            DebugLog.debugTag("exit-splash", "web view onViewCreated");
        }
        // Arguments are read before anything loads, so mUrl and the SSL and back flags are set by
        // the time onFirstLoadWebView and onBackPressed use them.
        dealIntent();
        initViews(view);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so page inputs are not
        // covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The superclass callback runs after initViews, so the inherited view fields are already
        // assigned when it runs.
        super.onViewCreated(view, savedInstanceState);
        // The first load is scheduled only after the web view is bound and mUrl has its anti-brush
        // parameters.
        onFirstLoadWebView();
        setWebViewCallBack(webViewCallBack);
        // A full-page request clears the BELOW anchor (anchor id 0 removes the rule), so the
        // content view starts at the top of its parent.
        if (getArguments().getBoolean("extra_full_page", false)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            mContentView.setLayoutParams(params);
        }
    }


    /**
     * Handles commands that carry a string payload, which is JSON for most codes. Most handled
     * cases return the fixed marker string. CMD_GET_USER_INFO returns user JSON and 1822008
     * returns a height JSON. Cases that break, and unknown codes, return the empty string.
     */
    @Override
    public String onSuperCall(int code, String str) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "code:" + code + " str:" + str);
        }
        switch (code) {
            // The page receives the JSON built by getUserInfo as the return value of the bridge
            // call.
            case CMD_GET_USER_INFO:
                DebugLog.debugTag("hch-webview", "CMD_GET_USER_INFO" + " with String");
                return getUserInfo();
            case CMD_JUMP_START_LOGIN:
                DebugLog.debugTag("hch-webview", "CMD_JUMP_START_LOGIN" + " with String");
                AppNavigator.openLoginPage(getActivity());
                break;
            case CMD_IS_IN_APP:
                DebugLog.debugTag("hch-webview", "CMD_IS_IN_APP" + " with String");
                return "1822";
            // Reads shareData.linkUrl/picUrl/content/title into the share controller and opens its
            // dialog. If shareData is absent, optJSONObject yields null; the resulting exception
            // is caught and only printed, so no dialog appears.
            case 115: {
                try {
                    JSONObject json = new JSONObject(str);
                    json.optString("shareName");
                    json.optString("topicName");
                    JSONObject shareData = json.optJSONObject("shareData");
                    String linkUrl = shareData.optString("linkUrl");
                    String picUrl = shareData.optString("picUrl");
                    String content = shareData.optString("content");
                    String title = shareData.optString("title");
                    if (mShareDelegate != null) {
                        mShareDelegate.setTitle(title);
                        mShareDelegate.setDescription(content);
                        mShareDelegate.setImagePath(picUrl);
                        mShareDelegate.setShareUrl(linkUrl);
                        mShareDelegate.showShareDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
            // Forwards the whole payload to openUrl, which picks the opener from its browser
            // field.
            case 123:
                DebugLog.debugTag("hch-webview", "123" + " cmd");
                openUrl(str);
                break;
            // Recolors the top bar and its line from a hex "background" and a 0–1 "alpha".
            case 1822005: {
                String colorString;
                double alpha;
                try {
                    // Hosts that are not BaseUIActivity have no top bar to color, so the payload
                    // is not even parsed.
                    if (!(getActivity() instanceof BaseUIActivity)) {
                        return "1822";
                    }
                    JSONObject json = new JSONObject(str);
                    colorString = json.optString("background");
                    // A missing alpha defaults to 1, which gives a fully opaque color.
                    alpha = json.optDouble("alpha", 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "1822";
                }
                try {
                    // Builds ARGB by OR-ing the alpha byte over the RGB value. Example: "#FF0000"
                    // with alpha 0.5 gives 0xFF0000 | (127 << 24) = 0x7FFF0000. An eight-digit hex
                    // above 0x7FFFFFFF makes parseInt throw; the second catch drops that silently
                    // and the color stays unchanged.
                    final int theColor = Integer.parseInt(colorString.replace("#", ""), 16) | ((int) (alpha * 255) << 24);
                    final CustomTopBar topbar = ((BaseUIActivity) getActivity()).getTopBar();
                    // Posting to the top bar runs the color change on the UI thread, whatever
                    // thread issued the command.
                    topbar.post(new Runnable() {
                        @Override
                        public void run() {
                            topbar.setBackgroundColor(theColor);
                            ((BaseUIActivity) getActivity()).setLineColor(theColor);
                        }
                    });
                } catch (Exception ex) {
                }
            }
            return "1822";
            // Toggles the host's swipe-sliding. panEnable defaults to 1, which means enabled; any
            // other number disables it.
            case 1822006: {
                try {
                    if (!(getActivity() instanceof BaseUIActivity)) {
                        return "1822";
                    }
                    JSONObject json = new JSONObject(str);
                    int panEnable = json.optInt("panEnable", 1);
                    final boolean panEnabled = panEnable == 1;
                    try {
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseUIActivity) getActivity()).setSlidingEnabled(panEnabled);
                            }
                        });
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "1822";
                }
            }
            return "1822";
            case 1822008:
                // Reports the status bar height plus the R.dimen.bh size, both in pixels. For
                // example, 72 and 132 give "{ \"topBarHeight\": 204}".
                return String.format(Locale.getDefault(), "{ \"topBarHeight\": %d}", AndroidUtils.getStatusBarHeightFromWindow(getActivity())+ getResources().getDimensionPixelSize(R.dimen.bh));
            // When isLayoutFromTop is true, the BELOW rule is removed so the content runs under
            // the top bar. When it is false, the content is re-anchored below the view R.id.ha.
            // This only happens when the content view's params are RelativeLayout params.
            case 1822007: {
                try {
                    JSONObject json = new JSONObject(str);
                    if (getActivity() instanceof BaseUIActivity) {
                        final boolean isLayoutFromTop = json.optBoolean("isLayoutFromTop");
                        final View contentView = ((BaseUIActivity) getActivity()).getContentView();
                        final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            if (isLayoutFromTop) {
                                ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.BELOW);
                            } else {
                                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.BELOW, R.id.ha);
                            }
                            // The line is made transparent and the edited params are applied
                            // together on the UI thread. Reassigning the params also triggers a
                            // relayout.
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseUIActivity) getActivity()).setLineColor(Color.TRANSPARENT);
                                    contentView.setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return "1822";
            // Sets the activity title; a missing "title" key sets an empty title.
            case 1822011:
                try {
                    JSONObject json = new JSONObject(str);
                    String title = json.optString("title");
                    setTitle(title);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "1822";
            // Opens a user's home page; a missing userid yields 0.
            case 1822013: {
                try {
                    JSONObject json = new JSONObject(str);
                    long userId = json.optLong("userid");
                    AppNavigator.openMineHome(getActivity(), userId, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return "1822";
            case 1822002: {
                // Unlike the no-payload variant, the result of openRecordActivity is ignored here
                // and the activity is not finished.
                openPlayerActivity(str);
            }
            return "1822";
            case 1822003:
                openSchoolTopActivity(str);
                return "1822";
            case 1822004:
                reportTrace(str);
                return "1822";
            case 1822001:
                openRecordActivity(str);
                return "1822";
            // Saves a return URL and/or title; this case falls out to the empty-string return.
            case 710:
                savePreReturnPage(str);
                break;
        }
        return "";
    }

    /**
     * Pushes linkUrl onto the go-back stack only when isSave (default 1) equals 1 and linkUrl is
     * non-empty. A non-empty title is applied independently. Example: {"isSave":0,"title":"T"}
     * only sets the title, while {"linkUrl":"u"} pushes "u". onBackPressed later consumes the
     * stack.
     */
    public void savePreReturnPage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int isSave = object.optInt("isSave", 1);
            String linkUrl = object.optString("linkUrl");
            String title = object.optString("title");
            if (isSave == 1 && !TextUtils.isEmpty(linkUrl)) {
                Stack<String> stack = getGoBackStack();
                stack.push(linkUrl);
                if (DebugLog.debug) {
                    DebugLog.info("cwt log 分类加入网址：" + linkUrl);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the stack lazily, so callers always get a non-null stack even before any URL is
     * saved.
     */
    public Stack<String> getGoBackStack() {
        if (mGoBackStack == null) {
            mGoBackStack = new Stack<>();
        }
        return mGoBackStack;
    }

    /**
     * Sends a report only when invited_code is non-empty; type defaults to -1. The response is
     * only logged, and both failure callbacks and parse exceptions are swallowed.
     */
    private void reportTrace(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int type = jsonObject.optInt("type", -1);
            String inviteCode = jsonObject.optString("invited_code");
            if (!TextUtils.isEmpty(inviteCode)) {
                ActivityForwardProtocol reportProtocol = new ActivityForwardProtocol(getActivity());
                reportProtocol.request(type, inviteCode, new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        DebugLog.debugTag(TAG, jsonStr);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer errorCode, String msg) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the ranking for a school, normalizing gender so that 1 stays 1 and any other value
     * becomes 0. An empty or missing school opens nothing.
     */
    public void openSchoolTopActivity(String json) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "json:" + json);
        }
        try {
            JSONObject object = new JSONObject(json);
            int gender = object.optInt("gender", 0);
            String school = object.optString("school");
            if (!TextUtils.isEmpty(school)) {
                AppNavigator.openBoysGirlsRanking(getActivity(), school, gender == 1 ? 1 : 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-item list whose OpusInfo id is the payload's video_id ("" if missing). The
     * player opens at position 0, which is what indexOf returns for the single item, with source
     * 109 and a marker of "H5".
     */
    public void openPlayerActivity(String json) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "json:" + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String videoId = jsonObject.optString("video_id");
            {
                OpusInfo opusInfo = new OpusInfo();
                opusInfo.id = videoId;
                final ArrayList<OpusInfo> itemEntityList = new ArrayList<>();
                itemEntityList.add(opusInfo);
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 109);
                bundle.putString("key.player.activity.fo", "H5");
                bundle.putInt("key.position", itemEntityList.indexOf(opusInfo));
                // Uses the inherited mActivity field rather than getActivity().
                AppNavigator.openPlayer(mActivity, bundle, itemEntityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Triggers the page's own share routine by loading a javascript: URL.
     */
    public void doShare() {
        callJsMethod("javascript:KgWebMobileCall.shareAction()");
    }

    /**
     * Does nothing once the web view has been destroyed and nulled by onDestroyWebView.
     */
    private void callJsMethod(String method) {
        if (mWebView != null) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "callJsMethod:" + method);
            }
            mWebView.loadUrl(method);
        }
    }

    /**
     * Handles commands that have no payload. It shares several codes with the payload variant, but
     * 1822001 and 1822011 behave differently here.
     */
    @Override
    public String onSuperCall(int code) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "code:" + code);
        }
        switch (code) {
            case CMD_JUMP_START_LOGIN:
                DebugLog.debugTag("hch-webview", "CMD_JUMP_START_LOGIN");
                AppNavigator.openLoginPage(getActivity());
                break;
            case CMD_IS_IN_APP:
                DebugLog.debugTag("hch-webview", "CMD_IS_IN_APP");
                return "1822";
            case CMD_GET_USER_INFO:
                String str = getUserInfo();
                DebugLog.debugTag("hch-webview", "CMD_GET_USER_INFO" + ": " + str);
                return str;
            // Calls openRecordActivity with "", so its JSON parse fails and the session's H5
            // fields stay unchanged. The activity is finished only when the call reports true,
            // which happens when the user is logged in.
            case 1822001:
                DebugLog.debugTag("hch-webview", "1822001 cmd");
                if (openRecordActivity("")) {
                    getActivity().finish();
                }
                return "1822";
            case 1822008:
                return String.format(Locale.getDefault(), "{ \"topBarHeight\": %d}", AndroidUtils.getStatusBarHeightFromWindow(getActivity()) + getResources().getDimensionPixelSize(R.dimen.bh));
            // Returns the recording limits as {"progress":…,"status":…}. If a put throws, the
            // partial object built so far is returned.
            case 1822009: {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("progress", RecordLimits.getProgressLimit());
                    jsonObject.put("status", RecordLimits.getDefaultLimit());
                } catch (Exception e) {
                }

                return jsonObject.toString();
            }
            case 1822010: {
                openSignInfoDialog();
                return "1822";
            }

            // Clears the activity title.
            case 1822011: {
                setTitle("");
                return "1822";
            }
            // Opens the transaction record screen in a fragment container with an empty Bundle.
            case 1822012: {
                SVFragContainerActivity.startFragContainer(getActivity(), TransactionRecordMainFragment.class, new Bundle());
                return "1822";
            }
        }
        return "";
    }

    /**
     * The loading dialog is dismissed in onFinish. On success, and only if the activity is still
     * alive, the sign-in dialog opens. Status 1 first caches the "data" object under the user id
     * followed by "sign_info". The dialog opens even when status differs or parsing fails.
     */
    private void openSignInfoDialog() {
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        SignInfoProtocol protocol = new SignInfoProtocol(getActivity());
        protocol.requestSignInfo(new HttpProtocol.RawStringCallback() {
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String jsonStr) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        int status = object.optInt("status");
                        if (status == 1) {
                            JsonCache.getInstance(getActivity()).put(UserSession.getUserId() + "sign_info", object.optJSONObject("data"));
                        }
                    } catch (Exception e) {
                    }
                    new SignInDialog(getActivity()).show();
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String msg) {

            }
        });
    }

    /**
     * Only BaseUIActivity hosts get the title. The change is posted through runOnUITread so it
     * runs on the UI thread.
     */
    private void setTitle(final String title) {
        if (getActivity() instanceof BaseUIActivity) {
            runOnUITread(new Runnable() {
                @Override
                public void run() {
                    getActivity().setTitle(title);
                }
            });
        }
    }

    /**
     * browser 1 goes to openUrlByOuter. Every other value, including the default 0 and the 9 used
     * by onBackPressed, goes to openUrlByOuterFramework. Each receives the whole JSON string, and
     * parse errors are swallowed.
     */
    private void openUrl(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int browser = jsonObject.optInt("browser", 0);
            if (browser == 1) {
                WebCommandDispatcher.openUrlByOuter(getActivity(), json);
            } else if (browser == 2) {
                WebCommandDispatcher.openUrlByOuterFramework(getActivity(), json);
            } else {
                WebCommandDispatcher.openUrlByOuterFramework(getActivity(), json);
            }
        } catch (Exception e) {

        }
    }

    /**
     * First stores alertJumpUrl, alertTitle and the from-H5 flag in UserSession, skipping this
     * when json does not parse. A logged-out user gets the student auth dialog and false is
     * returned. A logged-in user gets true even if permissions later block the recorder.
     */
    private boolean openRecordActivity(String json) {
        boolean haveIntent = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            UserSession.setH5MatchUrl(jsonObject.optString("alertJumpUrl"));
            UserSession.setFromH5Match(true);
            UserSession.setMatchAlert(jsonObject.optString("alertTitle"));
        } catch (Exception e) {

        }
        if (!UserSession.isLoggedIn()) {
            AppNavigator.showStudentAuthDialog(getActivity(), 0);
        } else {
            // When checkLoadingListener returns true, the recorder is started right away below.
            // Otherwise the listener's loadSucceed starts it later, and loadFailed shows a toast.
            if (PermissionUtils.checkLoadingListener(getActivity(), new ClientKeys.Placeholder() {

                @Override
                public void onLoading(int progress, String message) {

                }

                @Override
                public void loadSucceed() {
                    if (PermissionUtils.checkCameraAndMicPermission(getActivity())) {
                        Intent recordIntent = new Intent(getActivity(), FxShortVideoRecorderActivity.class);
                        recordIntent.putExtra("key_h5_json", json);
                        // CLEAR_TOP reuses an existing recorder already in the task instead of
                        // stacking a second one on top of it.
                        recordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(recordIntent);
                    }
                }

                @Override
                public void loadFailed() {
                    ToastUtils.makeText(getActivity(), R.string.a81);
                }
            })) {
                if (PermissionUtils.checkCameraAndMicPermission(getActivity())) {
                    Intent recordIntent = new Intent(getActivity(), FxShortVideoRecorderActivity.class);
                    recordIntent.putExtra("key_h5_json", json);
                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(recordIntent);
                }
            }
            haveIntent = true;
        }
        return haveIntent;
    }

    /**
     * Tells the page a login happened by calling userStatus(201, {"type":"login"}).
     */
    @Override
    public void onLoginSuccess() {
        DebugLog.debugTag("hch-webview", "onLoginSuccess");
        String message = getLoginStatus(1);
        loadUrl("javascript:KgWebMobileCall.userStatus(201," + message + ")");
    }

    /**
     * Status 1 maps to {"type":"login"} and any other value to {"type":"logout"}. If building the
     * JSON fails, an empty string is returned.
     */
    public String getLoginStatus(int status) {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", status == 1 ? "login" : "logout");
            message = jsonObject.toString();
        } catch (Exception e) {

        }
        return message;
    }

    /**
     * Reports status 1 when logged in and 0 otherwise. The other session fields are filled in
     * either case.
     */
    public String getUserInfo() {
        FeedBackLoginInfo feedBackLoginInfo = new FeedBackLoginInfo();
        if (!UserSession.isLoggedIn()) {
            feedBackLoginInfo.setStatus(0);
        } else {
            feedBackLoginInfo.setStatus(1);
        }

        // The cast keeps only the low 32 bits, so ids above Integer.MAX_VALUE arrive changed.
        feedBackLoginInfo.setKugouID((int) UserSession.getUserId());
        // The same nickname fills both userName and nickName.
        feedBackLoginInfo.setUserName(UserSession.getKugouNickname());
        feedBackLoginInfo.setNickName(UserSession.getKugouNickname());
        feedBackLoginInfo.setKey(UserSession.getToken());
        feedBackLoginInfo.setPhoto(UserSession.getKugouAvatarUrl());
        JSONObject object = new JSONObject();
        try {
            object.put("status", feedBackLoginInfo.getStatus());
            object.put("kugouID", feedBackLoginInfo.getKugouID());
            object.put("nickName", feedBackLoginInfo.getNickName());
            object.put("userName", feedBackLoginInfo.getUserName());
            object.put("token", feedBackLoginInfo.getKey());
            object.put("photo", feedBackLoginInfo.getPhoto());
            object.put("appid", 2899);
            object.put("mid", ApiParams.getMid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Read through getGoBackStack, which creates it on first use.
     */
    private Stack<String> mGoBackStack;

    public View getContentView() {
        return mContentView;
    }

    /**
     * The executor task immediately hops back to the UI thread. The getContext check skips the
     * load if the fragment has detached in the meantime.
     */
    protected void onFirstLoadWebView() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            // With no usable network, the user gets a toast and the refresh bar.
                            // Otherwise progress resets to 0 and mUrl loads.
                            if (!NetUtils.isAvalidNetSetting()) {
                                ToastUtils.makeText(getContext(),
                                        "未找到可用的网络连接");
                                showRefreshBar();
                            } else {
                                setProgress(0);
                                loadUrl(mUrl);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Set from the PROCEED_SSL_ERROR argument, default false; the superclass reads it through
     * proceedSSLError().
     */
    private boolean proceedSSLError = false;

    @Override
    protected boolean proceedSSLError() {
        return proceedSSLError;
    }

    /**
     * Requires non-null fragment arguments; otherwise getString throws. canBackWeb defaults to
     * false, which makes back press finish the activity instead of walking web history.
     */
    private void dealIntent() {
        Bundle curIntent = getArguments();
        mUrl = curIntent.getString("web_url");
        proceedSSLError = curIntent.getBoolean("PROCEED_SSL_ERROR", false);
        canBackWeb = curIntent.getBoolean("can_back_web", false);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "";
        }
        mUrl = appendAntiBrush(mUrl);
    }

    /**
     * Binds the layout views to this class's fields and the inherited ones, wires the retry
     * button, fixes the text zoom and creates the share controller.
     */
    private void initViews(View view) {
        mContentView = view.findViewById(R.id.vk);
        emptyView = view.findViewById(R.id.vn);
        mLlFelxo = view.findViewById(R.id.vj);
        mWebView = view.findViewById(R.id.vm);

        mWebView.setBackgroundColor(Color.parseColor("#00000000"));

        mLoadingView = view.findViewById(R.id.vo);
        mProgressBar = view.findViewById(R.id.vq);
        // Renders the loading view with a software layer rather than hardware acceleration.
        ViewCompat.setLayerType(mLoadingView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        mRefreshView = view.findViewById(R.id.vp);
        // Retry clears the recorded failed URL, shows the loading view and reloads mUrl. Without a
        // network it only shows a toast.
        View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetUtils.isAvalidNetSetting()) {
                    mFailURL = null;
                    showLoadingView();
                    setProgress(0);
                    loadUrl(mUrl);
                } else {
                    ToastUtils.makeText(getContext(),
                            "未找到可用的网络连接");
                }
            }
        };
        // The listener is attached only when a child with that id exists in the refresh view.
        if (mRefreshView.findViewById(R.id.qr) != null) {
            mRefreshView.findViewById(R.id.qr).setOnClickListener(refreshOnClickListener);
        }
        // On API 14 and later the text zoom is pinned at 100 percent, so page text does not follow
        // the system font scale.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            mWebView.getSettings().setTextZoom(100);
        } else {
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
        mShareDelegate = new ShareController(getActivity(), 6);
    }

    /**
     * On first use it computes code as the lowercase MD5 of the IMEI, and hash as the lowercase
     * MD5 of code plus the salt. The pair is appended only for the two listed hosts, when the URL
     * has neither code nor hash, and when it does not already contain the pair. Any exception, for
     * example a null host from an empty URL, returns baseUrl unchanged.
     */
    @Override
    protected String appendAntiBrush(String baseUrl) {
        String url = baseUrl;
        try {
            if (TextUtils.isEmpty(mAntiBrush)) {
                MD5Util md5Util = new MD5Util();
                //这边是盐值
                String baseValue = "kugouvote2014";
                String imeiStr = NetUtils.getIMEI(getContext());
                String code = md5Util.getMD5ofStr(imeiStr, "UTF-8");
                code = code.toLowerCase();
                String hash = md5Util.getMD5ofStr(code + baseValue, "UTF-8");
                hash = hash.toLowerCase();
                mAntiBrush = "code=" + code + "&hash=" + hash;
            }
            Uri uri = Uri.parse(baseUrl);
            String host = uri.getHost();
            String codeParam = uri.getQueryParameter("code");
            String hashParam = uri.getQueryParameter("hash");
            if (!baseUrl.contains(mAntiBrush) && (host.equals("topic1.zaltatro.com") || host.equals("huodong.zaltatro.com"))
                    && TextUtils.isEmpty(codeParam) && TextUtils.isEmpty(hashParam)) {
                // Uses "&" when a "?" appears after position 0, else "?". Example: ".../x" becomes
                // ".../x?code=…&hash=…", while ".../x?a=1" becomes ".../x?a=1&code=…&hash=…".
                String param = "?";
                if (baseUrl.indexOf(param) > 0) {
                    param = "&";
                }
                param += mAntiBrush;
                url = baseUrl + param;
            }
        } catch (Exception ex) {

        }
        return url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key listener is registered in onCreate, before any view exists.
        registerActivityKeyListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        onWebViewResume();
    }

    /**
     * Calls the web view's onResume reflectively; any failure, including a null web view, is only
     * printed.
     */
    protected void onWebViewResume() {
        try {
            mWebView.getClass().getMethod("onResume")
                    .invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onWebViewPause();
    }

    /**
     * Calls the web view's onPause reflectively; any failure, including a null web view, is only
     * printed.
     */
    protected void onWebViewPause() {
        try {
            mWebView.getClass().getMethod("onPause")
                    .invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the ADJUST_RESIZE soft-input mode that onViewCreated set.
     */
    public void onFragmentResume() {
        if (DebugLog.debug) {
            DebugLog.debugTag("exit-splash", "web view onFragmentResume");
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards web view scroll events to this fragment's scroll methods; onDestroy sets it to
     * null.
     */
    private BaseWebView.OnWebViewOnScrollListener mWebViewScrollListen = new BaseWebView.OnWebViewOnScrollListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            KGFelxoWebFragment.this.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public void onScrollStateChanged(int newState) {
            KGFelxoWebFragment.this.onScrollStateChanged(newState);
        }

    };

    /**
     * Latest scroll state from onScrollStateChanged; 0 matches NORMAL.
     */
    protected int mOnScrollState = 0;
    /**
     * Last vertical scroll offset reported by onScrollChanged.
     */
    protected int mWebViewScrollHeight;

    /**
     * Stores the vertical offset t; extra logging happens only in debug builds while the state is
     * NORMAL.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        mWebViewScrollHeight = t;

        if (mOnScrollState == NORMAL) {
            if (DebugLog.debug) {
                DebugLog.infoTag("xutaici_log", "滑动停止后， 设置标题颜色值");
                DebugLog.infoTag("xutaici_log", "webViewScrollHeight = " + mWebViewScrollHeight);
            }
        }

    }

    public void onScrollStateChanged(int newState) {
        mOnScrollState = newState;
    }


    /**
     * Shows only the loading view, hiding the refresh view and web view. The progress bar is left
     * as it is.
     */
    @Override
    protected void showLoadingView() {

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        if (mRefreshView != null) {
            mRefreshView.setVisibility(View.INVISIBLE);
        }

        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected boolean isLoadingViewShowing() {
        return mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onShowCommentView() {

    }

    @Override
    protected Class getJsInterface() {
        return AbsBaseFlexoWebFragment.JavaWebExternal.class;
    }

    @Override
    protected Object getJsObject() {
        return new AbsBaseFlexoWebFragment.JavaWebExternal();
    }

    /**
     * Shows only the refresh view. It also hides the progress bar, unlike the other two show
     * methods.
     */
    @Override
    protected void showRefreshBar() {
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

    /**
     * Shows only the web view, hiding the refresh and loading views.
     */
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
    }

    @Override
    public void onSwipeSlideBack(int percent) {

    }

    @Override
    protected String getPageName() {
        return "公共内嵌页";
    }

    /**
     * Returns the starting URL with anti-brush parameters, not the page currently shown.
     */
    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getNetStatusByWeb() {
        return null;
    }

    @Override
    public String getSystemInfo() {
        return null;
    }

    /**
     * Reloads the page the web view is on when it has a URL, otherwise loads mUrl. If both are
     * empty, nothing loads and the loading view stays shown.
     */
    @Override
    public void reFresh() {
        showLoadingView();
        mFailURL = null;
        if (mWebView != null && mWebView.getUrl() != null && !TextUtils.isEmpty(mWebView.getUrl())) {
            if (DebugLog.debug) {
                DebugLog.debugTag("BLUE", "mWebView url : " + mWebView.getUrl());
            }
            setProgress(0);
            mWebView.reload();
        } else if (mUrl != null && !TextUtils.isEmpty(mUrl)) {
            setProgress(0);
            loadUrl(mUrl);
        }
    }

    /**
     * Saved URLs win: the newest is popped and opened through openUrl with browser 9, which takes
     * the openUrlByOuterFramework branch, and then the activity finishes. Without saved URLs,
     * canBackWeb false finishes at once. When canBackWeb is true, the activity finishes only if
     * the web view has no history to go back to.
     */
    @Override
    public void onBackPressed() {
        Stack<String> goBack = getGoBackStack();
        if (goBack != null && goBack.size() > 0) {
            String goBackUrl = goBack.pop();
            String json = "{\"browser\":9,\"url\":\"" + goBackUrl + "\",\"title\":\"\"}";
            openUrl(json);
            if (DebugLog.debug) {
                DebugLog.info("cwt log 分类读取网址：" + goBackUrl);
            }
            getActivity().finish();
        } else if (canBackWeb != true || !webViewGoBack()) {
            getActivity().finish();
        }
    }

    /**
     * Returns true only when the web view exists and had history to step back through.
     */
    public boolean webViewGoBack() {
        boolean isCanBackWeb = false;
        if (mWebView != null) {
            if(mWebView.canGoBack()){
                mWebView.goBack();
                isCanBackWeb=true;
            }
        }
        return isCanBackWeb;
    }

    /**
     * Only the back key's ACTION_DOWN is consumed here. Its ACTION_UP and every other key go to
     * the superclass.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // 处理后退键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.handleKeyEvent(keyCode, event);
        }
        return consumed;
    }

    /**
     * Destroys the web view without the conditional cache clear in onDestroyWebView, then calls
     * the superclass onDestroy directly.
     */
    public void destroyWithCache() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the superclass cleanup runs; afterwards the scroll
        // listener and share controller are released.
        onDestroyWebView();
        super.onDestroy();
        mWebViewScrollListen = null;
        if (mShareDelegate != null) {
            mShareDelegate.onDestroy();
        }
    }

    protected void onDestroyWebView() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            // The cache is cleared only when the start URL contains the "clearCache" marker.
            if (!TextUtils.isEmpty(mUrl) && mUrl.contains("clearCache")) {
                mWebView.clearCache(true);
            }
            mWebView.destroy();
            // Nulling the field turns later callJsMethod and reFresh calls into no-ops for the web
            // view.
            mWebView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registered in onViewCreated. Only a load error does anything here: it swaps in the refresh
     * bar.
     */
    private IWebViewCallBack webViewCallBack = new IWebViewCallBack() {

        @Override
        public void onProcessHtml(String realUrl, String localResUrl, boolean isNoPullRefresh) {
        }

        @Override
        public void onLoadStart(String url) {
        }

        @Override
        public void onLoadFinished(String url) {
        }

        @Override
        public void onLoadError(String failUrl) {
            showRefreshBar();
        }
    };

}
