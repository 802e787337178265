/*
 * Runs one short-video job on a background thread. It either renders the recorded clip with a
 * watermark and copies it into the public DCIM folder, or it renders it without one, builds a
 * still cover and an animated WebP cover, uploads the video and images, and submits the publish
 * record. Most steps report progress and failures to the RecordPanel through numeric onEvent
 * codes, with a Bundle that carries the session, and the publish chain stops as soon as a step
 * fails or isAborted finds the panel gone or the user logged out. Steps share state through
 * fields: the MD5-based upload names, the returned storage file names, the thumbnail bitmap and
 * the frame list. Processing is asynchronous and is made blocking with a latch, while
 * authorization and upload requests are used as blocking calls that return handlers or filled
 * callbacks.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityVideoSubmitRequest;
import com.zaltatro.collegeshortvideo.module.publish.entity.SvSaveResultEntity;
import com.zaltatro.collegeshortvideo.module.rank.c.RankVoteProtocol;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.record.SvBeautyParam;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishPublishProtocol;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.controller.RecordLimits;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.event.OpusChangedEvent;
import com.zaltatro.fanxing.shortvideo.model.SessionConfig;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.SchoolAuthorizer;
import com.zaltatro.fanxing.shortvideo.protocol.VideoDetailProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.VideoDetailProtocol2;
import com.zaltatro.fanxing.shortvideo.protocol.VideoSaveProtocol;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.fanxing.webp.WebPFactory;
import com.zaltatro.fanxing.webp.WebPMuxHelper;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.ProcessParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video upload task
 */
public class UploadTask implements Runnable {

    private VideoUploader uploader;

    /**
     * MD5-based .mp4 name set by requestVideoAuth; initMultipart, uploadParts and
     * completeMultipart read it, so requestVideoAuth must run first.
     */
    private String videoFileName;

    /**
     * Set by uploadCover and uploadWebpCover as the file's MD5 plus an extension; it names the
     * image both in the authorization request and in the upload.
     */
    private String coverFileName;

    private String webpFileName;

    private RecordSession session;

    private RecordPanel view;

    private String httpMethod;

    /**
     * MD5 of the rendered video, computed together with videoFileName and sent again in the
     * completion request.
     */
    private String videoMd5;

    private CountDownLatch uploadLatch;
    /**
     * Starts at one and is released by whichever processing callback fires; processVideo waits on
     * it, and since it is never reset one task instance can only block on a single processing run.
     */
    private CountDownLatch processLatch;
    private CountDownLatch completeLatch;

    /**
     * Chooses the run path: true renders and saves to DCIM, false publishes. It also gates
     * notifyStatus, so SessionConfig events are posted only in save mode.
     */
    private boolean saveToLocal = false;
    /**
     * Storage file names returned by the cover and video uploads; submitPublish puts gifUrl and
     * videoUrl into the success bundle as gif and link, while webpUrl is only logged.
     */
    private String gifUrl;
    private String videoUrl;
    private String webpUrl;

    /**
     * Id from the save response; it keeps its earlier value if the response fails to parse.
     */
    private String publishedVideoId;
    /**
     * Degrees passed to rotateBitmap for every WebP frame; the constructor fixes it at 270.
     */
    private int rotation;
    /**
     * First-frame snapshot from makeThumbnail; it may stay null if that fails, and it is still
     * sent in the start-of-processing and cover events.
     */
    private Bitmap thumbBitmap;
    /**
     * Reused by each makeWebpCover run, which clears it and refills exactly five frames.
     */
    private List<FrameThumbnail> frames = new ArrayList<FrameThumbnail>();

    /**
     * create new instance to upload a video.
     *
     * @param video
     */
    public UploadTask(VideoUploader video, RecordPanel view, RecordSession session, boolean saveToLocal) {
        this.uploader = video;
        this.view = view;
        // The panel is set up from the session before the task runs. Its save-to-local flag comes
        // from the session's remove-cache setting, not from the saveToLocal argument, which only
        // picks the run path.
        view.setMultiShowMode(session.isMultiShowMode());
        view.setSaveToLocal(!session.isRemoveCache());
        view.setupRenderers();
        this.session = session;
        this.saveToLocal = saveToLocal;

        // Each latch starts at one and is never reset, so a task instance supports one run.
        processLatch = new CountDownLatch(1);
        uploadLatch = new CountDownLatch(1);
        completeLatch = new CountDownLatch(1);
        rotation = 270;
    }

    /**
     * Queues five frames 50 ms apart, starting 50 ms after offset; for an offset of 1000 the
     * capture times are 1050, 1100, 1150, 1200 and 1250 ms. Each frame gets the same display
     * string, which is passed unchanged to the WebP mux.
     */
    private void addFrames(long offset){
        addFrame(50 + offset, "+100+0+0+0-b");
        addFrame(100 + offset, "+100+0+0+0-b");
        addFrame(150 + offset, "+100+0+0+0-b");
        addFrame(200 + offset, "+100+0+0+0-b");
        addFrame(250 + offset, "+100+0+0+0-b");
    }

    private void addFrame(long time, String duration){
        FrameThumbnail thum = new FrameThumbnail(time, duration);
        frames.add(thum);
    }


    /**
     * Writes a snapshot of the merged recording at time 0 into the thumbnail folder, named after
     * the merge file with a .jpg extension, and decodes it into thumbBitmap. Any failure is only
     * logged, so publishing goes on without a thumbnail.
     */
    private void makeThumbnail(){
        FxLogger.debug(TAG, "making local thums...");
        try {
            String outputPath = StoragePaths.thumbImagesDir + FileUtils2.getFileNameWithoutExtension(session.getMergePath()) + ".jpg";
            VideoProcessor.snapshotVideo(session.getMergePath(), outputPath, 0);
            thumbBitmap = SplashBitmapUtil.decodeSampledBitmap(outputPath ,-1, -1);

            if(thumbBitmap != null && !thumbBitmap.isRecycled()){
                FxLogger.debug(TAG, "generate thums succeed." + "w:" + thumbBitmap.getWidth() +  " h:" + thumbBitmap.getHeight());
            }
        } catch (Exception e) {
            try {
                FxLogger.error(TAG , "generate background image failed.");
                e.printStackTrace();
            } catch (Exception e1) {
                FxLogger.error(TAG, "generate background image failed.");
                e1.printStackTrace();
            }
        }finally {
            FxLogger.debug(TAG, "release mMetadataRetriever");
        }
    }

    private static final String TAG = "UploadTask";

    @Override
    public void run() {
        // Blocks while waiting for processing and for each upload step, so it belongs on a worker
        // thread.
        if (saveToLocal) {
            FxLogger.debug(TAG, "Start execute task... for save to local.");
            saveToLocal();
        } else {
            FxLogger.debug(TAG, "Start execute task... for publish to net.");
            publish();
        }
    }

    /**
     * check if the task is abort
     * the conditions :
     * 1. activity have exited
     * 2. user is not logged in
     *
     * @return true if aborted
     */
    private boolean isAborted() {
        // The login check only runs while the view lets the task go on. If it runs and the user is
        // logged out, it also sends event 512 with 1100001.
        return !view.canContinue() || !checkLoggedIn();
    }

    /**
     * process video with watermark & save to local
     */
    private void saveToLocal() {
        // cannot process or copy the video
        final Runnable saveFailed = new Runnable() {
            @Override
            public void run() {
                // Reports error 100003 as event 1026 and posts the same status through
                // notifyStatus, which in save mode reaches the EventBus.
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 100003);
                view.onEvent(1026, 0, bundle);
                notifyStatus(session, 1026);
            }
        };
        // The success runnable runs inside the processing callback before the latch is released,
        // so the copy is finished when processVideo returns. On a processing failure, event 6 goes
        // out first and then saveFailed sends 1026; the boolean result is not needed because both
        // outcomes are reported through the callbacks.
        processVideo(createLocalProcessParam(), new Runnable() {
            @Override
            public void run() {
                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                // check the folder
                if (!dcim.exists() || !dcim.isDirectory()) {
                    // The result of mkdirs is not checked. A failed copy is reported as a failure below.
                    dcim.mkdirs();
                }

                // copy file to DCIM
                String localPath = dcim.getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".mp4";
                // The source is the rendered output at the convert path, and the random UUID name
                // gives each save its own file in DCIM.
                if (!FileUtils2.copyFile(session.getConvertPath(), localPath)) {
                    saveFailed.run();
                    return;
                }

                // write path to video entity
                Bundle b = createBundle();
                b.putString("watermarkLocalPath", localPath);
                // Event 1025 with progress 100 carries the DCIM path under watermarkLocalPath, and
                // the status is posted after it.
                view.onEvent(1025, 100, b);
                notifyStatus(session, 1025);
            }
        }, saveFailed);
    }

    /**
     * The steps must run in this order. Processing writes the convert path that makeGif,
     * makeWebpCover and uploadVideo read, and the uploads fill the session URLs and fields that
     * submitPublish sends and reports.
     */
    private void publish() {
        LocationHelper.getInstance().setActivity(null);

        makeThumbnail();
        // processVideo returns true to stop and has already reported the cause; makeGif and
        // makeWebpCover use the opposite convention and return false to stop.
        if (processVideo(createPublishProcessParam(), null, null)) {
            return;
        }

        if (isAborted()) {
            return;
        }

        if (isAborted()) {
            return;
        }

        String path = session.getConvertPath();
        String coverPath = session.getVideoCover();
        if (!makeGif(path, coverPath)) {
            return;
        }

        if (isAborted()) {

            return;
        }

        // A failed WebP cover stops publishing only outside multi-show mode; in multi-show mode
        // the WebP upload is skipped anyway.
        if (!makeWebpCover() && !session.isMultiShowMode()) {
            return;
        }
        if (isAborted()) {
            return;
        }

        // Each upload step returns true to stop after reporting, and uploadCover and
        // uploadWebpCover each request their own authorization.
        if (uploadVideo()) {
            return;
        }
        if(uploadCover()){
            return;
        }
        if (uploadWebpCover()) {
            return;
        }

        submitPublish();
    }

    /**
     * Names the animated cover by its MD5, gets an image authorization (type 1), uploads the file
     * and stores the returned file name in webpUrl and in the session. In multi-show mode it
     * returns false without doing anything, so publishing goes on.
     */
    private boolean uploadWebpCover() {
        if (session.isMultiShowMode()) {
            return false;
        }
        webpFileName = buildUploadName(session.getVideoWebpCover(), "webp");
        String webpAuth = requestAuth(webpFileName, 1);
        if (isAborted()) {
            return true;
        }

        //webp上传
        final ImgUploadResponse response = uploadImage(webpAuth, session.getVideoWebpCover(), webpFileName, "webp");
        // A null response has already been reported by uploadImage as event 130.
        if (isAborted() || response == null) {
            return true;
        }
        webpUrl = response.getData().getXbssfilename();
        session.setVideoWebpUrl(response.getData().getXbssfilename());
        FxLogger.debug(TAG, "upload webp xbssfilename = " + webpUrl);
        return false;
    }

    /**
     * Same flow for the JPEG written by makeGif; its returned file name becomes gifUrl, which
     * submitPublish sends under gif.
     */
    private boolean uploadCover(){
        coverFileName = buildUploadName(session.getVideoCover(), "jpg");
        String gifAuth = requestAuth(coverFileName, 1);
        if (isAborted()) {
            return true;
        }

        //gif上传
        final ImgUploadResponse response = uploadImage(gifAuth, session.getVideoCover(), coverFileName, "jpg");
        if (isAborted() || response == null) {
            return true;
        }
        gifUrl = response.getData().getXbssfilename();
        session.setVideoCoverUrl(response.getData().getXbssfilename());
        return false;
    }

    private boolean uploadVideo() {
        // A session that already holds both a hash and a file URL is not uploaded again. Event 65
        // with progress 100 marks the video part done, which matches the completion code that
        // completeMultipart derives from base 64.
        if (!TextUtils.isEmpty(session.getVideoHash()) && !TextUtils.isEmpty(session.getVideoFileUrl())) {
            // video already uploaded, skip
            view.onEvent(65, 100, null);
            return false;
        }
        // Also sets videoFileName and videoMd5, which the next three calls need.
        String videoAuth = requestVideoAuth();
        if (isAborted()) {
            return true;
        }

        // multi-part init
        InitUploadResponse initUpload = initMultipart(videoAuth, videoFileName);
        if (isAborted() || initUpload == null) {
            return true;
        }
        // Parts are sent when init returns no file name or the user is not logged in; that check
        // also sends event 512. When init already names a stored file and the user is logged in,
        // the name is stored and the parts upload is skipped.
        if (TextUtils.isEmpty(initUpload.getData().getXbssfilename()) || !checkLoggedIn()) {
            // Base 64 gives event 65 for progress and 66 for errors (64 | 1 and 64 | 2).
            UploadResponse multipagUploadReponse = uploadParts(videoAuth, videoFileName, session.getConvertPath(), initUpload, 64);
            if (isAborted() || multipagUploadReponse == null) {
                return true;
            }

            // completed multi-part upload
            UploadCompleteResponse completeResponse = completeMultipart(initUpload, videoAuth, videoFileName, videoMd5, multipagUploadReponse.getData().getPartnumber(), initUpload.getData().getUpload_id(), 64);
            if (isAborted() || completeResponse == null) {
                return true;
            }

            // The completion used the part number from the last part response and the MD5 computed
            // during authorization. Both the file name and the hash go into the session, so a
            // later run on this session takes the skip branch at the top.
            videoUrl = completeResponse.getData().getXbssfilename();
            session.setVideoFileUrl(completeResponse.getData().getXbssfilename());
            session.setVideoHash(completeResponse.getData().getXbsshash());
        } else {
            session.setVideoFileUrl(initUpload.getData().getXbssfilename());
            view.onEvent(65, 100, null);
        }
        if (isAborted()) {
            return true;
        }
        return false;
    }

    /**
     * common process flow
     */
    private boolean processVideo(ProcessParam processParam, final Runnable successR, final Runnable failR) {
        // Event 4 opens the progress with the cover path and thumbnail, later event 4 calls carry
        // the percentage, and event 5 marks success. The callbacks may run on another thread, so
        // the failure flag is atomic and is read only after the latch releases.
        try {
            Bundle b = createBundle();
            b.putString("gifLocalPath", session.getVideoCover());
            b.putParcelable("thum_bitmap", thumbBitmap);
            view.onEvent(4, 0, b);
            final AtomicBoolean processFailed = new AtomicBoolean(false);
            MediaProcessApi mediaProcessApi = new MediaProcessApi(false, session.getMergePath(), session.getConvertPath());
            mediaProcessApi.init(processParam, null, null);
            mediaProcessApi.setCallback(new IProcessCallback() {
                @Override
                public void onProgress(int progress) {
                    if (DebugLog.debug) {
                        DebugLog.infoTag(TAG, String.format("MediaProcessApi onProgress:%s", progress));
                    }
                    view.onEvent(4, progress, null);
                }

                @Override
                public void onSuccess() {
                    if (DebugLog.debug) {
                        DebugLog.infoTag(TAG, String.format("MediaProcessApi onSuccess file size %s byte", FileUtils2.getFileSize(session.getConvertPath())));
                    }
                    view.onEvent(5, 100, null);
                    // successR runs before the latch counts down, so its work is done by the time
                    // processVideo returns.
                    if (null != successR) {
                        successR.run();
                    }
                    processLatch.countDown();
                }

                @Override
                public void onFail() {
                    if (DebugLog.debug) {
                        DebugLog.infoTag(TAG, String.format("MediaProcessApi onFail"));
                    }
                    // A failure reports error 100000 as event 6, posts status 6 in save mode, then
                    // runs failR.
                    processFailed.set(true);
                    Bundle b = createBundle();
                    b.putInt("errorCode", 100000);
                    view.onEvent(6, 0, b);
                    notifyStatus(session, 6);
                    if (null != failR) {
                        failR.run();
                    }
                    processLatch.countDown();
                }

                @Override
                public void onCancel() {
                    if (DebugLog.debug) {
                        DebugLog.infoTag(TAG, String.format("MediaProcessApi onCancel"));
                    }
                    // A cancel sends the same event 6 and runs failR, but posts no status.
                    processFailed.set(true);
                    Bundle b = createBundle();
                    b.putInt("errorCode", 100000);
                    view.onEvent(6, 0, b);
                    if (null != failR) {
                        failR.run();
                    }
                    processLatch.countDown();
                }
            });

            mediaProcessApi.start();
            // An interrupt while waiting lands in the catch below and is reported as a processing
            // failure.
            processLatch.await();
            // True is returned when processing failed or the task was aborted after processing.
            // A failure also reports event 6.
            if (processFailed.get()) {
                return true;
            }
            if (isAborted()) {
                return true;
            }
            if (isAborted()) {
                return true;
            }
        } catch (Exception e) {
            // Exceptions from setup, start or the wait report event 6 and status 6 without running
            // failR.
            FxLogger.error("UploadTask", "merge effect failed.");
            e.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100000);
            view.onEvent(6, 0, bundle);
            notifyStatus(session, 6);
            return true;
        }

        return false;
    }

    /**
     * create process param for save to local
     *
     * @return
     */
    private ProcessParam createLocalProcessParam() {
        // The watermark image is copied from a raw resource into the cache only when the file is
        // missing and is reused afterwards; the second existence check only logs.
        File f = getWaterMarkDir(SdkFacade.getApplication());
        String waterMarkPath = f.getPath() + File.separator + "dc_00000.png";
        if (!FileUtils2.exists(waterMarkPath)) {
            FileUtils2.copyRawFile(R.raw.e, waterMarkPath);
        }

        if (FileUtils2.exists(waterMarkPath)) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "createSaveLocalProcessParam waterMarkPath isExist");
            }
        }

        // Differs from the publish parameters only by turning the watermark on and giving its
        // path. Both use the current user's id as waterid, the session start time in ms cast to
        // int as offset, and format 4.
        ProcessParam processParam = new ProcessParam();
        processParam.hasLyric = 0;
        processParam.hasWaterMark = 1;
        processParam.waterPath = waterMarkPath;
        processParam.lyricPath = session.getLyricPath();
        processParam.waterid = String.valueOf(UserSession.getCurrentUser().getId());
        processParam.offset = (int) session.getStartMls();
        processParam.format = 4;

        return processParam;
    }

    /**
     * create process param for publish
     *
     * @return
     */
    private ProcessParam createPublishProcessParam() {
        // No watermark and no watermark path; the lyric and other fields match the save-to-local
        // parameters.
        ProcessParam processParam = new ProcessParam();
        processParam.hasLyric = 0;
        processParam.hasWaterMark = 0;
        processParam.waterPath = null;
        processParam.lyricPath = session.getLyricPath();
        processParam.waterid = String.valueOf(UserSession.getCurrentUser().getId());
        processParam.offset = (int) session.getStartMls();
        processParam.format = 4;

        return processParam;
    }


    /**
     * notify config status
     *
     * @param session
     * @param setupStatus
     */
    private void notifyStatus(RecordSession session, int setupStatus) {
        // Publishing runs never post SessionConfig; only save-to-local runs, including their
        // processing failures, reach the EventBus.
        if (!saveToLocal) {
            return;
        }
        EventBus.getDefault().post(new SessionConfig(session, setupStatus));
    }

    /**
     * 获取水印文件夹
     *
     * @param context
     * @return
     */
    private File getWaterMarkDir(Context context) {
        // AppConfig.cacheDir is joined without a separator, so it must end with one. A plain file
        // that occupies the path is deleted first so mkdirs can create the folder.
        String waterPath = AppConfig.cacheDir + "watermarks";
        File parent = new File(waterPath);
        if (parent.exists() && !parent.isDirectory()) {
            parent.delete();
        }
        if (!parent.exists()) {
            parent.mkdirs();
        }
        FxLogger.debug(TAG, "getWaterMarkDir: " + parent.getAbsolutePath());
        return parent;
    }

    /**
     * submit publish info to server.
     */
    private void submitPublish() {
        // Event 256 opens the submit, and the save callback then reports 257 on success or 258 on
        // failure.
        view.onEvent(256, 0, null);
        new VideoSaveProtocol(SdkFacade.getApplication(), false, false).saveVideo(session, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String content) {
                // 通知视频发布成功
                StatEvents.reportEventWithValue(SdkFacade.getApplication(), "fx3_shortvideo_video_publish_success", String.valueOf(session.getSrc()));
                // A response that doesn't parse leaves publishedVideoId at its earlier value and
                // the title empty, yet success is still reported.
                SvSaveResultEntity result = JsonUtil.parse(content, SvSaveResultEntity.class);
                Bundle bundle = createBundle();
                String title = "";
                if (null != result) {
                    publishedVideoId = result.id;
                    title = result.title;
                }
                bundle.putInt("status", 2);// state back to 2
                bundle.putString("id", publishedVideoId);
                bundle.putString("gif", gifUrl);
                bundle.putString("link", videoUrl);
                bundle.putString("title", title);
                view.onEvent(257, 100, bundle);
                EventBus.getDefault().post(new OpusChangedEvent());
                removeCache();

                // The response's data field, or an empty string if the body isn't JSON, is passed
                // as the video id to every follow-up request and to the statistics.
                String jsonString = "";
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    jsonString = jsonObject.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each follow-up depends only on what the session carries. Their results only show
                // toasts or track events and don't change the publish result.
                if (session.getPKEntity() != null) {
                    signUpPk(session.getPKEntity(), jsonString);
                }
                if (session.getBGRankEntity() != null) {
                    signUpRank(session.getBGRankEntity(), jsonString);
                }
                if(session.getWishEntity() != null) {
                    postWish(session.getWishEntity(), jsonString);
                }
                // 集赞活动回调
                if ("h5_act_collect_like_4".equals(session.getSource())) {
                    joinLikeActivity(jsonString);
                }
                // 音超联赛活动报名
                if ("music_league_v3".equals(session.getSource())) {
                    submitMusicLeague(jsonString);
                }

                reportFunctionTasks(jsonString);
            }

            // Tracks the published-video event with the title and id, dispatches events when a
            // landmark or topic is set, then reports the speeds used and any adjusted beauty
            // settings.
            private void reportFunctionTasks(String svId) {

                ItemStatEvent videoDevelopedTask = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13738);
                videoDevelopedTask.setSvar1Value(session.getVideoTitle());
                videoDevelopedTask.setSvar2Value(svId);
                BiController.getInstance().track(videoDevelopedTask);
                if (session.getLandMarkEntity() != null) {
                    BiController.getInstance().dispatch(TrackEvent.event13737);
                }
                if (session.getTopicInfo() != null) {
                    BiController.getInstance().dispatch(TrackEvent.event13795);
                }
                List<RecordFileSegment> segments = session.getFileSegments();
                // Each segment's speed code from 0 to 4 adds its label and a comma, while
                // Integer.MIN_VALUE and other codes add nothing. The speed event is tracked
                // whenever segments exist, even if the string stays empty.
                if (segments != null && segments.size() > 0) {
                    String speeds = "";
                    for (RecordFileSegment segment : session.getFileSegments()) {
                        if (segment.getSpeed() != Integer.MIN_VALUE) {
                            switch (segment.getSpeed()) {
                                case 0:
                                    speeds += "标准,";
                                    break;
                                case 1:
                                    speeds += "极快,";
                                    break;
                                case 2:
                                    speeds += "快,";
                                    break;
                                case 3:
                                    speeds += "慢,";
                                    break;
                                case 4:
                                    speeds += "极慢,";
                                    break;
                            }
                        }
                    }
                    ItemStatEvent speedTask = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13822);
                    speedTask.setSvar1Value(speeds);
                    BiController.getInstance().track(speedTask);
                }
                // Beauty settings come from the cached JSON list in preferences. An entry's
                // description is added only when its value differs from the reference value for
                // its id by more than 0.01: for id 0 with reference 0.2, a value of 0.25 differs
                // by 0.05 and is reported, while 0.205 is not. Ids outside 0 to 4 are ignored.
                String cacheString = PrefsStore.getString("KEY_BEAUTY_LIST", null);
                if (!TextUtils.isEmpty(cacheString)) {
                    List<SvBeautyParam> mCacheList = JsonUtil.parse(cacheString, new TypeToken<List<SvBeautyParam>>() {
                    }.getType());
                    if (mCacheList != null && mCacheList.size() > 0) {
                        String beauty = "";
                        for (SvBeautyParam beautyParam : mCacheList) {
                            switch (beautyParam.mId) {
                                case 0:
                                    if (Math.abs(beautyParam.mCurValue - 0.2f) > 0.01)
                                        beauty += beautyParam.mDesc + ",";
                                    break;
                                case 1:
                                    if (Math.abs(beautyParam.mCurValue - 0.06f) > 0.01)
                                        beauty += beautyParam.mDesc + ",";
                                    break;
                                case 2:
                                    if (Math.abs(beautyParam.mCurValue - 0.65f) > 0.01)
                                        beauty += beautyParam.mDesc + ",";
                                    break;
                                case 3:
                                    if (Math.abs(beautyParam.mCurValue - 0.15f) > 0.01)
                                        beauty += beautyParam.mDesc + ",";
                                    break;
                                case 4:
                                    if (Math.abs(beautyParam.mCurValue - 0.33f) > 0.01)
                                        beauty += beautyParam.mDesc + ",";
                                    break;
                            }
                        }
                        // The beauty event is tracked only when at least one entry was appended.
                        if (!"".equals(beauty)) {
                            ItemStatEvent beautyTask = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13823);
                            beautyTask.setSvar1Value(beauty);
                            BiController.getInstance().track(beautyTask);
                        }
                    }
                }


            }

            @Override
            public void onNetworkError() {
                // Network errors reuse the failure path with code 100002.
                onFail(100002, "未知网络错误");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // Event 258 carries the code and message under errorCode and error_smg, and the
                // code is also tracked as the failure step.
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", errorCode);
                bundle.putString("error_smg", errorMessage);
                view.onEvent(258, 0, bundle);
                reportStep(errorCode);
            }
        });
    }

    /**
     * 上报发布失败
     */
    private void reportStep(int step) {
        // Tracks a publish failure with the given code as its value and a fixed origin text.
        ItemStatEvent pushVideoFailTask = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13599);
        pushVideoFailTask.setFromOrigin("Publish to server.");
        pushVideoFailTask.setSvar1Value(Integer.toString(step));
        BiController.getInstance().track(pushVideoFailTask);
    }

    /**
     * pk报名
     */
    private void signUpPk(PKItemEntity session, String svId) {
        // The parameter named session is the contest entry and shadows the field. Only its
        // activity id is sent, together with the published video id.
        new ActivityVideoSubmitRequest(SdkFacade.getApplication())
                .submitActivityVideo(session.getActivity_id(), svId, "", "", new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        ToastUtils.makeToast(SdkFacade.getApplication(), "报名成功,请等待视频审核", 600);
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(100002, "未知网络错误");
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        // The toast shows the server message if there is one, otherwise a
                        // dedicated message for code 55014, otherwise a generic failure.
                        if (null != errorMessage && !TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.makeToast(SdkFacade.getApplication(), errorMessage, 500);
                        } else {
                            if (errorCode == 55014) {
                                ToastUtils.makeToast(SdkFacade.getApplication(), "请先绑定城市与学校信息", 800);
                            } else {
                                ToastUtils.makeToast(SdkFacade.getApplication(), "报名失败", 500);
                            }
                        }
                    }
                });

    }

    /**
     * 发布心愿
     * @param wishEntity
     * @param jsonString
     */
    private void postWish(WishEntity wishEntity, String jsonString) {
        // Sends the wish with the published video id. Failures show a toast only when the server
        // sends a message.
        WishPublishProtocol protocol = new WishPublishProtocol(SdkFacade.getApplication());
        protocol.publish(wishEntity, jsonString, "1", new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                ToastUtils.showShort("心愿发布成功");
            }

            @Override
            public void onNetworkError() {
                onFail(100002,"网络异常，请稍后重试");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (null != errorMessage && !TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showShort(errorMessage);
                }
            }
        });
    }

    /**
     * 排行榜报名
     */
    private void signUpRank(BGRankItemEntity session, String svId) {
        // The entry parameter shadows the session field, and its school and gender are sent with
        // the video id. Success tracks event 13701 with a label that depends on whether gender is
        // 1.
        new RankVoteProtocol(SdkFacade.getApplication())
                .vote(session.getSchool(), session.getGender(), svId, new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        ToastUtils.makeToast(SdkFacade.getApplication(), "报名成功,请等待视频审核", 600);
                        BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13701).setSvar1Value(session.getGender() == 1 ? "男神" : "女神"));
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(100002, "网络异常，请稍后重试");
                        BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13707).setSvar1Value("网络异常，请稍后重试"));
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        if (null != errorMessage && !TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.makeToast(SdkFacade.getApplication(), errorMessage, 500);
                        } else {
                            // The message is replaced with the toast text, so the failure tracking
                            // below gets the same text that was shown.
                            if (errorCode == 55014) {
                                ToastUtils.makeToast(SdkFacade.getApplication(), "请先绑定城市与学校信息", 800);
                                errorMessage = "请先绑定城市与学校信息";
                            } else {
                                ToastUtils.makeToast(SdkFacade.getApplication(), "报名失败", 500);
                                errorMessage = "报名失败";
                            }

                        }
                        BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event13707).setSvar1Value(errorMessage));
                    }
                });

    }

    /**
     * 集赞回调
     */
    private void joinLikeActivity(String svId) {
        // Success sets the record limit to 2 and any failure sets it to 3; network errors go
        // through onFail, which also sets 3.
        new VideoDetailProtocol2(SdkFacade.getApplication()).requestVideoDetail(svId, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                ToastUtils.showShort("集赞活动参与成功");
                RecordLimits.setMaxDuration(2);
            }

            @Override
            public void onNetworkError() {
                onFail(100002, "网络异常，请稍后重试");
                RecordLimits.setMaxDuration(3);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (null != errorMessage && !TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showShort(errorMessage);
                }
                RecordLimits.setMaxDuration(3);
            }
        });
    }

    /**
     * 音超联赛回调
     */
    private void submitMusicLeague(String svId) {
        // Requests the published video's detail by id; only toasts follow.
        new VideoDetailProtocol(SdkFacade.getApplication()).requestVideoDetail(svId, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                ToastUtils.showShort("音超联赛视频报名成功");
            }

            @Override
            public void onNetworkError() {
                onFail(100002, "网络异常，请稍后重试");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (null != errorMessage && !TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showShort(errorMessage);
                }
            }
        });
    }

    /**
     * check user is logged in
     */
    private boolean checkLoggedIn() {
        // Returns true with no side effect when a user is logged in.
        if (!UserSession.isLoggedIn()) {
            Bundle b = createBundle();
            b.putInt("errorCode", 1100001);
            view.onEvent(512, 0, b);
            return false;
        }

        return true;
    }

    /**
     * logs cache removal
     */
    private void removeCache() {
        // Only logs; no files are deleted here.
        FxLogger.debug("UploadTask" , "removing cache....");
    }

    /**
     * Because the name is the content MD5 plus the extension, identical files get identical upload
     * names. A missing file reports event 18 with 100002 and returns null.
     */
    private String buildUploadName(String filePath, String extension) {
        String mergeFileMd5 = null;
        String resultName = null;
        try {
            mergeFileMd5 = FileMd5Helper.computeMd5(new File(filePath));
            resultName = mergeFileMd5 + "." + extension;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100002);
            view.onEvent(18, 0, bundle);
            return null;
        }
        return resultName;
    }

    /**
     * auth : video file name & md5
     */
    private String requestVideoAuth() {
        // Clears and recomputes videoFileName and videoMd5 from the rendered video, then asks for
        // a video authorization (type 2). A missing file reports event 18 with 100002 and returns
        // null before any request is made.
        FxLogger.debug("UploadTask", "authing cache....");
        String result = null;
        httpMethod = "POST";
        videoFileName = null;
        try {
            videoMd5 = FileMd5Helper.computeMd5(new File(session.getConvertPath()));
            videoFileName = videoMd5 + ".mp4";
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100002);
            view.onEvent(18, 0, bundle);
            return result;
        }
        result = requestAuth(videoFileName, 2);
        return result;
    }

    /**
     * multi-part upload init
     */
    private InitUploadResponse initMultipart(String videoAuth, String videoName) {
        // Event 32 starts the init, 33 reports success and 34 reports failure. A failed request or
        // a non-zero error_code counts as failure; the reported code is the HTTP status, or for
        // status 200 the error_code read from the body.
        FxLogger.debug("UploadTask", "initing ....");
        view.onEvent(32, 0, null);
        UploadResponseHandler handler = new AudioUploadRequest(videoAuth, videoName)
                .send("upload.example", "http://upload.example/multipart/initiate");

        InitUploadResponse result = null;
        if (handler.success) {
            result = JsonUtil.parse(handler.responseString, InitUploadResponse.class);
        }

        if (null == result || result.getError_code() != 0) {
            Bundle bundle = createBundle();
            int errorCode = handler.statusCode;
            if (errorCode == 200) {
                errorCode = parseErrorCode(handler.responseString);
            }
            bundle.putInt("errorCode", errorCode);
            view.onEvent(34, 0, bundle);
            return null;
        }
        view.onEvent(33, 100, null);
        return result;
    }

    /**
     * multi-part upload parts
     */
    private UploadResponse uploadParts(String videoAuth, String videoName, String filePath, InitUploadResponse initUpload, int statusBase) {
        FxLogger.debug("UploadTask", "uploading ....");
        // Event codes are built from the base: with 64, progress goes out as 65 and errors as 66.
        int statusStart = statusBase | 1;
        int statusError = statusBase | 2;
        view.onEvent(statusStart, 0, null);

        // The file is sent in 1 MiB parts read into one reused buffer and numbered from 1; the
        // size sent with each part tells the request how much of the buffer is valid.
        byte[] byteToUpload = new byte[1024 * 1024];
        final AtomicBoolean isFailed = new AtomicBoolean(false);
        int partNumber = 0;
        UploadResponse result = null;
        InputStream in = null;
        int uploadTotal = 0;
        try {
            in = new FileInputStream(filePath);
            // total is the byte count available when the file is opened, and it is the divisor for
            // progress.
            int total = in.available();
            int size;
            while ((size = in.read(byteToUpload)) != -1) {
                // An abort ends the loop and returns the last successful part response, so callers
                // check isAborted again.
                if (isFailed.get() || isAborted()) {
                    break;
                }

                partNumber += 1;
                uploadTotal += size;
                final int finalUploadTotal = uploadTotal;
                UploadResponseHandler handler = new MultipartUploadRequest(videoAuth, videoName, partNumber, byteToUpload, size, initUpload)
                        .send("schoolaudio");

                result = null;
                if (handler.success) {
                    result = JsonUtil.parse(handler.responseString, UploadResponse.class);
                }
                if (null == result || result.getError_code() != 0) {
                    isFailed.lazySet(true);
                    Bundle bundle = createBundle();
                    int errorCode = handler.statusCode;
                    if (errorCode == 200) {
                        errorCode = parseErrorCode(handler.responseString);
                    }
                    bundle.putInt("errorCode", errorCode);
                    view.onEvent(statusError, 0, bundle);
                    return null;
                }

                // Progress is the share of bytes sent, capped at 100; for a 3 MiB file the first
                // part gives round(1048576 * 100 / 3145728) = 33.
                int progress = Math.round((finalUploadTotal * 100f) / total);
                view.onEvent(statusStart, progress > 100 ? 100 : progress, null);

                // A successful part without data is reported as error 100002 together with the
                // current progress.
                if (null == result.getData()) {
                    Bundle bundle = createBundle();
                    bundle.putInt("errorCode", 100002);
                    view.onEvent(statusError, progress, bundle);
                    return null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100002);
            view.onEvent(statusError, 0, bundle);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
        // The result is the last part's response, and its part number is what completeMultipart
        // sends.
        return result;
    }

    /**
     * multi-part upload complete
     */
    private UploadCompleteResponse completeMultipart(InitUploadResponse initUpload, String videoAuth, String videoFileName, String fileMd5,
                                                     int lastPartumber, String upload_id, int statusBase) {
        // Sends the completion with the last part number and the whole-file MD5. It reports
        // statusBase | 1 with 100 on success and statusBase | 2 on failure, using the same
        // status-or-body error code rule as initMultipart.
        FxLogger.debug("UploadTask", "completing ....");
        int statusComplete = statusBase | 1;
        int statusError = statusBase | 2;
        UploadCompleteResponse result = null;
        UploadResponseHandler handler = new MultipartCompleteRequest(initUpload, videoAuth, videoFileName, lastPartumber, fileMd5)
                .send("schoolaudio");
        if (handler.success) {
            result = JsonUtil.parse(handler.responseString, UploadCompleteResponse.class);
        }

        if (null == result || result.getError_code() != 0) {
            int errorCode = handler.statusCode;
            Bundle bundle = createBundle();
            if (errorCode == 200) {
                errorCode = parseErrorCode(handler.responseString);
            }
            bundle.putInt("errorCode", errorCode);

            view.onEvent(statusError, 0, bundle);
            return null;
        }
        view.onEvent(statusComplete, 100, null);
        return result;
    }

    /**
     * load and upload image
     */
    private ImgUploadResponse uploadImage(String gifAuth, String filePath, String imgName, String extentName) {
        // Reads the whole image into one array sized by available() with a single read, then posts
        // it in one request. Success needs status 1 in the body rather than error_code 0; event
        // 129 reports success and 130 failure, with 100002 for I/O and other exceptions.
        InputStream in = null;
        ImgUploadResponse result = null;
        try {
            in = new FileInputStream(filePath);
            byte[] urlByte = new byte[in.available()];
            in.read(urlByte);
            UploadResponseHandler handler = new FileUploadRequest(gifAuth, imgName, extentName, urlByte).execute();

            if (handler.success) {
                result = JsonUtil.parse(handler.responseString, ImgUploadResponse.class);
            }

            if (result == null || result.getStatus() != 1) {
                Bundle bundle = createBundle();
                int errorCode = handler.statusCode;
                if (errorCode == 200) {
                    errorCode = parseErrorCode(handler.responseString);
                }
                bundle.putInt("errorCode", errorCode);
                view.onEvent(130, 0, bundle);
                return null;
            }

            view.onEvent(129, 100, null);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100002);
            view.onEvent(130, 0, bundle);
            return result;
        } finally {
            IoUtils.closeQuietly(in);
        }
        return result;
    }

    /**
     * make gif
     */
    private boolean makeGif(String convertPath, String coverPath) {
        // Snapshots the rendered video at the session's WebP cover start time into the cover path
        // and checks that the file decodes as a bitmap. An invalid file is turned into an
        // exception, so both kinds of failure report event 10 with 100001, while success sends
        // event 9 with the cover path and thumbnail.
        FxLogger.debug("UploadTask", "making gif...");
        try {
            VideoProcessor.snapshotVideo(convertPath, coverPath, (int) session.getWebpCoverStartMls());
            if (!FileUtils2.isValidBitmap(coverPath)) {
                throw new IllegalArgumentException("create bitmap fail");
            }
            FxLogger.debug("UploadTask", "making gif success...");

            Bundle b = createBundle();
            b.putString("gifLocalPath", session.getVideoCover());
            b.putParcelable("thum_bitmap", thumbBitmap);
            view.onEvent(9, 100, b);
        } catch (Exception e) {
            e.printStackTrace();
            FxLogger.error("UploadTask", "make gif failed.");
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100001);
            view.onEvent(10, 0, bundle);
            return false;
        }
        return true;
    }


    /**
     * make webp cover
     */
    private boolean makeWebpCover() {
        // Builds the animated cover: grabs five frames from the rendered video, rotates each by
        // rotation degrees, encodes each as WebP, then muxes them into the session's WebP cover
        // path.
        FxLogger.debug("UploadTask", "making webp img...");
        try {
            File webpDir = new File(AppConfig.webpDir);
            if (!webpDir.exists()) {
                webpDir.mkdirs();
            }
            // Clearing first keeps the list at exactly five entries, which the fixed indices 0 to
            // 4 below need.
            frames.clear();
            addFrames(session.getWebpCoverStartMls());
            for (int i = 0; i < frames.size(); i++) {
                FrameThumbnail frame = frames.get(i);
                Bitmap imgBitmap = VideoProcessor.grabFrame(session.getConvertPath(), (int)frame.getFrameAtTime());

                Log.d(TAG, "webp encoding filename bitmap:"+imgBitmap);
                // A frame that can't be grabbed becomes a one-pixel bitmap, so the animation still
                // gets five images.
                if (imgBitmap == null) {
                    imgBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    imgBitmap.setPixel(0, 0, 0xFFFFFFFF);
                }
                byte[] imgByte = WebPFactory.nativeEncodeBitmap(com.zaltatro.shortvideo.common.util.AndroidUtils.rotateBitmap(rotation, imgBitmap), 70);

                // Frames are written as img1.webp to img5.webp in AppConfig.webpDir, which is
                // joined without a separator and so must end with one.
                String imgPath = AppConfig.webpDir + "img" + (i+1) + ".webp";
                FileUtils2.writeBytes(imgByte, imgPath);
                frame.setWebpPath(imgPath);
                Log.d(TAG, "webp encoding filename = " + imgPath);
            }

            String timeLineStr = session.getVideoWebpCover();
            File timeLineFile = new File(timeLineStr);
            // An old output file is removed before muxing.
            if (timeLineFile.exists()) {
                timeLineFile.delete();
            }
            // Nine frames play forward from 0 to 4 and back to 0, each with its stored display
            // string, and -o names the output file.
            String[] args = { "-frame", frames.get(0).getWebpPath(), frames.get(0).getDisplayTime(),
                                "-frame", frames.get(1).getWebpPath(), frames.get(1).getDisplayTime(),
                                "-frame", frames.get(2).getWebpPath(), frames.get(2).getDisplayTime(),
                                "-frame", frames.get(3).getWebpPath(), frames.get(3).getDisplayTime(),
                                "-frame", frames.get(4).getWebpPath(), frames.get(4).getDisplayTime(),
                                "-frame", frames.get(3).getWebpPath(), frames.get(3).getDisplayTime(),
                                "-frame", frames.get(2).getWebpPath(), frames.get(2).getDisplayTime(),
                                "-frame", frames.get(1).getWebpPath(), frames.get(1).getDisplayTime(),
                                "-frame", frames.get(0).getWebpPath(), frames.get(0).getDisplayTime(),
                                "-o", timeLineStr};

            WebPMuxHelper.nativeWebpMux(args);
            Log.d(TAG, "webp mux sucesss  " + timeLineStr);

            // Success sends event 769 with the output path; any exception, including an encode or
            // mux failure that throws, sends 770 with 100001.
            Bundle b = createBundle();
            b.putString("webpImgLocalPath", session.getVideoWebpCover());
            view.onEvent(769, 100, b);

        } catch (Exception e) {
            e.printStackTrace();
            FxLogger.error("UploadTask", "make webp img failed.");
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 100001);
            view.onEvent(770, 0, bundle);
            return false;
        }
        return true;
    }

    /**
     * Every event bundle built here carries the session under the key session, so each event
     * includes the recording it concerns.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", session);
        return bundle;
    }

    // parse error code from response string
    private int parseErrorCode(String responseString) {
        // Returns 0 when the body is not JSON or lacks an integer error_code, since getInt throws
        // in both cases.
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            return jsonObject.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * auth : img file name & md5
     */
    private String requestAuth(String name, int fileType) {
        // The callback is read right after requestAuthorization returns, so this relies on the
        // authorizer filling it before returning. A failure or an empty authorization sends event
        // 18 with the callback's error code and returns null, and success sends event 17.
        FxLogger.debug("UploadTask", "auth ....");
        String result = null;
        SchoolAuthorizer.AuthCallback m3u8AuthCallback = new SchoolAuthorizer.AuthCallback();
        SchoolAuthorizer schoolAuthorizer = new SchoolAuthorizer(SdkFacade.getApplication(), fileType);
        schoolAuthorizer.requestAuthorization(name, m3u8AuthCallback);
        if (!m3u8AuthCallback.isSuccess() || TextUtils.isEmpty(m3u8AuthCallback.getAuthorization())) {
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", m3u8AuthCallback.errorCode);
            view.onEvent(18, 0, bundle);
            return null;
        }

        result = m3u8AuthCallback.getAuthorization();
        view.onEvent(17, 100, null);
        return result;
    }
}
