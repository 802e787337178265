/*
 * Adapts recent visitors to two kinds of row: a visitor row bound from SVGuestUser, and a footer
 * that says there is nothing more. The footer is one shared placeholder object in the data list,
 * told apart by identity in getItemViewType. View type 2 builds a plain TextView holder, and every
 * other item inflates the visitor layout. Each holder's bindData casts the item and forwards it to
 * bind.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVGuestUser;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * 最近访客列表的Adapter
 */
public class GuestListAdapter extends ViewHolderAdapter<SVGuestUser, BaseRecyclerAdapter.BaseViewHolder<SVGuestUser>> {

    /**
     * Marker item for the footer. Its fields are never read, because EmptyViewHolder's bind is
     * empty.
     */
    private final SVGuestUser placeholderUser = new SVGuestUser();

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVGuestUser> createItemHolder(ViewGroup parent, int viewType) {

        if(viewType == 2) {
            return new EmptyViewHolder(new TextView(parent.getContext()));
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.or, parent, false);
            return new GuestViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Compares by reference, so only this exact instance yields type 2, even when another user
        // has equal fields.
        return getDataList().get(position) == placeholderUser ? 2 : 1;
    }

    public void addPlaceholder() {
        // Prevents a second footer; the full refresh makes the new last row appear.
        if(!getDataList().contains(placeholderUser)) {
            getDataList().add(placeholderUser);
            notifyDataSetChanged();
        }
    }

    static class EmptyViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
            if(itemView instanceof TextView) {
                TextView tv = (TextView)itemView;
                // Height is 52dp converted to pixels, and the width fills the list.
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AndroidUtils.dpToPx(FxApplication.appContext, 52.0F)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                // ARGB colour: translucent white text.
                tv.setTextColor(0x3FFFFFFF);
                tv.setText("没有更多了哦");
            }
        }

        public void bind(SVGuestUser data) {

        }

        @Override
        public void bindData(Object data) {
            bind((SVGuestUser)data);
        }
    }

    static class GuestViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        ImageView verifiedIcon; //名人认证
        SVFrescoImageView avatarView;
        TextView nicknameView;
        TextView schoolView;
        TextView signView;
        TextView distanceView;

        public GuestViewHolder(View itemView) {
            super(itemView);

            verifiedIcon = itemView.findViewById(R.id.axv);
            avatarView = itemView.findViewById(R.id.axu);
            nicknameView = itemView.findViewById(R.id.axz);
            schoolView = itemView.findViewById(R.id.ay0);
            signView = itemView.findViewById(R.id.ay1);
            distanceView = itemView.findViewById(R.id.axx);
        }

        @Override
        public void bindData(Object data) {
            bind((SVGuestUser)data);
        }

        public void bind(SVGuestUser data) {

            // Joins distance and time with a middle dot when both are present, so "1km" and "3分钟前"
            // give "1km · 3分钟前". Otherwise the two are simply concatenated.
            String time = data.timeBean.getMomentString();
            String distance = data.distanceDesc;

            if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(distance)) {
                distanceView.setText(String.format("%s · %s", distance, time));
            } else {
                distanceView.setText(distance + time);
            }

            // master_status is checked first, so a user with both statuses at 2 gets the first
            // badge.
            if (data.master_status == 2) {//名人
                ViewUtils.show(verifiedIcon);
                verifiedIcon.setImageResource(R.drawable.aa1);
            } else if (data.certification_status == 2) { //认证
                ViewUtils.show(verifiedIcon);
                verifiedIcon.setImageResource(R.drawable.aa2);
            } else { // 不显示
                ViewUtils.hide(verifiedIcon);
                // Clears the image so that a recycled holder keeps no earlier badge.
                verifiedIcon.setImageDrawable(null);
            }

            // The avatar loads as a circle and shows a placeholder drawable until the image
            // arrives.
            DraweeLoader.of(avatarView)
                    .setUrl(data.pic)
                    .setPlaceholder(R.drawable.aa0)
                    .setRoundingParams(RoundingParams.asCircle())
                    .load();

            // INVISIBLE keeps the school line's space, so rows keep the same layout when the
            // school is empty.
            schoolView.setVisibility(TextUtils.isEmpty(data.school) ? View.INVISIBLE : View.VISIBLE);

            nicknameView.setText(data.nickname);
            schoolView.setText(data.school);
            // An empty or null signature falls back to a fixed default line.
            signView.setText(TextUtils.isEmpty(data.sign) ? "这个人很懒，什么都没留下" : data.sign);
        }
    }
}
