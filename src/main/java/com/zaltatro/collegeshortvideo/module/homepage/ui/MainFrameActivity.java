/*
 * Runs the app's home screen, a pager of tab fragments built from HomeTabFactory entries, and
 * routes incoming intents (deep-link URIs with an actionType query, or an "extra_datas" bundle) to
 * other screens. onCreate builds the pager and starts services, and handles the launch intent only
 * on a fresh start; onNewIntent handles each later intent. The recorder entry point gates on
 * login: an auto-login race against a 2000 ms timeout, where the loginTimedOut flag lets only one
 * side proceed. Event-bus handlers queue dialog work in pendingRunnables while paused, and
 * onResume runs it. Commands from hosted fragments arrive through dispatchEvent, and any this
 * class doesn't consume are forwarded to PlayerFacade.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.homepage.college.model.SchoolIdMapModel;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.RedPacketDialog;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.SignInDialog;
import com.zaltatro.collegeshortvideo.module.homepage.helper.DeferredTaskQueue;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.model.UserIdHolder;
import com.zaltatro.collegeshortvideo.module.homepage.model.UserStatus;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerFacade;
import com.zaltatro.collegeshortvideo.module.publish.PublishConstants;
import com.zaltatro.collegeshortvideo.module.recordfilters.RecordFilterManager;
import com.zaltatro.common.login.KugouLoginHelper;
import com.zaltatro.common.player.duanku.NativeLibLoader;
import com.zaltatro.common.update.AppUpdateHelper;
import com.zaltatro.common.utils.UserCache;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.config.AppConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.UmsInitializer;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.hotfix.HotFixService;
import com.zaltatro.fanxing.core.protocol.user.InvitedCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.SignInfoProtocol;
import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.fanxing.guide.GuideActivity;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicScanner;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.splash.Splash;
import com.zaltatro.fanxing.splash.SplashHandler;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.TextEvent;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainFrameActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks, FacadeHost, SwipeViewPage.SwipeChecker {

    private static final String TAG = MainFrameActivity.class.getSimpleName();
    /**
     * Evaluated once when the class is initialized, so the native libraries are loaded at most
     * once per process; the result later gates initRecordSession.
     */
    private static boolean duankuLibraryLoaded = NativeLibLoader.loadLibrariesFromDir(SdkFacade.getApplication());
    /**
     * Set true once a crash-recovered record session has been resumed, and reset in onDestroy, so
     * initRecordSession resumes a session at most once between those points.
     */
    public static boolean sessionLoaded = false;

    private FragmentAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private PlayerFacade playerController;
    private Bundle extraDatas;
    private Handler mainHandler;
    private boolean pendingLoginResume;
    private Toast toast;
    /**
     * Pager position; 0 by default, overwritten from the "main_tabhost_index" extra in onNewIntent
     * and applied only if isTabIndexValid passes.
     */
    private int tabIndex = 0;
    /**
     * Time of the last back press that showed the exit toast; handleKeyEvent compares against it
     * for the double-press exit.
     */
    private long lastBackPressTime = 0L;
    /**
     * Keyed by tag, so a second post with the same tag while paused replaces the first: two
     * UserStatus events arriving while paused leave one red packet runnable to run on resume.
     */
    private Map<String, Runnable> pendingRunnables = new HashMap<String, Runnable>();

    private List<FragClassifyEntity> classifyEntities;
    private RecordEntryHelper authController;
    /**
     * Raw KEY_JSON extra handed to startRecordIfLoggedIn; shared by openRecorder, the login
     * callback and loginTimeoutTask, so it must hold the value when whichever of them finishes
     * first runs.
     */
    private String jsonParam = null;
    /**
     * Set by loginTimeoutTask when the 2000 ms wait elapses; the login callback checks it and
     * returns, so only one of the two routes to recorder or login.
     */
    private boolean loginTimedOut;

    /**
     * Posted 2000 ms after auto-login starts; if it fires first it marks the attempt timed out,
     * hides the loading view and routes by the login state at that moment.
     */
    Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            loginTimedOut = true;
            if (UserSession.isLoggedIn()) {
                authController.hideLoading();
                authController.startRecordIfLoggedIn(jsonParam);
            } else {
                authController.hideLoading();
                // Request code 4321 comes back to onActivityResult, which opens the recorder if
                // the user is then logged in.
                AppNavigator.openLoginForResult(MainFrameActivity.this, 4321);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getFacade already returns a non-null controller if
        // anything run by the base onCreate asks for it.
        playerController = new PlayerFacade(this);
        super.onCreate(savedInstanceState);

        // Opaque ARGB window background (alpha 0xFF) set before the layout is inflated.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFF181928));

        setContentView(R.layout.oi);
        StatusBarUtils.setup(this);

        addSlidingIgnoredView(findViewById(R.id.a05));
        classifyEntities = HomeTabFactory.homeClassifies();
        initViewPager();
        initServices();
        initOriginalMusic();
        initMsgCenter();

        // A null bundle means a fresh start; after recreation the intent was already acted on, so
        // skipping it avoids opening the same target a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Must be read before saveVersionCode at the end of onCreate stores the current version;
        // otherwise it would report no change on the very launch that has one.
        boolean showGuide = AndroidUtils.isVersionChanged(FxApplication.appContext);
        handleGuide(showGuide);
        if (showGuide) {
            Intent intent = new Intent(this, GuideActivity.class);
            // Only below KitKat does the guide intent get ":slideStyle" set to 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.putExtra(":slideStyle", 0);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        SplashHandler.getInstance().requestSplash();
        showSplash(savedInstanceState);
        AndroidUtils.saveVersionCode(FxApplication.appContext);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SchoolIdMapModel.getInstance();
    }

    /**
     * Only on a fresh start; a Splash parcel in the launch intent is passed to SplashHandler to
     * perform its redirect.
     */
    private void showSplash(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        Splash splash = getIntent().getParcelableExtra("KEY_SPLASH_DATA");
        if (splash != null) {
            SplashHandler.getInstance().handleRedirect(this, splash);
        }
    }

    /**
     * Treats the event's text as an opus id and opens playback; null events or empty text are
     * ignored.
     */
    public void onEventMainThread(TextEvent event) {
        if (event == null || TextUtils.isEmpty(event.text)) {
            return;
        }
        AppNavigator.playOpusById(getActivity(),event.text);
    }

    /**
     * With no guide, the update check runs at once; when the guide is starting, it is posted on
     * the main handler 1000 ms later instead.
     */
    public void handleGuide(boolean showGuide) {

        if (!showGuide) {
            AppUpdateHelper.checkUpdate(getActivity(), false, false);
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUpdateHelper.checkUpdate(MainFrameActivity.this.getActivity(), false, false);
                }
            }, 1000);
        }
    }

    private void initMsgCenter() {
        MsgBadgeManager.getInstance().initialize();
    }

    private void initOriginalMusic() {
        // The song scan runs on the shared TaskExecutor, so it stays off the main thread during
        // onCreate.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicScanner.getInstance().scanAllSongs(MainFrameActivity.this);
            }
        });
    }

    /**
     * Returns true when the intent carries a URI with a non-empty actionType, whatever its value,
     * even one no case matches, or when it carries an "extra_datas" bundle; a null intent or a URI
     * without actionType returns false. For example actionType=1&videoid=v opens the player for v
     * with source 109.
     */
    private boolean handleIntent(Intent intent) {
        boolean handled = false;
        if (intent == null) {
            return handled;
        }
        final Uri uri = intent.getData();
        Log.i(TAG, "handleIntent uri:" + uri);
        if (uri != null) {
            String actionType = uri.getQueryParameter("actionType");
            if (TextUtils.isEmpty(actionType)) {
                return handled;
            }
            switch (actionType) {
                case "1":
                    String vid = uri.getQueryParameter("videoid");
                    AppNavigator.openVideoPlayer(this, vid, null, uri.toString(), 109);
                    break;
                case "2":
                    String activityId = uri.getQueryParameter("activity_id");
                    break;
                case "3":
                    String id = uri.getQueryParameter("userid");
                    try {
                        // A missing or non-numeric userid makes parseLong throw
                        // NumberFormatException; it is logged as a warning and no page opens.
                        long kugouId = Long.parseLong(id);
                        AppNavigator.openMineHome(this, kugouId, "\u5206\u4eabH5");
                    } catch (NumberFormatException e) {
                        DebugLog.warnTag(TAG, "illegal kugou id, can't show user info page");
                    }
                    break;
                case "4":
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        AppNavigator.openWebPage(this, "", url);
                    }
                    break;
                case "5":
                    String audioid = uri.getQueryParameter("audioid");
                    String audiosource = uri.getQueryParameter("audiosource");
                    break;
                case "6":
                    String matchUrl = uri.getQueryParameter("url");
                    if (matchUrl != null && !TextUtils.isEmpty(matchUrl)) {
                        UserSession.setH5MatchUrl(matchUrl);
                    }
                    // The from-H5-match flag is set even when no url was supplied; only the stored
                    // url depends on it.
                    UserSession.setFromH5Match(true);
                    if (UserSession.isLoggedIn()) {
                        // Logged in goes straight to the recorder; otherwise login opens with
                        // 4321, and onActivityResult then opens the recorder once the user is
                        // logged in.
                        FxShortVideoRecorderActivity.startWithAudioTopic(this, null, null);
                    } else {
                        AppNavigator.openLoginForResult(this, 4321);
                    }
                    break;
                case "7":
                    String school = uri.getQueryParameter("school");
                    String gender = uri.getQueryParameter("gender");
                    // Only "0" maps to 0; any other value, including a missing gender, maps to 1.
                    int gen = "0".equals(gender) ? 0 : 1;
                    AppNavigator.openBoysGirlsRanking(getActivity(), school, gen);
                    break;
                case "8":
                    try {
                        // A missing or non-numeric activity_id throws NumberFormatException here,
                        // so the detail page is skipped and the trace printed.
                        int extra_id = Integer.parseInt(uri.getQueryParameter("activity_id"));
                        String extra_school = uri.getQueryParameter("school");
                        AppNavigator.openPKDetail((Context) this, extra_id, extra_school);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    break;
                case "9":
                    String code = uri.getQueryParameter("invited_code");
                    if (!TextUtils.isEmpty(code)) {
                        // The code is narrowed by pickValidSegment and stored even when logged
                        // out; the profile completion screen opens only for a logged-in user.
                        code = InvitedCodeProtocol.pickValidSegment(code, false);
                        UserSession.setH5InvitedCode(code);
                        if (UserSession.isLoggedIn()) {
                            AppNavigator.openCompleteUserInfo(this, null);
                        }
                    }
                    break;
            }

            handled = true;

        } else {
            // For the home-page action with a bundle this returns true at once; for any other
            // action the same bundle handling follows below.
            if ("com.zaltatro.fanxing.ACTION_HOME_PAGE".equals(intent.getAction())) {
                extraDatas = intent.getBundleExtra("extra_datas");
                if (extraDatas != null) {
                    String action = extraDatas.getString("extra_action");
                    // Every bundle-carrying intent overwrites this global flag: true only for
                    // "action_open_sv_rec", false for any other action or a null one.
                    SdkFacade.debugEnabled = "action_open_sv_rec".equals(action);
                    handleAction(action);
                    return true;
                }
            }
            extraDatas = intent.getBundleExtra("extra_datas");
            if (extraDatas != null) {
                String action = extraDatas.getString("extra_action");
                SdkFacade.debugEnabled = "action_open_sv_rec".equals(action);
                handleAction(action);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Reads the extraDatas field, so the caller must assign it first; an unknown or null action
     * does nothing but reach the reset at the end.
     */
    private void handleAction(String action) {
        if ("action_open_sv_audio_type".equals(action)) {
            String audioId = extraDatas.getString("KEY_SV_AUDIO_ID");
            String hash = extraDatas.getString("KEY_SV_AUDIO_HASH");
            String userAudioId = extraDatas.getString("KEY_SV_USER_AUDIO_ID");
            AppNavigator.openAudioCollectionById(this, audioId, hash, userAudioId, 3, 4);
        } else if ("action_open_sv_topic".equals(action)) {
            String topicId = extraDatas.getString("key_sv_topic_id");
            if (!TextUtils.isEmpty(topicId)) {
                AppNavigator.openTopicById(this, topicId);
            }
        } else if ("action_open_sv_player".equals(action)) {
            String svVideoId = extraDatas.getString("KEY_SV_VIDEO_ID");
            String svVideoGif = extraDatas.getString("KEY_SV_VIDEO_GIF");
            String svVideoLink = extraDatas.getString("KEY_SV_VIDEO_LINK");
            // getInt gives 0 when KEY_SV_VIDEO_FROM is absent.
            int svFromSource = extraDatas.getInt("KEY_SV_VIDEO_FROM");
            if (!TextUtils.isEmpty(svVideoId)) {
                AppNavigator.openVideoPlayer(this, svVideoId, svVideoGif, svVideoLink, svFromSource);
            }
        } else if ("action_open_sv_rec".equals(action)) {
            openRecorder();
        } else if ("action_open_message".equals(action)) {
            // The home page's tab bar shows once the pager is laid out; the 消息 tab opens then, as a tap on it does.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // The message tab is chosen by position 3 through the tab bar's view id, so
                    // reordering the tabs changes which tab opens.
                    FragmentTabBar tabBar = (FragmentTabBar) findViewById(R.id.uc);
                    tabBar.selectTabAt(tabBar.getViewIdForTab(3));
                }
            });
        }

        // Clearing the bundle stops a later call from acting on a stale action's extras.
        extraDatas = null;
    }

    /**
     * Starts recording directly when logged in; otherwise tries auto-login under a timeout, or
     * sends the user to the login screen, and both login paths end in the recorder once the user
     * is logged in.
     */
    private void openRecorder() {

        try {
            // jsonParam is assigned before parsing, so even text that isn't valid JSON is still
            // passed on; a missing KEY_JSON makes the constructor throw, which the catch absorbs.
            jsonParam = extraDatas.getString("KEY_JSON");
            JSONObject jsonObject = new JSONObject(jsonParam);
            String loginParam = jsonObject.optString("loginParam");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on first use and kept for later calls, since the timeout task and login callback
        // use the same instance.
        if (authController == null) {
            authController = new RecordEntryHelper(getActivity());
        }

        if (UserSession.isLoggedIn()) {
            authController.startRecordIfLoggedIn(jsonParam);
            // Cleared after a direct start so the value is not reused by a later attempt.
            jsonParam = "";
        } else {
            // Reset for each attempt, so a timeout from an earlier attempt does not silence this
            // one's callback.
            loginTimedOut = false;
            final LoginListener loginCallback = new LoginListener() {
                @Override
                public void onSuccess(LoginResult state) {
                    // The timeout task has already routed the user, so a late result is dropped.
                    if (loginTimedOut) {
                        return;
                    }
                    // Removes the pending timeout so it cannot fire after this callback has
                    // already routed the user.
                    if (mainHandler != null) {
                        mainHandler.removeCallbacks(loginTimeoutTask);
                    }
                    authController.hideLoading();
                    authController.startRecordIfLoggedIn(jsonParam);
                }

                @Override
                public void onError(int code, String msg, String extra) {
                    if (loginTimedOut) {
                        return;
                    }
                    if (mainHandler != null) {
                        mainHandler.removeCallbacks(loginTimeoutTask);
                    }
                    authController.hideLoading();
                    AppNavigator.openLoginForResult(MainFrameActivity.this, 4321);
                }

                @Override
                public void onCancel() {
                    // Cancelling is handled like an error: the login screen opens.
                    onError(-1, "", null);
                }
            };
            // The timeout is posted before autoLogin starts, so a callback that arrives
            // synchronously can still remove it; posting after would leave a timeout that fires
            // regardless.
            if (KugouLoginHelper.canAutoLogin()) {
                authController.showLoading();
                getHandler().postDelayed(loginTimeoutTask, 2000);
                KugouLoginHelper.autoLogin(getActivity(), loginCallback);
            } else {
                String loginParam = "";
                if (TextUtils.isEmpty(loginParam)) {
                    AppNavigator.openLoginForResult(MainFrameActivity.this, 4321);
                } else {
                    authController.loginWithEncodedData(this, loginParam, loginCallback);
                }
            }
        }
    }

    /**
     * Created lazily on the main looper and reused, so removeCallbacks in the login callback
     * targets the same handler the timeout was posted to.
     */
    private Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return false;
    }

    /**
     * While paused the runnable is stored under its tag for onResume; otherwise it runs
     * immediately on the caller's thread.
     */
    private void postWhenResumed(String tag, Runnable r) {
        if (isPause()) {
            pendingRunnables.put(tag, r);
        } else {
            r.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onLoginSuccess when login finished while paused; tracking starts here only if the
        // user is still logged in.
        if (pendingLoginResume) {
            pendingLoginResume = false;
            if (UserSession.isLoggedIn()) {
                TagManager.getInstance().startTracking(this);
            }
        }
        playerController.onResume2();
        if (UserSession.isLoggedIn()) {
            ShortVideoConfig.getInstance().ensureConfig((Context) getActivity());
        }
        // Called on every resume but guarded by sessionLoaded, so recovery happens once.
        initRecordSession();
        // Pending dialog work runs after super.onResume, so the activity is resumed when the
        // dialogs show; the map is cleared afterwards so each runs once.
        for (Runnable r : pendingRunnables.values()) {
            r.run();
        }
        pendingRunnables.clear();
        DeferredTaskQueue.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.onPause2();
        DeferredTaskQueue.getInstance().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerController.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this one rather than the
        // launch intent.
        setIntent(intent);
        if (intent.hasExtra("main_tabhost_index")) {
            tabIndex = intent.getIntExtra("main_tabhost_index", 0);
            // An out-of-range index is kept in tabIndex but not applied to the pager.
            if (viewPager != null && isTabIndexValid()) {
                viewPager.setCurrentItem(tabIndex);
            }
        }
        if (intent.hasExtra("upload_short_video")) {
            FxLogger.debug("IUploadView", "onNewIntent. upload new short video");
            EventBus.getDefault().post(new PublishConstants());
        }
        handleIntent(intent);
    }

    private boolean isTabIndexValid() {
        // With four tab entries, valid indexes are 0 through 3.
        return tabIndex > -1 && tabIndex < classifyEntities.size();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TagManager.getInstance().reset(this);
        VideoUploader.getInstance().cancelCurrent();
        DraftManager.getInstance().clear();
        HomepageFlags.sharedFlag = false;
        playerController.onDestroy2();
        sessionLoaded = false;
        ShortVideoConfig.getInstance().reset();
        RecordFilterManager.getInstance().release();
        MsgBadgeManager.getInstance().release();
        com.zaltatro.fanxing.core.trace.cache.BiController.getInstance(this).flush();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initViewPager() {
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager = findView(R.id.a08);
        // The offscreen limit equals the tab count, so every tab fragment stays alive instead of
        // being rebuilt on switching.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex, false);
        // Swiping between tabs starts disabled; command 501 can turn it on or off.
        viewPager.setPagingEnabled(false);
    }

    private void initServices() {
        ShortVideoConfig.getInstance().loadConfig(this, null);
        DeviceHelper.init();
        ConfigHelper.fetchConfig(this, true);
        HotFixService.checkPatch(getApplicationContext());
    }

    @Override
    public void exit() {

    }

    @Override
    public Facade getFacade() {
        return playerController;
    }

    @Override
    public void dispatchEvent(int event, Bundle bundle) {
        // Commands this activity consumes stop here; the rest, including network change, go on to
        // the player controller.
        if (!handleCommand(event, bundle)) {
            playerController.dispatchEvent(event, bundle);
        }
    }

    private boolean handleCommand(int event, Bundle bundle) {
        boolean handled = true;
        // 101 runs the back-press logic, 501 toggles paging (default true), 504 jumps to a page
        // (default 0); 1 re-runs auto-login when connectivity returns for an offline-login user
        // and then returns false so the player also receives it.
        switch (event) {
            case 101:
                handleKeyEvent(KeyEvent.KEYCODE_BACK, null);
                break;
            case 501:
                boolean pageEnable = bundle.getBoolean("extra_key_boolean", true);
                viewPager.setPagingEnabled(pageEnable);
                break;
            case 504:
                int pageIndex = bundle.getInt("extra_key_int", 0);
                viewPager.setCurrentItem(pageIndex);
                break;
            case 1: {
                boolean isConnect = bundle.getBoolean("extra_key_boolean");

                if (isConnect) {
                    if (UserSession.isOfflineLogin()) {
                        if (DebugLog.debug) {
                            DebugLog.infoTag("ericpeng", "COMMAND_NETWORK_CHANGE isConnect:" + isConnect);
                        }
                        KugouLoginHelper.autoLogin(getActivity(),null);
                    }
                }

                handled = false;
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Two presses within 3000 ms exit: a press at 0 ms shows the toast, one at 2500 ms
            // finishes, while one at 3500 ms shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = ToastUtils.makeTextForResource(this, R.string.s2, 3000);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                onBackPressed();
                finish();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean isSwipeAllowed() {
        // Any page other than 1 always allows a swipe; on page 1 the user must be logged in,
        // recording allowed by config and no upload in progress.
        return (viewPager.getCurrentItem() != 1) || (UserSession.isLoggedIn() && ShortVideoConfig.getInstance().isRecordAllowed() && !VideoUploader.getInstance().isUploading());
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    private void initRecordSession() {
        FxLogger.debug("IUploadView", "initRecordSession ->" +
                "\nhasLoadSession->" + sessionLoaded
                + "\nhasLoadLibrary->" + duankuLibraryLoaded
                + "\nGlobalUser.isLogin()->" + UserSession.isLoggedIn()
                + "\nVideoUploader.getVideoUploader().isUploading()->" + VideoUploader.getInstance().isUploading());
        // Recovery needs all four: not yet recovered, native libraries loaded, a logged-in user
        // and no active upload.
        if (!sessionLoaded && duankuLibraryLoaded
                && UserSession.isLoggedIn() && !VideoUploader.getInstance().isUploading()) {
            RecordSession session = SessionManager.getInstance().takeCrashSession();
            // The flag is set before resuming, so a resume that re-enters onResume does not start
            // recovery again.
            sessionLoaded = true;
            SessionManager.getInstance().resumeSession(this, session);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        ShortVideoConfig.getInstance().ensureConfig((Context) getActivity());
        // When paused, tracking is deferred through pendingLoginResume to the next onResume.
        if (!isPause) {
            TagManager.getInstance().startTracking(this);
        } else {
            pendingLoginResume = true;
        }
        DraftManager.getInstance().clear();
        MsgBadgeManager.getInstance().reload();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        ShortVideoConfig.getInstance().clearConfig();
        TagManager.getInstance().stopTracking(this);
        DraftManager.getInstance().clear();
        MsgBadgeManager.getInstance().reload();

    }


    /**
     * Builds each tab fragment by class name from its entry, writing "fragment_index" into the
     * entry's shared bundle in place before use as the arguments; FragmentPagerAdapter calls
     * getItem only when no fragment exists for that position.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity classifyEntity = classifyEntities.get(position);
            classifyEntity.getBundle().putInt("fragment_index", position);
            return Fragment.instantiate(MainFrameActivity.this.getActivity(),
                    classifyEntity.getFragClass().getName(), classifyEntity.getBundle());
        }

        @Override
        public int getCount() {
            return classifyEntities.size();
        }
    }

    public void onEventMainThread(final ConfigHelper.ConfigUpdatedEvent event) {
    }


    /**
     * The analytics channel is set once the remote config has been fetched.
     */
    public void onEventMainThread(ConfigHelper.ConfigFetchedEvent event) {
        UmsInitializer.setChannel();
    }

    public void onEventMainThread(AppConfigHelper.ConfigEvent event) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result is judged by the session state, not resultCode; any other request code
        // goes to the base class.
        if (requestCode == 4321) {
            if (UserSession.isLoggedIn()) {
                FxShortVideoRecorderActivity.startWithAudioTopic(this, null, null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(final UserStatus event) {
        // Events for any user other than the current one are ignored.
        if (event.getKugouId() == UserSession.getUserId()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The stored id set records which users have already seen the red packet
                    // dialog; a user already in it, or an inactive event, gets only a sign info
                    // fetch, otherwise the id is saved first so the dialog shows once per user.
                    Set<String> list = new HashSet<>();
                    list = PrefsStore.getStringSet("spread_act_dialog_opened_v2", list);
                    if (list.contains(String.valueOf(event.getKugouId())) || !event.getActive()) {
                        SignInfoProtocol.fetchSignInfo(getApplicationContext(), event.getKugouId());
                        return;
                    }
                    list.add(String.valueOf(event.getKugouId()));
                    PrefsStore.putStringSet("spread_act_dialog_opened_v2", list);
                    RedPacketDialog dialog = new RedPacketDialog(MainFrameActivity.this);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BiController.getInstance().trackAsync(TrackEvent.SPREAD_ACT_DIALOG_SHOW);
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // fetch the sign info 10 seconds after the dialog closes
                            rx.Observable.timer(10L, TimeUnit.SECONDS).subscribe(new rx.functions.Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    SignInfoProtocol.fetchSignInfo(getApplicationContext(), event.getKugouId());
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            };
            // Deferred while paused so the dialog is not shown over a paused activity.
            postWhenResumed("open_red_envelope_dialog", r);
        }
    }

    public void onEventMainThread(final UserIdHolder event) {
        if (event.getUid() == UserSession.getUserId()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Per-user cache; no dialog when sign info is complete or the last recorded
                    // opening was today, while 0 means it was never opened.
                    UserCache mCache = UserCache.getInstance(getApplicationContext(), event.getUid());
                    boolean is_complete = mCache.getBoolean("sign_info_complete", false);
                    long last = mCache.getLong("last_sign_info_dialog_open", 0);
                    long current = System.currentTimeMillis();
                    if (is_complete || (last != 0 && DateUtils.isSameDay(last, current))) {
                        return;
                    }
                    new SignInDialog(MainFrameActivity.this).show();
                }
            };
            // A different tag from the red packet work, so both can wait in pendingRunnables at
            // once.
            postWhenResumed("open_sign_info_dialog", r);
        }
    }

}
