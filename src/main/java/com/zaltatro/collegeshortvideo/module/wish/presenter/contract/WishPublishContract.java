/*
 * Pairs the wish publish screen with a presenter whose only call is refresh; the view, a
 * ListStatusView, shows wish labels and chosen images and forwards activity results.
 */
package com.zaltatro.collegeshortvideo.module.wish.presenter.contract;

import android.content.Intent;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.fanxing.core.common.list.ListStatusView;

import java.util.List;

public interface WishPublishContract {
    interface View2 extends ListStatusView{
        void initView(DelegateFragment splashAd, View view);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void showImages(List<ImageEntry> imageEntries);

        /**
         * WishPresenter passes either the default list or the live cached list from WishContract.
         */
        void showWishes(List<WishEntity> wishes);

        void setMediaId(String mediaId);

        void refreshView();

        /**
         * The page goes: the inputs stop reporting their changes.
         */
        void removeTextWatchers();
    }

    interface Presenter {
        void refresh();
    }
}
