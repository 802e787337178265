/*
 * Generic RecyclerView adapter that keeps its items in one ArrayList: the mutators change that
 * list and then send a change notification, and the RecyclerView reads it back through
 * getItemCount and getItem. onCreateViewHolder returns null and onBindViewHolder is empty, so a
 * subclass must supply both. BaseViewHolder installs one click listener on its item view that
 * reports the holder's adapter position to the holder's own listener; the adapter's listener
 * reaches a holder only through setItemClickListener.
 */
package com.zaltatro.shortvideo.common.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T,S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S>{
    /**
     * getDataList hands out this same list, so changes made through it skip the notifications that
     * the mutators send.
     */
    protected ArrayList<T> dataList = new ArrayList<T> ();
    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    public static abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {

        private OnItemClickListener itemClickListener;

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so it may be set after
                    // construction; getAdapterPosition can be RecyclerView.NO_POSITION (-1) when
                    // the holder no longer maps to an item.
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        public abstract void bindData(D data);

        public void onBindData(D data,int position){

        }

    	public void onBindDataWithHolder(D data, int position,BaseViewHolder baseViewHolder) {

        }

        public OnItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void onRecycled() {
        }

        public void onDetached() {

        }


    }

    public void setData(List<T> datas) {
        // Copies into the held list rather than keeping the caller's list; null just empties it,
        // and a full notifyDataSetChanged follows either way.
        dataList.clear();
        if (datas != null) {
            dataList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        if (datas != null && datas.size() > 0) {
            dataList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addItem(T data) {
        if (data != null) {
            dataList.add(data);
            notifyDataSetChanged();
        }
    }

    public void insertItem(int index, T data) {
        // The index may equal the current size, which appends; an out-of-range index or a null
        // item is ignored with no notification.
        if (index >= 0 && index <= dataList.size() && data != null) {
            dataList.add(index, data);
            notifyDataSetChanged();
        }
    }

    public void insertItems(int index, List<T> datas) {
        if (index >= 0 && index <= dataList.size() && datas != null
                && datas.size() > 0) {
            dataList.addAll(index, datas);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T data) {
        // Finds the first element equal to data and removes only that one, with notifyItemRemoved
        // so the list can animate; a null argument or no match leaves the list and views alone.
        int index = -1;
        if (data != null) {
            for(int i=0;i<dataList.size();i++){
                T item = dataList.get(i);
                if (item.equals(data)) {
                    index=i;
                    break;
                }
            }
        }
        if(index!=-1){
            dataList.remove(index);
            notifyItemRemoved(index);
        }

    }

    public void removeItemAt(int index) {
        if (index >= 0 && index < dataList.size()) {
            dataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public boolean isEmpty() {
        // dataList is protected, so a subclass could set it to null; this check covers that case.
        if (dataList == null) {
            return true;
        }
        return dataList.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public S onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(S holder, int position) {

    }

    public T getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 应用GridView / StaggeredGridView item gap
     */
    public static void applyGridMargin(View itemView, int pos, int spanCount,
                                       int space) {
        if (itemView != null && space > 0 && spanCount > 0) {
            // The item's layout params must be MarginLayoutParams, otherwise this cast throws;
            // they are changed in place with no requestLayout here.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView
                    .getLayoutParams();
            // Example with spanCount 3 and space 10: vSpace is 5, so pos 0 gets margins
            // (0,0,5,10), pos 1 gets (5,0,5,10) and pos 2 gets (5,0,0,10). With spanCount 2 vSpace
            // is 0 and every cell keeps only the bottom 10; with spanCount 1 every pos takes the
            // first branch.
            int posOfLine = pos % spanCount;// 第几列
            int vSpace = 0;
            if (spanCount > 2) {
                vSpace = space / 2;
            }
            if (posOfLine == 0) {
                lp.setMargins(0, 0, vSpace, space);
            } else if (posOfLine == (spanCount - 1)) {
                lp.setMargins(vSpace, 0, 0, space);
            } else {
                lp.setMargins(vSpace, 0, vSpace, space);
            }
        }
    }
}
