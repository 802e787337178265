/*
 * Pairs a view that receives loaded data of type K with a presenter that reads a Bundle and can
 * refresh.
 */
package com.zaltatro.collegeshortvideo.common.mvp;

import com.zaltatro.shortvideo.common.frame.BundleListener;
import com.zaltatro.shortvideo.common.frame.LoadCallback;

public interface MvpContract {
    interface MvpView<K> extends LoadCallback<MvpPresenter> {

        void onDataLoaded(K k);
    }

    interface MvpPresenter extends BundleListener {

        void onRefresh();
    }
}
