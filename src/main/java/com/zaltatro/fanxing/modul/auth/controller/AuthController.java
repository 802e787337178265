/*
 * Base for authorization flows run from an Activity: subclasses start the flow, show a dialog and
 * decide whether to finish. Results arrive as Handler messages so they are handled on the
 * handler's thread; the handler holds the controller only weakly and drops messages once it has
 * been collected. The constructor calls initHandler, so a subclass override runs before the
 * subclass's own fields are initialised.
 */
package com.zaltatro.fanxing.modul.auth.controller;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AuthController {

    /**
     * Message codes the base handler knows; subclass handlers pass these up to ControllerHandler
     * and handle the rest themselves.
     */
    private static final List<Integer> handledWhats;

    static {
        handledWhats = new ArrayList<Integer>();
        handledWhats.add(ControllerHandler.WHAT_AUTH_SUCCESS);
        handledWhats.add(ControllerHandler.WHAT_DIALOG_DISMISS);
    }

    protected Activity activity;
    protected Handler handler;
    protected Dialog dialog;

    public AuthController(Activity activity) {
        this.activity = activity;
        initHandler();
    }

    protected boolean shouldHandle(int what) {
        return handledWhats.contains(what);
    }

    protected void initHandler() {
        handler = new ControllerHandler(this);
    }

    protected void dismissDialog() {
        // Guarded so that a call with no dialog yet, or with one already dismissed, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public abstract void start();

    protected abstract void showDialog();

    /**
     * Empty by default; WHAT_AUTH_SUCCESS messages call it.
     */
    protected void onAuthSuccess() {
    }

    protected abstract void onAuthFinish(boolean shouldFinish);

    /**
     * 是否结束Activity
     */
    protected abstract boolean isFinishOnDone();

    protected static class ControllerHandler extends Handler {

        static final int WHAT_AUTH_SUCCESS = 0x01;
        static final int WHAT_DIALOG_DISMISS = 0x03;

        protected WeakReference<AuthController> controllerRef;

        public ControllerHandler(AuthController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_AUTH_SUCCESS:
                    controller.onAuthSuccess();
                    break;
                case WHAT_DIALOG_DISMISS:
                    controller.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    }

}
