/*
 * Wraps another RecyclerView adapter so that a list of header views comes before its rows and a
 * list of footer views after them, translating positions and view types between the combined list
 * and the wrapped one. A header or footer view type holds a flag in its top two bits and the
 * view's list index in the low 30 bits. Wrapped types must fit in those low bits with no flag, so
 * onCreateViewHolder can tell the three kinds apart. The wrapped adapter's change events reach
 * this adapter's observers through wrappedObserver, shifted past the headers, and it is registered
 * only while this adapter has observers. An optional GridLayoutManager gets a span lookup that
 * stretches each header across the full row.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 满足在RecyclerView的Header和Footer添加
 */

public class HeaderFooterAdapter
        extends RecyclerView.Adapter {

    /**
     * Must be non-null, which the constructor enforces; it supplies every row between the headers
     * and the footers.
     */
    final RecyclerView.Adapter wrappedAdapter;
    /**
     * A header's index here is both its row position and the value bits of its view type, so
     * removing a header changes the type of every header after it.
     */
    List<View> headerViews = new ArrayList<>();
    /**
     * Footers are indexed from the first row after the wrapped rows.
     */
    List<View> footerViews = new ArrayList<>();

    /**
     * Hands the wrapped adapter's changes on to this adapter's observers, its rows shifted past
     * the headers.
     */
    final RecyclerView.AdapterDataObserver wrappedObserver = new RecyclerView.AdapterDataObserver() {
        // A whole-set change needs no shifting and passes straight through.
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // With 2 headers, a change at wrapped position 0 is reported at position 2.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both ends of the move are shifted by the header count.
            notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }
    };

    /**
     * Builds the adapter with no span lookup, for layouts other than a grid.
     */
    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        this(wrappedAdapter, null);
    }

    /**
     * Throws IllegalArgumentException for a null wrapped adapter. Because getItemId forwards the
     * wrapped ids, the stable-id setting is copied here in the constructor, before any observer is
     * registered, since RecyclerView refuses to change that setting once observers exist.
     */
    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter,
                               GridLayoutManager gridLayoutManager) {
        if (wrappedAdapter == null) {
            throw new IllegalArgumentException();
        }
        this.wrappedAdapter = wrappedAdapter;
        boolean hasStableIds = wrappedAdapter.hasStableIds();
        setHasStableIds(hasStableIds);

        if (gridLayoutManager != null) {
            setupSpanSize(gridLayoutManager);
        }
    }

    /**
     * Replaces the grid's span lookup. The header count is read on each call, so headers added
     * later are also covered. With 2 headers and a span count of 3, positions 0 and 1 take 3 spans
     * and position 2 onward takes 1, footers included.
     */
    private void setupSpanSize(final GridLayoutManager gridLayoutManager) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (getHeaderCount() == 0 || pos >= getHeaderCount()) {
                    return 1; // 常规布局
                }
                return gridLayoutManager.getSpanCount(); // 撑满一整行
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Wrapped types carry no flag bits, because getItemViewType rejects them otherwise, so
        // here they fall to the else branch with viewType unchanged.
        int itemViewType = ViewTypeBits.extractTypeFlag(viewType);
        int viewTypeVal = ViewTypeBits.extractTypeValue(viewType);

        RecyclerView.ViewHolder holder;
        if (itemViewType == ViewTypeBits.TYPE_HEADER) {
            // The holder wraps the very view object stored in the list; FixedViewHolder is made
            // unrecyclable, so that view is never moved into another position.
            holder = new FixedViewHolder(headerViews.get(viewTypeVal));
        } else if (itemViewType == ViewTypeBits.TYPE_FOOTER) {
            holder = new FixedViewHolder(footerViews.get(viewTypeVal));
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Returns -1 when the view is not a header, as List.indexOf does.
     */
    public int getHeaderIndex(View view) {
        return headerViews.indexOf(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders have no data to bind. Any other holder gets its position
        // shifted past the headers: with 2 headers, position 5 binds wrapped position 3.
        if (holder instanceof FixedViewHolder) {
            FixedViewHolder h = (FixedViewHolder) holder;
            h.onBind();
        } else {
            int adjPosition = position - headerViews.size();
            wrappedAdapter.onBindViewHolder(holder, adjPosition);
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 10 wrapped rows and 1 footer, this gives 13.
        return getHeaderCount() + getWrappedItemCount() + getFooterCount();
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    /**
     * With 2 headers, 10 wrapped rows and 1 footer: position 1 gives 0x40000001, a header with
     * index 1. Position 12 has an adjusted position of 10, which is at least 10, so it gives
     * footer index 0, i.e. 0x80000000. Position 5 returns the wrapped adapter's type for its
     * position 3.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        int numHeaderView = headerViews.size();

        if (position < numHeaderView) {
            itemViewType = ViewTypeBits.combineTypes(position, ViewTypeBits.TYPE_HEADER);
        } else {
            int adjPosition = position - numHeaderView;
            int adapterCount = wrappedAdapter.getItemCount();
            if (adjPosition >= adapterCount) {
                itemViewType = ViewTypeBits.combineTypes(adjPosition - adapterCount, ViewTypeBits.TYPE_FOOTER);
            } else {
                int wrappedType = wrappedAdapter.getItemViewType(adjPosition);
                // A negative type or one above 30 bits would carry flag bits, and
                // onCreateViewHolder would mistake it for a header or footer.
                if ((wrappedType < 0) || (wrappedType > ViewTypeBits.MAX_VALUE)) {
                    throw new IllegalArgumentException("Invalid item view type: " +
                            "RecyclerView.Adapter.getItemViewType return " + wrappedType);
                }
                itemViewType = wrappedType; // never change wrapped view type
            }
        }

        return itemViewType;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Attach and detach are forwarded so that the wrapped adapter still sees the RecyclerView
        // it is shown in.
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The wrapped adapter is observed only while this one is, so its notify calls reach the
        // RecyclerView through wrappedObserver.
        super.unregisterAdapterDataObserver(observer);
        // Once the last outside observer is gone, the wrapped adapter stops being observed.
        if (!hasObservers()) {
            wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // wrappedObserver is registered once, just before the first outside observer.
        if (!hasObservers()) {
            wrappedAdapter.registerAdapterDataObserver(wrappedObserver);
        }
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Window attach and detach events for header and footer holders stay here; every other
        // holder's events go to the wrapped adapter.
        if (holder instanceof FixedViewHolder) {
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Header and footer holders report false; other holders report whatever the wrapped
        // adapter returns.
        boolean result = false;
        if (holder instanceof FixedViewHolder) {
        } else {
            result = wrappedAdapter.onFailedToRecycleView(holder);
        }
        return result;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only holders made by the wrapped adapter are handed back to it for recycling.
        if (holder instanceof FixedViewHolder) {
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public long getItemId(int position) {
        // Header and footer positions get -1, which is RecyclerView.NO_ID; wrapped rows get the
        // wrapped id at the shifted position.
        long itemId = -1;
        int adjPosition = position - headerViews.size();
        if ((adjPosition >= 0) && (adjPosition < wrappedAdapter.getItemCount())) {
            itemId = wrappedAdapter.getItemId(adjPosition);
        }
        return itemId;
    }

    /**
     * ArrayList.add always returns true, so the same view can be added twice and gets a new header
     * index each time. The new header goes at the end of the list.
     */
    public void addHeaderView(View view) {
        if (headerViews.add(view)) {
            // wrappedObserver hands the wrapped adapter's whole-set change on to the RecyclerView.
            wrappedAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Only the first occurrence of the view is removed, and the headers after it move up one
     * index.
     */
    public void removeHeaderView(View view) {
        if (headerViews.remove(view)) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Announces a whole-set change even when there were no headers to clear.
     */
    public void clearHeaders() {
        if (headerViews != null) {
            headerViews.clear();
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Packs a two-bit kind flag and a 30-bit index into one int view type.
     */
    static class ViewTypeBits {

        /**
         * The top two bits carry the header or footer flag.
         */
        static final int MASK_TYPE_FLAG = 0xC0000000;
        /**
         * The low 30 bits carry a list index or a wrapped view type.
         */
        static final int MASK_TYPE_VALUE = 0x3FFFFFFF;
        static final int MAX_VALUE = MASK_TYPE_VALUE;
        static final int TYPE_HEADER = 0x40000000;
        static final int TYPE_FOOTER = 0x80000000;

        /**
         * The value is cut to 30 bits and the flag to its top two bits, so combineTypes(3,
         * TYPE_FOOTER) gives 0x80000003.
         */
        public static int combineTypes(int value, int flag) {
            return (MASK_TYPE_VALUE & value) | (MASK_TYPE_FLAG & flag);
        }

        public static int extractTypeFlag(int viewType) {
            return (viewType & MASK_TYPE_FLAG);
        }

        public static int extractTypeValue(int viewType) {
            return (viewType & MASK_TYPE_VALUE);
        }
    }

    /**
     * Holds one fixed header or footer view.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
            // Keeps the single shared header or footer view from being recycled into another
            // position.
            setIsRecyclable(false);
        }

        /**
         * 固定的Header/Footer无需绑定数据
         */
        public void onBind() {
        }
    }

}
