/*
 * Holds one process-wide recording session and its draft, and sends a restored or draft session
 * back to the recorder, editor or publish screens. Callers obtain, attach or restore a session,
 * which clears the "cached_session" preferences and resets the draftSaved and fromDraft flags.
 * While auto-save runs, the session is written as JSON to those preferences every 10 seconds on
 * the main looper for crash recovery, and draft-backed sessions are also saved through
 * DraftManager. A cached session from takeCrashSession goes through resumeSession: the files are
 * checked, the user confirms in a dialog, ShortVideoConfig is loaded if needed, permissions are
 * checked and the matching activity stack starts.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.common.utils.FileUtils2;

public class SessionManager {

    /**
     * Bound to the main looper, so every auto-save tick runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static SessionManager instance;
    private RecordSession session;
    private VideoDraft draft;

    private Dialog loadingDialog;
    private SharedPreferences recordPrefs;
    private SharedPreferences cachePrefs;
    private Dialog confirmDialog;

    /**
     * While true, autoSaveDraft does nothing. clearSession sets it; obtainSession, restoreSession
     * and attachSession clear it.
     */
    private volatile boolean draftSaved = false;
    /**
     * autoSaveTask reposts itself only while this is true.
     */
    private volatile boolean autoSaving = false;
    /**
     * True when the session came from restoreSession or attachSession, or after a successful
     * saveDraft. It decides whether auto-save also saves the draft and whether clearSession(false)
     * keeps caches and the draft.
     */
    private boolean fromDraft = false;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) { //第一次检查
            synchronized (SessionManager.class) { //加锁，避免多线程同时创建实例
                if (instance == null) { //第二次检查
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves once per run and reposts itself 10000 ms later while autoSaving holds, so ticks
     * continue until stopAutoSave clears the flag and removes pending runs.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            autoSaveDraft();

            if (autoSaving) {
                handler.postDelayed(this, 10000);
            }
        }
    };

    /**
     * Synchronized with autoSaveDraft, so a save tick cannot interleave with clearing. The crash
     * cache is always wiped. For a draft-backed session cleared with isClearAll false, only the
     * reference is dropped, so its caches and draft survive. Otherwise the session's caches are
     * cleared and any known draft is deleted.
     */
    public synchronized final void clearSession(boolean isClearAll) {
        if (session != null) {
            FxLogger.debug("SessionManager", "clear all cache.");
            initPrefs();
            // Wiped so a later takeCrashSession finds nothing to recover.
            cachePrefs.edit().clear().apply();

            if (!fromDraft || isClearAll) {
                session.clearCaches();

                if (draft != null) {
                    FxLogger.debug("SessionManager", "draft not null.");

                    // The session reference is dropped only after the delete finishes, whatever
                    // its result, and only if it is still the current session.
                    final RecordSession clearedSession = session;
                    DraftManager.getInstance().deleteDraftAsync(draft, new DraftManager.DraftListenerAdapter() {
                        @Override
                        public void onDraftDeleted(boolean result, VideoDraft draft) {
                            super.onDraftDeleted(result, draft);
                            if (SessionManager.this.session == clearedSession) {
                                assignSession(null);
                            }
                        }
                    });
                } else {
                    assignSession(null);
                }
            } else {
                assignSession(null);
            }
        }
        // Set even when there was no session, so auto-save stays idle until a new session is
        // obtained, restored or attached.
        draftSaved = true;
    }

    public void clearAllSession() {
        clearSession(true);
    }

    public void clearSessionKeepDraft() {
        clearSession(false);
    }

    /**
     * The first save runs as soon as the main looper reaches it, not after 10 seconds.
     */
    public final void startAutoSave() {
        autoSaving = true;
        handler.post(autoSaveTask);
    }

    /**
     * The flag is cleared first, so a tick already running does not repost. One last save then
     * runs before pending ticks are removed.
     */
    public final void stopAutoSave() {
        autoSaving = false;
        autoSaveDraft();
        handler.removeCallbacks(autoSaveTask);
    }

    /**
     * 获取录制记录。
     */
    public RecordSession obtainSession(int msource) {
        // msource 1 or 2, or an expired current session, starts a fresh session with no draft. Any
        // other value returns the current session unchanged. For example, msource 0 with no
        // session returns null.
        FxLogger.debug("SessionManager", "msource " + msource);

        if (msource == 2 ||
                msource == 1 ||
                (session != null && session.isExpired())) {
            FxLogger.debug("SessionManager", "msource inner " + msource);

            if (session != null) {
                FxLogger.debug("SessionManager", "session expired: " + session.isExpired());
                session = null;
            }

            initPrefs();

            session = new RecordSession();
            draft = null;
            fromDraft = false;
        }

        // Reset so auto-save works again for whatever session is returned.
        draftSaved = false;
        return session;
    }

    /**
     * 获取崩溃恢复的记录。
     *
     * @return {@link RecordSession}
     */
    public RecordSession takeCrashSession() {
        // readCachedSession initializes cachePrefs, so the clear below is valid. The cache is
        // consumed once, and a second call returns null.
        RecordSession cached = readCachedSession();

        FxLogger.debug("SessionManager", "clear sp cache.");
        cachePrefs.edit().clear().apply();
        return cached;
    }

    /**
     * Used on the crash path. With draft null, the next auto-save tick builds a new VideoDraft,
     * and because fromDraft is true that tick also saves it through DraftManager.
     */
    public void restoreSession(RecordSession restoredSession) {
        initPrefs();

        FxLogger.debug("SessionManager", "clear sp cache.");
        cachePrefs.edit().clear().apply();

        session = restoredSession;
        draft = null;
        fromDraft = true;
        draftSaved = false;
    }

    /**
     * 添加已存在的记录。
     *
     * @param patchSession 已存在的记录
     * @return {@link RecordSession}
     */
    public RecordSession attachSession(RecordSession patchSession) {
        // A null argument leaves all state unchanged and returns null. Otherwise the stored draft
        // for the session is looked up, so later saves update it instead of creating another.
        RecordSession mSession = null;
        if (patchSession != null) {
            if (session != null) {
                session = null;
            }

            initPrefs();
            FxLogger.debug("SessionManager", "clear sp cache.");
            cachePrefs.edit().clear().apply();

            session = patchSession;
            draft = DraftManager.getInstance().getDraftForSession(session);

            draftSaved = false;
            fromDraft = true;
            mSession = session;
        }
        return mSession;
    }

    public final void assignSession(RecordSession session) {
        this.session = session;
    }

    /**
     * 是否来自草稿箱的录制记录。
     *
     * @return true if the session is from draft box.
     */
    public boolean isFromDraft() {
        return fromDraft;
    }

    /**
     * Writes the session JSON on every tick and keeps one VideoDraft in the draft field, built on
     * first use. The draft goes to DraftManager only when fromDraft is true, so a fresh recording
     * is kept only in the crash cache.
     */
    private synchronized void autoSaveDraft() {
        if (!draftSaved) {
            FxLogger.debug("SessionManager", "saving draft.");
            initPrefs();

            if (session != null) {
                // session json
                cachePrefs.edit().putString("session", JsonUtil.toJson(session)).apply();

                // draft
                if (draft == null) {
                    // The user id is set only when the draft is created. Later ticks only refresh
                    // its session.
                    draft = new VideoDraft();
                    draft.setSession(session);
                    draft.setUserId(UserSession.getUserId());
                } else {
                    draft.setSession(session);
                }

                if (fromDraft) {
                    DraftManager.getInstance().saveDraftAsync(draft, false, null);
                }
            }
        }
    }

    /**
     * 保存草稿
     *
     * @param toast           是否显示提示
     * @param draftListener   草稿监听
     */
    public void saveDraft(final boolean toast, final DraftManager.DraftListener draftListener) {
        // Does nothing when there is no session, and then the listener is never called. The crash
        // cache is cleared first because the draft store now holds the session.
        if (session != null) {
            FxLogger.debug("SessionManager", "clear sp cache.");
            initPrefs();
            cachePrefs.edit().clear().apply();

            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserSession.getUserId());
            } else {
                draft.setSession(session);
            }

            DraftManager.getInstance().saveDraftAsync(draft, toast, new DraftManager.DraftListenerAdapter() {
                @Override
                public void onDraftSaved(boolean result, VideoDraft draft) {
                    // On failure the session stays current so the save can be retried. The
                    // listener gets the result either way.
                    if (result) {
                        assignSession(null);
                        fromDraft = true;
                    }

                    if (draftListener != null) {
                        draftListener.onDraftSaved(result, draft);
                    }
                }
            });
        }
    }

    private RecordSession readCachedSession() {
        initPrefs();
        RecordSession crashSession = null;

        // Returns null when nothing was cached. Otherwise the JSON written by autoSaveDraft is
        // parsed back.
        String recordSession = cachePrefs.getString("session", null);
        if (recordSession != null) {
            crashSession = JsonUtil.parse(recordSession, RecordSession.class);
        }

        return crashSession;
    }

    /**
     * Creates both preference files together when recordPrefs is still null. recordPrefs holds
     * one-time flags and cachePrefs holds the crash copy. Callers here use the fields and ignore
     * the return value.
     */
    private SharedPreferences initPrefs() {
        if (recordPrefs == null) {
            synchronized (SessionManager.class) {
                recordPrefs = SdkFacade.getApplication().getSharedPreferences("short_record_session", Context.MODE_PRIVATE);
                cachePrefs = SdkFacade.getApplication().getSharedPreferences("cached_session", Context.MODE_PRIVATE);
            }
        }
        return recordPrefs;
    }

    /**
     * 是否是录制功能第一次打开。
     */
    public boolean isFirstOpen() {
        // Writes false right after reading, so only the very first call per app install returns
        // true, and every later call returns false.
        initPrefs();
        boolean status = recordPrefs.getBoolean("is_first_open", true);
        recordPrefs.edit().putBoolean("is_first_open", false).apply();
        return status;
    }

    /**
     * A valid, unexpired session goes to the crash-recovery dialog. An invalid or expired one is
     * removed from the draft store instead. A null session does nothing.
     */
    public void resumeSession(Activity context, RecordSession session) {
        if (session != null) {
            if (isSessionValid(session) && !session.isExpired()) {
                dispatchSession(context, session, true);
            } else {
                VideoDraft draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserSession.getUserId());

                DraftManager.getInstance().deleteDraftAsync(draft, null);
            }
        }
    }

    /**
     * Skips the dialog and attaches the session, looking up its draft, instead of restoring it.
     */
    public void recoverSession(Activity context, RecordSession session) {
        dispatchSession(context, session, false);
    }

    private void dispatchSession(final Activity context, final RecordSession session, final boolean crashRecover) {
        if (session != null) {
            // Expired sessions are ignored without any feedback.
            if (session.isExpired()) {
                return;
            }

            if (crashRecover) {
                showCrashDialog(context, session);
            } else {
                routeByOrigin(context, session, crashRecover);
            }
        }
    }

    /**
     * Origin 1 needs a non-empty segment list in which every segment with a path exists on disk,
     * and with src 4 the merged file must also exist. Origin 2 needs only an existing merged file.
     * Any other origin is valid when not null. For example, origin 1 with segments a (present) and
     * b (missing) is invalid.
     */
    public boolean isSessionValid(RecordSession session) {
        boolean isValid = false;

        if (session != null) {
            if (session.getOrigin() == 1) {
                if (session.getFileSegments() != null && !session.getFileSegments().isEmpty()) {
                    for (RecordFileSegment fileSegment : session.getFileSegments()) {
                        // Segments with an empty path are skipped, not treated as missing.
                        if (!TextUtils.isEmpty(fileSegment.path) &&
                                !FileUtils2.exists(fileSegment.path)) {
                            return isValid;
                        }
                    }


                    if (session.getSrc() == 4) {
                        if (TextUtils.isEmpty(session.getMergePath()) ||
                                !FileUtils2.exists(session.getMergePath())) {
                            return isValid;
                        }
                    }
                } else {
                    return isValid;
                }
            } else if (session.getOrigin() == 2) {
                if (TextUtils.isEmpty(session.getMergePath()) ||
                        !FileUtils2.exists(session.getMergePath())) {
                    return isValid;
                }
            }

            isValid = true;
        }

        return isValid;
    }

    /**
     * Both origins take the same steps and differ only in the log text. When config is loaded and
     * present, it proceeds at once. Otherwise it shows the loading dialog, which
     * proceedWithSession hides, and loads what is missing.
     */
    private void routeByOrigin(Activity context, RecordSession session, boolean crashRecover) {
        if (session.getOrigin() == 2) {
            FxLogger.debug("IUploadView", "session upload");

            if (ShortVideoConfig.getInstance().isConfigLoaded() &&
                    ShortVideoConfig.getInstance().hasConfig()) {
                FxLogger.debug("IUploadView", "session init&auth");
                proceedWithSession(context, session, crashRecover);
            } else {
                showLoading(context);
                checkAuthFlow(context, session, crashRecover);
            }
        } else {
            FxLogger.debug("IUploadView", "session record");

            if (ShortVideoConfig.getInstance().isConfigLoaded() &&
                    ShortVideoConfig.getInstance().hasConfig()) {
                FxLogger.debug("IUploadView", "session init&auth");
                proceedWithSession(context, session, crashRecover);
            } else {
                showLoading(context);
                checkAuthFlow(context, session, crashRecover);
            }
        }
    }

    /**
     * ShortVideoConfig has two parts: hasConfig, filled by loadPublishConfig, and isConfigLoaded,
     * filled by loadConfig. The missing part is loaded first, then the other if it is still
     * missing. After that second load the flow proceeds without checking the result. For example,
     * with both missing, loadPublishConfig runs, its callback sees isConfigLoaded still false,
     * runs loadConfig, then proceeds.
     */
    private void checkAuthFlow(final Activity context, final RecordSession session, final boolean crashRecover) {
        FxLogger.debug("IUploadView", "session check");

        if (ShortVideoConfig.getInstance().isConfigLoaded() &&
                ShortVideoConfig.getInstance().hasConfig()) {
            FxLogger.debug("IUploadView", "session init&auth");
            proceedWithSession(context, session, crashRecover);
        } else if (!ShortVideoConfig.getInstance().hasConfig()) {
            FxLogger.debug("IUploadView", "session init");
            ShortVideoConfig.getInstance().loadPublishConfig(context, new ShortVideoConfig.ConfigCallback() {
                @Override
                public void onResult() {
                    if (ShortVideoConfig.getInstance().isConfigLoaded()) {
                        FxLogger.debug("IUploadView", "session auth");
                        proceedWithSession(context, session, crashRecover);
                    } else {
                        ShortVideoConfig.getInstance().loadConfig(context, new ShortVideoConfig.ConfigCallback() {
                            @Override
                            public void onResult() {
                                FxLogger.debug("IUploadView", "session auth");
                                proceedWithSession(context, session, crashRecover);
                            }
                        });
                    }
                }
            });
        } else if (!ShortVideoConfig.getInstance().isConfigLoaded()) {
            FxLogger.debug("IUploadView", "session auth");
            ShortVideoConfig.getInstance().loadConfig(context, new ShortVideoConfig.ConfigCallback() {
                @Override
                public void onResult() {
                    if (ShortVideoConfig.getInstance().hasConfig()) {
                        FxLogger.debug("IUploadView", "session init");
                        proceedWithSession(context, session, crashRecover);
                    } else {
                        ShortVideoConfig.getInstance().loadPublishConfig(context, new ShortVideoConfig.ConfigCallback() {
                            @Override
                            public void onResult() {
                                FxLogger.debug("IUploadView", "session init");
                                proceedWithSession(context, session, crashRecover);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Kept in confirmDialog so proceedWithSession can close it once recovery passes its checks.
     * Confirming keeps the dialog open while the config and permission checks run. Declining
     * stores the session as a new draft and closes the dialog.
     */
    private void showCrashDialog(final Activity context, final RecordSession sessionData) {
        confirmDialog = DialogUtils.showOkCancelDialogCancelable(context,
                context.getResources().getString(R.string.a8_),
                context.getResources().getString(R.string.a6o),
                context.getResources().getString(R.string.a6_),
                false, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        routeByOrigin(context, sessionData, true);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        VideoDraft vDraft = new VideoDraft();
                        vDraft.setSession(sessionData);
                        vDraft.setUserId(UserSession.getUserId());
                        DraftManager.getInstance().saveDraftAsync(vDraft, false, null);

                        confirmDialog.dismiss();
                    }
                });
    }

    /**
     * Hides loading first so every path ends with it closed. Checks run in order: forbidden (only
     * when config is present), recording allowed, then a permission chosen by origin. Nothing
     * launches if any check fails. The crash path restores the session with no draft. The other
     * path attaches it with its stored draft.
     */
    private void proceedWithSession(Activity context, RecordSession sessionData, boolean crashRecover) {
        hideLoading();

        if (ShortVideoConfig.getInstance().hasConfig() && ShortVideoConfig.getInstance().isForbidden()) {
            ShortVideoConfig.getInstance().showForbiddenDialog(context);
        } else if (!ShortVideoConfig.getInstance().isRecordAllowed()) {
            showUnsupportedToast(context);
        } else if ((sessionData.getOrigin() == 1 && PermissionUtils.checkCameraAndMicPermission((Context) context))
                || (sessionData.getOrigin() == 2 && PermissionUtils.checkStoragePermission(context))) {

            if (crashRecover) {
                getInstance().restoreSession(sessionData);
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            } else {
                getInstance().attachSession(sessionData);
            }

            launchActivities(context, sessionData);
        }
    }

    /**
     * Activities in the array stack with the last on top, and all carry key_src 4. Origin 1 with
     * src 3 opens recorder, publish, edit; with src 4 opens recorder, publish; any other src opens
     * the recorder alone. Origin 2 with src 4 opens publish; with src 3 opens publish, edit; any
     * other src starts nothing.
     */
    private void launchActivities(Activity context, RecordSession sessionData) {
        Intent intentRecord = new Intent(context, FxShortVideoRecorderActivity.class);
        intentRecord.putExtra("key_src", 4);

        Intent intentEdit = new Intent(context, EditShortVideoActivity.class);
        intentEdit.putExtra("key_src", 4);

        Intent intentPublish = new Intent(context, PublishShortVideoActivity.class);
        intentPublish.putExtra("key_src", 4);

        if (sessionData.getOrigin() == 1) {
            if (sessionData.getSrc() == 3) {
                context.startActivities(new Intent[]{intentRecord, intentPublish, intentEdit});
            } else if (sessionData.getSrc() == 4) {
                context.startActivities(new Intent[]{intentRecord, intentPublish});
            } else {
                context.startActivities(new Intent[]{intentRecord});
            }
        } else if (sessionData.getOrigin() == 2) {
            if (sessionData.getSrc() == 4) {
                context.startActivities(new Intent[]{intentPublish});
            } else if (sessionData.getSrc() == 3) {
                context.startActivities(new Intent[]{intentPublish, intentEdit});
            }
        }
    }

    /**
     * The dialog is reused only for the same activity, and a new one is bound to any other
     * activity. Nothing is shown for a null or finishing activity.
     */
    private void showLoading(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
                loadingDialog = DialogUtils.showLoadingDialog(activity, true);
                loadingDialog.setOwnerActivity(activity);
            } else {
                loadingDialog.show();
            }
        }
    }

    /**
     * The dialog object is kept so showLoading can show it again.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Skipped when the activity is null or finishing.
     */
    private void showUnsupportedToast(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.makeText(activity, "暂不支持录制功能");
        }
    }
}
