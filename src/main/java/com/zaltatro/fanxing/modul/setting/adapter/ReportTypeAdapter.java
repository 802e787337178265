/*
 * Shows six fixed reasons, pairing NAMES with TYPES by index, and keeps the single pick as a
 * position that getSelectedType turns into the reason's type. A tap toggles the pick and rebinds
 * every cell so the old choice loses its highlight.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The report reasons as a grid of choices; one may be picked, and tapping it again unpicks it.
 */
public class ReportTypeAdapter extends RecyclerView.Adapter<ReportTypeAdapter.TypeHolder> {

    /**
     * Parallel to NAMES: the entry at each index is the type reported for the name at that index.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6};
    private static final String[] NAMES = {"色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "侵犯权益", "其他"};

    /**
     * The adapter's only state; it is not saved, so a new adapter starts with nothing picked.
     */
    private int selectedPosition = -1;

    /**
     * The picked reason, -1 while none is picked.
     */
    public int getSelectedType() {
        return selectedPosition >= 0 ? TYPES[selectedPosition] : -1;
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Cells are 36 dp high, with a sixth of that height in pixels (about 6 dp) as margin on
        // each side.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, parent.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = height / 6;
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return new TypeHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        TextView view = (TextView) holder.itemView;
        boolean selected = position == selectedPosition;
        view.setText(NAMES[position]);
        view.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        view.setBackgroundColor(selected ? 0xFFFF4D6A : 0xFFF2F2F2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picked reason unpicks it (-1); tapping another moves the pick there,
                // and the whole grid rebinds so both old and new cells redraw.
                selectedPosition = selectedPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        TypeHolder(View itemView) {
            super(itemView);
        }
    }
}
