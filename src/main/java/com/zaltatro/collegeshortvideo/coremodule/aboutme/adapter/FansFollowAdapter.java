/*
 * Binds SVMineFansFollowEntity items into RecyclerView rows. The adapter inflates one row layout
 * per holder and hands it the adapter's item click listener. The holder then fills the name,
 * school, signature, circular avatar and follow button. Clicks on the school text and the follow
 * button go back through that listener with the row's adapter position, but only when the listener
 * is an ItemClickListener. The follow button's state comes from the entity's mutual flag together
 * with the shared FollowUidCache.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

public class FansFollowAdapter extends FansFollowBaseAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> createItemHolder(
            ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        final View itemView =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.oq, viewGroup, false);
        FansFollowViewHolder holder = new FansFollowViewHolder(itemView);
        holder.setItemClickListener(getOnItemClickListener());
        return holder;
    }

    static class FansFollowViewHolder extends FansFollowBaseAdapter.BaseViewHolder {
        /**
         * Holds the button's original text colors, captured on the first bind that shows the
         * button. The followed style restores them after the not-followed style has set white text
         * on a recycled holder.
         */
        private ColorStateList followTextColors;
        public FansFollowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object obj) {
            // Any other item type throws ClassCastException. A null item passes through and is
            // ignored by bindFollowEntity.
            SVMineFansFollowListEntity.SVMineFansFollowEntity entity = (SVMineFansFollowListEntity.SVMineFansFollowEntity) obj;
            bindFollowEntity(entity);
        }

        public void bindFollowEntity(final SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
            // A null entity leaves every view as it was, so a recycled holder keeps the previous
            // row's content.
            if (entity != null) {
                nameText.setText(entity.nickname);
                if (!TextUtils.isEmpty(entity.school)) {
                    schoolText.setVisibility(View.VISIBLE);
                    schoolText.setText(entity.school);
                } else {
                    schoolText.setVisibility(View.GONE);
                }
                // The school is stored as the tag on every bind, even when null or empty, so the
                // click reports the school of the row currently bound.
                schoolText.setTag(entity.school);
                schoolText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listener and position are read at click time, so they match the holder's
                        // current binding.
                        BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                        if (listener instanceof ItemClickListener) {
                            ((ItemClickListener) listener).onSchoolClick((String) v.getTag(), getAdapterPosition());
                        }
                    }
                });
                // A null or empty signature falls back to a fixed placeholder text.
                signText.setText(TextUtils.isEmpty(entity.sign) ? "这个人很懒，什么都没留下" : entity.sign);
                DraweeLoader.of(avatarImage)
                        .setUrl(entity.pic)
                        .setPlaceholder(R.drawable.a8x)
                        .setRoundingParams(RoundingParams.asCircle())
                        .load();

                // The user's own row hides the follow button with INVISIBLE, which keeps its
                // layout space, and sets no new click listener on it.
                if (entity.userid == UserSession.getKugouId()) {
                    followButton.setVisibility(View.INVISIBLE);
                    vipIcon.setVisibility(entity.master_status == 2 ? View.VISIBLE : View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    if (followTextColors == null) {
                        followTextColors = followButton.getTextColors();
                    }
                    // The row counts as followed when isMutualAttention is exactly 1 or the uid is
                    // in FollowUidCache. For example, isMutualAttention 0 with a cached uid still
                    // shows the followed style.
                    boolean isMutualAttention = (entity.isMutualAttention == 1);
                    if (isMutualAttention || FollowUidCache.getInstance().containsUid(entity.userid)) {
                        followButton.setText("已关注");
                        // The followed style clears drawables and padding explicitly, because the
                        // not-followed branch adds a left drawable that a recycled holder would
                        // otherwise keep.
                        followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        followButton.setCompoundDrawablePadding(0);
                        followButton.setBackgroundResource(R.drawable.jo);
                        followButton.setTextColor(followTextColors);
                        followButton.setVisibility(View.VISIBLE);
                    } else {
                        followButton.setText(" 关注");
                        followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a92, 0, 0, 0);
                        followButton.setBackgroundResource(R.drawable.lv);
                        followButton.setTextColor(Color.parseColor("#ffffff"));
                        followButton.setVisibility(View.VISIBLE);
                    }
                    vipIcon.setVisibility(entity.master_status == 2 ? View.VISIBLE : View.GONE);
                    // The listener gets the displayed followed state, including the cache result. It is
                    // copied to a final local so the anonymous listener can capture it.
                    final boolean isMutual = isMutualAttention || FollowUidCache.getInstance().containsUid(entity.userid);
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                            if (listener instanceof ItemClickListener) {
                                ((ItemClickListener) listener).onFollowClick(isMutual, getAdapterPosition());
                            }
                        }
                    });
                }
            }
        }
    }
}
