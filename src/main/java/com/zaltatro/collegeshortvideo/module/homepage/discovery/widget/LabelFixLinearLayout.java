/*
 * Lays out the visible children left to right in one row, each centred vertically, until the next
 * child would not fit. That child and every child after it get a zero-size frame. Room for the
 * label view, looked up by R.id.oi when inflation ends, is set aside first. The label is placed
 * right after the last child that fitted, but only when something overflowed; otherwise it gets a
 * zero frame too. Measuring only measures the children, and every placement decision is made in
 * layoutChildren.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;

/**
 * Description: 在固定宽度内依次横向排列子view，放不下的子view隐藏，并把标签view显示在最后一个位置处
 */
public class LabelFixLinearLayout extends ViewGroup {
    /**
     * Set once in onFinishInflate and stays null if no child has that id. In that case no width is
     * set aside and an overflow just ends the row.
     */
    private View labelView;

    public LabelFixLinearLayout(Context context) {
        super(context);
    }

    public LabelFixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelFixLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = findViewById(R.id.oi);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because layoutChildren reads their measured sizes. The group
        // itself then takes the default View size from the specs, not the sum of its children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(left, right, top, bottom);
    }

    private void layoutChildren(int l, int r, int t, int b) {
        int size = getChildCount();
        // l and r are in the parent's coordinates, but only their difference is used; children are
        // placed in this view's own coordinates starting at 0.
        int width = r - l;
        int height = b - t;
        int childIndex;
        int labelMaxWidth = 0;
        boolean labelAlso = false;
        if (labelView != null && labelView.getVisibility() != View.GONE) {
            labelMaxWidth = labelView.getMeasuredWidth();
            width -= labelMaxWidth;
        }
        int used_width = 0;
        for (childIndex = 0; childIndex < size; childIndex++) {
            View child = getChildAt(childIndex);
            if (child.getVisibility() == View.GONE || child == labelView) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int min_width = child.getMeasuredWidth();
            int min_height = child.getMeasuredHeight();
            int xVal = min_width + lp.leftMargin + lp.rightMargin;//总体宽度
            // Centres the child in the full height, then shifts it down by its top margin; the
            // bottom margin is not used.
            int yVal = lp.topMargin + (height - min_height) / 2;
            // The test is >=, so a child that would end exactly at the limit is dropped as well.
            // Example: a 300 wide row with a 60 wide label leaves 240. Children 100, 100 and 100
            // wide go at 0 and 100. The third gives 300 >= 240, so it and every later child
            // collapse, and the label sits at 200 plus its left margin.
            if (used_width + xVal >= width) {
                // A zero frame hides the child without changing its visibility, so a later layout
                // can show it again.
                child.layout(0, 0, 0, 0);
                labelAlso = true;
                break;
            } else {
                int left = used_width + lp.leftMargin;
                child.layout(left, yVal, left + min_width, yVal + min_height);
                used_width += xVal;
            }
        }

        // Starts at the index that overflowed, which is collapsed a second time with no effect, or
        // at size when everything fitted, in which case the loop does nothing.
        for (int i = childIndex; i < size; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE || child == labelView) continue;
            child.layout(0, 0, 0, 0);
        }

        if (labelView != null && labelView.getVisibility() != View.GONE) {
            if (labelAlso) {
                LayoutParams lp = (LayoutParams) labelView.getLayoutParams();
                int min_width = labelView.getMeasuredWidth();
                int min_height = labelView.getMeasuredHeight();
                int yVal = lp.topMargin + (height - min_height) / 2;
                // used_width is where the last fitted child ends, including its right margin.
                labelView.layout(lp.leftMargin + used_width, yVal, lp.leftMargin + used_width + min_width, yVal + min_height);
            } else {
                labelView.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied, so any margins in p are dropped and start at zero.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
