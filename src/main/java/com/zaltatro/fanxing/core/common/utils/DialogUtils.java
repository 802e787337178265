/*
 * Builds the app's modal dialogs on top of android.app.Dialog. They cover a spinning loading or
 * tips dialog, a 270 dp confirm dialog with optional title, message, custom view and one or two
 * buttons, and fixed-layout variants for a checkbox, two messages or a single button. Most public
 * methods are thin wrappers that fill in defaults such as cancelable true, no highlight or a null
 * title, and pass everything on to buildLoadingDialog or buildCustomViewDialog. Button clicks
 * report back through DialogButtonListener, whose callbacks receive the dialog so the caller
 * decides when to close it. Most builders show the dialog only when the context is an Activity
 * that is not finishing, and return the dialog either way.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Holds no state and every method is static; each call creates a new Dialog, so a caller that must
 * close it later keeps the returned reference (showCheckBoxDialog returns nothing).
 */
public class DialogUtils {

    /**
     * Despite the create prefix this also shows the dialog, and it can be cancelled by the back
     * key and by touching outside.
     */
    public static Dialog createTipsDialog(Context ctx, CharSequence tips) {
        return showTipsDialog(ctx, tips, true);
    }

    public static Dialog showTipsDialog(Context ctx, CharSequence tips, boolean canCancelable) {
        // The text view is kept visible; a null or empty tips value falls back to the R.string.gf
        // text inside buildLoadingDialog.
        Dialog dialog = buildTipsDialog(ctx, tips, true, canCancelable);
        // A non-Activity context, such as an application context, never reaches show(); any
        // exception thrown by show() is swallowed, and the built but unshown dialog is still
        // returned.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }

        }
        return dialog;
    }

    public static Dialog createTipsDialogFromRes(Context ctx, int res) {

        // The string is resolved before any dialog is built, so an unknown resource id throws
        // Resources.NotFoundException here and nothing is created.
        return createTipsDialog(ctx, ctx.getResources().getString(res));
    }

    /*********************** loading dialogs ***********************/
    public static Dialog createLoadingDialog(Context ctx) {
        // A cancelable spinner with no text.
        return showLoadingDialog(ctx, true);
    }

    public static Dialog showLoadingDialog(Context ctx, boolean canCancelable) {
        // With showTipsView false the text view is hidden outright, so the null tips argument is
        // never read.
        Dialog dialog = buildTipsDialog(ctx, null, false, canCancelable);
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Always passes true for isDim, so on this path the FLAG_DIM_BEHIND flag is never cleared.
     */
    private static Dialog buildTipsDialog(Context ctx, CharSequence tips, boolean showTipsView, boolean canCancelable) {
        return buildLoadingDialog(ctx, tips, showTipsView, canCancelable, true);
    }

    /**
     * Builds the dialog but does not show it. The same canCancelable value controls both back-key
     * and outside-touch cancelling. The returned dialog owns a ValueAnimator that the show
     * listener starts and the dismiss listener cancels, so the spinner runs only while the dialog
     * is on screen.
     */
    private static Dialog buildLoadingDialog(Context ctx, CharSequence tips, boolean showTipsView, boolean canCancelable, boolean isDim) {
        Dialog dialog = new Dialog(ctx, R.style.d5);
        dialog.setContentView(R.layout.fq);
        dialog.setCancelable(canCancelable);
        dialog.setCanceledOnTouchOutside(canCancelable);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // With isDim false the dim flag is cleared directly on the window's attribute object.
        if (!isDim) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        // set text
        TextView textTxtv = (TextView) dialog.findViewById(R.id.a3a);
        // Three outcomes: with tips "" or null and showTipsView true, the text shows R.string.gf;
        // with non-empty tips it shows them; with showTipsView false the view is hidden whatever
        // tips holds.
        if (TextUtils.isEmpty(tips) && showTipsView) {
            textTxtv.setText(R.string.gf);
        } else if (showTipsView) {
            textTxtv.setText(tips);
        } else {
            textTxtv.setVisibility(View.GONE);
        }
        // animation
        final View loadingView = dialog.findViewById(R.id.ll);

        // A linear run from 0 to 360 over 1000 ms gives one full turn per second, so at 250 ms the
        // view is at 90 degrees. The infinite repeat jumps back to 0 after each turn, which keeps
        // the spin continuous.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces boxed Float values, so the cast unboxes the value, which is
                // then applied as an absolute rotation in degrees.
                float value = (float) animation.getAnimatedValue();
                loadingView.setRotation(value);
            }

        });

        // The show listener below starts it from 0 when the window appears.

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this cancel the infinitely repeating animator would keep updating the
                // rotation of a view that is no longer on screen.
                valueAnimator.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Covers a dialog that is shown again while its animator is still running, so the
                // spin never continues from a stale angle.
                if (valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                }
                valueAnimator.start();
            }
        });

        return dialog;
    }

    /*********************** end loading dialogs ***********************/

    public interface DialogButtonListener {
        /**
         * Receives the dialog itself. In the built-in layouts the dialog is still open when this
         * is called, so the implementation must dismiss or cancel it when it is done.
         */
        public void onPositiveClick(DialogInterface dialog);

        /**
         * buildCustomViewDialog calls this after it has already cancelled the dialog, while
         * showPositionedDialog and the left button of showTwoMessageDialog call it with the dialog
         * still open.
         */
        public void onNegativeClick(DialogInterface dialog);
    }

    public static Dialog showConfirmDialog(Context ctx, CharSequence title, CharSequence msg,
                                           CharSequence positiveLabel, CharSequence negativeLabel, DialogButtonListener listener) {
        // Defaults to cancelable with an unhighlighted positive button.
        return showConfirmDialogCancelable(ctx, title, msg, positiveLabel, negativeLabel, true, listener);
    }

    public static Dialog showConfirmDialogCancelable(Context ctx, CharSequence title, CharSequence msg,
                                                     CharSequence positiveLabel, CharSequence negativeLabel,
                                                     boolean canCancelable,
                                                     DialogButtonListener listener) {
        // Passes no custom view and false for highlightPositive.
        return buildCustomViewDialog(ctx, null, title, msg, positiveLabel, negativeLabel, canCancelable, false, listener);
    }

    public static Dialog showHighlightConfirmDialog(Context ctx, CharSequence title, CharSequence msg,
                                                    CharSequence positiveLabel, CharSequence negativeLabel, boolean canCancelable,
                                                    boolean highlightPositive, DialogButtonListener listener) {
        // Like showConfirmDialogCancelable, but can tint the positive label with R.color.rs.
        return buildCustomViewDialog(ctx, null, title, msg, positiveLabel, negativeLabel, canCancelable, highlightPositive, listener);
    }

    /**
     * Despite its name, this also shows the dialog when the context is a live Activity. An empty
     * title or message hides its view. An empty negative label hides the negative button and its
     * divider. Empty positive and negative labels together hide the line above the buttons; the
     * positive button stays, blank, and works.
     */
    public static Dialog buildCustomViewDialog(final Context ctx, View customView, CharSequence title, CharSequence msg,
                                               CharSequence positiveLabel, CharSequence negativeLabel,
                                               boolean canCancelable, boolean highlightPositive, final DialogButtonListener listener) {
        // The window is set up before setContentView: window animation R.style.gt, zero decor
        // padding so the content reaches the window edges, and a fixed width from
        // AndroidUtils.dpToPx(ctx, 270) with the height wrapping its content.
        final Dialog dialog = new Dialog(ctx, R.style.d4);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.ex, null);
        Window dlgWin = dialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.width = AndroidUtils.dpToPx(ctx, 270);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(lp);

        dialog.setContentView(dialogView);
        // Only setCancelable is called here, so whether an outside touch cancels the dialog is
        // left to the theme and platform defaults.
        dialog.setCancelable(canCancelable);

        // set views
        TextView titleText = (TextView) dialog.findViewById(android.R.id.title);
        // R.layout.ex must provide these platform ids as well as R.id.yf, R.id.ye and R.id.yo; a
        // missing id gives null and a NullPointerException on first use.
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        Button posBtn = (Button) dialog.findViewById(android.R.id.button1);
        Button negBtn = (Button) dialog.findViewById(android.R.id.button3);
        View dividerView = dialog.findViewById(R.id.yf);

        // title view
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        // msg view
        if (TextUtils.isEmpty(msg)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(msg);
        }

        // negBtn view
        if (TextUtils.isEmpty(negativeLabel)) {
            negBtn.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            negBtn.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        // posBtn view
        if (highlightPositive)
            posBtn.setTextColor(ctx.getResources().getColor(R.color.rs));
        // The label is set even when it is null or empty, and the click handler below is attached
        // either way.
        posBtn.setText(positiveLabel);
        posBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a listener the positive click only notifies it and leaves the dialog open.
                // Without one it calls cancel, which also fires any cancel listener the caller
                // set.
                if (listener != null) {
                    listener.onPositiveClick(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });

        negBtn.setText(negativeLabel);
        negBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order is the reverse of the positive button: the dialog is cancelled first
                // and the listener runs afterwards, so onNegativeClick cannot stop the close.
                dialog.cancel();
                if (listener != null) {
                    listener.onNegativeClick(dialog);
                }
            }
        });

        // Runs after the earlier negative-label block, so for an empty negative label the second
        // branch hides views that are already gone. Only the branch where both labels are empty
        // changes anything new, by hiding R.id.ye.
        if (TextUtils.isEmpty(positiveLabel) && TextUtils.isEmpty(negativeLabel)) {
            dialog.findViewById(R.id.ye).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(negativeLabel)) {
            // only confirm button
            dialog.findViewById(R.id.yf).setVisibility(View.GONE);
            negBtn.setVisibility(View.GONE);
        }

        if (customView != null) {
            // add custom view
            FrameLayout msgLayout = (FrameLayout) dialog.findViewById(R.id.yo);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            msgLayout.addView(customView, lp2);
        }

        // The dialog is returned fully wired even when it is not shown, so a caller can still show
        // it later.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }

        }

        return dialog;
    }

    public static Dialog showOkDialog(Context ctx, CharSequence title, CharSequence msg,
                                      CharSequence okLabel, DialogButtonListener listener) {
        // Cancelable by default.
        return showOkDialogCancelable(ctx, title, msg, okLabel, true, listener);
    }

    public static Dialog showOkDialogCancelable(Context ctx, CharSequence title, CharSequence msg,
                                                CharSequence okLabel, boolean canCancelable,
                                                DialogButtonListener listener) {
        // The null negative label hides the negative button and its divider, which leaves a single
        // positive button.
        return showConfirmDialogCancelable(ctx, title, msg, okLabel, null, canCancelable, listener);
    }

    public static Dialog showOkCancelDialog(Context ctx, CharSequence msg, CharSequence okLabel,
                                            CharSequence cancelLabel, DialogButtonListener listener) {
        // Cancelable by default.
        return showOkCancelDialogCancelable(ctx, msg, okLabel, cancelLabel, true, listener);
    }

    public static Dialog showOkCancelDialogCancelable(Context ctx, CharSequence msg, CharSequence okLabel,
                                                      CharSequence cancelLabel, boolean canCancelable,
                                                      DialogButtonListener listener) {
        // Passes a null title, so only the message and the buttons appear.
        return showConfirmDialogCancelable(ctx, null, msg, okLabel, cancelLabel, canCancelable, listener);
    }

    /**
     * 以指定的view显示dialog
     *
     * @param ctx
     * @param view
     * @param okLabel
     * @param cancelLabel
     * @param listener
     * @return
     */
    public static Dialog showViewOkCancelDialog(Context ctx, View view, CharSequence okLabel,
                                                CharSequence cancelLabel, DialogButtonListener listener) {
        // Cancelable by default.
        return showViewOkCancelDialogCancelable(ctx, view, okLabel, cancelLabel, true, listener);

    }

    public static Dialog showViewOkCancelDialogCancelable(Context ctx, View view, CharSequence okLabel,
                                                          CharSequence cancelLabel, boolean canCancelable,
                                                          DialogButtonListener listener) {
        // Title and message are both null, so only the custom view and the buttons are visible.
        return buildCustomViewDialog(ctx, view, null, null, okLabel, cancelLabel, canCancelable, false, listener);
    }

    public static Dialog showViewTitleDialog(Context ctx, View view, CharSequence title,
                                             CharSequence okLabel, CharSequence cancelLabel,
                                             boolean canCancelable,
                                             boolean highlightConfirmView, DialogButtonListener listener) {
        // The message is null, so the title and custom view are shown without it.
        return buildCustomViewDialog(ctx, view, title, null, okLabel, cancelLabel, canCancelable, highlightConfirmView, listener);
    }

    /**
     * 显示图层对话框
     *
     * @param layout
     * @param posId
     * @param negId
     * @param width
     * @param cl
     * @return
     */
    public static Dialog showLayoutDialog(Context context, int layout, int posId, int negId, int width, DialogButtonListener cl) {
        // The layout is inflated with a null parent, so layout params on its root are dropped and
        // the width is applied to the window instead. Height -1 is not positive and so is skipped,
        // and left and top of 0 leave the window where its gravity places it.
        return showPositionedDialog(
                context,
                LayoutInflater.from(context).inflate(layout, null),
                posId,
                negId,
                0,
                0,
                width,
                -1, cl);
    }

    /**
     * 显示一个任意view的带内容和确认、取消按钮的dialog
     *
     * @param ctx
     * @param view   需要显示的view
     * @param resId  确认按钮 id
     * @param negId  取消按钮 id
     * @param cl
     * @return
     */
    public static Dialog showViewButtonsDialog(Context ctx, View view, int resId, int negId, DialogButtonListener cl) {
        // Fixed width from AndroidUtils.dpToPx(ctx, 310). The view is used as given, so it must
        // not already have a parent.
        return showPositionedDialog(ctx, view, resId, negId, 0, 0, AndroidUtils.dpToPx(ctx, 310), -1, cl);
    }

    /**
     * 指定view和button来显示指定在某个位置和上面的dialog
     *
     * @param ctx
     * @param view
     * @param resId
     * @param negId
     * @param left
     * @param top
     * @param width
     * @param height
     * @param cl
     * @return
     */
    public static Dialog showPositionedDialog(Context ctx, View view, int resId, int negId, int left, int top,
                                              int width, int height, final DialogButtonListener cl) {
        // Unlike buildCustomViewDialog, this sets no window animation or padding and always allows
        // cancelling by touching outside.
        final Dialog dlg = new Dialog(ctx, R.style.d4);
        dlg.setContentView(view);
        dlg.setCanceledOnTouchOutside(true);
        // The ids are looked up only inside the given view; an id that is absent gives null, and
        // that button gets no handler.
        View ok = view.findViewById(resId);
        View neg = view.findViewById(negId);

        // With no listener neither button is wired, so both do nothing, and the dialog closes only
        // by an outside touch or the back key.
        if (cl != null) {
            if (ok != null) {
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Neither callback closes the dialog; that is left to the listener.
                        cl.onPositiveClick(dlg);
                    }

                });
            }
            if (neg != null) {
                neg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cl.onNegativeClick(dlg);
                    }

                });
            }
        }
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        // Worked values: height -1 from showLayoutDialog is skipped and the window keeps its
        // current height, while 400 would set 400 px. The width is applied without that check, and
        // x and y are offsets from the position the window's gravity gives.
        if (height > 0) p.height = height;
        p.width = width;
        p.x = left;
        p.y = top;
        // The attributes are written back before show(), so the first layout already uses them.
        dlg.getWindow().setAttributes(p);
        dlg.show();
        return dlg;
    }

    public static Dialog showDefaultDialog(Context context, DialogButtonListener cl) {
        // A confirm dialog with no title, whose message, positive label and negative label come
        // from R.string.g0, R.string.ri and R.string.fz.
        return DialogUtils.showConfirmDialog(context, null,
                context.getResources().getString(R.string.g0),
                context.getResources().getString(R.string.ri),
                context.getResources().getString(R.string.fz),
                cl);
    }

    /**
     * 显示一个带有多选框的dialog
     * @param ctx
     * @param msg
     * @param positiveLabel
     * @param canCancelable
     * @param positiveLabelColor
     * @param hasCheckBoxView
     * @param checkBoxListener
     * @param listener
     */
    public static void showCheckBoxDialog(Context ctx, String msg,
                                          String positiveLabel, boolean canCancelable,
                                          int positiveLabelColor, boolean hasCheckBoxView,
                                          final CheckBoxListener checkBoxListener,
                                          final DialogButtonListener listener) {
        // Same window setup as buildCustomViewDialog, but 275 dp wide and using R.layout.ge.
        // Because it returns nothing, the caller can reach the dialog only through the one passed
        // to the listener.
        final Dialog dialog = new Dialog(ctx, R.style.d4);
        final View dialogView = LayoutInflater.from(ctx).inflate(R.layout.ge, null);
        Window dlgWin = dialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.width = AndroidUtils.dpToPx(ctx, 275);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.setCancelable(canCancelable);

        // set views
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        // hasCheckBoxView only shows or hides the R.id.a58 row; the checkbox inside keeps its
        // change listener either way and starts in whatever state the layout gives it.
        LinearLayout showCheckBoxView = (LinearLayout) dialogView.findViewById(R.id.a58);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.a59);
        Button posBtn = (Button) dialogView.findViewById(R.id.a5_);

        // msg view
        if (TextUtils.isEmpty(msg)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(msg);
        }
        showCheckBoxView.setVisibility((hasCheckBoxView) ? View.VISIBLE : View.GONE);

        // posBtn view
        posBtn.setTextColor(positiveLabelColor);
        posBtn.setText(positiveLabel);
        // Reports every toggle as it happens, independent of the button, not just the state at the
        // moment of confirming.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBoxListener != null) {
                    checkBoxListener.onChecked(isChecked);
                }
            }
        });
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open until the listener closes it; without one
                // a click cancels it.
                if (listener != null) {
                    listener.onPositiveClick(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });

        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }

        }

    }

    /**
     * A DialogButtonListener whose negative click just dismisses the dialog, so implementers
     * supply only onPositiveClick.
     */
    public static abstract class SimpleDialogButtonListener implements DialogButtonListener {
        @Override
        public void onNegativeClick(DialogInterface dialog) {
            // Only the negative callback is supplied here; onPositiveClick stays abstract.
            dialog.dismiss();
        }
    }

    public static Dialog showTwoMessageDialog(Context ctx, CharSequence title, CharSequence msg1,
                                              CharSequence msg2, int color,
                                              CharSequence leftBtnStr, CharSequence rightBtnStr,
                                              boolean canCancelable,
                                              int leftBtnTextColor, int rightBtnTextColor,
                                              final DialogButtonListener leftListener,
                                              final View.OnClickListener onClickListener) {

        // Same window setup as showCheckBoxDialog, using R.layout.gd. Both buttons report to the
        // single leftListener: the left button as negative, the right as positive.
        final Dialog dialog = new Dialog(ctx, R.style.d4);
        final View dialogView = LayoutInflater.from(ctx).inflate(R.layout.gd, null);
        Window dlgWin = dialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.width = AndroidUtils.dpToPx(ctx, 275);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.setCancelable(canCancelable);

        TextView titleText = (TextView) dialog.findViewById(android.R.id.title);
        TextView msgText = (TextView) dialog.findViewById(R.id.a56);
        TextView msgText2 = (TextView) dialog.findViewById(R.id.a57);
        Button rightBtn = (Button) dialog.findViewById(android.R.id.button1);
        Button leftBtn = (Button) dialog.findViewById(android.R.id.button3);

        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        if (TextUtils.isEmpty(msg1)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(msg1);
        }

        if (TextUtils.isEmpty(msg2)) {
            msgText2.setVisibility(View.GONE);
        } else {
            msgText2.setText(msg2);
        }

        // The colour is applied even when msg2 is empty and its view hidden. Here a color of 0
        // means transparent text, unlike the button colours below, where 0 means keep the layout's
        // colour.
        msgText2.setTextColor(color);
        // A non-null handler makes the second message clickable independently of the buttons; the
        // dialog stays open after that click.
        if (onClickListener != null)
            msgText2.setOnClickListener(onClickListener);

        if (TextUtils.isEmpty(leftBtnStr)) {
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setText(leftBtnStr);
        }
        // Only nonzero values are applied; otherwise the button keeps the layout's text color.
        if (leftBtnTextColor != 0)
            leftBtn.setTextColor(leftBtnTextColor);
        // Calls onNegativeClick with the dialog still open, or cancels the dialog when no listener
        // is given.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onNegativeClick(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });

        if (TextUtils.isEmpty(rightBtnStr)) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setText(rightBtnStr);
        }
        if (rightBtnTextColor != 0)
            rightBtn.setTextColor(rightBtnTextColor);
        // Calls onPositiveClick on the same listener that the left button uses, or cancels the
        // dialog without one.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onPositiveClick(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });


        // The dialog is still returned when the context is not a live Activity or show() throws.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }

        }

        return dialog;
    }


    /**
     * 显示一个只有确定按钮的dialog
     * @param ctx
     * @param title
     * @param msg
     * @param okLabel
     * @param canCancelable
     * @param listener
     * @return
     */
    public static Dialog showSingleButtonDialog(Context ctx, CharSequence title, CharSequence msg,
                                                CharSequence okLabel, boolean canCancelable,
                                                boolean highlightPositive, DialogButtonListener listener) {
        // Same structure as buildCustomViewDialog, but using R.layout.gf and a 275 dp width, with
        // no negative button and no custom view.
        final Dialog dialog = new Dialog(ctx, R.style.d4);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.gf, null);
        Window dlgWin = dialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.width = AndroidUtils.dpToPx(ctx, 275);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(lp);

        dialog.setContentView(dialogView);
        dialog.setCancelable(canCancelable);

        // set views
        TextView titleText = (TextView) dialog.findViewById(android.R.id.title);
        TextView msgText = (TextView) dialog.findViewById(android.R.id.message);
        Button posBtn = (Button) dialog.findViewById(android.R.id.button1);

        // title view
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        // msg view
        if (TextUtils.isEmpty(msg)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(msg);
        }

        // posBtn view
        if (highlightPositive)
            posBtn.setTextColor(ctx.getResources().getColor(R.color.rs));
        // A null or empty okLabel leaves a blank button that still responds to clicks.
        posBtn.setText(okLabel);
        posBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open until the listener closes it; without one
                // a click cancels it.
                if (listener != null) {
                    listener.onPositiveClick(dialog);
                } else {
                    dialog.cancel();
                }
            }
        });

        // The dialog is returned fully wired even when it is not shown, so a caller can show it
        // later.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }

        }

        return dialog;
    }

    /**
     * Callback for the checkbox in showCheckBoxDialog, called with the new state on every change.
     */
    public interface CheckBoxListener {
        public void onChecked(boolean isChecked);
    }
}
