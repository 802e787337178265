package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import com.zaltatro.shortvideo.common.frame.BundleListener;
import com.zaltatro.shortvideo.common.frame.LoadCallback;
import com.zaltatro.shortvideo.common.frame.impl.LoadingView;

import java.util.List;

/**
 * Pairs the list view with its presenter.
 */
public interface LikeMeContract {

	public interface ViewContract<K> extends LoadCallback<PresenterContract> {

        /**
         * In LikeMePresenter, clear is true for a page loaded from offset 0.
         */
        void showItems(boolean clear, List<K> items);

        void addItem(K item);

        void loadData(boolean clear);

        boolean isActive();

    }

    public interface PresenterContract extends BundleListener, LoadingView {

        /**
         * True only when the viewed account id is positive and equals the signed-in one.
         */
        boolean isSelf();

    }
}
