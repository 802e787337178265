/*
 * A Controller that can be attached to a view and shown.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

public interface PanelView extends Controller {

    void show();

    void attachView(View view);

}
