/*
 * Lays out item views in rows of three, all created up front by an ImageGridAdapter and then shown
 * or hidden as the adapter's count changes. setAdapter reads the adapter's max count, builds the
 * rows and registers a count listener that drives refreshVisibility. The slots map to adapter
 * positions in row order. setMargin must be called before setAdapter, because the margin is read
 * only while rows are built, whereas selectMax is read on every refresh.
 */
package com.zaltatro.collegeshortvideo.module.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.module.moment.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行列排布选择项的布局
 */

public class SelectImageView extends LinearLayout {
    private final int defaultSelectMax = 9;

    private List<View> childViews;
    private ImageGridAdapter adapter;
    private int selectMax = defaultSelectMax;
    /**
     * Number of slots built, replaced by the adapter's max count in setAdapter.
     */
    private int itemCount = defaultSelectMax;//最多个数
    private int columnCount = 3;
    private int itemMargin = 0;

    public SelectImageView(Context context) {
        super(context);
        initChildViews();
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    public SelectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews();
    }

    private void initChildViews() {
        childViews = new ArrayList<>();
    }

    /**
     * 设置可选的最大个数
     */
    public void setSelectMax(int selectMax) {
        // Takes effect on the next refreshVisibility, which hides every slot from this index on.
        this.selectMax = selectMax;
    }

    public void setAdapter(ImageGridAdapter adapter) {
        this.adapter = adapter;
        this.itemCount = adapter.getMaxCount();
        buildRows();
        adapter.setOnDataSetChangedListener(new ImageGridAdapter.OnDataSetChangedListener() {
            @Override
            public void onCountChanged(int count) {
                refreshVisibility(count);
            }
        });

        // Applies the current count at once instead of waiting for a change callback.
        refreshVisibility(adapter.getCount());
    }

    void refreshVisibility(int count) {
        for(int index = 0; index < childViews.size(); index++) {
            // A slot is shown only when it is below both the data count and selectMax. For
            // example, count 5 with selectMax 4 shows slots 0 to 3. Visible slots are rebound on
            // each refresh.
            if(index >= count || index >= selectMax) {
                childViews.get(index).setVisibility(View.GONE);
            } else {
                childViews.get(index).setVisibility(View.VISIBLE);
                adapter.bindItemView(index, childViews.get(index));
            }
        }
    }

    private void buildRows() {
        setOrientation(LinearLayout.VERTICAL);
        int line;
        // Ceiling division: 9 items in 3 columns give 3 rows, and 7 items also give 3 rows with
        // one view in the last.
        if(itemCount % columnCount == 0) {
            line = itemCount / columnCount;
        } else {
            line = itemCount / columnCount + 1;
        }

        for(int i = 0; i < line; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lineParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(linearLayout);

            for(int col = 0 ; col < columnCount; col++) {
                // Skips the unused cells of a short last row.
                if(columnCount * i + col < itemCount) {

                    View view = adapter.createItemView(i * columnCount + col, null, this);
                    // Stays hidden until refreshVisibility finds data for this slot.
                    view.setVisibility(GONE);
                    linearLayout.addView(view);
                    childViews.add(view);
                    // After addView the view carries the row's LinearLayout params. Margins go
                    // only between items: a left margin on every column but the first, and a top
                    // margin on every row but the first.
                    LayoutParams params = (LayoutParams) view.getLayoutParams();
                    if(col != 0 && params != null) {
                        params.leftMargin = itemMargin;
                    }

                    if(i != 0 && params != null) {
                        params.topMargin = itemMargin;
                    }
                }
            }
        }
    }

    public void setMargin(int margin) {
        this.itemMargin = margin;
    }
}
