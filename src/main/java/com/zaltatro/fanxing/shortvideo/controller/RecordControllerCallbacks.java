/*
 * The hooks a record-screen module receives: activity lifecycle, session lifecycle from init to
 * destroy, progress, messages, visibility, camera-open and filter-page changes, plus state and
 * active queries. Of the methods declared here, BaseController implements all but attachView.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Message;
import android.view.View;

public interface RecordControllerCallbacks extends Controller {

    void onProgress(int position);

    void handleMessage(Message msg);

    void attachView(View view);

    void onVisibilityChanged(boolean visible);

    void onResume();

    void onPause();

    void onCreate();

    void onSessionInit();

    void onSessionStart();

    void onSessionRestart();

    void onSessionResume();

    void onSessionPause();

    void onSessionStop();

    void onSessionDestroy();

    /**
     * The camera preview has started.
     */
    void onCameraOpened();

    /**
     * The filter pager moved to page index.
     */
    void setPage(int index);

    void onDestroy();

    int getState();

    boolean isActive();

    void onStart();

    void onStop();

    void onRelease();

}
