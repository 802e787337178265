package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

/**
 * Comments left on the user's videos. The rows are those of LikeMeAdapter: the reply button and
 * the avatar report to the listener, and a tap on the row opens the commented video.
 */
public class CommentAdapter extends LikeMeAdapter {

    public interface CommentListener extends LikeMeAdapter.LikeMeClickListener, LikeMeBaseAdapter.ItemActionListener {
        /**
         * A tap on the row content opens the comment like any tap on the item.
         */
        @Override
        default void onLikeClick(int position) {
            onItemClick(null, position);
        }
    }

    public void setCommentListener(CommentListener listener) {
        setOnItemClickListener(listener);
    }

    /**
     * After removeItemAt: the rows below the removed one move up, so their positions are bound
     * again.
     */
    public void notifyItemRemovedAt(int position) {
        int count = getItemCount() - position;
        if (position >= 0 && count > 0) {
            notifyItemRangeChanged(position, count);
        }
    }
}
