/*
 * Keeps the signed-in user's video drafts as JSON files on external storage and mirrors them in
 * one static in-memory list that is loaded lazily. getDrafts fills the list from disk once.
 * saveDraft writes a draft file plus a cover thumbnail and updates the list. deleteDraft,
 * removeDraft and clearDrafts drop files, list entries or both. Each disk operation first passes
 * checkStoragePermission and a login check, and the Async wrappers run the synchronized work on an
 * RxJava io thread, then post a DraftEvent through EventBus and call the DraftListener on the main
 * thread.
 */
package com.zaltatro.fanxing.shortvideo.draft.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zaltatro.collegeshortvideo.common.rx.SimpleErrorAction;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.FFmpegMediaMetadataRetriever;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 草稿箱的管理类
 */
public class DraftManager {

    /**
     * Cache shared through the single instance and meaningful only while draftsLoaded is true.
     * getDrafts hands out this very list, so later saves and deletes show up in lists callers
     * already hold.
     */
    private static List<VideoDraft> drafts = new ArrayList<>();

    private static final String TAG = DraftManager.class.getSimpleName();

    /**
     * Marks whether the cache reflects disk. saveDraft, deleteDraft, removeDraft and clearDrafts
     * change the list only when this is true, so an unloaded cache is never partly filled.
     */
    private volatile boolean draftsLoaded = false;

    private DraftManager() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that lazy setup thread-safe.
     */
    private static class SingletonHolder {
        private static final DraftManager INSTANCE = new DraftManager();
    }

    public static DraftManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 清空缓存的草稿,下次获取时重新加载
     */
    public void clear() {
        // Only empties memory and leaves files on disk. Because draftsLoaded becomes false, the
        // next getDrafts rescans the folder and appends into the now empty list.
        drafts.clear();
        draftsLoaded = false;
    }

    /**
     * Returns null when storage permission is missing or no user is signed in. Otherwise it
     * returns the shared cache, reading disk only on the first call after start or after clear().
     * Synchronized so two loaders cannot append the same drafts twice.
     */
    public synchronized List<VideoDraft> getDrafts() {
        if (DebugLog.isDebug) {
            DebugLog.debugTag(TAG, "getting drafts");
        }
        if (checkStoragePermission()) {
            if (!UserSession.isLoggedIn()) {
                return null;
            }
            if (draftsLoaded) {
                return drafts;
            }
            List<VideoDraft> temp = null;
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "Init draft for user id:" + UserSession.getKugouId());
            }
            // Each entry of the per-user folder is taken as one draft directory. Only the first
            // file whose name ends in ".draft" is read from it, so any further draft files in that
            // directory are ignored.
            File draftFolder = getDraftFolder();
            File[] userFolders = draftFolder.listFiles();
            File userFolder = null;
            File draftFile = null;
            for (int i = 0, len = userFolders.length; i < len; i++) {
                userFolder = userFolders[i];
                draftFile = null;
                File[] listFiles = userFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".draft");
                    }
                });
                if (listFiles.length > 0) {
                    draftFile = listFiles[0];
                }
                FileInputStream inputStr = null;
                InputStreamReader streamReader = null;
                VideoDraft draft = null;
                // An entry with no matching file leaves draft null and is skipped without error.
                if (draftFile != null && draftFile.exists() && draftFile.isFile()) {
                    try {
                        inputStr = new FileInputStream(draftFile.getPath());
                        streamReader = new InputStreamReader(inputStr, "UTF-8");
                        Gson gson = new GsonBuilder()
                                .create();
                        // Malformed JSON, a missing file or an encoding error all leave draft
                        // null, so that entry is silently skipped.
                        draft = gson.fromJson(
                                streamReader,
                                VideoDraft.class);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        draft = null;
                    } finally {
                        if (streamReader != null) {
                            try {
                                streamReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStr != null) {
                            try {
                                inputStr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (draft != null) {
                    RecordSession session = draft.getSession();
                    // Expired drafts are removed from disk during loading. draftsLoaded is still
                    // false here, so deleteDraft only deletes the session folder and leaves the
                    // cache alone. The call re-enters this object's monitor, which Java allows for
                    // the same thread.
                    if (session != null && session.isExpired()) {
                        if (DebugLog.isDebug) {
                            DebugLog.debugTag(TAG, "expired");
                        }
                        deleteDraft(draft);
                    } else {
                        if (temp == null) {
                            temp = new ArrayList<>();
                        }
                        temp.add(draft);
                    }
                }
            }
            if (temp != null && temp.size() > 0) {
                // Sorts newest first, because an item with the smaller createTime compares as
                // greater. For createTime 100 and 200 the order becomes 200, 100. saveDraft stores
                // the session expiry as createTime, so in practice this orders drafts by expiry.
                Collections.sort(temp, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByCreateTime((VideoDraft) o1, (VideoDraft) o2);
                    }

                    public int compareByCreateTime(VideoDraft item, VideoDraft another) {
                        if (item.getCreateTime() < another.getCreateTime()) {
                            return 1;
                        } else if (item.getCreateTime() == another.getCreateTime()) {
                            return 0;
                        } else
                            return -1;
                    }
                });
                // Appends rather than replaces, so the list must already be empty. That holds on
                // the first load and after clear().
                drafts.addAll(temp);
            }
            // Set even when no draft was found, so an empty folder is not rescanned on every call.
            draftsLoaded = true;
            return drafts;
        }
        return null;
    }

    /**
     * Callbacks delivered on the main thread by loadDraftsAsync, clearDraftsAsync,
     * deleteDraftAsync and saveDraftAsync, in that order of methods.
     */
    public interface DraftListener {
        /**
         * 草稿箱加载完成
         */
        void onDraftsLoaded(List<VideoDraft> drafts);

        /**
         * 草稿箱已清空
         */
        void onDraftsCleared(boolean isSuc);

        /**
         * 草稿已删除
         */
        void onDraftDeleted(boolean isSuc, VideoDraft deleted);

        /**
         * 草稿已保存
         */
        void onDraftSaved(boolean isSuc, VideoDraft saved);
    }

    /**
     * Runs getDrafts on an io thread and passes its result, which may be null, to the listener on
     * the main thread. Errors go to SimpleErrorAction. onCompleted is never emitted.
     */
    public void loadDraftsAsync(final DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                subscriber.onNext(getDrafts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<VideoDraft>>() {
                    @Override
                    public void call(final List<VideoDraft> drafts) {
                        if (listener != null) {
                            listener.onDraftsLoaded(drafts);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /*********** 保存草稿 ***********/

    private File getDraftFolder() {
        // Returns null when nobody is signed in. Otherwise it returns the folder named by
        // AppConfig.draftDirPrefix plus the user id, first deleting a plain file with that name
        // and creating the directory if needed.
        File draftFolder = null;
        if (UserSession.isLoggedIn()) {
            long userId = UserSession.getUserId();
            String draftDir = AppConfig.draftDirPrefix + userId;
            draftFolder = new File(draftDir);
            if (draftFolder.exists() && !draftFolder.isDirectory()) {
                draftFolder.delete();
            }
            if (!draftFolder.exists()) {
                draftFolder.mkdirs();
            }
        }
        return draftFolder;
    }

    /**
     * A draft without a stored path gets "<sessionId>.draft" inside its session root folder, and
     * that absolute path is written back onto the draft so later saves reuse the same file. Any
     * existing file is deleted and recreated empty. If creation fails the File is still returned,
     * and saveDraft's exists check stops the write.
     */
    private File createDraftFile(VideoDraft draft) {
        File draftFile = null;
        if (TextUtils.isEmpty(draft.getPath())) {
            File sessionFolder = new File(draft.getSession().getRootFolder());
            if (!sessionFolder.exists()) {
                sessionFolder.mkdirs();
            }
            String fileName = draft.getSession().getSessionId() + ".draft";
            draftFile = new File(sessionFolder, fileName);
            draft.setPath(draftFile.getAbsolutePath());
        } else {
            draftFile = new File(draft.getPath());
        }
        if (draftFile.exists()) {
            draftFile.delete();
        }
        try {
            draftFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "fail create file");
            }
        }
        return draftFile;
    }

    /**
     * Stamps the owner and time, makes a cover if needed, writes the draft as UTF-8 JSON and, when
     * the cache is loaded, puts the draft at the front of it. Returns false for missing
     * permission, no login, a null draft or session, a file that could not be created, or a write
     * error.
     */
    public synchronized boolean saveDraft(VideoDraft draft) {
        if (DebugLog.isDebug) {
            DebugLog.debugTag(TAG, "saving draft");
        }
        if (checkStoragePermission()) {
            if (draft == null || !UserSession.isLoggedIn()) {
                if (draft == null) {
                    if (DebugLog.isDebug) {
                        DebugLog.debugTag(TAG, "videodraft null");
                    }
                }
                if (DebugLog.isDebug) {
                    DebugLog.debugTag(TAG, "user not login");
                }
                return false;
            }
            RecordSession session = draft.getSession();
            if (session == null) {
                return false;
            }
            draft.setUserId(UserSession.getUserId());
            // createTime comes from the session expiry, not the clock, and getDrafts sorts by this
            // value.
            draft.setCreateTime(draft.getSession().getExpire());
            // Runs before serialisation so that a newly made cover path ends up in the saved JSON.
            generateCoverThumb(draft);
            File draftFile = createDraftFile(draft);
            if (draftFile != null && draftFile.exists()) {
                String jsonStr = JsonUtils.toJson(draft);
                if (DebugLog.isDebug) {
                    DebugLog.debugTag(TAG, "jsonstr : " + jsonStr);
                }
                FileOutputStream outStream = null;
                OutputStreamWriter osw = null;
                BufferedWriter bw = null;
                try {
                    outStream = new FileOutputStream(draftFile);
                    osw = new OutputStreamWriter(outStream, "UTF-8");
                    bw = new BufferedWriter(osw);
                    // Closing bw in finally flushes its buffer. The return false in the catch
                    // still runs that cleanup first.
                    bw.write(jsonStr);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.debugTag(TAG, "io exception");
                    }
                    return false;
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (osw != null) {
                        try {
                            osw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An existing cached entry for the same session id is replaced. Saving one session
                // twice therefore leaves a single entry, now moved to the front.
                if (draftsLoaded) {
                    VideoDraft sessionDraft = getInstance().getDraftForSession(draft.getSession());
                    if (drafts != null && sessionDraft != null) {
                        drafts.remove(sessionDraft);
                        drafts.add(0, draft);
                    } else if (drafts == null || drafts.isEmpty()) {
                        drafts = new ArrayList<>();
                        drafts.add(0, draft);
                    } else {
                        drafts.add(0, draft);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.debugTag(TAG, "mDrafts : " + drafts.toString());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the draft unchanged when it already points at an existing cover file or has no usable
     * video. Otherwise it grabs the frame at time 0 from the merged video, or else from the
     * current segment, then scales it, draws the session text watermarks on it and stores it as a
     * JPEG.
     */
    private void generateCoverThumb(VideoDraft draft) {
        if (DebugLog.isDebug) {
            DebugLog.debugTag(TAG, "making local thums...");
        }
        if (draft == null || draft.getSession() == null) {
            return;
        }
        if (!TextUtils.isEmpty(draft.getCoverPath())) {
            File coverFile = new File(draft.getCoverPath());
            if (coverFile.exists() && coverFile.isFile()) {
                return;
            }
        }
        String coverPath = null;
        FFmpegMediaMetadataRetriever mMetadataRetriever = null;
        Bitmap mBitmap = null;
        RecordSession session = draft.getSession();
        String videoPath = null;
        if (!TextUtils.isEmpty(session.getMergePath())) {
            videoPath = session.getMergePath();
        } else if (session.getCurrentSegment() != null && !TextUtils.isEmpty(session.getCurrentSegment().path)) {
            videoPath = session.getCurrentSegment().path;
        }
        if (TextUtils.isEmpty(videoPath)) {
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "no any video segments...");
            }
            return;
        }
        try {
            mMetadataRetriever = new FFmpegMediaMetadataRetriever();
            mMetadataRetriever.setDataSource(videoPath);
            Bitmap temp = mMetadataRetriever.getFrameAtTime(0L);
            if (temp != null) {
                int w = temp.getWidth();
                int h = temp.getHeight();
                Matrix mMatrix = createThumbMatrix(w, h);
                mBitmap = Bitmap.createBitmap(temp, 0, 0, w, h, mMatrix, true);
                // createBitmap can hand back the same bitmap when nothing changes, so the source
                // is recycled only when a new one was made.
                if (mBitmap != temp) {
                    if (!temp.isRecycled()) {
                        temp.recycle();
                    }
                }
                if (mBitmap != null) {
                    if (DebugLog.isDebug) {
                        DebugLog.debugTag(TAG, "generate thums succeed." + "w:" + mBitmap.getWidth() + " h:" + mBitmap.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.errorTag(TAG, "generate background image failed.");
            }
            e.printStackTrace();
        } finally {
            if (mMetadataRetriever != null) {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag(TAG, "release mMetadataRetriever");
                }
                // Released in finally so the retriever is freed even when frame extraction throws.
                mMetadataRetriever.release();
            }
        }
        if (mBitmap != null) {
            Bitmap result = SplashBitmapUtil.drawWatermarks(mBitmap, session.getTextWMs(), 0L);
            FileOutputStream fos = null;
            // Named after the current time in milliseconds, so each regeneration writes a new file
            // in the session root folder instead of overwriting the old cover.
            String localFileName = System.currentTimeMillis() + ".jpg";
            File thumFile = new File(draft.getSession().getRootFolder(), localFileName);
            if (thumFile.exists()) {
                thumFile.delete();
            }
            try {
                thumFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (DebugLog.isDebug) {
                    DebugLog.debugTag(TAG, "fail save thumb");
                }
            }
            try {
                fos = new FileOutputStream(thumFile);
                // JPEG at quality 90. coverPath is set only after the stream opened, so a failure
                // here leaves the draft's cover path as it was.
                result.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                coverPath = thumFile.getPath();
            } catch (FileNotFoundException e) {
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
        }
        if (!TextUtils.isEmpty(coverPath)) {
            draft.setCoverPath(coverPath);
        }
    }

    /**
     * Builds a uniform scale that makes the width equal to the pixel width returned for 70 dp,
     * keeping the aspect ratio. If that width is 210 px and the frame is 720x1280, scale is
     * 210/720 ≈ 0.2917 and the thumbnail comes out about 210x373.
     */
    private Matrix createThumbMatrix(int sourceW, int sourceH) {
        Matrix mMatrix = new Matrix();
        int thumbWidth = AndroidUtils.dpToPx(SdkFacade.getApplication(), 70.0F);
        float scale = thumbWidth * 1.0f / sourceW;
        mMatrix.setScale(scale, scale);
        return mMatrix;
    }

    /**
     * Saves on an io thread, then on the main thread posts a TYPE_UPDATE DraftEvent, calls the
     * listener with the original draft and, when showHint is set, shows a success or failure
     * toast. The event is posted even when saving failed.
     */
    public void saveDraftAsync(final VideoDraft draft, final boolean showHint, final DraftListener listener) {
        Observable.just(draft)
                .subscribeOn(Schedulers.io())
                .map(new Func1<VideoDraft, Boolean>() {
                    @Override
                    public Boolean call(VideoDraft rec) {
                        return saveDraft(rec);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuc) {
                        EventBus.getDefault().post(new DraftEvent(null, DraftEvent.TYPE_UPDATE));
                        if (listener != null) {
                            listener.onDraftSaved(isSuc, draft);
                        }
                        if (showHint) {
                            if (isSuc) {
                                ToastUtils.makeText(SdkFacade.getApplication(), "成功保存草稿，可在个人主页查看");
                            } else {
                                ToastUtils.makeText(SdkFacade.getApplication(), "保存失败");
                            }
                        }
                    }
                }, new SimpleErrorAction());
    }

    /*********** 保存草稿结束 ***********/

    /*********** 删除草稿 ***********/

    private synchronized boolean deleteDraft(VideoDraft draft) {
        // Deletes the draft's whole session root folder and, if the cache is loaded, drops the
        // draft from it. A draft whose stored userId differs from the signed-in user is refused,
        // so drafts of another account on the same device stay untouched.
        if (DebugLog.isDebug) {
            DebugLog.debugTag(TAG, "deleting draft");
        }
        if (draft == null || draft.getSession() == null) {
            return false;
        }
        if (!checkStoragePermission()) {
            return false;
        }
        if (!UserSession.isLoggedIn() || UserSession.getUserId() != draft.getUserId()) {
            return false;
        }
        File sessionFolder = new File(draft.getSession().getRootFolder());
        boolean deleteSuc;
        if (draftsLoaded && drafts != null) {
            // Matching here relies on VideoDraft.equals, whereas removeDraft also matches by
            // session id.
            drafts.remove(draft);
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "mDrafts : " + drafts.toString());
            }
        }
        deleteSuc = CacheDirUtil.deleteFolder(sessionFolder);
        return deleteSuc;
    }

    /**
     * Changes only the in-memory cache and never touches files. It removes the entry with the same
     * session id and then the draft itself, and posts a TYPE_REFRESH event. Nothing happens, and
     * no event is posted, when the cache is not loaded or the ownership checks fail.
     */
    public synchronized void removeDraft(VideoDraft draft) {
        if (draft == null || draft.getSession() == null
                || !UserSession.isLoggedIn() || UserSession.getUserId() != draft.getUserId()) {
            return;
        }
        if (draftsLoaded && drafts != null) {
            int index = -1;
            for (int i = 0; i < drafts.size(); i++) {
                if (drafts.get(i).getSession() != null && drafts.get(i).getSession().getSessionId().equals(draft.getSession().getSessionId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                drafts.remove(index);
            }
            drafts.remove(draft);
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "mDrafts : " + drafts.toString());
            }
            EventBus.getDefault().post(new DraftEvent(draft, DraftEvent.TYPE_REFRESH));
        }
    }

    /**
     * Deletes on an io thread, then posts TYPE_REFRESH on the main thread whatever the outcome and
     * reports the result to the listener.
     */
    public void deleteDraftAsync(final VideoDraft draft, final DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteDraft(draft));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (DebugLog.isDebug) {
                            DebugLog.debugTag(TAG, "delete event posted");
                        }
                        EventBus.getDefault().post(new DraftEvent(draft, DraftEvent.TYPE_REFRESH));
                        if (listener != null) {
                            listener.onDraftDeleted(aBoolean, draft);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Implements every callback as a no-op, so callers can subclass it and override only the
     * events they need.
     */
    public static class DraftListenerAdapter implements DraftListener {
        @Override
        public void onDraftSaved(boolean isSuc, VideoDraft saved) {
        }

        @Override
        public void onDraftDeleted(boolean isSuc, VideoDraft deleted) {
        }

        @Override
        public void onDraftsCleared(boolean isSuc) {
        }

        @Override
        public void onDraftsLoaded(List<VideoDraft> drafts) {
        }
    }

    /**
     * Tracks the storage-permission prompt so repeated checks do not stack dialogs. It is assigned
     * and dismissed only inside the main-looper post.
     */
    private Dialog permissionDialog;

    /**
     * Empties the cache if it is loaded and deletes the entire per-user draft folder, which
     * getDraftFolder first creates if missing. draftsLoaded stays true, so a following getDrafts
     * returns the empty cache without rescanning.
     */
    public synchronized boolean clearDrafts() {
        if (!checkStoragePermission()) {
            return false;
        }
        if (!UserSession.isLoggedIn()) {
            return false;
        }
        File draftFolder = getDraftFolder();
        if (draftsLoaded && drafts != null) {
            drafts.clear();
            if (DebugLog.isDebug) {
                DebugLog.debugTag(TAG, "mDrafts : " + drafts.toString());
            }
        }
        return CacheDirUtil.deleteFolder(draftFolder);
    }

    public void clearDraftsAsync(final DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(clearDrafts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // TYPE_DELETE is posted even when clearing failed.
                        EventBus.getDefault().post(new DraftEvent(null, DraftEvent.TYPE_DELETE));
                        if (listener != null) {
                            listener.onDraftsCleared(aBoolean);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Needs both read and write external-storage permission. When either is missing it returns
     * false at once. If no prompt is already showing and a top activity is alive and not
     * finishing, it also queues a dialog on the main looper, whose positive button opens the app
     * permission settings.
     */
    private boolean checkStoragePermission() {
        boolean hasWritePermission = AndroidUtils.hasPermission(SdkFacade.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean hasReadPermission = AndroidUtils.hasPermission(SdkFacade.getApplication(), "android.permission.READ_EXTERNAL_STORAGE");
        if (hasReadPermission && hasWritePermission) {
            return true;
        } else {
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                final Activity activity = SdkFacade.getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses a leftover dialog before showing a new one, so at most one
                            // prompt is referenced.
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                                permissionDialog = null;
                            }
                            permissionDialog = DialogUtils.showHighlightConfirmDialog(
                                    activity,
                                    "打开存储权限",
                                    "打开存储权限才能正常使用草稿功能哦",
                                    "去设置",
                                    "取消",
                                    true, true,
                                    new DialogUtils.DialogButtonListener() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                            PermissionUtils.openAppPermissionSettings(activity);
                                        }

                                        @Override
                                        public void onNegativeClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                }
            }
        }
        return false;
    }


    /**
     * 根据session的id 获取草稿箱对应的草稿
     */
    public VideoDraft getDraftForSession(RecordSession session) {

        // Runs a linear search of the cache by session id and returns the first match. It never
        // loads from disk, so it finds nothing while the cache is unloaded. Returns null for a
        // null session or an empty id. This method is not synchronized.
        VideoDraft videoDraft = null;
        if (drafts != null && session != null) {
            if (TextUtils.isEmpty(session.getSessionId())) {
                return null;
            } else {
                String sessionId = session.getSessionId();
                for (VideoDraft draft : drafts) {
                    if (draft != null && draft.getSession() != null && !TextUtils.isEmpty(draft.getSession().getSessionId())) {
                        if (sessionId.equals(draft.getSession().getSessionId())) {
                            videoDraft = draft;
                            if (DebugLog.isDebug) {
                                DebugLog.infoTag(TAG, "getVideoDraftForSession find it. title:" + draft.getSession().getVideoTitle());
                            }
                            break;
                        }

                    }
                }
            }
        }
        return videoDraft;
    }

}
