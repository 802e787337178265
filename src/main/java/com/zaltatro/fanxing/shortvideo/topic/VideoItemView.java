/*
 * Holds one list item's cover image and video layout for the playlist code, and decides whether
 * the item counts as off screen. The cover counts as on screen only when its visible part contains
 * the cover's centre point. A reused Rect holds that visible part and is emptied when the item
 * leaves the window.
 */
package com.zaltatro.fanxing.shortvideo.topic;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.modul.playlist.VideoLayout;
import com.zaltatro.fanxing.modul.playlist.VideoLayoutHolder;

/**
 * 包名：com.zaltatro.fanxing.shortvideo.topic
 */
public class VideoItemView implements VideoLayoutHolder {

    public ImageView coverImage;
    public View itemView;

    private VideoLayout videoLayout;
    private Rect visibleRect;

    public VideoItemView(View itemView) {
        this.itemView = itemView;

        coverImage = (ImageView) itemView.findViewById(R.id.aqd);
        videoLayout = (VideoLayout) itemView.findViewById(R.id.a9b);

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if(visibleRect != null) {
                    visibleRect.setEmpty();
                }
            }
        });
    }

    @Override
    public VideoLayout getVideoLayout() {
        return videoLayout;
    }

    @Override
    public boolean isOffScreen() {
        boolean offsceen = true;

        if(coverImage.getVisibility() == View.VISIBLE) {
            final int coverHeight = coverImage.getHeight();
            final int coverWidth = coverImage.getWidth();
            // A cover that is hidden, or not laid out yet (zero width or height), stays off
            // screen.
            if(coverHeight != 0 && coverWidth != 0) {
                if(visibleRect == null) {
                    visibleRect = new Rect();
                }
                coverImage.getLocalVisibleRect(visibleRect);
                final int midHeight = (int) (coverHeight * 1.0f / 2);
                final int midWidth = (int) (coverWidth * 1.0f / 2);
                // Both centre lines must lie strictly inside the visible rect. For example, a
                // 300x400 cover has its centre at (150, 200); if only rows 250 to 400 show, top
                // 250 is not below 200, so the item is off screen.
                if(visibleRect.top < midHeight && visibleRect.bottom > midHeight) {
                    if(visibleRect.left < midWidth && visibleRect.right > midWidth) {
                        offsceen = false;
                    }
                }
            }
        }

        return offsceen;
    }
}
