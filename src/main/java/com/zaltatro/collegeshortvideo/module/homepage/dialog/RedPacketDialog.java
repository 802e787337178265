/*
 * Shows a red packet dialog whose taps are resolved by position. Touch-up coordinates on one view
 * are tested against a close rectangle and a share rectangle scaled from a 720-wide design. Close
 * dismisses the dialog; share dispatches a tracking event and opens a web page before dismissing.
 * Back and outside touches cannot cancel the dialog.
 */
package com.zaltatro.collegeshortvideo.module.homepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class RedPacketDialog extends Dialog {

    /**
     * These rectangles are empty until the first layout, so earlier touches hit neither.
     */
    private RectF closeArea = new RectF();
    private RectF shareArea = new RectF();

    public RedPacketDialog(Context context) {
        super(context, R.style.d5);
        View contentView = LayoutInflater.from(context).inflate(R.layout.aj, null);
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // 按 720 宽的设计稿比例换算点击区域
                float scale = v.getWidth() / 720.0f;
                // For a width of 1080, the scale is 1.5 and the close area becomes (885, 45) to
                // (960, 120).
                closeArea.set(590 * scale, 30 * scale, 640 * scale, 80 * scale);
                shareArea.set(180 * scale, 534 * scale, 540 * scale, 606 * scale);
                // The listener removes itself after the first layout, so the areas are not
                // recomputed if the width changes later.
                v.removeOnLayoutChangeListener(this);
            }
        });
        View redPacketButton = ViewUtils.findView(contentView, R.id.ho);
        redPacketButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float y = event.getY();
                        if (closeArea.contains(x, y)) {
                            dismiss();
                        } else if (shareArea.contains(x, y)) {
                            openRedPacketPage();
                            dismiss();
                        }
                        break;
                }
                // Every action is consumed, including ACTION_DOWN. Without that the view would not
                // receive the later ACTION_UP.
                return true;
            }
        });

        setContentView(contentView);
        setCancelable(false);
    }

    private void openRedPacketPage() {
        BiController.getInstance().dispatch(TrackEvent.event14577);
        AppNavigator.openWebPageWithOptions(getContext(), "现金红包", "https://h5.example/cashpage/dist/index.html", false, true);
    }
}
