/*
 * Builds RecyclerView rows for system messages. onCreateViewHolder inflates a row and wraps it in
 * SystemMsgViewHolder, which looks up its four views once and fills them in bindData. Binding
 * turns the timestamp in seconds into a relative time, hides the title when it is empty, and shows
 * the cover only when the pics string yields a first address, which Glide then loads. msgType is
 * only stored and read back through getMsgType.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SystemMsgDetailEntity;

/**
 * System notices of the message centre, in the text row of the message lists: time, title, text
 * and the first picture when there is one.
 */
public class SystemMsgAdapter extends ViewHolderAdapter<SystemMsgDetailEntity, BaseRecyclerAdapter.BaseViewHolder<SystemMsgDetailEntity>> {
    private final Context context;
    /**
     * Fixed at construction; this class does not use it to choose layouts or rows.
     */
    private final int msgType;

    public SystemMsgAdapter(Context context, int msgType) {
        this.context = context;
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    @Override
    public com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder<SystemMsgDetailEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same row.
        return createItemHolder(parent, viewType);
    }

    /**
     * Public, so other code can build the same holder; inflating with attachToRoot false leaves
     * attaching the row to the RecyclerView.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SystemMsgDetailEntity> createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cb, parent, false);
        return new SystemMsgViewHolder(itemView);
    }

    static class SystemMsgViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SystemMsgDetailEntity> {
        TextView timeView;
        ImageView coverView;
        TextView titleView;
        TextView descView;

        SystemMsgViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.q3);
            coverView = (ImageView) itemView.findViewById(R.id.q4);
            titleView = (TextView) itemView.findViewById(R.id.q5);
            descView = (TextView) itemView.findViewById(R.id.q6);
        }

        @Override
        public void bindData(SystemMsgDetailEntity data) {
            // A null item leaves the row untouched, so a recycled row keeps the previous message's
            // content.
            if (data == null) return;
            // timestamp is in seconds
            timeView.setText(DateUtils.formatRelativeTime(data.timestamp * 1000L));
            titleView.setText(data.title);
            // Visibility is set both ways because a recycled row may have hidden the title for an
            // earlier item.
            titleView.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
            descView.setText(data.text);
            String pic = firstPic(data.pics);
            if (TextUtils.isEmpty(pic)) {
                // The cover is hidden rather than only left unloaded, so a recycled row does not
                // keep showing an earlier picture.
                coverView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(View.VISIBLE);
                Glide.with(coverView.getContext()).load(pic).into(coverView);
            }
        }

        /**
         * pics holds one url or several separated by commas.
         */
        private static String firstPic(String pics) {
            if (TextUtils.isEmpty(pics)) return null;
            int comma = pics.indexOf(',');
            // For example, " a.jpg , b.jpg" gives "a.jpg". A leading comma gives an empty string,
            // which bindData treats as no picture.
            return (comma < 0 ? pics : pics.substring(0, comma)).trim();
        }
    }
}
