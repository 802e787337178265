/*
 * Provides a grid layout manager plus a span lookup that makes the adapter's footer row span the
 * full width, while every other cell takes one span. The lookup must be given the same span count
 * the manager was built with.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;

public class PhotoGridLayoutManager extends GridLayoutManager {

	public PhotoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

    @Override
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        super.setSpanSizeLookup(spanSizeLookup);
    }

	public static final class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private PhotoGridAdapter adapter;
        private int spanCount;

        public FooterSpanSizeLookup(PhotoGridAdapter adapter, int spanCount) {
            this.adapter = adapter;
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // With spanCount 3, a footer position returns 3 and fills its row; any other position
            // returns 1.
            return adapter.isFooterPosition(position) ? spanCount : 1;
        }
    }
}
