/*
 * Shows a list of strings in a RecyclerView where each row has a label and a separate action view,
 * and reports taps on either to one OnItemClickListener by row position. Each bind stores the
 * current position as a tag on both views, and the click listeners read it back from the tapped
 * view. setItems does not notify the RecyclerView, so callers refresh it themselves.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {
    private List<String> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder producing an ItemViewHolder for every row.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(R.layout.c7, parent, false));
    }

    /**
     * Each view keeps its bound position as a tag keyed by its own view id, and each listener
     * reads the tag from the tapped view, so a recycled row reports the position from its latest
     * bind.
     */
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        holder.label.setText(items.get(position));

        holder.label.setTag(R.id.de, position);
        holder.actionView.setTag(R.id.pu, position);

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set; the field is read at tap time, so a
                // listener set after binding still receives them.
                if(listener!=null){
                    listener.onItemClick((Integer) v.getTag(R.id.de));
                }
            }
        });

        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onActionClick((Integer) v.getTag(R.id.pu));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return items!=null?items.size():0;
    }


    /**
     * Stores the reference without notifying the RecyclerView of the change.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        View actionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.de);
            actionView = itemView.findViewById(R.id.pu);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onActionClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Returns an empty string for a null list or a position past the end; a negative position
     * passes the size check and throws from List.get.
     */
    public String getItem(int position) {
        return items!=null&&items.size()>position ? items.get(position):"";
    }
}
