/*
 * Root layout that, under a translucent status bar, draws its own status bar strip and keeps the
 * top inset from padding the content. The setters record translucency, colour and the
 * fitsSystemWindows flag. After inflation, fitSystemWindows uses them to add a strip of the
 * inset's height above the top bar, or to remove that strip.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;

public class BaseUILayout extends RelativeLayout {
    private FrameLayout contentLayout;
    private CustomTopBar topBar;
    private boolean windowTranslucentStatus;
    private int statusBarColor;
    private boolean fitSystemWindowsFlag;
    private boolean inflated;

    public BaseUILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUILayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        // Children with ids R.id.ww and R.id.ha are looked up once here; topBar is re-anchored
        // when the strip is added.
        contentLayout = (FrameLayout) findViewById(R.id.ww);
        topBar = (CustomTopBar) findViewById(R.id.ha);
    }

    public void setWindowTranslucentStatus(boolean windowTranslucentStatus) {
        this.windowTranslucentStatus = windowTranslucentStatus;
    }

    public void setStatusBarColor(int color) {
        // Takes a colour resource id and stores the resolved colour; it stays 0 until set, and
        // fitSystemWindows draws 0 as black.
        this.statusBarColor = getResources().getColor(color);
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        fitSystemWindowsFlag = fitSystemWindows;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Any unmet condition falls back to default inset handling.
        if (!inflated || insets == null || !fitSystemWindowsFlag || !windowTranslucentStatus) {
            return super.fitSystemWindows(insets);
        }
        View statusBar = findViewById(R.id.q);
        if (statusBar == null) {
            // The strip is created only for a positive top inset and is not resized on later
            // calls; e.g. insets.top of 48 adds a 48px view and anchors the top bar BELOW it.
            if (insets.top > 0) {
                statusBar = new View(getContext());
                statusBar.setId(R.id.q);
                statusBar.setBackgroundColor(statusBarColor == 0 ? Color.BLACK : statusBarColor);

                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.top);
                params.addRule(ALIGN_PARENT_TOP);
                addView(statusBar, params);

                params = (LayoutParams) topBar.getLayoutParams();
                params.addRule(BELOW, R.id.q);
                topBar.setLayoutParams(params);
            }
        } else if (insets.top <= 0) {
            // A zero top inset removes a strip added earlier.
            removeView(statusBar);
        }
        // 清除top属性
        insets = new Rect(insets.left, 0, insets.right, insets.bottom);

        // The top inset is zeroed so the strip, not padding, takes that space; e.g. insets (0, 48,
        // 0, 96) reach super as (0, 0, 0, 96). Returning true stops the insets from being
        // dispatched further to children.
        super.fitSystemWindows(insets);
        return true;
    }
}
