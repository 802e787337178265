/*
 * Supplies the AR sticker items for a panel laid out in groups of ten slots. load scans the
 * sticker directory for subfolders that hold an effect.json file. If it finds none, it unzips the
 * bundled resources on an io thread, rescans, and reports back on the main thread through the
 * DataLoadListener, updating loadState as it goes. The panel reads items by group and position;
 * group 0 position 0 is a slot with no item, so every later position maps to the list shifted by
 * one. The selection is kept as a flat index plus the holder view.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.ItemAdapterView;
import com.zaltatro.fanxing.shortvideo.controller.VideoFilterItem;
import com.zaltatro.fanxing.shortvideo.controller.media.FilePaths;
import com.zaltatro.fanxing.shortvideo.controller.util.SenseResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * SenseAr加载数据源
 */
public class SenseArDataSource implements ItemAdapterView {
    /**
     * Items in scan order; the list is cleared and rebuilt on every load.
     */
    private List<VideoFilterItem> senseArList = new ArrayList<>();
    /**
     * Pending unzip job, kept so that a new load can cancel an earlier one that is still running.
     */
    private Subscription subscription;
    /**
     * Load state as set in load: 0 before any load, 1 while loading, 2 when nothing is
     * available, 3 when items exist. It is exposed through getLoadState.
     */
    private int loadState = 0;
    /**
     * Flat selection index, groupId * 10 + index; -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private View selectedView;
    private View anchorView;

    /**
     * When items already exist, the listener is told at once, and then the list is cleared and
     * rescanned, so the listener can be called twice in one load. The unzip runs only when the
     * rescan finds nothing, and its result arrives later on the main thread; loadState stays 1
     * until then.
     */
    @Override
    public void load(DataLoadListener listener) {
        loadState = 1;
        if (senseArList.size() > 0) {
            loadState = 3;
            listener.onDataReady();
        }
        senseArList.clear();
        // 先扫描本地resource目录是否有存在同名文件夹
        scanLocalSenseArs();
        if (senseArList.size() > 0) {
            loadState = 3;
            listener.onDataReady();
        } else {
            // Cancels an unfinished earlier unzip so that only the newest job reports back to a
            // listener.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            // 如果没有就去解压
            subscription = rx.Observable.just("").subscribeOn(Schedulers.io())
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return SenseResourceLoader.unzipSenseAr();
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // A null or false result skips the rescan, so the list stays empty and
                            // the listener is told the data is unavailable.
                            if (aBoolean!=null&&aBoolean) {
                                // 扫描本地目录列表 匹配对应的Ar贴纸目录
                                scanLocalSenseArs();
                            }
                            if (senseArList.size() > 0) {
                                loadState = 3;
                                listener.onDataReady();
                            } else {
                                loadState = 2;
                                listener.onDataUnavailable();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error during the unzip counts as no data.
                            loadState = 2;
                            listener.onDataUnavailable();
                        }
                    });
        }
    }

    public void reset() {
    }

    /**
     * Rounds up by tens: 0 items give 0 groups, 10 give 1, and 11 give 2.
     */
    @Override
    public int getGroupCount() {
        int mRemain = senseArList.size() % 10;
        return mRemain == 0 ? (senseArList.size() / 10) : (senseArList.size() / 10 + 1);
    }

    /**
     * Counts the items from the group's start. A full group reports 10, while a last group that is
     * not full gets one extra slot for the leading empty position: with 7 items, group 0 has a
     * count of 7 plus 1, so 8 slots. mCurrentGroupId * 10 must not exceed the list size, or
     * subList throws.
     */
    @Override
    public int getGroupSize(int mCurrentGroupId) {
        int size = mCurrentGroupId * 10;
        int count = senseArList.subList(size, senseArList.size()).size();
        int diff = mCurrentGroupId + 1 == getGroupCount() ? 1 : 0;
        return count >= 10 ? 10 : count + diff;
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public View getAnchorView() {
        return anchorView;
    }

    @Override
    public void setAnchorView(View view) {
        anchorView = view;
    }

    /**
     * Stores the position flattened across groups, matching isSelected; the index is not checked
     * against the list.
     */
    @Override
    public void selectItem(int groupId, int index, View holderView) {
        selectedIndex = groupId * 10 + index;
        selectedView = holderView;
    }

    @Override
    public boolean isSelected(int groupId, int index) {
        return selectedIndex == groupId * 10 + index;
    }

    /**
     * The position is shifted by one for the leading empty slot, so group 0 position 3 reads item
     * 2. Group 0 position 0 would read index -1 and throw; the panel controller handles that slot
     * before calling this.
     */
    @Override
    public VideoFilterItem getItem(int groupId, int position) {
        return senseArList.get(groupId * 10 + position - 1);
    }


    @Override
    public int getLoadState() {
        // Returns the load state (0 to 3). Callers compare it against those values.
        return loadState;
    }


    /**
     * Each subdirectory of FilePaths.senseArDir that directly contains effect.json becomes one
     * item, named after its folder and given no icon. The folders "ear" and "cweichudao" get fixed
     * display names and drawable icons instead. The AR path is the effect.json file and the folder
     * path is its parent directory. Order follows listFiles, which is not sorted, and nothing is
     * added when the directory is missing.
     */
    private void scanLocalSenseArs() {
        File directory = new File(FilePaths.senseArDir);
        if (directory != null && directory.isDirectory()) {
            File[] subDirs = directory.listFiles();
            for (File sub : subDirs) {
                if (sub == null) {
                    continue;
                }
                if (sub.isDirectory()) {
                    File[] files = sub.listFiles();
                    for (File file : files) {
                        if (file.getName().equals("effect.json")) {
                            String folderName = sub.getName();
                            VideoFilterItem senseAr = new VideoFilterItem();
                            senseAr.setName(folderName);
                            senseAr.setIconRes(0);
                            if ("ear".equals(folderName)) {
                                senseAr.setName("耳朵");
                                senseAr.setIconRes(R.drawable.r3);
                            } else if ("cweichudao".equals(folderName)) {
                                senseAr.setName("C位出道");
                                senseAr.setIconRes(R.drawable.r2);
                            }
                            senseAr.setArPath(file.getAbsolutePath());
                            senseAr.setFolderPath(file.getParent());
                            senseArList.add(senseAr);
                        }
                    }
                }
            }
        }
    }

}
