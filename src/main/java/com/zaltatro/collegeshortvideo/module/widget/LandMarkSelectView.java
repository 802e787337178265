/*
 * Compound row view that inflates its own layout as children, then after inflation binds a title
 * view and an action view and forwards each one's clicks to the matching callback of a single
 * listener. The title shows the value given to setTitle, or a default string resource when that
 * value is null or empty. Text is applied both from setTitle and from onFinishInflate, so a title
 * set before the child views are found still appears once they are.
 */
package com.zaltatro.collegeshortvideo.module.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

public class LandMarkSelectView extends LinearLayout implements View.OnClickListener{
    TextView titleView;
    View actionView;
    private String title;
    private OnLandMarkItemClickListener itemClickListener;

    @Override
    public void onClick(View v) {
        // Both children share this handler; the id picks which callback runs, and with no listener
        // set the click is dropped.
        switch (v.getId()){
            case R.id.jz:{
                if(itemClickListener != null){
                    itemClickListener.onTitleClick(v);
                }
                break;
            }
            case R.id.k0:{
                if(itemClickListener != null){
                    itemClickListener.onActionClick(v);
                }
                break;
            }
        }
    }

    public LandMarkSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandMarkSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.b6, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.jz);
        actionView = findViewById(R.id.k0);
        titleView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        updateTitleText();
    }

    public void setTitle(String title){
        this.title = title;
        updateTitleText();
    }

    private void updateTitleText() {
        // The views are null until onFinishInflate runs; until then the title is only stored.
        if(titleView != null && actionView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setText(R.string.a7_);
            } else {
                titleView.setText(title);
            }
        }
    }

    public void setOnLandMarkItemClickListener(OnLandMarkItemClickListener onLandMarkItemClickListener){
        itemClickListener = onLandMarkItemClickListener;
    }

    public interface OnLandMarkItemClickListener{
        void onTitleClick(View view);
        void onActionClick(View view);
    }
}
