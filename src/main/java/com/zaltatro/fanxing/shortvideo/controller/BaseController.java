/*
 * An abstract base for record-screen modules that gives an empty or fixed default for each hook
 * declared in RecordControllerCallbacks except attachView, so subclasses override only the ones
 * they need. It holds the RecordController passed in and a Handler on the main looper, and exposes
 * both through getters. show and hide forward to onVisibilityChanged, and close asks the
 * controller to switch mode.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

public abstract class BaseController implements RecordControllerCallbacks {

    private Handler handler = null;
    private RecordController controller = null;
    private int screenWidth;

    /**
     * controller must be non-null, because its context is read during construction.
     */
    public BaseController(RecordController controller) {
        this.controller = controller;
        // The handler is built on the main looper, so work posted through getHandler runs on the
        // UI thread even if the module is constructed on another thread.
        this.handler = new Handler(Looper.getMainLooper());
        screenWidth = AndroidUtils.getNavigationBarHeight(controller.getContext());
    }

    public Handler getHandler() {
        return handler;
    }

    public RecordController getController() {
        return controller;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onSessionInit() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getState() {
        // The default state is 0 for modules that don't track one.
        return 0;
    }

    @Override
    public boolean isActive() {
        // Modules report themselves as active unless a subclass overrides this.
        return true;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionRestart() {
    }

    @Override
    public void onSessionResume() {
    }

    @Override
    public void onSessionPause() {
    }

    @Override
    public void onSessionStop() {
    }

    @Override
    public void onSessionDestroy() {
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void setPage(int index) {
    }

    /**
     * Called when this module's mode becomes the current one, and when it stops being so.
     */
    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Shows this module's panel.
     */
    public void show() {
        // The base onVisibilityChanged is empty, so show and hide have no effect unless a subclass
        // overrides it.
        onVisibilityChanged(true);
    }

    /**
     * Hides this module's panel.
     */
    public void hide() {
        onVisibilityChanged(false);
    }

    /**
     * Leaves this module for the normal recording mode (0).
     */
    public void close() {
        getController().switchMode(0);
    }

}
