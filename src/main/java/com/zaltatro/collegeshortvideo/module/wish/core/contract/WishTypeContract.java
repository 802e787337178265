package com.zaltatro.collegeshortvideo.module.wish.core.contract;

import android.app.Activity;
import android.view.View;

import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;

import java.util.List;

public interface WishTypeContract {
    interface IView {
        void init(Activity activity, View root);

        /**
         * Shows the wish types and marks the one of wish, which the view then edits: the chosen
         * type and the title the user writes go into it.
         */
        void setData(List<WishEntity> types, WishEntity wish);
    }
}
