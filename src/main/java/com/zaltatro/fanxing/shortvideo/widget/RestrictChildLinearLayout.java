/*
 * Measures its children as a normal LinearLayout, then makes sure the text child and the suffix
 * child fit side by side. When the suffix child is visible and the two children are wider together
 * than this layout, the text child is measured again at exactly the width that is left. Both
 * children are looked up once after inflation and then read on every measure pass.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

/**
 * LinearLayout that shrinks its text child so that the text and the suffix view fit in its width.
 */

public class RestrictChildLinearLayout extends LinearLayout {

    private View suffixView;
    private TextView textView;

    public RestrictChildLinearLayout(Context context) {
        super(context);
    }

    public RestrictChildLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestrictChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children only exist once inflation has finished. onMeasure uses both fields without
        // a null check, so the inflated layout must contain both ids.
        textView = (TextView) findViewById(R.id.ada);
        suffixView = findViewById(R.id.adb);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (suffixView.getVisibility() == View.VISIBLE) {
            int fixWidth = suffixView.getMeasuredWidth();
            int resWidth = textView.getMeasuredWidth();
            int totalWidth = getMeasuredWidth();
            // Example: a layout of 300px, a suffix of 80px and text of 260px gives 340 > 300, so
            // the text is measured again at exactly 220px. If the suffix alone fills the width,
            // textWidth is 0 or less and the text keeps its first measurement.
            if (fixWidth + resWidth > totalWidth) {
                int textWidth = totalWidth - fixWidth;
                if (textWidth > 0) {
                    // A height spec of 0 is UNSPECIFIED mode with size 0, so the text picks its
                    // own height.
                    textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), 0);
                }
            }
        }
    }
}
