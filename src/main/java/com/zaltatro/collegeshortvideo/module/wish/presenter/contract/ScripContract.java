/*
 * Pairs the scrip list view with its presenter: the view, a ListStatusView, receives scrip pages
 * and approved scrips, and the presenter reads arguments, loads pages and approves scrips.
 */
package com.zaltatro.collegeshortvideo.module.wish.presenter.contract;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.module.wish.entity.ScripEntity;
import com.zaltatro.fanxing.core.common.list.ListStatusView;

import java.util.List;

public interface ScripContract {
    interface View2 extends ListStatusView {
        void initView(Activity activity, View view);

        void setPresenter(Presenter presenter);

        /**
         * ScripPresenter passes true only for page 1, and the list may start with the pinned
         * scrip.
         */
        void showScrips(boolean refresh, List<ScripEntity> list);

        void onScripApplied(ScripEntity scripEntity);
    }

    interface Presenter {
        void readArguments(final Bundle args);

        void loadPage(int page);

        void loadNextPage();

        void refresh();

        void applyScrip(ScripEntity scripEntity);
    }
}
