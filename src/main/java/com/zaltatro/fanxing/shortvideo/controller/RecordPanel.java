package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;
import android.view.View;

public interface RecordPanel {

    boolean isShowing();

    void setEnabled(boolean enabled);

    void onEvent(int event, int duration, Bundle extras);

    boolean isExpanded();

    void setVisible(boolean visible);

    void show();

    void hide();

    void reset();

    View getView();

    /**
     * Three single-method callbacks, one each for hide, dismiss and show.
     */
    interface HideCallback {

        void onHide();

    }

    interface DismissCallback {

        void onDismiss();

    }

    interface ShowCallback {

        void onShow();

    }

}
