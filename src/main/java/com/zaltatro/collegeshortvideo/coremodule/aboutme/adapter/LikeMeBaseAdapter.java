package com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

/**
 * Like lists of one user's page: they know whose page they show and report avatar taps.
 */
public class LikeMeBaseAdapter<T> extends LikeBaseAdapter<T> {

    public interface ItemActionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onAvatarClick(int position);
    }

    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
