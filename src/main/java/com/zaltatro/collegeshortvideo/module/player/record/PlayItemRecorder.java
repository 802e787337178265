/*
 * Collects play records in a process-wide singleton and uploads them in batches. add queues a
 * record once per videoId and flushes when ten are pending, while scheduleFlush sends whatever is
 * pending after a one-second delay, on an IO scheduler thread. add and flush share the pending
 * list and both lock on the instance, so a flush and an add do not interleave.
 */
package com.zaltatro.collegeshortvideo.module.player.record;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 记录播放暂停时间，批量上传
 */

public class PlayItemRecorder {
    
    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, which happens only inside
     * getInstance, without explicit locking.
     */
    private static class Holder {
        private static final PlayItemRecorder INSTANCE = new PlayItemRecorder();
    }
    
    public static PlayItemRecorder getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * Holds every videoId ever added; nothing in this class removes entries, so a later record for
     * the same video is dropped for the life of the process.
     */
    private HashMap<String, PlayItem> recordMap = new HashMap<String, PlayItem>(64);
    
    private ArrayList<PlayItem> pendingRecords = new ArrayList<PlayItem>(12);
    
    private PlayItemRecorder() {
        
    }
    
    public synchronized void add(PlayItem record) {
        if (record == null || TextUtils.isEmpty(record.videoId)) {
            return;
        }
        if (DebugLog.debug) {
            DebugLog.infoTag("PlayRecordManager", record.toString());
        }
        if (!recordMap.containsKey(record.videoId)) {
            recordMap.put(record.videoId, record);
            pendingRecords.add(record);
        }
        if (pendingRecords.size() >= 10) {
            // 攒够10个上传一次
            flush();
        }
    }
    
    public void scheduleFlush() {
        Observable.just("")
            .delay(1, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    flush();
                }
            },
                new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        if (DebugLog.debug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * Copies the pending list and clears it under the lock, then hands the copy to a new uploader
     * with a null callback; an empty queue sends nothing.
     */
    public synchronized void flush() {
        ArrayList<PlayItem> curTrace = new ArrayList<PlayItem>();
        curTrace.addAll(pendingRecords);
        pendingRecords.clear();
        if (curTrace.size() > 0) {
            PlayRecordUploader client = new PlayRecordUploader(FxApplication.appContext);
            client.uploadRecords(curTrace, null);
        }
    }
}
