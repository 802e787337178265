/*
 * Binds OpusInfo items into fixed-size two-column cards showing cover, title, number, college,
 * vote count, author avatar and nickname, and forwards taps to one OpusClickListener. Both
 * onBindViewHolder overloads go to bindOpus. bindOpus fills the holder's views and attaches click
 * handlers for the whole card, the author area and the vote button. The opusMode flag, changed
 * through setOpusMode, decides whether a rank badge is drawn. Card size is computed once in the
 * constructor and applied to every holder as it is created.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

/**
 * 视频列表Adapter
 */
public class PkOpusAdapter extends ViewHolderAdapter {
    /**
     * Callbacks for the three tap targets of a card: item and vote taps receive a position, while
     * avatar taps receive only the entity.
     */
    public interface OpusClickListener {
        void onItemClick(OpusInfo entity, int position);

        void onAvatarClick(OpusInfo entity);

        void onVoteClick(OpusInfo entity, int position);
    }

    private Context context;
    protected LayoutInflater inflater;
    private OpusClickListener itemClickListener;
    /**
     * False by default, so rank badges show until setOpusMode(true) is called.
     */
    private boolean opusMode = false;//视频的排行榜
    private int itemWidth;
    private int itemHeight;

    public PkOpusAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Two columns share the screen width minus three 10dp gaps (both edges and the middle);
        // for example, a 1080px screen at 3x density gives (1080 - 90) / 2 = 495px.
        itemWidth = (AndroidUtils.getScreenWidth(FxApplication.appContext) - 3 * AndroidUtils.dpToPx(FxApplication.appContext, 10.0F)) / 2;
        // Keeps a 330:500 width-to-height ratio in integer math: 495 * 500 / 330 = 750px.
        itemHeight = itemWidth * 500 / 330;
    }

    public void setItemClickListener(OpusClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Both overloads cast to OpusViewHolder, so a holder of any other type makes binding throw
        // ClassCastException.
        bindOpus((OpusViewHolder) viewHolder, i);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder viewHolder, int i) {
        bindOpus((OpusViewHolder) viewHolder, i);

    }

    public OpusViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent so the RecyclerView can attach it; the holder
        // constructor then replaces the layout size.
        View view = inflater.inflate(R.layout.pm, parent, false);
        return new OpusViewHolder(view);
    }

    public void bindOpus(final OpusViewHolder holder, final int position) {
        // Runs the base adapter's binding before this method fills the views.
        super.onBindViewHolder(holder, position);
        final OpusInfo entity = (OpusInfo) getItem(position);
        // The college name goes into both collegeText and schoolText, but only schoolText is
        // hidden when the name is empty.
        holder.collegeText.setText(entity.getCollege_name());
        // The vote count is shortened by ConvertUtil.formatCount before the vote unit is appended.
        holder.votesText.setText(ConvertUtil.formatCount(entity.getVotes()) + "票");
        holder.titleText.setText(entity.getTitle());
        holder.numberText.setText("编号: " + entity.getNumbers());
        // Outside opusMode each card shows its 1-based rank taken from the adapter position. The
        // first three positions get distinct backgrounds and the rest share one, so position 4
        // shows "5" on the shared background.
        if (!opusMode) {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.getBackground().setAlpha(255);
            holder.rankText.setText(Integer.toString(position + 1));
            if (position == 0) {
                holder.rankText.setBackgroundResource(R.drawable.sk);
            } else if (position == 1) {
                holder.rankText.setBackgroundResource(R.drawable.sm);
            } else if (position == 2) {
                holder.rankText.setBackgroundResource(R.drawable.sn);
            } else {
                holder.rankText.setBackgroundResource(R.drawable.sl);
            }
        } else {
            // In opusMode the rank badge is removed from layout entirely rather than just made
            // invisible.
            holder.rankText.setVisibility(View.GONE);
        }

        holder.schoolText.setText(entity.college_name);
        holder.schoolText.setVisibility(TextUtils.isEmpty(entity.college_name) ? View.GONE : View.VISIBLE);

        // The badge appears only when master_status is exactly 2; every other value hides it.
        holder.badgeImage.setVisibility(entity.master_status == 2 ? View.VISIBLE : View.GONE);
        holder.nickText.setText(entity.nick_name);
        // The avatar is reloaded on every bind and shows a placeholder while loading.
        Glide.with(holder.avatarImage.getContext()).load(entity.img).apply(new RequestOptions()
                .placeholder(R.drawable.a8x)).into(holder.avatarImage);
        String url = entity.getListShowCover();
        // The cover's tag holds the URL of the last cover that loaded into this view. A rebind
        // with the same URL skips the request and keeps the current bitmap, while a different or
        // empty tag starts a new load with a placeholder.
        String coverTag = (String) holder.coverImage.getTag();
        if (TextUtils.isEmpty(coverTag) || !coverTag.equals(url)) {
            SdkFacade.getImageLoader().displayImage(url, holder.coverImage, R.drawable.aaj, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Storing the URI only on success, and clearing the tag otherwise, makes the
                    // next bind retry a failed cover instead of skipping it.
                    if (loadedImage != null)
                        view.setTag(imageUri);
                    else
                        view.setTag(null);
                }
            });
        }
        // The entity rides on the button's tag so the single shared selectClickListener can tell
        // which item was voted for.
        holder.selectButton.setTag(entity);
        holder.selectButton.setOnClickListener(selectClickListener);
        // position is captured at bind time, so if items move without a rebind this callback
        // reports the old index; the vote handler instead looks the entity up in the data list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(entity, position);
            }
        });
        // Taps on the author area go to onAvatarClick rather than to the card click.
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onAvatarClick(entity);
            }
        });
    }

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the view with id b11 whose tag is an OpusInfo triggers onVoteClick, with the item's
            // current index in the list. Other ids
            // are ignored.
            switch (v.getId()) {
                case R.id.b11:
                    if (itemClickListener != null && v.getTag() instanceof OpusInfo) {
                        OpusInfo tagged = (OpusInfo) v.getTag();
                        itemClickListener.onVoteClick(tagged, getDataList().indexOf(tagged));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * notifyDataSetChanged rebinds every card so the rank badges appear or disappear at once.
     */
    public void setOpusMode(boolean flag) {
        this.opusMode = flag;
        notifyDataSetChanged();
    }

    /**
     * Holds the card's views and forces each card to the precomputed itemWidth by itemHeight.
     */
    public class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView coverImage;
        public TextView titleText, numberText, collegeText, votesText;
        public TextView schoolText;
        public TextView nickText;
        public LinearLayout clickArea;
        public ImageView avatarImage, badgeImage;
        public TextView rankText;
        public View selectButton;
        public TextView titleCopyText;

        public OpusViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.b0x);
            numberText = (TextView) itemView.findViewById(R.id.b0z);
            titleText = (TextView) itemView.findViewById(R.id.b18);
            collegeText = (TextView) itemView.findViewById(R.id.b19);
            votesText = (TextView) itemView.findViewById(R.id.b17);
            clickArea = (LinearLayout) itemView.findViewById(R.id.b16);
            rankText = (TextView) itemView.findViewById(R.id.b0y);
            // Looks up the same id as titleText, so both fields point at one view.
            titleCopyText = (TextView) itemView.findViewById(R.id.b18);
            avatarImage = (ImageView) itemView.findViewById(R.id.b12);
            badgeImage = (ImageView) itemView.findViewById(R.id.b13);
            nickText = (TextView) itemView.findViewById(R.id.b14);
            schoolText = (TextView) itemView.findViewById(R.id.b15);
            selectButton = itemView.findViewById(R.id.b11);
            // A freshly inflated view may have no layout params yet, so a WRAP_CONTENT set is
            // created before the fixed size replaces both dimensions.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = itemWidth;
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);
        }

        /**
         * Casts to OpusInfo, so any other object passed here throws ClassCastException.
         */
        @Override
        public void bindData(Object o) {
            bindOpusInfo((OpusInfo) o);
        }

        public void bindOpusInfo(OpusInfo data) {
            // Views are filled in bindOpus
        }
    }
}
