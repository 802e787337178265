/*
 * Base for the like-list adapters. It adds nothing to ViewHolderAdapter itself but provides the
 * holder types its subclasses share. SimpleViewHolder wraps a row with no looked-up views and
 * serves as the footer row. LikeViewHolder finds the avatar, cover, text, badge and quote views
 * once, in its constructor, so binding only has to set them. LikeClickListener extends the item
 * click listener with onLikeClick.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

public class LikeBaseAdapter<T> extends ViewHolderAdapter<T,BaseRecyclerAdapter.BaseViewHolder<T>> {

    static abstract class SimpleViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T>{
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Subclasses implement bindData. The fields are package-visible, so nested holders in adapters
     * of this package read and set them directly.
     */
    static abstract class LikeViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T>{
        SVFrescoImageView avatarImage;
        View contentView;
        SVFrescoImageView coverImage;
        TextView nicknameText;
        TextView timeText;
        TextView commentText;
        TextView actionText;
        ImageView badgeImage;
        View quoteLayout;
        TextView quoteUserText;
        TextView quoteContentText;

        public LikeViewHolder(View itemView) {
            super(itemView);
            avatarImage = (SVFrescoImageView) itemView.findViewById(R.id.axo);
            contentView =  itemView.findViewById(R.id.az0);
            coverImage = (SVFrescoImageView) itemView.findViewById(R.id.az1);
            nicknameText = (TextView) itemView.findViewById(R.id.az2);
            timeText = (TextView) itemView.findViewById(R.id.az4);
            actionText = (TextView) itemView.findViewById(R.id.az5);
            commentText = (TextView) itemView.findViewById(R.id.axt);
            badgeImage = (ImageView) itemView.findViewById(R.id.az3);
            quoteLayout = itemView.findViewById(R.id.amg);
            quoteUserText = (TextView) itemView.findViewById(R.id.ada);
            quoteContentText = (TextView) itemView.findViewById(R.id.amk);
        }
    }

    /**
     * The holders here cast to this type only after an instanceof check, so a plain item listener
     * gets no like callbacks.
     */
    public interface LikeClickListener extends BaseRecyclerAdapter.OnItemClickListener{
        void onLikeClick(int position);
    }
}
