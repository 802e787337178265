/*
 * Shared base adapter for the fans and following lists. It holds the host flag, a row holder whose
 * constructor looks up the badge, avatar, name, school, signature and follow views, and a listener
 * type that adds follow and school callbacks to the base item click. Subclasses bind the rows and
 * copy the host flag into each holder when they create it. Row removal keeps the data list and the
 * adapter positions in step by skipping the header rows.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

public class FansFollowBaseAdapter<T> extends ViewHolderAdapter<T,BaseRecyclerAdapter.BaseViewHolder<T>> {
    /**
     * Looks up every row view once, in the constructor. bindData does nothing here, so subclasses
     * override it to fill the views.
     */
    static class BaseViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {
        ImageView vipIcon;
        SVFrescoImageView avatarImage;
        TextView nameText;
        TextView schoolText;
        TextView signText;
        TextView followButton;

        /**
         * A subclass fills this from the adapter's flag when it creates the holder, so holders
         * created before a later setHostState call keep the old value.
         */
        boolean hostState;

        public BaseViewHolder(View itemView) {
            super(itemView);
            vipIcon = (ImageView) itemView.findViewById(R.id.axp);
            avatarImage = (SVFrescoImageView) itemView.findViewById(R.id.axo);
            nameText = (TextView) itemView.findViewById(R.id.axr);
            schoolText = (TextView) itemView.findViewById(R.id.axs);
            signText = (TextView) itemView.findViewById(R.id.axt);
            followButton = (TextView) itemView.findViewById(R.id.axq);

        }

        @Override
        public void bindData(T data) {

        }
    }
    private boolean hostState;
    public boolean isHostState() {
        return hostState;
    }
    public void setHostState(boolean hostState) {
        this.hostState = hostState;
    }
    @Override
    public void removeItemAt(int position) {
        // the adapter position includes the header rows, the data list does not
        int realIndex = position - getHeaderCount();
        // Read before the removal, so the range check below uses the count that matched the old
        // positions. Example: with one header, position 3 removes list index 2 and notifies
        // position 3.
        final int itemCount = getItemCount();
        if (realIndex >= 0 && realIndex < dataList.size()) {
            dataList.remove(realIndex);
        }
        if (position >= 0 && position < itemCount) {
            notifyItemRemoved(position);
            // Row 0 is also redrawn after each notified removal.
            notifyItemChanged(0);
        }
    }
    public void setItemClickListener(ItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public interface ItemClickListener extends BaseRecyclerAdapter.OnItemClickListener{
        /**
         * v receives the mutual state the row had when it was bound.
         */
        void onFollowClick(boolean v,int position);
        void onSchoolClick(String school, int position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
