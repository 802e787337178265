/*
 * Binds user cards: avatar, nickname, relation text, an optional badge and a follow button. The
 * adapter itself is the click listener for both each card and its button. bind stores the entity
 * under R.id.sj on both views, and onClick reads it back from there. onClick then picks its action
 * by the clicked view's id. Follow state is re-derived from FollowUidCache on every bind and
 * written into the entity's isMutualAttention, which onClick uses to choose between follow and a
 * confirmed unfollow. setShowFollowButton must be called before holders are created, because it
 * changes how they are built.
 */
package com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.fanxing.core.widget.DrawableCenterTextView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class FansFollowAdapter extends ViewHolderAdapter implements View.OnClickListener {
    /**
     * Despite its name, true makes new cards a fixed 120x150dp with the follow button hidden, and
     * makes card clicks send the recommend event.
     */
    private boolean showFollowButton = false;

    public static class FansFollowViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView cover;
        private TextView nicknameView;
        private TextView relationView;
        private DrawableCenterTextView followButton;
        private ImageView masterBadge;
        /**
         * Per-holder Glide options that show a placeholder while the avatar loads.
         */
        private RequestOptions requestOptions;

        public FansFollowViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            cover = ViewUtils.findView(itemView, R.id.sk);
            nicknameView = ViewUtils.findView(itemView, R.id.sm);
            relationView = ViewUtils.findView(itemView, R.id.sn);
            followButton = ViewUtils.findView(itemView, R.id.so);
            masterBadge = ViewUtils.findView(itemView, R.id.ko);
            requestOptions = new RequestOptions().placeholder(R.drawable.a8x);
            followButton.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
            // Each card gets a bordered background with a 3dp value, built once per holder.
            itemView.setBackgroundDrawable(BorderTransform.createBorderDrawable(BorderTransform.resolveColor(R.color.ry), AndroidUtils.dpToPx(FxApplication.appContext, 3.0F)));
        }

        public void bind(SVMineFansFollowListEntity.SVMineFansFollowEntity data) {
            Glide.with(cover.getContext()).load(data.pic).apply(requestOptions).into(cover);
            nicknameView.setText(data.nickname);
            relationView.setText(data.relation_desc);
            // The badge is shown only when master_status is exactly 2.
            masterBadge.setVisibility(data.master_status == 2 ? View.VISIBLE : View.GONE);
            // A cached uid sets isMutualAttention to 3 and shows the followed style; any other uid
            // sets 1 and shows the follow style. After the cache changes, a rebind is what updates
            // the button.
            if (FollowUidCache.getInstance().containsUid(data.userid)) {
                data.isMutualAttention = 3;
                followButton.setText("已关注");
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followButton.setCompoundDrawablePadding(0);
                followButton.setBackgroundResource(R.drawable.jo);
            } else {
                data.isMutualAttention = 1;
                // The leading space keeps the text apart from the icon placed to its left.
                followButton.setText(" 关注");
                Drawable drawable = itemView.getResources().getDrawable(R.drawable.a92);
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                followButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                followButton.setBackgroundResource(R.drawable.lv);
                followButton.setTextColor(Color.parseColor("#ffffff"));
            }
            // The entity is tagged on both views so onClick finds it whichever one was tapped.
            followButton.setTag(R.id.sj, data);
            itemView.setTag(R.id.sj, data);
        }

        @Override
        public void bindData(Object data) {
            bind((SVMineFansFollowListEntity.SVMineFansFollowEntity) data);
        }
    }

    public void setShowFollowButton(boolean showFollowBtn) {
        this.showFollowButton = showFollowBtn;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter is passed as the click listener, so all cards share this adapter's onClick
        // and its showFollowButton value.
        FansFollowViewHolder holder = new FansFollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d1, parent, false), this);
        if (showFollowButton) {
            // The layout params come from inflating with the parent, and they are changed before
            // the holder is returned, so the first layout already uses 120x150dp.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.width = AndroidUtils.dpToPx(parent.getContext(), 120.0F);
            lp.height = AndroidUtils.dpToPx(parent.getContext(), 150.0F);
            holder.followButton.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // Items must be SVMineFansFollowEntity objects, because bindData casts them without a
        // check.
        holder.bindData(getItem(position));
    }

    @Override
    public void onClick(final View v) {
        Object tag = v.getTag(R.id.sj);
        // Views without an entity tag, such as a view that was never bound, are ignored.
        if (!(tag instanceof SVMineFansFollowListEntity.SVMineFansFollowEntity)) {
            return;
        }
        switch (v.getId()) {
            // This branch runs only when the clicked view has the id R.id.sj. It sends one
            // tracking event, chosen by mode, and then opens the user's home page.
            case R.id.sj: {
                long uid = ((SVMineFansFollowListEntity.SVMineFansFollowEntity) tag).userid;
                if (showFollowButton) {
                    BiController.getInstance().dispatch(TrackEvent.RECOMMEND_ITEM_CLICK);
                } else {
                    ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.MAY_FOLLOW_ITEM_CLICK);
                    task.setSvar1Value(Long.toString(uid));
                    BiController.getInstance().track(task);
                }
                AppNavigator.openMineHome(v.getContext(), uid, "首页/关注页/可能关注的人");

            }
            break;

            case R.id.so: {
                final SVMineFansFollowListEntity.SVMineFansFollowEntity entity = (SVMineFansFollowListEntity.SVMineFansFollowEntity) tag;
                // Already followed users get a confirmation before unfollowing
                if (entity.isMutualAttention > 2) {
                    DialogUtils.showConfirmDialog(v.getContext(), "", "确定要取消关注吗", "确认", "取消", new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            // The dialog is closed before the unfollow request starts.
                            dialog.dismiss();
                            FollowHelper.unfollow(v.getContext(), entity.userid, true);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The follow click is tracked with the uid before the follow request starts.
                    ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.MAY_FOLLOW_FOLLOW_CLICK);
                    task.setSvar1Value(Long.toString(entity.userid));
                    BiController.getInstance().track(task);
                    FollowHelper.follow(v.getContext(), entity.userid, true);
                }
            }
            break;
        }
    }
}
