/*
 * Binds ranking entries into cells: a "NO.n" rank badge with its own background for the first
 * three rows, a video cover, a rounded avatar, a vote count worded by the week/month mode, a
 * master badge and a marker on the last row. RecyclerView's onCreateViewHolder and
 * onBindViewHolder pass through to createHolder and onBindHolder, and every holder is a
 * VideoViewHolder. Clicks on a row, its avatar or its vote button go to the single
 * VideoClickListener, which may be null. Cover size comes from the screen width computed in the
 * constructor.
 */
package com.zaltatro.collegeshortvideo.module.rank.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankVideoEntity;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.shortvideo.adapter.RoundedBitmapTransformation;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class BGRankVideoAdapter extends ViewHolderAdapter<BGRankVideoEntity, BaseRecyclerAdapter.BaseViewHolder<BGRankVideoEntity>> {

    protected LayoutInflater inflater;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private VideoClickListener clickListener;
    private boolean isWeekMode = false;
    private boolean isMonthMode = false;
    /**
     * Rounded transformation, 40dp for both arguments, applied to the avatar in onBindHolder.
     */
    private RequestOptions coverOptions = new RequestOptions().transform(new RoundedBitmapTransformation(FxApplication.appContext, AndroidUtils.dpToPx(FxApplication.appContext,40.0F), AndroidUtils.dpToPx(FxApplication.appContext,40.0F)));

    @Override
    public void onBindViewHolder(com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder t, int i) {
        // onBindHolder's cast to VideoViewHolder holds because createHolder only ever returns VideoViewHolder.
        onBindHolder(t, i);
    }

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * 构造函数
     */
    public BGRankVideoAdapter( Activity activity) {
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
        // Two columns sharing the width minus 30dp, with a 330:510 aspect; at 1080 px and density
        // 3, (1080-90)/2 = 495 wide and 495*510/330 = 765 high, multiplying before the integer
        // divide.
        itemWidth = (AndroidUtils.getDisplayWidth(context) - AndroidUtils.dpToPx(context,30.0F))/2;
        itemHeight = itemWidth * (510) / 330;
    }

    public void setOnItemClickListener(VideoClickListener listener){
        clickListener = listener;
    }

    public BaseRecyclerAdapter.BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.a1, parent, false);
        return new VideoViewHolder(itemView);
    }

    public void onBindHolder(final BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final BGRankVideoEntity entity = getItem(position);
        final VideoViewHolder normalHolder = (VideoViewHolder) holder;
        final TextPaint paint = normalHolder.rankNumber.getPaint();

        // Holders are recycled, so bold is set here and cleared again for rows from the fourth on.
        paint.setFakeBoldText(true);
        normalHolder.rankNumber.setText("NO."+(position + 1));
        if (position == 0)
            normalHolder.rankNumber.setBackgroundResource(R.drawable.aa8);
        else if (position == 1)
            normalHolder.rankNumber.setBackgroundResource(R.drawable.aaa);
        else if (position == 2)
            normalHolder.rankNumber.setBackgroundResource(R.drawable.aab);
        else {
            paint.setFakeBoldText(false);
            normalHolder.rankNumber.setBackgroundResource(R.drawable.aa_);
        }

        String url = entity.video_bss_img;
        // The tag holds the URL last loaded into this cover; the image is fetched again only when
        // the tag is missing or differs.
        String coverTag = (String) normalHolder.coverImage.getTag();
        if (TextUtils.isEmpty(coverTag) || !coverTag.equals(url)){
            SdkFacade.getImageLoader().displayImage(url, normalHolder.coverImage, R.drawable.aaj,new ImageLoadListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A failed load clears the tag, so the next bind retries the same URL.
                    if(loadedImage != null){
                        view.setTag(imageUri);
                    }else {
                        view.setTag(null);
                    }

                }
            });
        }

        Glide.with(context).load(entity.pic).apply(coverOptions).into(normalHolder.avatarImage);
        // Week mode wins if both modes are set.
        if (isWeekMode)
            normalHolder.votesText.setText("本周获赞" + entity.god_votes);
        else if (isMonthMode)
            normalHolder.votesText.setText("本月获赞" + entity.god_votes);
        else
            normalHolder.votesText.setText(entity.god_votes + "赞");

        // String concatenation turns a null nickname into the text "null".
        normalHolder.nicknameText.setText("" + entity.nickname);

        // Only master_status 2 shows the badge; any other value hides it.
        if (entity.master_status == 2)
            normalHolder.masterBadge.setVisibility(View.VISIBLE);
        else
            normalHolder.masterBadge.setVisibility(View.GONE);


        // The listener captures the entity and position from this bind.
        normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(entity, position);
            }
        });

        normalHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onCoverClick(entity);
            }
        });

        // Marks only the final row, using the item count at bind time.
        if (position == getItemCount() - 1)
            normalHolder.lastItemMark.setVisibility(View.VISIBLE);
        else
            normalHolder.lastItemMark.setVisibility(View.GONE);

        normalHolder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onVoteClick(entity);
            }
        });

    }

    public void setWeekMode(boolean isWeekMode) {
        this.isWeekMode = isWeekMode;
    }

    public void setMonthMode(boolean isMonthMode) {
        this.isMonthMode = isMonthMode;
    }


    /**
     * Inner class so the constructor can read the adapter's itemWidth and itemHeight; bind has no
     * body, so all data goes in through onBindHolder.
     */
    public class VideoViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        @Override
        public void bindData(Object o) {
            bind((BGRankVideoEntity) o);
        }

        ImageView coverImage;
        public ImageView avatarImage;
        public View masterBadge;
        public TextView subtitleText;
        public TextView nicknameText;
        public TextView votesText;
        public TextView rankNumber;
        public View infoContainer;
        public View extraView;
        public View lastItemMark;
        View voteButton;
        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.f_);
            infoContainer = itemView.findViewById(R.id.f9);
            rankNumber = (TextView) itemView.findViewById(R.id.fb);
            subtitleText = (TextView) itemView.findViewById(R.id.fi);
            lastItemMark = itemView.findViewById(R.id.fk);
            avatarImage = (ImageView) itemView.findViewById(R.id.fe);
            nicknameText = (TextView) itemView.findViewById(R.id.fg);
            votesText = (TextView) itemView.findViewById(R.id.fh);
            masterBadge = itemView.findViewById(R.id.ff);
            extraView = itemView.findViewById(R.id.fa);
            voteButton = itemView.findViewById(R.id.fj);
            // The cover gets itemWidth by itemHeight; layout params are created when the inflated
            // view has none.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            } else {
                params.width = itemWidth;
                params.height = itemHeight;
            }
            coverImage.setLayoutParams(params);
        }

        public void bind(BGRankVideoEntity entity) {
        }
    }

    /**
     * One callback each for a row tap, an avatar tap and a vote-button tap.
     */
    public interface VideoClickListener {
        void onItemClick(BGRankVideoEntity entity, int position);
        void onCoverClick(BGRankVideoEntity entity);
        void onVoteClick(BGRankVideoEntity entity);
    }


    /**
     * Called when the period flips; redraws every row so the rank numbers start again at NO.1.
     */
    public void resetPosition() {
        notifyDataSetChanged();
    }
}
