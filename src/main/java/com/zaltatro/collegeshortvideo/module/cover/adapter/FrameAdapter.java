/*
 * Supplies an AbsListView with one ImageView per frame. The owner sets the count, sizes and last
 * width through the setters before the list asks for views, because getCount and getView read
 * those fields directly. Each getView clears the view's image and tags the view with its position.
 * It then hands a frame lookup for that position to TaskRunner, with a host that counts as active
 * while the activity is not finishing. The callback writes the bitmap only if the tag still
 * matches.
 */
package com.zaltatro.collegeshortvideo.module.cover.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.fanxing.shortvideo.async.LifecycleHost;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

/**
 * The frame strip under the cover chooser: frameCount thumbnails side by side, the last one
 * lastWidth wide so the strip fills its area exactly. Frames are decoded off the main thread.
 */
public class FrameAdapter extends BaseAdapter {
    private final Activity activity;
    private final FrameProvider provider;
    /**
     * Zero until setFrameCount is called, so the list shows nothing until then.
     */
    private int frameCount;
    private int itemWidth;
    private int itemHeight;
    private int lastWidth;

    public FrameAdapter(Activity activity, FrameProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    @Override
    public int getCount() {
        return frameCount;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data object; frames are fetched by position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        // Any recycled ImageView is reused as is; its scale type was set when it was first
        // created.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // With frameCount 10, position 9 gets lastWidth and positions 0 to 8 get itemWidth, so the
        // strip is 9 × itemWidth + lastWidth wide.
        int width = position == frameCount - 1 ? lastWidth : itemWidth;
        // Set on every call, since a recycled view may still carry the last item's width.
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, itemHeight));
        // Clears the old frame so a recycled view does not show another position's bitmap while
        // the new one loads.
        imageView.setImageBitmap(null);
        // onResult compares against this tag to drop results meant for a position the view no
        // longer shows.
        imageView.setTag(position);
        // Without a provider the item stays blank.
        if (provider != null) {
            TaskRunner.runAsyncIfAlive(new LifecycleHost() {
                @Override
                public boolean isActive() {
                    return !activity.isFinishing();
                }
            }, new Task() {
                @Override
                public Object call() {
                    // A new lookup is queued on each getView call, so a position that scrolls back
                    // into view fetches its frame again.
                    return provider.getFrame(position);
                }
            }, new TaskCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    // A recycled view may show another position by now.
                    if (Integer.valueOf(position).equals(imageView.getTag())) {
                        imageView.setImageBitmap(result);
                    }
                }

                // The view keeps the blank image set above.
                @Override
                public void onEmpty() {
                }
            });
        }
        return imageView;
    }
}
