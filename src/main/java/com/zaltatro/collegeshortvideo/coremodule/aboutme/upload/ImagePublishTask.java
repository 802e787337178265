/*
 * Publishes a single image in two stages. addImage resets all state and prepares one
 * AuthorizationTask and one ImageTask for the entry, so it must be called before run. run first
 * reports status 5 for the image, then runs authorization, then runs the ImageTask with that
 * authorization, and finally sends the file name through ImageUploadJob. Each file is reported to
 * the callback as 1 on success or 2 on failure, and onComplete fires only if at least one upload
 * succeeded.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.upload;

import android.text.TextUtils;

import com.zaltatro.college.kugouim.util.HashUtil;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentTask;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.AuthorizationTask;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.ImageTask;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishTask implements MomentTask {
    /**
     * Replaced on every addImage call, so it holds at most the last image added.
     */
    private List<ImageTask> imageTasks;
    private AuthorizationTask fileUpload;
    private PublishCallback callback;
    private ImageUploadJob uploadJob;
    public interface PublishCallback {
        void onItemStatus(String fileName, int status);
        void onComplete();
    }

    /**
     * Each call throws away any earlier image and job. A missing file name becomes a hash of the
     * current time, the path and this object's hashCode, plus the path's extension; for example,
     * "a/b.jpg" becomes "<hash>.jpg".
     */
    public void addImage(ImageEntry imageEntry) {
        uploadJob = new ImageUploadJob();
        imageTasks = new ArrayList<>();
        imageEntry.status = 3;
        if (TextUtils.isEmpty(imageEntry.filename)) {
            String extend = FileUtils2.getFileExtension(imageEntry.getPath());
            imageEntry.filename = HashUtil.hash(System.currentTimeMillis() + imageEntry.getPath() + hashCode()) + "." + extend;
        }
        // Authorization is requested for the file name, so the name has to be settled first.
        fileUpload = new AuthorizationTask(imageEntry.filename);
        imageTasks.add(new ImageTask(imageEntry));
    }

    public void setCallback(PublishCallback uploadCallBack) {
        this.callback = uploadCallBack;
    }

    @Override
    public void run() {
        // An empty task list throws in debug builds; otherwise it reports every task as failed,
        // which means no callbacks at all for an empty list.
        if (imageTasks.size() == 0) {
            if (DebugLog.debug) {
                throw new IllegalArgumentException("Task list is empty");
            }
            notifyAllFailed();
            return;
        }

        if (callback != null) {
            ImageTask imageTask0 = imageTasks.get(0);
            callback.onItemStatus(imageTask0.getImageEntry().filename, 5);
        }
        fileUpload.run();
        int countSuccess = 0;
        // When authorization returns status 2, isUploadOk has already reported each image as
        // failed, so run just ends without calling onComplete.
        if (isUploadOk()) {
            for (int i = 0; i < imageTasks.size(); i++) {
                ImageTask imageTask = imageTasks.get(i);
                imageTask.setAuthorization(fileUpload.getAuthorization());
                imageTask.run();
                // If the image task itself fails, that file is reported as 2 and its upload job is
                // skipped.
                if (imageTask.getStatus() == 2) {
                    if (callback != null) {
                        callback.onItemStatus(imageTask.getImageEntry().filename, 2);
                    }
                   continue;
                }
                List<String> fileNames = new ArrayList<>();
                fileNames.add(imageTask.getImageEntry().filename);
                // The job is shared, so its status is reset to 3 before each run; only a 1 left by
                // the job counts as success.
                uploadJob.setStatus(3);
                uploadJob.setFileNames(fileNames);
                uploadJob.run();
                if (uploadJob.getStatus() == 1) {
                    countSuccess++;
                    if (callback != null) {
                        callback.onItemStatus(imageTask.getImageEntry().filename, 1);
                    }
                }else{
                    if (callback != null) {
                        callback.onItemStatus(imageTask.getImageEntry().filename, 2);
                    }
                }
            }

            // With one image, a successful job gives item status 1 and then onComplete. A failed
            // job reports status 2 in the loop and again through notifyAllFailed.
            if (countSuccess > 0) {
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                notifyAllFailed();
            }
        }
    }

    private boolean isUploadOk() {
        // Only status 2 counts as an authorization failure; any other value lets the uploads go
        // ahead.
        if (fileUpload.getStatus() == 2) {
            notifyAllFailed();
            return false;
        }
        return true;
    }

    private void notifyAllFailed() {
        for (int i = 0; i < imageTasks.size(); i++) {
            ImageTask imageTask = imageTasks.get(i);
            if (callback != null) {
                callback.onItemStatus(imageTask.getImageEntry().filename, 2);
            }
        }
    }
}
