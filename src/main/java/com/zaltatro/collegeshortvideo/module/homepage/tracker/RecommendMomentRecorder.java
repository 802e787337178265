/*
 * Collects viewed moment ids for the whole process and uploads them in batches through
 * MediaViewHistoryProtocol. record stores a new id in recentIds and unsentIds and flushes once ten
 * or more ids are waiting, and the interval timer also flushes every ten seconds. flush moves the
 * waiting ids into a batch held in inFlightIds. A network error or failure puts that batch back
 * into unsentIds for the next flush. All three lists are accessed only under lock.
 */
package com.zaltatro.collegeshortvideo.module.homepage.tracker;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.MediaViewHistoryProtocol;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class RecommendMomentRecorder {
    /**
     * Every id ever recorded. The code here only adds to it, so a given id is queued once per
     * process.
     */
    private final List<String> recentIds = new ArrayList<>(64);
    /**
     * Ids sent but not yet answered. Each callback removes only its own batch.
     */
    private final List<String> inFlightIds = new ArrayList<>();
    /**
     * Ids waiting for the next flush, including batches returned after a failed send.
     */
    private final List<String> unsentIds = new ArrayList<>(12);
    private final Object lock = new Object();

    private RecommendMomentRecorder() {
    }

    /**
     * The holder class creates the singleton lazily and safely across threads when getInstance
     * first runs.
     */
    private static class InstanceHolder {
        private final static RecommendMomentRecorder INSTANCE = new RecommendMomentRecorder();
    }

    public static RecommendMomentRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void record(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            synchronized (lock) {
                if (!recentIds.contains(videoId)) {
                    DebugLog.infoTag("RecMomentRecordManager", "record " + videoId);
                    recentIds.add(videoId);
                    unsentIds.add(videoId);
                }

                // The check runs even for a duplicate id. For example, if a failed batch of ten
                // ids was re-queued, the next record call flushes at once even when its id is
                // already known.
                if (unsentIds.size() >= 10) {
                    flush();
                }
            }
        }
    }

    public void startFlushTimer() {
        // The subscription is never stored or cancelled, so it keeps ticking for the life of the
        // process.
        rx.Observable.interval(10, TimeUnit.SECONDS).observeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        flush();
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // An error ends the interval stream, after which flushes happen only when
                        // ten or more ids are waiting. The stack trace is printed only in debug
                        // builds.
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        if (DebugLog.debug) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    // Sends the pending ids; on failure they are put back for the next flush
    private void flush() {
        synchronized (lock) {
            // A snapshot is taken so that clearing unsentIds does not empty the batch the
            // callbacks later remove or re-queue.
            final List<String> curTrace = new ArrayList(unsentIds);
            unsentIds.clear();
            // inFlightIds holds every batch whose request has not returned. A failure re-queues
            // only its own batch.
            inFlightIds.addAll(curTrace);

            // A timer tick with nothing waiting sends no request.
            if (curTrace.size() > 0) {
                MediaViewHistoryProtocol protocol = new MediaViewHistoryProtocol(
                        FxApplication.appContext);
                protocol.addViewHistory(curTrace, new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        synchronized (lock) {
                            inFlightIds.removeAll(curTrace);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        synchronized (lock) {
                            inFlightIds.removeAll(curTrace);
                            // The ids return to the queue but stay in recentIds, so record will
                            // not queue them a second time.
                            unsentIds.addAll(curTrace);
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        synchronized (lock) {
                            inFlightIds.removeAll(curTrace);
                            unsentIds.addAll(curTrace);
                        }
                    }
                });
            }
        }
    }
}
