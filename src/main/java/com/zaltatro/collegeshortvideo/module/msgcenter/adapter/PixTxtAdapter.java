/*
 * Adapts picture-and-text messages, picking a holder for each item by the message type id the
 * entity reports: 0 gives a cover layout, 1 a video layout, and anything else a text layout,
 * including -1 for a null item. The int passed to the constructor goes to every holder as
 * layoutType. The cover and video holders fill title, description and cover only when it is 3,
 * while the time label is filled for any value. All holders extend DefaultViewHolder, whose
 * bindData casts the item and calls bind.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 图文消息列表的Adapter
 * 按消息类型选择布局
 */
public class PixTxtAdapter extends ViewHolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> {

    /**
     * Fixed for the adapter's life; each holder keeps its own copy from when it was created.
     */
    private int itemType;

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public PixTxtAdapter(int mType) {
        itemType = mType;
    }


    @Override
    public int getItemViewType(int position) {
        SVMsgPixTxtEntity data = getItem(position);
        // A missing item maps to -1, which createItemHolder sends to the text layout.
        return data != null ? data.getMsgTypeId() : -1;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> rh;
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p3, parent, false);
            rh = new CoverViewHolder(itemView, itemType);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p6, parent, false);
            rh = new VideoViewHolder(itemView, itemType);

        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cb, parent, false);
            rh = new TextViewHolder(itemView, itemType);
        }

        return rh;
    }

    static class DefaultViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        /**
         * Base holder. bind does nothing here, and subclasses override it.
         */
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data) {
            bind((SVMsgPixTxtEntity) data);
        }

        public void bind(SVMsgPixTxtEntity data) {

        }
    }

    public static class CoverViewHolder extends DefaultViewHolder{
        private int layoutType;

        TextView timeView;
        SVFrescoImageView coverView;
        TextView titleView;
        TextView descView;

        public CoverViewHolder(View itemView, int layoutType) {
            super(itemView);
            this.layoutType = layoutType;
            // The cover and video layouts share these view ids, so both holders find the same
            // fields.
            timeView = (TextView) itemView.findViewById(R.id.az4);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.axo);
            titleView = (TextView) itemView.findViewById(R.id.azi);
            descView = (TextView) itemView.findViewById(R.id.axt);
        }

        @Override
        public void bindData(Object data) {
            bind((SVMsgPixTxtEntity) data);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {

            // Multiplying by 1000L turns the seconds value into milliseconds in long arithmetic
            // before the relative format.
            timeView.setText(DateUtils.formatRelativeTime(data.time * 1000L));
            // Title, description and cover are set only for layout type 3; for other types only
            // the time label is bound.
            if (layoutType == 3) {
                titleView.setText(data.title);
                descView.setText(data.desc);

                // Corner radius is 4dp converted to pixels for the rounded cover.
                DraweeLoader.of(coverView)
                        .setUrl(data.video_cover)
                        .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(coverView.getContext(), 4.0F)))
                        .setPlaceholder(R.drawable.cl)
                        .load();
            }
        }
    }

    public static class TextViewHolder extends DefaultViewHolder {
        private int layoutType;

        TextView timeView;
        ImageView coverView;
        TextView titleView;
        TextView descView;

        public TextViewHolder(View itemView, int layoutType) {
            super(itemView);

            this.layoutType = layoutType;
            // The text layout uses its own ids, different from the cover and video layouts.
            timeView = (TextView) itemView.findViewById(R.id.q3);
            // Here coverView is a plain ImageView, not the Fresco view the other holders use.
            coverView = (ImageView) itemView.findViewById(R.id.q4);
            titleView = (TextView) itemView.findViewById(R.id.q5);
            descView = (TextView) itemView.findViewById(R.id.q6);

        }

        @Override
        public void bindData(Object data) {
            bind((SVMsgPixTxtEntity) data);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
        }
    }

    public static class VideoViewHolder extends DefaultViewHolder {

        private int layoutType;
        TextView timeView;
        SVFrescoImageView coverView;
        TextView titleView;
        TextView descView;

        public VideoViewHolder(View itemView, int layoutType) {
            super(itemView);
            this.layoutType = layoutType;
            timeView = (TextView) itemView.findViewById(R.id.az4);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.axo);
            titleView = (TextView) itemView.findViewById(R.id.azi);
            descView = (TextView) itemView.findViewById(R.id.axt);
        }

        @Override
        public void bindData(Object data) {
            bind((SVMsgPixTxtEntity) data);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {

            // Binds the same way as CoverViewHolder: the time is always set, and the rest only for
            // layout type 3.
            timeView.setText(DateUtils.formatRelativeTime(data.time * 1000L));
            if (layoutType == 3) {
                titleView.setText(data.title);
                descView.setText(data.desc);

                DraweeLoader.of(coverView)
                        .setUrl(data.video_cover)
                        .setRoundingParams(RoundingParams.fromCornersRadius(AndroidUtils.dpToPx(coverView.getContext(), 4.0F)))
                        .setPlaceholder(R.drawable.cl)
                        .load();

            }
        }
    }
}
