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

        /**
         * The view is gone (isAttached tells whether the host is no longer valid): results that
         * arrive now are dropped.
         */
        default boolean isViewDestroyed() {
            return isAttached();
        }

        /**
         * A load failed; firstPage tells whether it was the first page.
         */
        default void showError(boolean firstPage, int errorCode, String errorMessage) {
            showResult(firstPage, errorCode, errorMessage);
        }

    }

    public interface PresenterContract extends BundleListener, LoadingView {

        /**
         * True only when the viewed account id is positive and equals the signed-in one.
         */
        boolean isSelf();

        /**
         * Loads the first page when firstPage is true, else the next one.
         */
        void loadData(boolean firstPage);

        boolean hasMore();

        /**
         * The last load failed, so the list offers a retry.
         */
        boolean isLoadFailed();

    }
}
