/*
 * Copies bundled raw resources (Sense license and model, filter lookup images, the AR zip) to the
 * FilePaths locations, skipping any file that already exists. setupSenseModel copies on the io
 * scheduler and reports back on the main thread. The two filter copiers do their work on
 * subscription and drop both the result and any error. unzipSenseAr works synchronously and
 * returns whether unpacking succeeded.
 */
package com.zaltatro.fanxing.shortvideo.controller.util;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ZipUtils;
import com.zaltatro.fanxing.shortvideo.controller.entity.FilterItem;
import com.zaltatro.fanxing.shortvideo.controller.media.FilePaths;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SenseResourceLoader {
    public static void setupSenseModel(final String TAG, final Runnable successR) {
        final String licensePath = FilePaths.senseLicensePath;
        final String modelPath = FilePaths.senseModelPath;

        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    // Each file is copied only if missing, so a file copied earlier is kept as it
                    // is.
                    if (!FileUtils2.isFileExist(licensePath)) {
                        FileUtils2.copyRawFile(R.raw.v, licensePath);
                    }
                    if (!FileUtils2.isFileExist(modelPath)) {
                        FileUtils2.copyRawFile(R.raw.s, modelPath);
                    }

                    // Existence is checked again because the copy results are not inspected. A
                    // missing file yields false, the fail log and no successR call.
                    return FileUtils2.isFileExist(licensePath) && FileUtils2.isFileExist(modelPath);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // successR runs on the main thread, and only when both files are present. A
                    // thrown error goes to the error action instead, which just logs.
                    if (aBoolean != null && aBoolean) {
                        successR.run();
                        if (DebugLog.debug) DebugLog.infoTag(TAG, "setupSenseModel success...");
                    } else {
                        if (DebugLog.debug) DebugLog.infoTag(TAG, "setupSenseModel fail...");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (DebugLog.debug) DebugLog.infoTag(TAG, "setupSenseModel fail...");
                }
            });
    }

    public static void copyDefaultFilter() {
        // Without subscribeOn, the map step runs synchronously on the calling thread; observeOn
        // only moves the empty result delivery to the io scheduler.
        Observable.just("")
            .map(new Func1<String, Object>() {
                @Override
                public Object call(String s) {
                    int filterRawResId = R.raw.i;
                    String filterPath = FilePaths.faceWhiteFilterPath;

                    if (!TextUtils.isEmpty(filterPath) && !FileUtils2.isFileExist(filterPath)) {
                        FileUtils2.copyRawFile(filterRawResId, filterPath);
                    }
                    return null;
                }
            })
            .observeOn(Schedulers.io())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
    }

    public static void copyFilterResources(FilterItem[] itemArr) {
        // As in copyDefaultFilter, the copying runs synchronously on the thread that calls this
        // method.
        Observable.just(itemArr)
            .map(new Func1<FilterItem[], Object>() {
                @Override
                public Object call(FilterItem[] filterItems) {
                    // Entries with an empty path, such as a "none" entry with zero ids, are
                    // skipped. A throw from one copy stops the loop and is swallowed by the empty
                    // error action.
                    for (FilterItem item : filterItems) {
                        int filterRawResId = item.rawResId;
                        String filterPath = item.path;

                        if (!TextUtils.isEmpty(filterPath) && !FileUtils2.isFileExist(filterPath)) {
                            FileUtils2.copyRawFile(filterRawResId, filterPath);
                        }
                    }
                    return null;
                }
            })
            .observeOn(Schedulers.io())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
    }

    public static boolean unzipSenseAr() {
        String zipPath = FilePaths.senseArZipPath;
        // The archive is unpacked into the folder that FileUtils2.getFolderPath derives from its
        // own path.
        String zipTargetFolder = FileUtils2.getFolderPath(zipPath);
        if (!FileUtils2.isFileExist(zipPath)) {
            FileUtils2.copyRawFile(R.raw.t, zipPath);
        }

        boolean result = false;
        if (FileUtils2.isFileExist(zipPath)) {
            result = ZipUtils.unzip(zipPath, zipTargetFolder);
            // The zip is deleted only after a successful unzip, so a failed attempt keeps it for a
            // retry without copying it again.
            if (result) {
                FileUtils2.deleteFile(zipPath);
            }
            if (DebugLog.debug)
                DebugLog.infoTag("RecordFileUtil", String.format("unZipSenseArFile path: %s result:%s", zipTargetFolder, result));
        }
        // Returns false when the zip is still missing after the copy or when unzip fails.
        return result;
    }
}
