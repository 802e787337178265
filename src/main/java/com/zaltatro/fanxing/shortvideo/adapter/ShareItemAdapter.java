/*
 * Shows a row of share targets and passes the one the user taps to a ShareController created for
 * the given activity. The caller fills in the share content through shareVideo before the user
 * chooses a target, and calls release when done so the controller can clean up. The items are
 * fixed in the constructor by id, in a set order.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.core.task.Task;

/**
 * 分享选项Adapter
 *
 */

public class ShareItemAdapter extends ViewHolderAdapter {
    private ShareController playerHelper;

    public ShareItemAdapter(Activity activity) {
        // The controller owns share state and execution; this adapter only lists its items and
        // forwards selections.
        playerHelper = new ShareController(activity, 5);
        // The ids are given in display order, so the row shows the targets in exactly this
        // sequence.
        setData(playerHelper.getItemProvider().getItemsByIds(3, 4, 1, 2, 5, 10));
        setOnItemClickListener(shareClickListener);
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dq, parent, false));
    }

    /**
     * Sets every field before buildShareUrl, so the URL is built from this video's values and not
     * from the previous ones.
     */
    public void shareVideo(String nickname, String collage, String title, String topic, String videoId, String imagePath) {
        playerHelper.setNickName(nickname);
        playerHelper.setTitle(title);
        playerHelper.setTopic(topic);
        // Builds the description from a string resource, formatted with the nickname and the
        // college.
        playerHelper.setDescription(playerHelper.getContext().getResources().getString(R.string.adc, nickname, collage));
        playerHelper.setVideoId(videoId);
        // Callers pass only the image's relative path; the media host prefix is added here.
        playerHelper.setImagePath("http://media-cdn.example/" + imagePath);
        playerHelper.buildShareUrl();
    }

    /**
     * Checks for null before calling onDestroy on the controller.
     */
    public void release() {
        if (playerHelper != null) {
            playerHelper.onDestroy();
        }
    }

    private OnItemClickListener shareClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Skips the share when the position has no item.
            Task item = (Task) getItem(position);
            if (item != null && playerHelper != null) {
                playerHelper.onShareItemSelected(item);
            }
        }
    };

    public class ShareItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView imageView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.vh);
        }

        @Override
        public void bindData(Object obj) {
            bind((Task) obj);
        }

        public void bind(Task shareItem) {
            // Uses the item's id directly as a drawable resource, so every share id must also be a
            // valid drawable id.
            imageView.setImageResource(shareItem.getId());
        }
    }

}
