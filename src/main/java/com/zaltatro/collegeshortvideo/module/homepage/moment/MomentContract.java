/*
 * Pairs the model and view interfaces for one moment screen: the model keeps and loads a single
 * moment, and the view renders it and switches between loading, content and error states.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment;

import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;

public interface MomentContract {

    /**
     * Holds one moment; getMomentById loads it by id.
     */
    interface MomentModel {
        MomentEntity getMoment();

        void saveMoment(MomentEntity moment);

        void getMomentById(String momentId);
    }

    interface MomentView extends ViewListener {
        /**
         * Takes a single MomentEntity, not a list.
         */
        void showMoments(MomentEntity entities);
        void onCommentPosted(String commentId, String content);
        void setRefreshing(boolean refreshing);
        void showContent();
        void showError(int drawableRes, String msg, View.OnClickListener listener);
        void hideLoading();
    }
}
