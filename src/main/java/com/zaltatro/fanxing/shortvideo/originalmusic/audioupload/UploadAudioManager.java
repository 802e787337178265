/*
 * Uploads a chosen audio file as either a plain audio track or an accompaniment, then writes the
 * stored-file details onto the MusicEntity. A public upload method records the mode and goes to
 * prepareUpload, which derives the upload name, file hash and size. requestAuth then fetches an
 * authorization and hands off to initiateUpload on a TaskExecutor thread. That step either reuses
 * an already stored file or sends the file in parts and completes the multipart upload. The result
 * goes to applyAccompanyResult or publishAudio, and every outcome is reported through the
 * UploadCallback.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.audioupload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.MusicPublisher;
import com.zaltatro.fanxing.shortvideo.upload.AudioUploadRequest;
import com.zaltatro.fanxing.shortvideo.upload.InitUploadResponse;
import com.zaltatro.fanxing.shortvideo.upload.MultipartCompleteRequest;
import com.zaltatro.fanxing.shortvideo.upload.MultipartUploadRequest;
import com.zaltatro.fanxing.shortvideo.upload.UploadCompleteResponse;
import com.zaltatro.fanxing.shortvideo.upload.UploadResponse;
import com.zaltatro.fanxing.shortvideo.upload.UploadResponseHandler;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.FileInputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Holds one upload's state in fields that each step reads from the previous one, so a second
 * upload call on the same instance before the first finishes overwrites the name, path, hash and
 * entity the first is still using.
 */
public class UploadAudioManager {
    private final String logTag = "UploadAudioManager";
    /**
     * Mode values for uploadType; only the accompaniment value is tested later, so any other mode
     * takes the publish path.
     */
    private final  int UPLOAD_TYPE_ACCOMPANY = 2;
    private final  int UPLOAD_TYPE_AUDIO = 1;
    /**
     * Stays 0 until uploadAccompaniment or uploadAudio sets it; a 0 value would also publish.
     */
    private int uploadType = 0;
    /**
     * The current progress timer; cancel() unsubscribes it but does not clear the field.
     */
    private Subscription progressSubscription;
    private Context context;
    private String requestId;

    /**
     * Set only when authorization succeeds, and sent with the initiate, part and complete
     * requests.
     */
    private String authorization;

    private String fileName;
    /**
     * The MD5-based fileName plus ".mp3"; this one name goes to the auth, initiate, part and
     * complete requests.
     */
    private String userAudioFileName;
    private String audioPath;
    /**
     * Sent with the complete request.
     */
    private String fileMd5;
    /**
     * The entity being uploaded; the final step writes the stored hash, filename and size onto
     * this same object before passing it on.
     */
    private MusicEntity musicEntity;

    /**
     * Public and may be null; every notification checks it first.
     */
    public UploadCallback listener;

    /**
     * Callbacks after authorization and from the upload steps run on the TaskExecutor thread, and
     * onProgress also fires from the timer's scheduler, so implementations must switch threads
     * themselves before touching UI.
     */
    public interface UploadCallback {
        void onAuthReady();
        void onProgress();
        void onUploadStart();
        void onUploadEnd();
        void onCompleted();
        void onAccompanyUploaded(MusicEntity result);
        void onSuccess(String source);
        void onFailure(String msg);
    }

    /**
     * The generated requestId is not read anywhere in this class.
     */
    public UploadAudioManager(Context context, UploadCallback uploadCallback) {
        this.context = context;
        listener = uploadCallback;
        requestId = UUID.randomUUID().toString();
    }

    /**
     * These notify helpers only log and forward to the listener; with no listener set, results are
     * dropped silently.
     */
    private void notifySuccess(String source) {
        if (listener != null) {
            if (DebugLog.debug) DebugLog.debugTag(logTag, "onSuccess:" + source);
            listener.onSuccess(source);
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            if (DebugLog.debug) DebugLog.debugTag(logTag, "onFail:" + msg);
            listener.onFailure(msg);
        }
    }

    private void notifyAccompanySuccess(MusicEntity musicEntity) {
        if (listener != null) {
            if (DebugLog.debug) DebugLog.debugTag(logTag, "onAccompanySuccess:" + musicEntity.toString());
            listener.onAccompanyUploaded(musicEntity);
        }
    }

    private void updateInsideProgress() {
        if (listener != null) {
            if (DebugLog.debug) DebugLog.debugTag(logTag, "updateInsideProgress");
            listener.onProgress();
        }
    }

    /**
     * Both entry points differ only in the mode they record before the shared preparation runs.
     */
    public void uploadAccompaniment(MusicEntity musicEntity) {
        uploadType = UPLOAD_TYPE_ACCOMPANY;
        prepareUpload(musicEntity);
    }

    public void uploadAudio(MusicEntity musicEntity) {
        uploadType = UPLOAD_TYPE_AUDIO;
        prepareUpload(musicEntity);
    }

    /**
     * Checks the entity, works out the upload name, content hash and size, then requests
     * authorization; each failure reports one message and stops the chain.
     */
    private void prepareUpload(MusicEntity musicEntity) {
        if (DebugLog.debug) DebugLog.debugTag(logTag, "start");
        // The null check must come first, since the name check below dereferences the entity.
        if (musicEntity == null) {
            notifyFailure("音频错误，请重新选择音频");
            if(DebugLog.debug) DebugLog.writeLogFile(logTag, "音频错误，请重新选择音频");
            return;
        }

        if (TextUtils.isEmpty(musicEntity.musicname)) {
            notifyFailure("音频错误，请重新选择音频");
            if(DebugLog.debug) DebugLog.writeLogFile(logTag, "音频错误，请重新选择音频");
            return;
        }

        this.musicEntity = musicEntity;

        this.fileName = Md5Util.md5(musicEntity.musicname);
        this.userAudioFileName = this.fileName + ".mp3";

        // A cut file is uploaded in place of the original and names the upload:
        // "/sdcard/cut/song.a.mp3" gives "song.a" between the last "/" and last ".", whose MD5
        // becomes the name.
        if (!TextUtils.isEmpty(musicEntity.cut_path)) {
            audioPath = musicEntity.cut_path;
            int startIndex = audioPath.lastIndexOf("/");
            int endIndex = audioPath.lastIndexOf(".");

            // If there is no "/" or no "." after it, the name derived from musicname is kept.
            if (startIndex > -1 && endIndex > startIndex) {
                String realFilename = audioPath.substring(startIndex+1,endIndex);

                this.fileName = Md5Util.md5(realFilename);
                this.userAudioFileName = this.fileName + ".mp3";
            }

        } else {
            audioPath = musicEntity.path;
        }

        // The file digest is hashed once more here; the size is stored on the entity and later
        // copied to the audio or accompaniment filesize.
        this.fileMd5 = Md5Util.md5(FileUtils2.getFileDigest(audioPath));
        musicEntity.size = FileUtils2.getFileSize(audioPath);

        if (DebugLog.debug) DebugLog.debugTag(logTag, "mFileName:" + fileName +
                "|mUserAudioFileName:" + userAudioFileName + "|mUserAudioPath:" + audioPath +
                "|mFileMd5:" + fileMd5 + "|musicEntity.size:" + musicEntity.size);

        updateInsideProgress();

        requestAuth();
    }

    /**
     * The auth request uses the upload filename, so preparation must have set userAudioFileName
     * before this runs.
     */
    private void requestAuth() {
        if (DebugLog.debug) DebugLog.debugTag(logTag, "getAuth");
        MusicAuthLoader authLoader = new MusicAuthLoader(context);
        authLoader.requestAuthorizationWithFilename(false, 2, "schoolaudio", userAudioFileName, new MusicAuthLoader.Callback() {
            @Override
            public void onSuccess(final String authorization) {
                if (DebugLog.debug) DebugLog.debugTag(logTag, "success");
                UploadAudioManager.this.authorization = authorization;
                if (listener != null) {
                    listener.onAuthReady();
                }

                // The initiate, part and complete requests block while they run, so they are moved
                // onto the executor rather than running on the auth callback's thread.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        initiateUpload();
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String errorMsg) {
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "getAuth fail errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                notifyFailure("服务异常，请稍后重试");
            }
        });
    }

    /**
     * Starts the multipart upload and chooses between reusing a stored file and sending parts.
     */
    private void initiateUpload() {
        if(DebugLog.debug) DebugLog.debugTag(logTag,"initiate");

        UploadResponseHandler responseHandler = new AudioUploadRequest(authorization, userAudioFileName).send("audio-upload.example", "http://audio-upload.example/multipart/initiate");
        InitUploadResponse initUploadResult = null;
        updateInsideProgress();

        int errorCode = 0;
        if (responseHandler.success) {
            initUploadResult = JsonUtil.parse(responseHandler.responseString, InitUploadResponse.class);
        }
        // Fails when the HTTP call failed, the body did not parse, or error_code is nonzero; e.g.
        // status 200 with body {"error_code":5} logs 200 and 5, while status 500 logs 500 for
        // both.
        if (initUploadResult == null || initUploadResult.getError_code() != 0) {
            errorCode = responseHandler.statusCode;
            // a 200 status carries the real error code in the response body
            int serverErrorCode = errorCode == 200 ? parseErrorCode(responseHandler.responseString) : errorCode;

            notifyFailure("服务异常，请稍后重试");
            if(DebugLog.debug) DebugLog.writeLogFile(logTag, "initiate fail errorCode:" + errorCode + "|errorMsg:" + serverErrorCode);
            return;
        }

        if (DebugLog.debug) DebugLog.debugTag(logTag,"initiate success");
        // When the initiate response already names a stored file, no bytes are sent: start and end
        // fire back to back and the init data stands in for a complete response.
        if(!TextUtils.isEmpty(initUploadResult.getData().getXbssfilename())) {//秒传成功
            if (listener != null) {
                listener.onUploadStart();
            }
            if (listener != null) {
                listener.onUploadEnd();
            }

            UploadCompleteResponse.Content content = new UploadCompleteResponse.Content();
            content.setXbsshash(initUploadResult.getData().getXbsshash());
            content.setXbssfilename(initUploadResult.getData().getXbssfilename());
            content.setXbssbucket(initUploadResult.getData().getXbssbucket());

            if (uploadType == UPLOAD_TYPE_ACCOMPANY) {
                applyAccompanyResult(content);
            } else {
                publishAudio(content);
            }
        } else {
            if (listener != null) {
                listener.onUploadStart();
            }
            // Blocks until every part is sent or one fails.
            UploadResponse result = uploadFileParts(authorization, userAudioFileName, audioPath, initUploadResult, 1280);
            if (listener != null) {
                listener.onUploadEnd();
            }

            // A null result needs no handling here, because uploadFileParts has already reported
            // the failure on each path that returns null.
            if (result != null && result.getStatus() == 1) {
                if(DebugLog.debug) DebugLog.debugTag(logTag,"upload success");
                // The part number comes from the last part's response, telling the complete call
                // how many parts to join.
                completeUpload(initUploadResult, authorization, userAudioFileName, fileMd5, result.getData().getPartnumber(), initUploadResult.getData().getUpload_id(), 1280);
            } else if (result != null) {
                notifyFailure("服务异常，请稍后重试");
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "upload fail status:" + result.getStatus());
            }
        }
    }

    /**
     * Reads the file buffer by buffer and sends each read as a numbered part, returning the last
     * part's response, or null after reporting a failure.
     */
    private UploadResponse uploadFileParts(String userAuthorization,
                                           String userAudioFileName,
                                           String path,
                                           InitUploadResponse initUploadResult,
                                           int step) {
        if (DebugLog.debug) DebugLog.debugTag(logTag,"upload");

        int partNumber = 0;
        int read = 0;
        int uploadLength = 0;
        // Parts are at most 2,097,152 bytes (1024 × 2048); a 5 MiB file read in full buffers goes
        // as parts 1 and 2 of 2 MiB and part 3 of 1 MiB, and each part carries only the bytes
        // actually read.
        byte[] buffer = new byte[1024 * 2048];
        UploadResponse uploadResult = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            int fileLength = fis.available();
            final AtomicBoolean isTranslateCanceled = new AtomicBoolean(false);

            // Part numbers start at 1 because they are incremented before the first send.
            while ((read = fis.read(buffer)) != -1 && !isTranslateCanceled.get()) {
                partNumber++;
                uploadLength += read;
                final int fuploadTotal = uploadLength;

                // update progress
                updateInsideProgress();
                // Restarting the timer per part keeps onProgress ticking every 500 ms while the
                // blocking part request runs.
                startProgressTimer();

                UploadResponseHandler responseHandler = new MultipartUploadRequest(userAuthorization,
                        userAudioFileName, partNumber, buffer, read, initUploadResult).send("schoolaudio");
                updateInsideProgress();

                uploadResult = null;
                if (responseHandler.success) {
                    uploadResult = JsonUtil.parse(responseHandler.responseString, UploadResponse.class);
                }
                // Both failure branches null the result before breaking, so the caller sees a
                // failed part the same as an exception.
                if (uploadResult == null || uploadResult.getError_code() != 0) {
                    isTranslateCanceled.lazySet(true);

                    notifyFailure("服务异常，请稍后重试");
                    if(DebugLog.debug) DebugLog.writeLogFile(logTag, "upload fail");
                    uploadResult = null;
                    break;
                } else if (uploadResult.getData() == null) {
                    notifyFailure("服务异常，请稍后重试");
                    if(DebugLog.debug) DebugLog.writeLogFile(logTag, "upload fail errorCode:" + uploadResult.getError_code());
                    uploadResult = null;
                    break;
                } else {
                    Math.round((fuploadTotal * 100.0f) / fileLength);
                }
            }
            // An empty file reads -1 at once, sends nothing and is reported as a failure with a
            // null result.
            if (partNumber == 0) {
                notifyFailure("服务异常，请稍后重试");
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "upload fail empty file");
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure("服务异常，请稍后重试");
            if(DebugLog.debug) DebugLog.writeLogFile(logTag, "upload fail e:" + e.getMessage());
            uploadResult = null;
        } finally {
            IoUtils.closeQuietly(fis);
            // Stops progress ticks on every exit from the part loop, success or failure.
            cancel();
        }
        return uploadResult;
    }

    /**
     * Each tick reports progress. Ticks keep coming every 500 ms until cancel() unsubscribes;
     * starting again replaces the earlier subscription.
     */
    private void startProgressTimer() {
        // Unsubscribing first keeps at most one timer live, so ticks from an older timer do not
        // add up.
        cancel();
        progressSubscription = rx.Observable.interval(500, TimeUnit.MILLISECONDS).subscribe(new rx.functions.Action1<Long>() {
            @Override
            public void call(Long aLong) {
                updateInsideProgress();
            }
        });
    }

    /**
     * Only stops progress ticks; requests already running go on. Calling it again is harmless
     * because unsubscribing twice has no further effect.
     */
    public void cancel(){
        if(progressSubscription != null){
            progressSubscription.unsubscribe();
        }
    }

    /**
     * Asks the server to join the sent parts and routes the stored-file data by upload mode; the
     * returned response is not used by the caller.
     */
    private UploadCompleteResponse completeUpload(InitUploadResponse initUploadResult, String scAuthorization, String userAudioFileName, String fileMd5, int partnumber, String uploadId, int step) {
        if(DebugLog.debug) DebugLog.debugTag(logTag,"complete");
        UploadCompleteResponse uploadCompleteResponse = null;
        UploadResponseHandler responseHandler = new MultipartCompleteRequest(initUploadResult, scAuthorization, userAudioFileName, partnumber, fileMd5).send("schoolaudio");
        if (responseHandler.success) {
            uploadCompleteResponse = JsonUtil.parse(responseHandler.responseString, UploadCompleteResponse.class);
        }

        // A missing or nonzero error code ends the chain with one failure report.
        if (uploadCompleteResponse == null || uploadCompleteResponse.getError_code() != 0) {
            notifyFailure("服务异常，请稍后重试");
            if(uploadCompleteResponse != null) {
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "complete fail error:" + uploadCompleteResponse.getError_code());
            } else {
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "complete fail");
            }
        } else {
            if (listener != null) {
                listener.onCompleted();
            }
            if (DebugLog.debug) DebugLog.debugTag(logTag,"complete success");

            UploadCompleteResponse.Content content = uploadCompleteResponse.getData();
            if (uploadType == UPLOAD_TYPE_ACCOMPANY) {
                applyAccompanyResult(content);
            } else {
                publishAudio(content);
            }
        }
        return uploadCompleteResponse;
    }

    /**
     * Copies the stored hash and filename into the accompaniment fields and hands the updated
     * entity to the listener without publishing.
     */
    private void applyAccompanyResult(UploadCompleteResponse.Content content) {
        if (DebugLog.debug) DebugLog.debugTag(logTag, "uploadAccompanySuccess");

        musicEntity.accompany_hash = content.getXbsshash();
        musicEntity.accompany_bss_filename = content.getXbssfilename();
        musicEntity.accompany_filesize = musicEntity.size;
        // Uses duration scaled down by 1000, e.g. 185400 becomes 185 if duration is integral.
        musicEntity.accompany_timelength = (musicEntity.duration / 1000);
        musicEntity.accompany_rate = 0;

        notifyAccompanySuccess(musicEntity);
    }

    /**
     * 发布音频
     * @param content 分片上传结果
     * */
    private void publishAudio(UploadCompleteResponse.Content content) {
        if (DebugLog.debug) DebugLog.debugTag(logTag, "publishAudio");

        // Fills the audio fields from the stored file before publishing.
        musicEntity.audio_hash = content.getXbsshash();
        musicEntity.audio_name = musicEntity.musicname;
        musicEntity.audio_bss_bucket = content.getXbssbucket();
        musicEntity.audio_bss_filename = content.getXbssfilename();
        musicEntity.audio_filesize = musicEntity.size;
        // A positive clip length wins over the full duration, e.g. clip 30000 with duration 180000
        // publishes 30000.
        musicEntity.audio_timelength = musicEntity.clip_timelength > 0 ? musicEntity.clip_timelength : musicEntity.duration;
        musicEntity.audio_rate = 0;
        // The high-quality fields and language are cleared so no values from an earlier use of the
        // entity are published.
        musicEntity.high_hash = "";
        musicEntity.high_bss_filename = "";
        musicEntity.high_filesize = 0;
        musicEntity.high_timelength = 0;
        musicEntity.language = "";

        updateInsideProgress();
        MusicPublisher publisher = new MusicPublisher(context);
        // Publishing is the final step: success passes the returned source on, and both error
        // paths report failure.
        publisher.publish(musicEntity, new MusicPublisher.PublishCallback() {
            @Override
            public void onSuccess(String source) {
                notifySuccess(source);
            }

            @Override
            public void onError(int error, String message) {
                notifyFailure("服务异常，请稍后重试");
                if(DebugLog.debug) DebugLog.writeLogFile(logTag, "publish fail error:" + error + "|message:" + message);
            }

            @Override
            public void onNoNetwork() {
                // A missing network gets its own message instead of the general service-error one.
                notifyFailure("请检查网络连接~");
            }
        });
    }

    /**
     * Returns 0 when the body is not JSON or has no integer error_code, since getInt throws and
     * the catch keeps the default.
     */
    private int parseErrorCode(String response){
        int errorCode = 0;
        try{
            JSONObject httpErrorBody = new JSONObject(response);
            errorCode = httpErrorBody.getInt("error_code");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return errorCode;
    }
}
