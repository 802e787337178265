/*
 * RecyclerView adapter that binds each holder through bindItem after the BaseRecyclerAdapter
 * binding runs. It reports no header or footer rows, so positions map straight to items.
 */
package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

public class ViewHolderAdapter<T, S extends BaseRecyclerAdapter.BaseViewHolder<T>> extends BaseRecyclerAdapter<T, S> {

    public int getHeaderCount() {
        return 0;
    }

    public int getFooterCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(S viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        bindItem(viewHolder, position);
    }

    /**
     * Binds the item at position to the holder; subclasses that bind more call this first.
     */
    @SuppressWarnings("unchecked")
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        // The item at position is fetched for each of the three hooks. bindData, onBindData and
        // onBindDataWithHolder then run in that order after the click listener is set.
        viewHolder.setItemClickListener(getOnItemClickListener());
        viewHolder.bindData(getItem(position));
        viewHolder.onBindData(getItem(position), position);
        viewHolder.onBindDataWithHolder(getItem(position), position, viewHolder);
    }
}
