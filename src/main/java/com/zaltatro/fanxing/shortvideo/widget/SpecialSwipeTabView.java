/*
 * Changes each tab item built by the parent SwipeTabView. Titles are set to normal weight, a
 * divider line shows after every tab except the last, and the selection indicator is hidden after
 * each selection update.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

/**
 * Tab view with plain titles, divider lines between items and no tab indicator.
 */
public class SpecialSwipeTabView extends SwipeTabView {
    public SpecialSwipeTabView(Context context) {
        super(context);
    }

    public SpecialSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View addTabView(TabItem tabItem, boolean isLastItem) {
        View itemView = super.addTabView(tabItem, isLastItem);
        // The parent's item view must contain both ids, because both views are used below without
        // a null check.
        TextView title = (TextView) itemView.findViewById(R.id.amm);
        View rightLine = itemView.findViewById(R.id.amp);
        title.setTypeface(null,Typeface.NORMAL);
        if(!isLastItem){
            rightLine.setVisibility(VISIBLE);
        }else{
            // GONE removes the last divider from layout, so it takes up no space.
            rightLine.setVisibility(GONE);
        }
        return itemView;
    }

    @Override
    protected void updateSelection(int selectedItem) {
        super.updateSelection(selectedItem);
        // Running after super makes this the last indicator visibility set for each selection
        // change.
        setTabIndicatorVisible(GONE);
    }
}
