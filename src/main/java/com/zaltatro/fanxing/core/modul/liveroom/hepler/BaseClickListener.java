package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.view.View;

/**
 * A click listener for list items; subclasses say what a click does.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public abstract void onClick(View v);
}
