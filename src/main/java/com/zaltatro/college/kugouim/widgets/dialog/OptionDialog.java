/*
 * Dialog that shows a cancel view above a vertical list of text options added at runtime, and
 * routes every click through onClick. Cancel calls the listener's onCancel and then dismisses the
 * dialog. An option click reports its zero-based insertion index and its view, but leaves the
 * dialog open, so the listener decides whether to dismiss. The tag is an opaque value a caller can
 * attach and read back.
 */
package com.zaltatro.college.kugouim.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;

public class OptionDialog extends BaseDialog implements View.OnClickListener {
    /**
     * May be null; then option clicks do nothing, and cancel still dismisses.
     */
    OptionClickListener listener;
    /**
     * Created on the first addOption call; list position equals the index passed to onOptionClick,
     * so the third added option reports 2.
     */
    ArrayList<View> optionViews;
    LinearLayout container;
    Object tag;

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public OptionDialog(Context context) {
        this(context, ResourceIds.style.sg_PopDialogTheme);
    }

    public OptionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the findViewById lookups below, which search it.
        setContentView(ResourceIds.layout.im_dialog_option);
        this.container = (LinearLayout) findViewById(ResourceIds.id.sg_ll_container);
        ((TextView) findViewById(ResourceIds.id.sg_tv_cancel)).setOnClickListener(this);
    }

    public void addOption(String text) {
        // Null text is ignored, so it uses up no index.
        if (text != null) {
            TextView option = new TextView(getContext());
            option.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(getContext(), 45.0f)));
            option.setBackgroundResource(ResourceIds.drawable.im_selector_dialogitem);
            option.setText(text);
            option.setTextColor(getContext().getResources().getColor(ResourceIds.color.im_text_commonblack));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension, since that already
            // returns pixels.
            option.setTextSize(0, getContext().getResources().getDimension(ResourceIds.dimen.im_sizetitle));
            option.setGravity(Gravity.CENTER);
            option.setOnClickListener(this);
            if (this.optionViews == null) {
                this.optionViews = new ArrayList();
            }
            this.optionViews.add(option);
            this.container.addView(option);
        }
    }

    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.sg_tv_cancel) {
            if (this.listener != null) {
                this.listener.onCancel();
            }
            dismiss();
        } else if (this.optionViews != null) {
            int i = 0;
            // Identity search over the added options; a view not in the list falls through without
            // any callback.
            while (i < this.optionViews.size()) {
                if (v == this.optionViews.get(i)) {
                    if (this.listener != null) {
                        this.listener.onOptionClick(i, v);
                        return;
                    }
                    return;
                }
                i++;
            }
        }
    }

    public void setOnOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    public static interface OptionClickListener {
        void onCancel();

        void onOptionClick(int i, View view);
    }
}
