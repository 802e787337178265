package com.zaltatro.collegeshortvideo.module.moment.publish.base;

/**
 * Moment上传任务
 */
public interface MomentTask extends Runnable {
}
