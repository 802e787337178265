/*
 * Shows saved video drafts as rows of cover, title, edit and delete controls, and reports taps on
 * edit or delete to a DraftActionListener. Each bound row stores its draft as the tag of both
 * buttons. The row's one click handler reads the draft back from the tapped view, so no position
 * lookup is needed. GroupInfo is a draft subclass that adds a group title and a content-or-title
 * type.
 */
package com.zaltatro.fanxing.shortvideo.draft.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class VideoDraftAdapter extends ViewHolderAdapter {

    private Context context;
    /**
     * Receives edit and delete requests; if it is null, taps are ignored.
     */
    private DraftActionListener listener;

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoDraftAdapter(Context context, DraftActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BaseRecyclerAdapter.BaseViewHolder<VideoDraft> createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row root keeps the layout
        // params declared in its layout.
        final View convertView = LayoutInflater.from(context).inflate(R.layout.dn, parent, false);
        return new DraftViewHolder(convertView);
    }

    class DraftViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {

        TextView editView;
        TextView titleView;
        TextView deleteView;
        SVFrescoImageView coverView;

        /**
         * 4 dp converted to pixels once per holder and reused for every cover bind.
         */
        float cornerRadius;

        @Override
        public void bindData(Object item) {
            bindDraft((VideoDraft) item);
        }

        public DraftViewHolder(View itemView) {
            super(itemView);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.va);
            deleteView = (TextView) itemView.findViewById(R.id.vb);
            editView = (TextView) itemView.findViewById(R.id.ve);
            titleView = (TextView) itemView.findViewById(R.id.vc);
            cornerRadius = AndroidUtils.dpToPx(itemView.getContext(), 4.0F);
        }

        public void bindDraft(VideoDraft data) {
            // A null draft returns early and leaves the row showing whatever the previous bind put
            // there.
            if (data == null) {
                return;
            }

            // The title comes from the session when one exists. An empty title or a missing
            // session shows the placeholder text instead.
            if (data.getSession() != null) {
                if (!TextUtils.isEmpty(data.getSession().getVideoTitle())) {
                    titleView.setText(data.getSession().getVideoTitle());
                } else {
                    titleView.setText("标题为空");
                }
            } else {
                titleView.setText("标题为空");
            }

            editView.setOnClickListener(this);
            // Re-tagging on every bind keeps a reused row's buttons pointing at its current draft,
            // not the one it showed before.
            editView.setTag(data);

            deleteView.setOnClickListener(this);
            deleteView.setTag(data);

            // The cover path is a local file, so it is loaded as a file URL, with a color
            // placeholder while loading and corners rounded by cornerRadius.
            DraweeLoader.of(coverView)
                    .setPlaceholder(R.color.o_)
                    .setUrl("file://" + data.getCoverPath())
                    .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                    .load();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vb:
                    // Delete and edit both read the draft from the tag set in bindDraft and skip
                    // the listener call if either the tag or the listener is null.
                    VideoDraft draft = (VideoDraft) v.getTag();
                    if (draft != null && listener != null) {
                        listener.onDelete(draft);
                    }
                    break;
                case R.id.ve:
                    VideoDraft entity = (VideoDraft) v.getTag();
                    if (entity != null && listener != null) {
                        listener.onEdit(entity);
                    }
                    break;
            }
        }
    }

    /**
     * A VideoDraft that also carries a group heading and a type. The type constants are bit
     * values, TYPE_CONTENT 1 and TYPE_TITLE 2, and a new instance defaults to content.
     */
    public static class GroupInfo extends VideoDraft {
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_TITLE = 1 << 1;

        String groupTitle;
        int type = TYPE_CONTENT;

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public interface DraftActionListener {
        void onDelete(VideoDraft draft);

        void onEdit(VideoDraft draft);
    }
}
