/*
 * Declares the presenter and view contract for the rank screen; RankPage implements RankView, and
 * its methods are the calls through which page, tab, header fade, sharing, rules and match status
 * are pushed to the UI.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankVideoEntity;

public class RankContract {
    interface RankPresenter extends Presenter {
    }

    interface RankView extends ViewListener {
        /**
         * 手动跳转到第几页
         *
         * @param pos
         */
        void setPage(int pos);

        /**
         * 顶部标题块的alpha
         *
         * @param dy
         */
        void setHeaderAlpha(float dy);

        /**
         * A null entity shares the whole board; a non-null one shares that video.
         */
        void share(BGRankVideoEntity entity);

        /**
         * 刷新规则
         */
        void refreshRankInfo();

        void selectTab(int pos);

        void showRulesDialog();

        void onLoadStart();

        void onLoadEnd();

        void refreshMatchStatus();


    }
}
