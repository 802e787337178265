/*
 * Keeps a process-wide record of open web fragments in the order they were pushed, held through
 * weak references so that recording a fragment does not keep it alive. Index 0 is the oldest level
 * and the last entry is the newest. reloadIndex refreshes one level on its UI thread, and
 * finishLevel finishes the activities hosting the newest levels.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import com.zaltatro.collegeshortvideo.common.DelegateFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录下保存的fragment列表
 *
 */
public class FlexoWebRecorder {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public volatile static FlexoWebRecorder mInstance;
    List<WeakReference<AbsBaseFlexoWebFragment>> webfragmentList = new ArrayList<WeakReference<AbsBaseFlexoWebFragment>>();

    private FlexoWebRecorder() {

    }

    public static FlexoWebRecorder getInstance() {
        if (null == mInstance) {
            synchronized (FlexoWebRecorder.class) {
                if (null == mInstance) {
                    mInstance = new FlexoWebRecorder();
                }
            }
        }
        return mInstance;

    }

    public List<WeakReference<AbsBaseFlexoWebFragment>> getWebfragmentList() {
        // Returns the live list itself, so changes made through it alter the record.
        return webfragmentList;
    }

    /**
     * 每级webview页面加入记录
     *
     * @param fragment 待记录的fragment
     */
    public void push(AbsBaseFlexoWebFragment fragment) {
        // Duplicates are not checked: pushing the same fragment twice leaves two entries, and one
        // pop removes only the first.
        webfragmentList.add(new WeakReference(fragment));
    }

    /**
     * fragment销毁时 清除该引用
     *
     * @param fragment 待清除的fragment
     */
    public void pop(AbsBaseFlexoWebFragment fragment) {
        // Matches by reference identity; breaking right after remove ends the loop before the
        // iterator is used again on the changed list.
        for (WeakReference<AbsBaseFlexoWebFragment> wr : webfragmentList) {
            if (wr.get() == fragment) {
                webfragmentList.remove(wr);
                break;
            }
        }
    }

    /**
     * 刷新指定层级的页面
     *
     * @param index 层级下标
     */
    public void reloadIndex(int index) {
        final int listSize = webfragmentList.size();
        // Out-of-range indexes, including any index on an empty list, do nothing.
        if (listSize > 0 && index < listSize && index >= 0) {

            final AbsBaseFlexoWebFragment fragment = webfragmentList.get(index).get();
            // A level whose fragment has been garbage-collected is skipped silently.
            if (null != fragment) {
                fragment.runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.reFresh();
                    }
                });
            }
        }
    }


    /**
     * 关闭最上面 step 级的页面，step 超出记录数时全部关闭
     *
     * @param step 关闭的级数
     */
    public void finishLevel(int step) {
        int listSize = webfragmentList.size();
        if (listSize > 0) {
            List<WeakReference<AbsBaseFlexoWebFragment>> funishFragments = new ArrayList<WeakReference<AbsBaseFlexoWebFragment>>();
            // A step equal to the size goes through the else branch and still picks every index
            // from 0 to size-1.
            if (step > listSize) {
                for (WeakReference<AbsBaseFlexoWebFragment> wr : webfragmentList) {
                    funishFragments.add(wr);
                }
            } else {
                // Walks from the step-th newest entry to the newest: with 4 entries and step 2,
                // i=2 picks index 2 and i=1 picks index 3. A step of 0 or less picks nothing.
                for (int i = step; i > 0; i--) {
                    int cIndex = listSize - i;
                    if (cIndex < listSize && cIndex >= 0) {
                        WeakReference<AbsBaseFlexoWebFragment> wr = webfragmentList.get(cIndex);
                        funishFragments.add(wr);
                    }
                }
            }

            // Entries are not removed from the list here, and cleared references are skipped.
            for (WeakReference<AbsBaseFlexoWebFragment> wr : funishFragments) {
                AbsBaseFlexoWebFragment fragment = wr.get();
                if (null != fragment) {
                    fragment.getActivity().finish();
                }
            }
        }
    }

    public void startStackWebView(DelegateFragment baseFrag, int index, boolean anim) {
        int listSize = webfragmentList.size();
        if (listSize > 0 && index < listSize && index >= 0) {
            AbsBaseFlexoWebFragment fragment = webfragmentList.get(index).get();
        }
    }


}
