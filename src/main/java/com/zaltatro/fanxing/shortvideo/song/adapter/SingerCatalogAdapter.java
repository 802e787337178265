/*
 * Shows singer catalogues in a RecyclerView whose positions do not match list indexes. setCatalogs
 * stores the list and buildSections maps every adapter position to a Section holding a view type
 * and the catalogue index it shows; getItemCount, getItemViewType and onBindViewHolder all read
 * that map. Rows of type 1 bind a catalogue name and, when tapped, open SingerCatalogsListActivity
 * with the catalogue's area and sex types for request 1001. Rows of type 2 use a header layout
 * with nothing bound, and any other type gets an empty View.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsListActivity;

import java.util.ArrayList;
import java.util.List;

public class SingerCatalogAdapter extends RecyclerView.Adapter{

    /**
     * Holds the list passed to setCatalogs by reference, so outside changes to it alter what rows
     * show without rebuilding the sections.
     */
    List<SingerCatalogEntity> catalogs = new ArrayList<>();
    private Activity activity;
    /**
     * Null until the first non-empty setCatalogs call, which makes getItemCount return 0.
     */
    private SectionList sections;

    public SingerCatalogAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // View types come from Section.type: 1 is a catalogue and 2 is the header layout, while
        // the -1 that getItemViewType returns when no Section exists falls to the empty View.
        switch (viewType) {
            case 1:
                viewHolder = new CatalogViewHolder(
                        inflater.inflate(R.layout.kf, parent, false));
                break;
            case 2:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.ke, parent, false));
                break;
            default:
                View v = new View(context);
                viewHolder = new RecyclerView.ViewHolder(v) {

                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only catalogue rows are bound; header and empty rows keep their inflated content.
        if (holder instanceof CatalogViewHolder) {
            final Section section = sections.get(position);
            if (section != null) {
                // section.position is the index into catalogs, which differs from the adapter
                // position once header rows are inserted.
                final int cataLogPosition = section.position;
                CatalogViewHolder viewHolder = (CatalogViewHolder) holder;
                final SingerCatalogEntity singerCatalogEntity = catalogs.get(cataLogPosition);
                viewHolder.titleView.setText(singerCatalogEntity.name);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("title", singerCatalogEntity.name);
                        intent.putExtra("area_type", singerCatalogEntity.area_type);
                        intent.putExtra("sex_type", singerCatalogEntity.sex_type);
                        // audio_mode comes from the host activity's launch Intent, defaulting to
                        // 0.
                        intent.putExtra("audio_mode", activity.getIntent().getIntExtra("audio_mode", 0));
                        intent.setClass(v.getContext(), SingerCatalogsListActivity.class);
                        activity.startActivityForResult(intent, 1001);

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return sections != null ? sections.count : 0;
    }


    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (sections != null) {
            Section section = sections.get(position);
            if (section != null) {
                type = section.type;
            }
        }
        return type;
    }

    /**
     * A null or empty list is ignored, so the previous rows stay and the list cannot be emptied
     * through this method.
     */
    public void setCatalogs(List<SingerCatalogEntity> items) {
        if (items != null && items.size() > 0) {
            catalogs = items;
            buildSections();
            notifyDataSetChanged();
        }
    }

    static class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ajc);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * type is the view type, and position is the catalogue index, or -1 for a header row.
     */
    public class Section {
        public int type;
        public int position;

        public Section(int type, int position) {
            this.type = type;
            this.position = position;
        }
    }

    static class SectionList {
        public int count = 0;
        public SparseArray<Section> items = new SparseArray<>();

        public SectionList() {}

        public void put(int position, Section section) {
            items.put(position, section);
        }

        public Section get(int position) {
            // Positions at or past the number of stored entries give null; since buildSections
            // fills keys 0 to count-1 with no gaps, the entry at key p is also the p-th entry.
            return position >= items.size() ? null : items.get(position);
        }

        public void clear() {
            items.clear();
            count = 0;
        }
    }

    // Every third catalog entry is followed by an extra row of view type 2.
    private void buildSections() {
        // The existing SectionList is reused after clearing its entries and count, so positions
        // left from a longer earlier list are dropped.
        if (sections == null) {
            sections = new SectionList();
        } else {
            sections.clear();
        }

        // For 7 catalogues, i runs 1 to 7: positions 0 to 2 show catalogues 0 to 2, position 3 is
        // a header, positions 4 to 6 show catalogues 3 to 5, position 7 is a header, and position
        // 8 shows catalogue 6, giving count 9.
        int index = 0;
        int size = catalogs.size();
        for(int i=1;i<=size;i++) {
            if(i%3==0){
                sections.put(index++, new Section(1,i-1));
                sections.put(index++,new Section(2, -1));
            }else{
                sections.put(index++, new Section(1,i-1));
            }

        }

        // The count equals size plus size/3, the number of entries put.
        sections.count = index;
    }


}
