/*
 * Binds a list of likes and comments on the user's videos. View type 1 makes an empty footer row,
 * and any other type makes an item row. Each item row shows a nickname, a relative time, comment
 * text, an avatar, a video cover and, when both are present, a quoted user and content. Row clicks
 * go to the item listener: reply and like callbacks when it implements LikeMeClickListener, and
 * avatar clicks when it implements ItemActionListener, each with the adapter position read at
 * click time.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

public class LikeMeAdapter extends LikeMeBaseAdapter<LikeMeUserEntity> {

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> holder;
        // Type 1 takes the footer layout; every other value gets an item row.
        if (viewType == 1) {
            holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ox, parent, false));
        } else {
            holder =  new LikeMeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ow, parent, false));
        }
        return holder;
    }
    public interface LikeMeClickListener extends LikeClickListener {
        /**
         * Adds a reply callback on top of onLikeClick.
         */
        void onReplyClick(int position);
    }

    static class FooterViewHolder extends SimpleViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> {
        @Override
        public void bindData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
            fillData(data);
        }
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Footer rows show only their layout, so binding ignores the data.
         */
        public void fillData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
        }
    }

    static class LikeMeItemViewHolder extends LikeViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> {
        /**
         * Set during fillData from the adapter's listener. If the current listener is not a
         * LikeMeClickListener, the value from an earlier bind is kept.
         */
        private LikeMeClickListener clickListener;

        @Override
        public void bindData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
            fillData(data);
        }

        public LikeMeItemViewHolder(View itemView) {
            super(itemView);
        }

        public void fillData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
            nicknameText.setText(data.getNickname());
            // The 1000L literal makes the product a long, so a large timestamp is scaled by 1000
            // without int overflow.
            timeText.setText(com.zaltatro.fanxing.core.common.utils.DateUtils.formatRelativeTime(data.getTimestamp()*1000L ));
            // These rows hide the action view and the badge and show the comment line.
            actionText.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);
            commentText.setText(data.getComment_content());
            badgeImage.setVisibility(View.GONE);
            // The avatar URL goes through adaptLogoUrl with the size string "85x85", then through
            // CdnUrl, and loads as a circle. The cover loads with 4 dp rounded corners.
            String userUrl = ImageUrlHelper.adaptLogoUrl(data.getPic(),"85x85");
            DraweeLoader.of(avatarImage)
                    .setUrl(CdnUrl.resolveUrl(userUrl))
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a8x)
                    .load();
            DraweeLoader.of(coverImage)
                    .setUrl(data.getVideo_img())
                    .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(coverImage.getContext(), 4)))
                    .setPlaceholder(R.drawable.cl)
                    .load();
            // The first check catches null and empty before trim is called, so trim never runs on
            // null. The second check hides the quote when either value is only whitespace; for
            // example, a puser of "  " trims to empty and hides it.
            if (TextUtils.isEmpty(data.getPuser()) || TextUtils.isEmpty(data.getPcontent())) {
                quoteLayout.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(data.getPuser().trim()) || TextUtils.isEmpty(data.getPcontent().trim())) {
                    quoteLayout.setVisibility(View.GONE);
                } else {
                    quoteLayout.setVisibility(View.VISIBLE);
                    quoteUserText.setText(data.getPuser());
                    quoteContentText.setText(data.getPcontent());
                }
            }
            // Read once per bind; the handlers below use the cached field.
            BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
            if (listener instanceof LikeMeClickListener) {
                clickListener = (LikeMeClickListener) listener;
            }
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onReplyClick(getAdapterPosition());
                    }
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is sent on every content click, even when no listener is
                    // set.
                    BiController.getInstance().dispatch(TrackEvent.event13612);
                    if (clickListener != null) {
                        clickListener.onLikeClick(getAdapterPosition());
                    }
                }
            });

            // A nickname click reports the same like callback as the content area, but without the
            // tracking event.
            nicknameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onLikeClick(getAdapterPosition());
                    }
                }
            });
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the handlers above, this one reads the listener at click time.
                    BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                    if (listener instanceof ItemActionListener) {
                        ((ItemActionListener) listener).onAvatarClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
