/*
 * Process-wide entry point for publishing moments. It gives each submitted Moment a local id,
 * builds its MomentUploadTask, keeps the task in a map under that id and runs it on one background
 * thread. With a single thread, uploads run one after another in submission order. resubmit looks
 * the task up by the moment's id and queues it again.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish;

import android.util.ArrayMap;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.Moment;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moment发布管理器
 */
public class MomentPublishManager {
    /**
     * Entries are only added here and never removed, which is what lets resubmit find a task that
     * failed earlier.
     */
    private ArrayMap<String/*momentId*/, MomentUploadTask> taskMap = new ArrayMap<>(9);

    private ExecutorService executor;  //线程池

    private MomentPublishManager() {
        executor = Executors.newSingleThreadExecutor();//只最多只有一个线程的线程池，多的线程等待
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is built when getInstance first touches SingletonHolder, and
         * class initialization makes that happen once.
         */
        private static final MomentPublishManager INSTANCE = new MomentPublishManager();
    }

    public static MomentPublishManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //提交创建一个新的任务
    public MomentUploadTask submit(Moment moment) {
        MomentUploadTask task = new MomentUploadTask();
        // The id is "local:" plus the task's hash code. It is set before prepare, which converts
        // this moment into the task's entity.
        moment.momentId = String.format("local:%s", Integer.toString(task.hashCode()));
        task.prepare(moment);
        taskMap.put(moment.momentId, task);

        executor.execute(task);  //这里放入线程池
        return task;
    }

    public MomentUploadTask resubmit(Moment moment) {
        // Finds a task only for a moment that went through submit in this process, since its id
        // must be a key in taskMap.
        MomentUploadTask task = taskMap.get(moment.momentId);
        executor.execute(task);
        return task;
    }

}
