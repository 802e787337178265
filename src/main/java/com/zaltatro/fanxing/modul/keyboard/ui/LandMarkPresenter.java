/*
 * Builds a number pad of TextView keys in code on the first show, adds it to the container, and
 * afterwards only toggles its visibility. Each key's click goes to the listener: the delete label
 * calls onKeyDelete, and every other label, digits and the hide key alike, calls onKeyInput with
 * its label. Tapping the hide key does not hide the pad here; hiding is left to the listener
 * through hideKeyboard. If the container is not a ViewGroup or the activity is null, show does
 * nothing.
 */
package com.zaltatro.fanxing.modul.keyboard.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

/**
 * An on-screen number pad for typing verification codes, built into the given container:
 * rows 1-2-3, 4-5-6, 7-8-9 and hide-0-delete.
 */
public class LandMarkPresenter {

    /**
     * Shown on the delete key and also compared on click, so the label and the delete check cannot
     * drift apart.
     */
    private static final String DELETE_LABEL = "删除";

    private final ViewGroup container;
    private final Activity activity;
    private LinearLayout padView;
    private LandMarkView listener;

    public LandMarkPresenter(View container, Activity activity) {
        // A container that is not a ViewGroup is stored as null, which turns show into a no-op.
        this.container = container instanceof ViewGroup ? (ViewGroup) container : null;
        this.activity = activity;
    }

    /**
     * Read when a key is clicked, so it may be set or replaced after the pad is built; while it is
     * null, taps are ignored.
     */
    public void setListener(LandMarkView listener) {
        this.listener = listener;
    }

    /**
     * Builds the pad into the container (once) and shows it.
     */
    public void show() {
        if (container == null || activity == null) {
            return;
        }
        // The pad is built and added only once; later calls only make it visible again.
        if (padView == null) {
            padView = buildPad();
            container.addView(padView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showKeyboard();
    }

    public void showKeyboard() {
        // Before the first show there is no pad, so this and hideKeyboard do nothing.
        if (padView != null) {
            padView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (padView != null) {
            padView.setVisibility(View.GONE);
        }
    }

    private LinearLayout buildPad() {
        // The hide key's label comes from resources; a tap on it reaches onKeyInput carrying this
        // text.
        String hideLabel = activity.getString(R.string.in);
        String[][] rows = {
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {hideLabel, "0", DELETE_LABEL}};
        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        pad.setBackgroundColor(0xFFD1D5DB);
        // 52dp key height and 1dp gap converted to pixels for this screen; at density 2 they
        // become 104px and 2px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, activity.getResources().getDisplayMetrics());
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            // The label is final so the click listener below can capture it.
            for (final String label : row) {
                TextView key = new TextView(activity);
                key.setText(label);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(0xFF222222);
                // Single-character labels (the digits) get 22sp; longer ones, such as the delete
                // label, get 15sp.
                key.setTextSize(TypedValue.COMPLEX_UNIT_SP, label.length() == 1 ? 22 : 15);
                key.setBackgroundColor(0xFFFFFFFF);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) {
                            return;
                        }
                        if (DELETE_LABEL.equals(label)) {
                            listener.onKeyDelete();
                        } else {
                            listener.onKeyInput(label);
                        }
                    }
                });
                // Width 0 with weight 1 gives each of the three keys an equal share of the row.
                // The margins leave gaps where the grey pad background shows through as grid
                // lines.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
                params.setMargins(gap, gap, gap, gap);
                line.addView(key, params);
            }
            pad.addView(line);
        }
        return pad;
    }
}
