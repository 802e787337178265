/*
 * Runs one moment upload as a chain. An authorization step gets a token, each image is uploaded
 * with that token by its own ImageTask, and then a publish task sends the moment. Each step sets a
 * status code and emits progress ranges, which are replayed to a weakly held listener on the main
 * thread. A failed step sets status 2 and stops the chain. prepare must run before run.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.task;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentBaseTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Moment上传任务
 */
public class MomentUploadTask extends MomentBaseTask {

    public interface UploadListener {
        /**
         * 状态变化回调
         * @param momentEntity
         */
        void onStatusChanged(MomentEntity momentEntity);
        /**
         * 进度回调
         * @param momentEntity
         * @param percent
         */
        void onProgress(MomentEntity momentEntity, int percent);
    }
    private AuthorizationTask authTask;
    private ArrayList<ImageTask> imageTasks = new ArrayList<>();
    private AbsPublishTask publishTask;
    /**
     * Held weakly so the listener can be collected while the upload continues; callbacks stop once
     * it is gone.
     */
    private WeakReference<UploadListener> listenerRef;
    /**
     * Posts to the main looper, so listener calls reach the UI thread even though run executes on
     * the executor thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Highest percent delivered so far, used to drop values that arrive lower.
     */
    private int lastProgress;

    //设置
    public void setUploadListener(UploadListener uploadListener) {
        this.listenerRef = new WeakReference<UploadListener>(uploadListener);
    }

    public void prepare(Moment moment) {
        imageTasks.clear(); //这里先清空一次，以防万一。防止外部没有将图像的信息清空。
        authTask = new AuthorizationTask("");//这里初始化任务授权
        for (ImageEntry imageEntry : moment.images) {
            imageTasks.add(new ImageTask(imageEntry));//将所有的图像添加到图像任务中
        }
        // Type 2 becomes an expression post and type 1 a daily post; any other type throws inside
        // submit, before the task is queued.
        if (moment.type == 2) {
            publishTask = new ExpressionPublishTask(MomentEntity.transformToDeclaration(moment));

        } else if (moment.type == 1) {
            publishTask = new DailyPublishTask(MomentEntity.transformFrom(moment));
        } else {
            throw new IllegalArgumentException("Not support type!");
        }
    }

    @Override
    public void run() {
        // Only a new task (status 0) or a failed one (2) runs; statuses 4, 5, 6 and 1 return at
        // once.
        if (isInProgress() || isSucceeded()) {
            return;
        }
        // Reset so a rerun can report progress from 0 again instead of having low values dropped.
        lastProgress = 0;
        // 授权验证 5%
        onProgress(0, 5);
        authenticate();
        onProgress(5, 12);
        if (isAuthOk()) {
            // 上传图片 12%-88%
            uploadImages(authTask.getAuthorization());
            onProgress(88, 98);
            if (imagesOk()) {
                //上传动态信息
                uploadMoment();
                onProgress(100, 100);
            }
        }
    }

    private void uploadMoment() {
        setStatus(6);
        publishTask.prepareRequest();//准备请求
        for (ImageTask imageTask : imageTasks) {
            publishTask.addImage(imageTask.getImageEntry());
        }
        publishTask.run();
        // The upload ends with the publish task's result, 1 or 2.
        setStatus(publishTask.getStatus());
    }

    private boolean imagesOk() {
        for (ImageTask imageTask : imageTasks) {
            // One failed image fails the whole upload, even if the others succeeded.
            if (imageTask.getStatus() == 2) {
                setStatus(2);
                return false;
            }
        }
        return true;
    }

    private void uploadImages(String tempToken) {
        setStatus(5);
        if (imageTasks.size() > 0) {
            // Integer division spreads 76 points over the images. Example: 3 images get 25 each,
            // as 12-37, 37-62 and 62-87. The remainder is skipped, so progress then jumps to 88.
            int progress = 76 / imageTasks.size(); //每张图片平均的进度
            for (int i = 0; i < imageTasks.size(); i++) {
                onProgress(i * progress + 12, (i + 1) * progress + 12);
                ImageTask imageTask = imageTasks.get(i);
                imageTask.setAuthorization(tempToken);
                imageTask.run();
            }
        } else {
            // With no images, the whole image range is reported at once.
            onProgress(12, 88);
        }
    }

    private boolean isAuthOk() { //判断这个授权的结果是否ok
        if (authTask.getStatus() != 1) {
            setStatus(2);
            return false;
        }
        return true;
    }

    private void authenticate() {
        setStatus(4);//设置认证的状态
        authTask.run();//得到认证的token
    }

    public boolean isInProgress() {
        // 0 means not started, so this is true for the step codes 4, 5 and 6.
        return status > 0 && status != 2 && status != 1;
    }

    /**
     * 状态变化
     * @param status
     */
    @Override
    public void setStatus(final int status) {
        // The field changes at once on the calling thread; listeners hear of it later on the main
        // thread.
        super.setStatus(status);

        if (listenerRef == null) {
            return;
        }
        final UploadListener uploadListener = listenerRef.get();
        if (uploadListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uploadListener != null) {
                        // Copies the captured status into the entity just before the listener
                        // reads it.
                        publishTask.applyStatus(status);
                        uploadListener.onStatusChanged(getMomentEntity());
                    }
                }
            });

        }
    }

    public MomentEntity getMomentEntity() {
        return publishTask.getMomentEntity();
    }

    @Override
    public void onProgress(final int startProg, final int endProg) {
        super.onProgress(startProg, endProg);

        if (listenerRef == null) {
            return;
        }
        final UploadListener uploadListener = listenerRef.get();
        if (uploadListener != null) {

            int j = 0;
            // Each percent is posted separately, 30 ms apart. For example, onProgress(5, 12)
            // schedules 5 through 12 at 0 to 210 ms. Each call restarts its delays at 0, so posts
            // from consecutive calls can interleave.
            for (int i = startProg; i <= endProg; i++, j++) {
                final int progress = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Lower values are dropped, which keeps the bar from moving back when
                        // posts from two ranges overlap.
                        if (progress >= lastProgress) {
                            lastProgress = progress;
                            if (uploadListener != null) {
                                uploadListener.onProgress(getMomentEntity(), progress);
                            }
                            // After 100 is delivered for a successful upload, the listener is
                            // released so no further callbacks reach it.
                            if (progress == 100 && status == 1) {//上传完毕
                                listenerRef = null;
                            }
                        }
                    }
                }, j * 30);
            }

        }
    }
}
