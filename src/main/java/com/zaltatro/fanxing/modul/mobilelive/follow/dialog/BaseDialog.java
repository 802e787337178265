/*
 * Gives delegates a single popup dialog built from a subclass-supplied content view. showDialog
 * first tears down any previous dialog, then builds a new one through createDialog with the
 * requested size, gravity, dimming and background. The dialog field is the state shared across
 * these calls, and onDestroy dismisses it.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.delegate.EmptyVideoDelegate;

public abstract class BaseDialog extends EmptyVideoDelegate {

    /**
     * Holds the latest dialog only, because showing a new one dismisses the old one first.
     */
    protected Dialog dialog;

    public BaseDialog(Activity activity) {
        super(activity);
    }

    protected abstract View createContentView();

    /**
     * Defaults to an opaque background and bottom gravity through the longer overloads.
     */
    protected Dialog showDialog(int width, int height, boolean dimBehind) {
        return showDialog(width, height, dimBehind, false);
    }

    protected Dialog showDialog(int width, int height, boolean dimBehind, boolean transparent) {
        return showDialog(width, height, dimBehind, transparent, Gravity.BOTTOM);
    }

    protected Dialog showDialog(int width, int height, boolean dimBehind, boolean transparent, int gravity) {
        // Listeners are cleared before dismissing so the old dialog's dismiss does not run its
        // dismiss listener.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        dismissDialog();

        View contentView = createContentView();
        // A content view that is reused across calls may still be attached to the old dialog, and
        // Android throws IllegalStateException if a View with a parent is added again.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog = createDialog(contentView, width, height, gravity, dimBehind, transparent);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    protected Dialog createDialog(View contentView, int width, int height, int gravity, boolean dimBehind,
                                  boolean transparent) {
        // Style d6 supplies the base window look, and touching outside the dialog cancels it.
        Dialog dialog = new Dialog(activity, R.style.d6);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        // When dimBehind is true, the dim flag from the style is left unchanged.
        if (!dimBehind) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        params.gravity = gravity;
        // Width and height may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        if (transparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
