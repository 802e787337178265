/*
 * Adapts an OpusSection to a RecyclerView. Position 0 holds the optional lead opus, the entries of
 * opusList follow, and a trailing tile shows a number taken from the section's type field. Each
 * bind sizes the item from the height of the view given to setParentView, loads the cover through
 * Glide with rounded corners, and applies compact or normal styling chosen by setStyle.
 * getItemCount, getOpus and bindItem share one index scheme: when a lead opus exists, every list
 * entry sits one position later. Cover items are tagged with their OpusInfo and the count tile
 * with the original opus id, so one click listener can tell them apart by tag type.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.shortvideo.entity.OpusSection;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;

/**
 * RecyclerView 版的作品展示适配器
 */
public class OpusListAdapter2 extends RecyclerView.Adapter {
	/**
	 * Section being shown: opus is the optional lead entry, opusList holds the rest, and type
	 * supplies the number on the trailing tile.
	 */
	private OpusSection dataSet;
    /**
     * Set with setOpus before binding, because bindItem reads its id for every item.
     */
    private OpusInfo originOpus;
    private Context context;

    private int leftPadding;//条目左侧内边距
    private boolean compactMode;//收缩模式
    /**
     * Set through setParentView and read on every bind to size the item, so it must be set before
     * items bind; a parent height of 0 gives zero-height items.
     */
    private View sizeReferenceView;
    private View.OnClickListener itemClickListener;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private int compactPadding;
    private int normalPadding;

    /**
     * Shared Glide options that crop every cover to 5dp rounded corners; bindItem adds the item's
     * current size to them on each load.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new RoundedBitmapTransformation(FxApplication.appContext,
    										AndroidUtils.dpToPx(FxApplication.appContext, 5), AndroidUtils.dpToPx(FxApplication.appContext, 5)));

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createOpusViewHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OpusViewHolder) holder, position);
    }

    /**
     * Counts real entries only, without the trailing tile: a lead opus plus 5 list items gives 6.
     */
    public int getTotalCount(){
        int count = getOpusCount();
        if (dataSet != null && dataSet.opus != null) {
            count += 1;
        }

        return count;
    }

    private int getOpusCount(){
        int count = 0;
        if(dataSet != null){
            if (dataSet.opusList != null) {
                count += dataSet.opusList.size();
            }
        }

        return count;
    }

    public void setParentView(View parentView){
        sizeReferenceView = parentView;
    }

    public void setOpus(OpusInfo opus) {
        originOpus = opus;
    }

    public OpusViewHolder createOpusViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.ev, parent, false);
        return new OpusViewHolder(convertView);
    }

    /**
     * Every position except the last binds a cover and the last binds the count tile. In the empty
     * state the single item is the lead opus's cover. The styling at the end runs for both kinds,
     * so a recycled holder never keeps the other mode's sizes.
     */
    public void bindItem(OpusViewHolder holder, int position) {
        View convertView = holder.itemView;
        sizeItemView(convertView, sizeReferenceView);

        if (isEmptyState() || position + 1 != getItemCount()) {
            OpusInfo opus = getOpus(position);

            Glide.with(holder.coverImage.getContext()).load(opus == null ? "" : opus.list_cover).apply(requestOptions.override(holder.itemView.getWidth(), holder.itemView.getHeight())).into(holder.coverImage);
            // The badge marks only the lead opus, which is at position 0 whenever it exists.
            holder.badgeImage.setVisibility(position == 0 && dataSet.opus != null ? View.VISIBLE : View.GONE);

            // The original opus id is written into follow_id before the item is tagged, so a click
            // handler that reads the tag gets both.
            opus.follow_id = originOpus.id;
            convertView.setTag(opus);
            // Holders are reused between covers and the count tile, so both visibilities are set
            // on every bind.
            ViewUtils.hide(holder.placeholderView);
            ViewUtils.show(holder.coverImage);
        } else {
            // 最后一项显示作品总数
            ViewUtils.hide(holder.coverImage);
            ViewUtils.show(holder.placeholderView);

            // Shows dataSet.type through formatCount; for example, 150 is shown as "99+".
            holder.titleText.setText(formatCount(dataSet.type));
            // Tagged with the id rather than an OpusInfo, so a click handler can tell this tile
            // from a cover.
            convertView.setTag(originOpus.id);
        }

        // 缩进模式
        if (compactMode) {
            // compactPadding is 1 raw pixel, while normalPadding is 1dp converted to pixels.
            holder.coverImage.setPadding(compactPadding, compactPadding, compactPadding, compactPadding);
        } else {
            holder.coverImage.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        }

        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, compactMode ? 12 : 20);
        holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, compactMode ? 10 : 14);

        holder.coverImage.setBackground(compactMode ? selectedBackground : normalBackground);
        holder.badgeImage.setImageResource(compactMode ? R.drawable.a_q : R.drawable.a_p);
    }
    
    /**
     * Caps the displayed number: 7 gives "7" and 100 gives "99+".
     */
    private String formatCount(int count) {
        if (count > 99) {
            return 99 + "+";
        } else {
            return count + "";
        }
    }

    /**
     * Keeps the section as given; getOpus, getAllOpus and the count tile read it without null
     * checks.
     */
    public OpusListAdapter2(Context context,  OpusSection opusSection) {
        this.dataSet = opusSection;
        this.context = context;

        selectedBackground = BgIconDrawable.createWithResources(R.drawable.kl,
                R.drawable.a9m,
                .3725f);

        normalBackground = BgIconDrawable.createWithResources(R.drawable.km,
                R.drawable.a9m,
                .6725f);

        compactPadding = 1;
        normalPadding = AndroidUtils.dpToPx(FxApplication.appContext, 1);
    }

    /**
     * Adds the trailing tile to the real count. Compact mode caps the result at 4: a lead plus 6
     * list items gives 7 entries, so positions 0 to 2 are covers and position 3 is the tile.
     * Normal mode shows all 7 covers with the tile at position 7. With only a lead opus there is a
     * single cover and no tile.
     */
    @Override
    public int getItemCount() {
        int opusCount = getTotalCount();
        if (opusCount == 0) {
            return 0;
        }

        if (isEmptyState()) {
            return 1;
        }

        return compactMode ? Math.min(opusCount + 1, 4) : opusCount + 1;
    }

    /**
     * True when the lead opus exists but the list is null or empty.
     */
    public boolean isEmptyState() {
        return dataSet != null && dataSet.opus != null && (dataSet.opusList == null || dataSet.opusList.size() == 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setOnItemClickListener(View.OnClickListener listener) {
    	itemClickListener = listener;
    }

    /**
     * Maps an adapter position to an entry. With a lead opus, position 0 is the lead and position
     * n is opusList[n-1]; without one, positions index opusList directly.
     */
    public OpusInfo getOpus(int position) {
        if (dataSet.opus == null) {
            return dataSet.opusList.get(position);
        } else {
            return position == 0 ? dataSet.opus : dataSet.opusList.get(position - 1);
        }
    }

    /**
     * Builds a new list in display order, lead first, without the compact-mode cap.
     */
    public ArrayList<OpusInfo> getAllOpus() {
        ArrayList<OpusInfo> data = new ArrayList<>();
        if (dataSet.opus != null) {
            data.add(dataSet.opus);
        }

        if (dataSet.opusList != null && dataSet.opusList.size() > 0) {
            data.addAll(dataSet.opusList);
        }

        return data;
    }

    /**
     * Width is the height divided by 1.273, plus the left inset. A 280px parent gives a height of
     * 280 and a width of 219 plus leftPadding, since 280/1.273 is about 219.95 and the cast
     * truncates.
     */
    private void sizeItemView(View itemView, View parentView) {
        int itemHeight = parentView.getHeight();
        int itemWidth = (int) (itemHeight / 1.273f) + leftPadding;

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        } else {
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
        }

        // leftPadding was added to the width above, so this inset does not narrow the content
        // area.
        itemView.setPadding(leftPadding, 0, 0, 0);
        itemView.setLayoutParams(layoutParams);

        int checkboxPadding = AndroidUtils.dpToPx(FxApplication.appContext, compactMode ? 0.5f : 1);
        itemView.findViewById(R.id.yh).setPadding(checkboxPadding, checkboxPadding, checkboxPadding, checkboxPadding);
    }

    /**
     * Only stores the values; they take effect at the next getItemCount call and the next bind.
     */
    public void setStyle(boolean compactMode, int leftPadding) {
        this.compactMode = compactMode;
        this.leftPadding = leftPadding;
    }

    public class OpusViewHolder extends RecyclerView.ViewHolder{

        public View placeholderView;
        public RoundedImageView coverImage;
        public ImageView badgeImage;
        public TextView titleText;
        public TextView subtitleText;

        public OpusViewHolder(View itemView) {
            super(itemView);
            placeholderView = itemView.findViewById(R.id.yj);
            titleText = ((TextView)itemView.findViewById(R.id.yk));
            subtitleText = ((TextView)itemView.findViewById(R.id.yl));

            coverImage = ((RoundedImageView)itemView.findViewById(R.id.yh));
            badgeImage = ((ImageView)itemView.findViewById(R.id.yi));

            // itemClickListener is read when the holder is built, so setOnItemClickListener must
            // be called before holders are created for their items to respond.
            itemView.setOnClickListener(itemClickListener);
        }
    }

}
