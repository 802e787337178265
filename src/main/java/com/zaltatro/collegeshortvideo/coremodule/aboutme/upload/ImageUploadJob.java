/*
 * Sends a list of file names to the photo album configured under shortvideoPhotoAlbum. It blocks
 * the calling thread on a latch until the uploader's callback answers, then leaves the result in
 * status, 1 for success and 2 for failure. The thread that calls run must therefore not be the one
 * the uploader needs to deliver that callback.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.upload;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.PhotoListUploader;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentTask;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ImageUploadJob implements MomentTask {
    /**
     * Created on the first run and reused by later runs of this job.
     */
    PhotoListUploader uploader;
    List<String> fileNames;
    private int status;
    public void setFileNames(List<String> FileNames) {
        this.fileNames = FileNames;
    }
    /**
     * Callers may preset a value; after a completed run it holds 1 or 2.
     */
    public void setStatus(int status){
        this.status = status;
    }
    public int getStatus(){
        return status;
    }

    @Override
    public void run() {
        // No request is made without file names; the job just records failure.
        if (this.fileNames == null || this.fileNames.size() == 0) {
            setStatus(2);
            return;
        }
        // Each of the three callbacks sets the status and then releases the latch, so await
        // returns after exactly one answer.
        final CountDownLatch countDown = new CountDownLatch(1);

        if (uploader == null) {
            uploader = new PhotoListUploader(FxApplication.appContext);
        }
        uploader.uploadPhotoList(ConfigManager.getInstance().getString(FxConfigKeys.shortvideoPhotoAlbum), fileNames, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                setStatus(1);
                countDown.countDown();
            }

            @Override
            public void onNetworkError() {
                setStatus(2);
                countDown.countDown();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                setStatus(2);
                countDown.countDown();
            }
        });
        try {
            // If interrupted, the method returns with whatever status was there before, for
            // example the 3 set by ImagePublishTask, which that class treats as failure.
            countDown.await();
        } catch (InterruptedException e) {
            if (DebugLog.debug)
                e.printStackTrace();
        }
    }
}
