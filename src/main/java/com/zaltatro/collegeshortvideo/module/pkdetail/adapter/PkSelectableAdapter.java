/*
 * Shows OpusInfo items as a three-column grid of covers from which the user picks an entry.
 * bindItem draws the cover, a bottom overlay for items already in a PK and a top overlay for items
 * whose isSelect flag is set. It reports taps on eligible items to OnItemSelectListener. Cell size
 * comes from the screen width and is set in each holder's constructor.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.adapter;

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

public class PkSelectableAdapter extends ViewHolderAdapter<OpusInfo, BaseRecyclerAdapter.BaseViewHolder<OpusInfo>> {

    private Context context;
    protected LayoutInflater inflater;
    OnItemSelectListener selectListener;
    private int selectedPosition = -1;



    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder viewHolder, int i) {
        // Casts to SelectViewHolder, the only holder type this adapter creates.
        bindItem((SelectViewHolder) viewHolder, i);
    }

    public PkSelectableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }


    public void setItemSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public SelectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ps, parent, false);
        return new SelectViewHolder(view);
    }

    public void bindItem(final SelectViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final OpusInfo opus = getItem(position);

        // Loads the cover with the adapter's context on every bind.
        Glide.with(context).load(opus.getListShowCover()).into(holder.thumbnail);
        if (opus.is_PK())
            holder.overlayBottom.setVisibility(View.VISIBLE);
        else
            holder.overlayBottom.setVisibility(View.GONE);

        // The adapter never changes isSelect itself, so the top overlay only changes after the
        // flag is updated elsewhere and the item is rebound.
        if (opus.isSelect)
            holder.overlayTop.setVisibility(View.VISIBLE);
        else
            holder.overlayTop.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items already in a PK ignore taps, so only non-PK items can be selected; the
                // position reported is the one captured at bind time.
                if (!opus.is_PK() && selectListener != null) {
                    selectListener.onItemSelected(opus, position);
                }
            }
        });
    }

    /**
     * Inner class, because it reads the adapter's context to size its views.
     */
    class SelectViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        View overlayTop;
        View overlayBottom;

        ImageView thumbnail;

        public SelectViewHolder(View itemView) {
            super(itemView);
            this.overlayTop = itemView.findViewById(R.id.b1b);
            this.overlayBottom = itemView.findViewById(R.id.b1c);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.b1a);
            // The cast requires the thumbnail's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // The subtraction and division run in integer arithmetic before widening to float. For
            // example, a 1080px screen with 2dp = 6px gives (1080 - 6) / 3 = 358, and 358 * 1.78 =
            // 637.24 truncates to 637.
            float w = (screenWidth - AndroidUtils.dpToPx(context, 2.0F)) / 3;
            float h = w * 1.78F;
            params.width = (int) w;
            params.height = (int) h;
            thumbnail.setLayoutParams(params);
            // The same LayoutParams instance is set on all three views, so the overlays take the
            // thumbnail's size.
            overlayTop.setLayoutParams(params);
            overlayBottom.setLayoutParams(params);
        }

        @Override
        public void bindData(Object o) {
            bindOpusInfo((OpusInfo) o);
        }

        public void bindOpusInfo(OpusInfo data) {
            // Views are filled in bindItem
        }
    }

    /**
     * Receives the tapped item and its bind-time position.
     */
    public interface OnItemSelectListener {
        void onItemSelected(OpusInfo data, int position);
    }


}
