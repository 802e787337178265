package com.zaltatro.collegeshortvideo.module.msgcenter.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.StackedDotDrawable;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.GuestDesc;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * 消息列表的Adapter
 */
public class MsgListAdapter extends ViewHolderAdapter<SVMsgEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity>> {

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity> createItemHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p4, parent, false);
        return new MsgViewHolder(itemView);
    }

    static class MsgViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView unreadBadge;
        TextView descView;
        ViewGroup guestContainer; //访客容器

        public MsgViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView)itemView.findViewById(R.id.azj);
            titleView = (TextView)itemView.findViewById(R.id.azl);
            unreadBadge = (TextView)itemView.findViewById(R.id.amu);
            descView = (TextView)itemView.findViewById(R.id.azm);
            guestContainer = (ViewGroup)itemView.findViewById(R.id.azo);
        }

        @Override
        public void bindData(Object data) {
            bind((SVMsgEntity) data);
        }

        public void bind(SVMsgEntity data) {

            iconView.setImageResource(tagIconRes(data.getMsgTagId()));
            titleView.setText(SVMsgEntity.getMsgTagStr(data.getMsgTagId()));

            bindGuestHeads(guestContainer, data);

            // Badge rules: above 99 shows a blank ab3 badge, 10 to 99 shows the number on ab2, 1
            // to 9 shows it on ab4, and 0 or less hides it. For example, 150 gives a blank badge,
            // 42 shows "42" and 7 shows "7".
            if (data.getUnReadCount() > 99) {
                unreadBadge.setVisibility(View.VISIBLE);
                unreadBadge.setText("");
                unreadBadge.setBackgroundResource(R.drawable.ab3);
            } else {
                String unreadText = "";
                if (data.getUnReadCount() <= 99 && data.getUnReadCount() > 9) { //两位
                    unreadText = "" + data.getUnReadCount();
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(unreadText);
                    unreadBadge.setBackgroundResource(R.drawable.ab2);
                } else if (data.getUnReadCount() <= 9 && data.getUnReadCount() > 0) { //1位
                    unreadText = "" + data.getUnReadCount();
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(unreadText);
                    unreadBadge.setBackgroundResource(R.drawable.ab4);
                } else {
                    unreadBadge.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 访客（最近访客）
         */
        private void bindGuestHeads(ViewGroup container, SVMsgEntity data) {

            GuestDesc guestDesc = data.getNewGuestDesc();
            // Only tag 6 with a non-null guest description shows the guest heads and text. Every
            // other case hides both, because holders are reused across rows.
            if(data.getMsgTagId() == 6 && guestDesc != null) {

                //显示
                ViewUtils.show(container, descView);
                // The text is set only when count is above zero.
                if(guestDesc.count > 0) {
                    descView.setText(String.format("新增%s人访问过你", NumberFormatter.formatCount(guestDesc.count)));
                }

                // When the list is null or empty, the avatar container is hidden but descView
                // stays shown.
                if(guestDesc.descs == null || guestDesc.descs.size() == 0) {
                    ViewUtils.hide(container);
                    return;
                } else {
                    ViewUtils.show(container);
                }

                // At most 3 avatars are drawn.
                int count = Math.min(3, guestDesc.descs.size());
                Drawable dotDrawable = container.getBackground();
                // 头像个数不同时重建背景，否则复用
                if(dotDrawable == null || ((StackedDotDrawable)dotDrawable).getChildCount() != count) {
                    dotDrawable = new StackedDotDrawable(count,
                            AndroidUtils.dpToPx(FxApplication.appContext, 24.0F),
                            AndroidUtils.dpToPx(FxApplication.appContext, 2.0F),
                            FxApplication.appContext.getResources().getColor(R.color.ry),
                            AndroidUtils.dpToPx(FxApplication.appContext, 18.0F),
                            R.drawable.a8i);
                }
                final StackedDotDrawable circleGroupDrawable = (StackedDotDrawable) dotDrawable;

                for(int i = 0; i < count; i++) {
                    // Each callback writes its bitmap into the dot at its own index, then redraws
                    // the drawable.
                    final int childIndex = i;
                    String url = data.getNewGuestDesc().descs.get(i);
                    // Loads are asynchronous, and each result goes into the drawable captured for
                    // this bind.
                    Glide.with(container.getContext()).asBitmap().load(url)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.a8i))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    circleGroupDrawable.getChild(childIndex).setBitmap(resource);
                                    circleGroupDrawable.invalidateSelf();
                                }
                            });
                }

                // Setting the background also stores the drawable for reuse on the next bind.
                container.setBackgroundDrawable(dotDrawable);

            } else {
                ViewUtils.hide(container, descView);
            }
        }

        // 按消息标签返回图标
        private int tagIconRes(int msgTag) {
            switch (msgTag) {
                case 1:
                    return R.drawable.aay;
                case 2:
                    return R.drawable.aaz;
                case 5:
                    return R.drawable.ab7;
                case 6:
                    return R.drawable.ab0;
                default:
                    return R.drawable.ab5;
            }
        }
    }
}
