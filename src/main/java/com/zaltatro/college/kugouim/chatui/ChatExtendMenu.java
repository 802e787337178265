/*
 * Builds a horizontal row of action items at run time. The constructors only set orientation and
 * padding, and each registerMenuItem call appends one text item with its icon drawn above its
 * title. A tap passes that item's id and the tapped view to the listener given with it.
 */
package com.zaltatro.college.kugouim.chatui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The extra actions under the chat input (album, camera, video...): a row of items, each an icon
 * over its title; a tap tells the item's listener the item's id.
 */
public class ChatExtendMenu extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int itemId, View view);
    }

    public ChatExtendMenu(Context context) {
        super(context);
        init();
    }

    public ChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Items appear in the order they are registered. Nothing rejects a repeated itemId, so two
     * items can report the same id.
     */
    public void registerMenuItem(int titleRes, int iconRes, final int itemId, final OnItemClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(titleRes);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setCompoundDrawablePadding(dp(4));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemId, v);
                }
            }
        });
        // Width 0 with weight 1 shares the row evenly: with four items, each gets a quarter of the
        // space inside the padding.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Converts dp to pixels, rounding to the nearest: at density 2.625, dp(4) is 10.5 + 0.5, so 11
     * px.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
