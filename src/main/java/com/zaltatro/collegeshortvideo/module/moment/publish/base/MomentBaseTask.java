/*
 * Shared base for the upload steps. It stores an integer status, logs each change by name when
 * debug logging is on, and offers isSucceeded so a step can skip work already done. run and
 * onProgress are empty here and are overridden by subclasses.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.base;

import com.zaltatro.shortvideo.common.util.DebugLog;

public class MomentBaseTask implements MomentTask {

    // 0初始 1成功 2失败 4授权 5上传 6发布
    protected int status = 0;

    public void setStatus(int status) {
        if (DebugLog.debug) {
            DebugLog.infoTag("MomentBaseTask", this.getClass().getSimpleName() + " status changed:" + statusName(status));
        }
        this.status = status;
    }

    private String statusName(int status) {
        String statusName;
        switch (status) {
            case 1:
                statusName = "SUCCESS";
                break;
            case 2:
                statusName = "FAILED";
                break;
            case 4:
                statusName = "AUTH";
                break;
            case 5:
                statusName = "UPLOAD";
                break;
            case 6:
                statusName = "PUBLISH";
                break;
            default:
                // Any other code, including the initial 0, logs as an empty name.
                statusName = "";
                break;
        }
        return statusName;
    }

    @Override
    public void run() {

    }

    public int getStatus() {
        return status;
    }

    public void onProgress(int startProgress, int endProgress) {
    }

    /**
     * Only status 1 counts; a failed task (2) returns false, so running it again repeats the work.
     */
    protected boolean isSucceeded() {
        if (status == 1) {
            if (DebugLog.debug) {
                DebugLog.infoTag("MomentBaseTask", "Task has been success! :" + this.getClass().getSimpleName());
            }
            return true;
        }
        return false;
    }

}
