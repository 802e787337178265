/*
 * Backs a horizontal strip of video frame thumbnails, with a spacer cell at each end and frame
 * cells between them. Each frame cell's bitmap is fetched from the FrameProvider on a background
 * task and set when the callback arrives. setFrameSizes and setCount must be called before the
 * list lays out, because widths and the cell count come only from them. ViewHolder.position lets a
 * late result for a recycled view be dropped.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.async.LifecycleHost;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class VideoFrameAdapter extends BaseAdapter {

    private static final String TAG = VideoFrameAdapter.class.getName();
    private FrameProvider provider;
    private int spaceWidth;
    private int itemWidth;
    private int lastFrameWidth;
    private int totalWidth;
    private Context context;
    /**
     * Number of frame cells, set from outside through setCount; the provider's frame count is not
     * used here.
     */
    private int count;

    public VideoFrameAdapter(Context context, FrameProvider provider) {
        this.provider = provider;
        this.context = context;
    }

    public void setFrameSizes(int width, int spaceWidth, int lastFrameWidth) {
        this.itemWidth = width;
        this.spaceWidth = spaceWidth;
        this.lastFrameWidth = lastFrameWidth;
    }

    public int getTotalWidth() {
        // Cached after the first nonzero result. It uses the provider's frame count: 5 frames with
        // item width 60 and last width 30 give 4 * 60 + 30 = 270.
        if (totalWidth == 0) totalWidth = (provider.getFrameCount() - 1) * itemWidth + lastFrameWidth;
        return totalWidth;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        // Adds the two spacer cells.
        return count + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 0: spacer at either end, 2: last frame, 1: regular frame
    @Override
    public int getItemViewType(int position) {
        // With count 3, getCount is 5: positions 0 and 4 are spacers, 3 is the last frame, and 1
        // and 2 are regular frames.
        return position == 0 || position == getCount() - 1 ? 0 : position == getCount() - 2 ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // Spacers are built anew on every call with a fixed height of 57dp and never reuse
            // convertView.
            Space spaceView = new Space(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(spaceWidth, AndroidUtils.dpToPx(parent.getContext(), 57));
            spaceView.setLayoutParams(params);
            return spaceView;
        } else {
            ViewHolder holder = null;
            // The adapter reuses views only within their view type, so the width set when a view
            // is inflated stays correct when that view is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.jc, null, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.aed);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                int width = 0;
                if (getItemViewType(position) == 2) {
                    width = lastFrameWidth;
                } else if (getItemViewType(position) == 1) {
                    width = itemWidth;
                }
                if (width > 0) {
                    params.width = width;
                }
                holder.imageView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindFrame(holder, position);
            return convertView;
        }
    }

    private void bindFrame(final ViewHolder holder, final int position) {
        // Records the latest position bound to this holder, which the callback compares against.
        holder.position = position;
        if (provider != null) {
            TaskRunner.runAsyncIfAlive(new LifecycleHost() {
                @Override
                public boolean isActive() {
                    // The task runs only while the host Activity is not finishing; any other
                    // context counts as active.
                    if (context instanceof Activity) {
                        return !((Activity) context).isFinishing();
                    }
                    return true;
                }
            }, new Task() {
                @Override
                public Object call() {
                    return getBitmap();
                }

                public Bitmap getBitmap() {
                    // The adapter position minus the leading spacer is used as the frame index.
                    return provider != null ? provider.getFrame(position - 1) : null;
                }
            }, new TaskCallback<Bitmap>() {
                @Override
                public void onResult(final Bitmap result) {
                    // If the view was rebound to another position before the decode ended, the
                    // stale bitmap is dropped.
                    if (holder.position != position) {
                        return;
                    }
                    try {
                        holder.imageView.setImageBitmap(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (result != null && !result.isRecycled()) {
                            result.recycle();
                        }
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
        }
    }

    public static final class ViewHolder {
        public ImageView imageView;
        public int position;
    }
}
