/*
 * A list dialog contract: show it, cancel it and report its load state. The nested listener
 * receives item clicks and long clicks with a position and a type.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

public interface ListController {

    void showDialog();

    void showLoadState(int state);

    void cancelDialog();

    interface ItemClickListener {

        void onItemClick(View view, int position, int type);

        void onItemLongClick(View view, int position, int type);

    }

}
