package com.zaltatro.fanxing.modul.listplaygif;

import android.view.View;

/**
 * A visible list cell whose animated cover may play: its view and its adapter position.
 */
public class PlayGifItem {

    private View view;
    private int position;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
