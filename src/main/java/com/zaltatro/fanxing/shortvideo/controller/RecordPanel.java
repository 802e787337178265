/*
 * A contract for a panel that is shown and hidden, receives events with a duration and extras, and
 * can be set to multi-show or save-to-local mode. It sets up renderers and exposes its root view,
 * and its nested callbacks signal hide, dismiss and show.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;
import android.view.View;

public interface RecordPanel {

    boolean canContinue();

    void setMultiShowMode(boolean multiShow);

    void onEvent(int event, int duration, Bundle extras);

    boolean isShowing();

    void setSaveToLocal(boolean saveToLocal);

    void show();

    void hide();

    void setupRenderers();

    View getView();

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
