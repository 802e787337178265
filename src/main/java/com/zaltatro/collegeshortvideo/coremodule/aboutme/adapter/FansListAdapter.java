/*
 * Binds the fans list. Each row shows an avatar, a name, an optional school, a signature and a
 * follow button whose style depends on whether the follow is mutual. createItemHolder copies the
 * adapter's host flag and followEnabled into each new holder, so set both before the list creates
 * rows. Clicks on the school and the follow button reach the item listener only when it implements
 * ItemClickListener, and they pass the holder's adapter position at click time.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class FansListAdapter extends FansFollowBaseAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same fans row holder.
        return createItemHolder(parent, viewType);
    }
    private boolean followEnabled;
    private int fansCount;

    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }
    public boolean isFollowEnabled() {
        return followEnabled;
    }
    public void setFansCount(int count) {
        this.fansCount = count;
    }
    public BaseRecyclerAdapter.BaseViewHolder<com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity> createItemHolder(ViewGroup parent, int viewType) {
        // Both flags are read only here, so changing them later affects only rows whose holders
        // are created afterwards.
        FansViewHolder holder = new FansViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.oq, parent, false));
        holder.hostState = isHostState();
        holder.followEnabled = this.followEnabled;
        return holder;
    }
    static class FansViewHolder extends FansFollowBaseAdapter.BaseViewHolder<com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        /**
         * The default true is overwritten by createItemHolder for each holder it makes.
         */
        public boolean followEnabled = true;

        /**
         * The follow button's colors from its layout. They are captured once so the mutual style
         * can restore them after a recycled row was painted white.
         */
        private ColorStateList defaultFollowTextColors;

        @Override
        public void bindData(com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
            fillData(data);
        }

        public FansViewHolder(View itemView) {
            super(itemView);
        }

        public void fillData(com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
            // A null item returns before any view is touched.
            if (data == null) return;
            nameText.setText(data.nickname);
            // Uses GONE rather than INVISIBLE, so rows without a school collapse that line.
            if (!TextUtils.isEmpty(data.school)) {
                schoolText.setVisibility(View.VISIBLE);
                schoolText.setText(data.school);
            } else {
                schoolText.setVisibility(View.GONE);
            }
            // A null or empty signature falls back to a fixed default line.
            signText.setText(TextUtils.isEmpty(data.sign) ? "这个人很懒，什么都没留下" : data.sign);


            // The click handler reads the school from the tag, not from data, and gets the adapter
            // position at click time, so it reports where the row is now.
            schoolText.setTag(data.school);
            schoolText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                    if (listener instanceof ItemClickListener) {
                        ItemClickListener interceptClickListener = (ItemClickListener) listener;
                        interceptClickListener.onSchoolClick((String) v.getTag(), getAdapterPosition());
                    }
                }
            });


            DraweeLoader.of(avatarImage)
                    .setUrl(data.pic)
                    .setPlaceholder(R.drawable.aa0)
                    .setRoundingParams(RoundingParams.asCircle())
                    .load();
            // INVISIBLE keeps the button's space on the user's own row. The id it is compared with
            // comes from UserSession.
            if (data.userid == UserSession.getKugouId()) {// no follow button on the user's own entry
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                // Only the value 1 counts as mutual; any other value gets the plain follow style.
                boolean mutual = data.isMutualAttention == 1;
                if (defaultFollowTextColors == null) {
                    defaultFollowTextColors = followButton.getTextColors();
                }
                if (mutual) {
                    followButton.setText("互相关注");
                    followButton.setTextColor(defaultFollowTextColors);

                    followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    followButton.setCompoundDrawablePadding(0);
                    followButton.setBackgroundResource(R.drawable.jo);
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setText("关注");
                    // SRC_IN tints the icon white, keeping its shape but replacing its color. The
                    // icon is spaced 3 dp from the text.
                    Drawable drawable = followButton.getContext().getResources().getDrawable(R.drawable.a92);
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    followButton.setCompoundDrawablePadding(AndroidUtils.dpToPx(followButton.getContext(), 3));
                    followButton.setBackgroundResource(R.drawable.lv);
                    followButton.setTextColor(Color.parseColor("#ffffff"));
                    followButton.setVisibility(View.VISIBLE);
                }
                // This sets the final visibility and overrides the VISIBLE set above. The button
                // shows only when both flags are on; for example, followEnabled true with
                // hostState false hides it.
                if (followEnabled && hostState) {
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
                // Without followEnabled no listener is set. mutual is the value bound here, so the
                // callback tells the listener which state the button showed.
                if (followEnabled) {
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseRecyclerAdapter.OnItemClickListener listener = getItemClickListener();
                            if (listener instanceof ItemClickListener) {
                                ItemClickListener interceptClickListener = (ItemClickListener) listener;
                                interceptClickListener.onFollowClick(mutual, getAdapterPosition());
                            }
                        }
                    });
                }
            }
        }
    }
}
