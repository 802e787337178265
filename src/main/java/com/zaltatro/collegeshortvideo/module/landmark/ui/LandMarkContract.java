/*
 * Declares the contracts between the landmark screen's presenters and views: a selection presenter
 * with the lifecycle of its view, and an opus list view with the listener that fetches its pages.
 * The list view calls onPageRequested with a landmark id and a page number, and the results come
 * back through showOpuses or showError.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.List;

interface LandMarkContract {

    interface LandMarkSelectPresenter extends ViewListener {
        void onLandmarkPicked(LandMarkEntity landmark);

        void onCreateRequested();

        void loadLandmarksFor(String school);

        void attachView(LandMarkLifecycle landmarkLifecycle);
    }

    interface LandMarkLifecycle extends Presenter {

        void showEmpty();

        void showContent();

        void loadMore();

        void reload();

        void showProgress();

        void dismissProgress();
    }

    interface LandMarkViewContract extends ViewListener {

        void setPresenter(PageRequestListener presenter);

        void showError(boolean isRefresh, int errorCode, String errorMessage);

        void showOpuses(List<OpusInfo> datas, boolean isRefresh, long lastUpdateTime);

        void setTopHeight(int pos);

        void showLandmark(LandMarkEntity landmark);
    }

    interface PageRequestListener extends Presenter {

        /**
         * In LandMarkListPresenter, a call made while a page is still loading is dropped, not
         * queued.
         */
        void onPageRequested(int landmarkId, int page);
    }
}
