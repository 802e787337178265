/*
 * Final step of an upload. It holds the MomentEntity to publish and a PublishRequest built from it
 * plus the uploaded images. Callers run prepareRequest, then addImage for each image, then run.
 * Subclasses choose the endpoint in publish and write status codes into their part of the entity
 * in applyStatus.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.task;

import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.publish.base.MomentBaseTask;
import com.zaltatro.collegeshortvideo.module.moment.publish.entity.PublishRequest;

/**
 * 发布任务
 */
public abstract class AbsPublishTask extends MomentBaseTask {
    protected MomentEntity momentEntity;

    protected PublishRequest request = new PublishRequest();

    /**
     * Server-side id from the last attempt. Subclasses reset it to empty before each request and
     * treat an empty value as failure.
     */
    protected String remoteId;

    public AbsPublishTask(MomentEntity momentEntity) {
        this.momentEntity = momentEntity;
    }

    public void prepareRequest() {
        request.prepare(momentEntity);
    }

    public void addImage(ImageEntry image) {
        request.addImage(image);
    }

    // 将状态写回动态实体
    protected abstract void applyStatus(int status);

    public MomentEntity getMomentEntity() {
        return momentEntity;
    }

    @Override
    public void run() {
        // When an upload is rerun after this step has already published, the server is not called
        // again.
        if (isSucceeded())
            return;

        publish();
    }

    protected abstract void publish();
}
