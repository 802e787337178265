/*
 * Binds the list of likes on a user's videos. Each item row shows who liked, when, and a sentence
 * naming the video, along with avatar and cover images. Once the base count reaches 500, one
 * footer row is appended and the last position gets view type 1. Set currentUserId before rows are
 * created: each holder copies it at creation and compares it with the signed-in user to choose the
 * sentence's prefix.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

public class LikeMeListAdapter extends LikeBaseAdapter<LikeMeUserEntity> {
    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder<LikeMeUserEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Id of the user whose list is shown. It is read only in createItemHolder.
     */
    private long currentUserId;
    public long getCurrentUserId() {
        return currentUserId;
    }
    public void setCurrentUserId(long kgId) {
        this.currentUserId = kgId;
    }



    // the last row is a footer once the list holds more than 500 rows
    @Override
    public int getItemViewType(int position) {
        // Example: a base count of 500 gives 501 rows, and position 500 equals 501 - 1 with 501 >
        // 500, so it is type 1. With a base count of 499, every row is type 2.
        return position == getItemCount() - 1 && getItemCount() > 500 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // The footer is added only at 500 or more base rows, which also keeps the > 500 test in
        // getItemViewType true for it.
        if (count >= 500) {
            count += getFooterCount();
        }
        return count;
    }

    @Override
    public int getFooterCount() {
        return 1;
    }

    public BaseRecyclerAdapter.BaseViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> holder;
        if (viewType == 1) {
            holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ox, parent, false));
        } else {
            LikeMeListItemViewHolder itemHolder = new LikeMeListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ow, parent, false));
            // Copied once, so a later setCurrentUserId does not reach existing holders.
            itemHolder.currentUserId = getCurrentUserId();
            holder = itemHolder;
        }
        return holder;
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
         * The footer binds nothing.
         */
        public void fillData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
        }
    }

    static class LikeMeListItemViewHolder extends LikeViewHolder<com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity> {
        long currentUserId;

        @Override
        public void bindData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
            fillData(data);
        }
        public LikeMeListItemViewHolder(View itemView) {
            super(itemView);
        }

        public void fillData(com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity data) {
            if (data == null) return;
            nicknameText.setText(data.getNickname());
            timeText.setText(com.zaltatro.fanxing.core.common.utils.DateUtils.formatRelativeTime(data.getTimestamp() * 1000L));
            actionText.setVisibility(View.GONE);
            // The badge is shown on every item row.
            badgeImage.setVisibility(View.VISIBLE);
            String prefix = "";
            // Equal ids select the first prefix, any other id the second. If setCurrentUserId was
            // never called, currentUserId is 0, which matches only a session id of 0.
            if (currentUserId == UserSession.getKugouId()) {
                prefix = "你";
            }else{
                prefix = "Ta";
            }
            // Example: with the first prefix and the title "A", the text reads 赞了你的短视频《A》. A null
            // title appends the text "null".
            StringBuilder text = new StringBuilder("赞了");
            text.append(prefix).append("的短视频《").append(data.getVideo_title()).append("》");
            commentText.setText(text);
            // The avatar loads as a circle from the raw pic URL, and the cover loads with 3 dp
            // corners.
            DraweeLoader.of(avatarImage)
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a8x)
                    .setUrl(data.getPic())
                    .load();
            DraweeLoader.of(coverImage)
                    .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(coverImage.getContext(), 3)))
                    .setPlaceholder(R.drawable.cl)
                    .setUrl(data.getVideo_img())
                    .load();
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event fires before the listener check, so it is sent even when
                    // no LikeClickListener is attached.
                    BiController.getInstance().dispatch(TrackEvent.event13610);
                    BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                    if (listener instanceof LikeClickListener) {
                        LikeClickListener likeClickListener = (LikeClickListener) listener;
                        likeClickListener.onLikeClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
