/*
 * Shows works as a three-column grid of covers for picking one. Covers load with Glide. When
 * filterPkOpus is on, works flagged as PK show a mark and ignore taps; with it off, every work can
 * be picked. The selected mark follows each OpusInfo's isSelect flag, which this adapter never
 * changes. Taps go to OpusSelectListener, and each cell is sized in the holder constructor from
 * the screen width.
 */
package com.zaltatro.collegeshortvideo.module.rank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class OpusSelectAdapter extends ViewHolderAdapter<OpusInfo, BaseRecyclerAdapter.BaseViewHolder<OpusInfo>> {

    protected LayoutInflater inflater;
    private Context context;
    OpusSelectListener itemSelectListener;
    private int selectedPosition = -1;//当前选择的作品
    private boolean filterPkOpus = true;

    @Override
    public void onBindViewHolder(com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder t, int i) {
        // The casts here and in onBindHolder hold because createHolder only returns
        // OpusViewHolder.
        bindHolder((OpusViewHolder) t,i);
    }

    public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder baseViewHolder, int i) {
        bindHolder((OpusViewHolder) baseViewHolder,i);
    }

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent,i);
    }

    /**
     * 构造函数
     */
    public OpusSelectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemSelectListener(OpusSelectListener listener){
        this.itemSelectListener = listener;
    }

    private boolean loadMoreEnabled = true;

    /**
     * Whether the list may ask for further pages; the host turns it off for a single school.
     */
    public void setLoadMoreEnabled(boolean enabled){
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled(){
        return loadMoreEnabled;
    }

    public void setFilterPkOpus(boolean filter){
        this.filterPkOpus = filter;
    }

    public OpusViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.a6, parent, false);
        return new OpusViewHolder(itemView);
    }

    public void bindHolder(final OpusViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final OpusInfo opus = getItem(position);
        Glide.with(context).load(opus.getListShowCover()).into(holder.coverImage);

        // The PK mark shows only while filtering is on; with it off, PK works look like any other.
        if (opus.is_PK() && filterPkOpus)
            holder.pkMark.setVisibility(View.VISIBLE);
        else
            holder.pkMark.setVisibility(View.GONE);

        // Read from the data each bind, so changing a selection needs an updated item and a
        // rebind.
        if (opus.isSelect)
            holder.selectedMark.setVisibility(View.VISIBLE);
        else
            holder.selectedMark.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With filtering on, taps on PK works do nothing.
                if (!opus.is_PK() || !filterPkOpus) {
                    if (itemSelectListener != null)
                        itemSelectListener.onOpusSelect(opus, position);
                }
            }
        });
    }


    class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder{

        ImageView coverImage;
        View pkMark;
        View selectedMark;

        @Override
        public void bindData(Object o) {
            bind((OpusInfo) o);
        }

        public OpusViewHolder(View itemView) {
            super(itemView);
            selectedMark = itemView.findViewById(R.id.g1);
            pkMark = itemView.findViewById(R.id.g2);
            coverImage = (ImageView) itemView.findViewById(R.id.g0);
            // The cast expects the cover's layout params to be FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // Integer division before widening: 1080 px at density 3 gives (1080-6)/3 = 358, then
            // 358*1.78 = 637.24, stored as 637.
            float w = (screenWidth - AndroidUtils.dpToPx(context,2.0F))/3;
            float h = w * 1.78f;
            params.width = (int)w;
            params.height = (int)h;

            coverImage.setLayoutParams(params);
            // The selected and PK overlays share the cover's params object, so all three take the
            // same size.
            selectedMark.setLayoutParams(params);
            pkMark.setLayoutParams(params);
        }

        public void bind(OpusInfo data) {
        }
    }

    public interface OpusSelectListener {
        void onOpusSelect(OpusInfo entity, int position);
    }

}
