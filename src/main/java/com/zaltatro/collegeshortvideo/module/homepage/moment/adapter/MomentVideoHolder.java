/*
 * Shows one moment's video as a full-width cover with a play icon, and reports taps and how much
 * of the row is on screen. The constructor sizes the row and wires a click handler that reads the
 * video object from the item view's tag. bind stores that object in the tag, loads the cover with
 * Glide and drives the play icon from the load result. isMostlyVisible lets the list decide
 * whether this row qualifies for autoplay. Taps do nothing until a listener is set through
 * setOnVideoClickListener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class MomentVideoHolder extends MomentBaseHolder {
    private static final String TAG = MomentVideoHolder.class.getSimpleName();
    /**
     * Shared by all instances; isMostlyVisible returns false whenever this is false.
     */
    private static boolean autoPlayEnabled = true;

    private VideoClickListener videoClickListener;

    private ImageView coverView;
    private ImageView playIconView;

    public MomentVideoHolder(FragmentProvider fragmentProvider, View itemView) {
        super(fragmentProvider, itemView);

        coverView = (ImageView) itemView.findViewById(R.id.md);
        playIconView = (ImageView) itemView.findViewById(R.id.me);

        // 宽度铺满屏幕，高宽比 5:4
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = AndroidUtils.getSystemScreenWidth();
        // Divides before multiplying, so the height is a multiple of 5. Width 1080 gives 1080 / 4
        // = 270, times 5 = 1350; width 1082 also gives 270 * 5 = 1350.
        layoutParams.height = layoutParams.width / 4 * 5;
        itemView.setLayoutParams(layoutParams);

        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bind sets the tag to the moment's video. A row that was never bound, or one with
                // no listener yet, ignores the tap.
                OpusInfo opusInfo = (OpusInfo) v.getTag();
                if (opusInfo != null && videoClickListener != null) {
                    videoClickListener.onVideoClick(opusInfo, v);
                }
            }
        });
    }

    @Override
    public void bind(MomentEntity data) {
        // Daily moments and moments without a video hide the whole row instead of showing an empty
        // cover.
        if (!data.isSupportDaily() && data.d_video != null) {
            getItemView().setVisibility(View.VISIBLE);

            // Stored so the click handler in the constructor can hand this same object to the
            // listener.
            getItemView().setTag(data.d_video);
            Glide.with(getFragment())
                    .load(data.d_video.list_cover)
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.drawable.a1z)
                    )
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            setPlayIconVisible(false);
                            // Returning false lets Glide still update the target as it normally
                            // would; only the play icon is changed here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            setPlayIconVisible(true);
                            return false;
                        }
                    })
                    .into(coverView);
            // Shows the icon while the cover is still loading; onLoadFailed hides it again if the
            // load fails.
            setPlayIconVisible(true);
        } else {
            getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * True only on Wi-Fi with autoplay on, when the row is visible and at least three quarters of
     * its height is on screen. For a 1350-pixel row that threshold is 1350 * 3 / 4 = 1012 pixels.
     */
    public boolean isMostlyVisible() {
        if (autoPlayEnabled
                && NetworkUtils.getNetworkType(getFragment().getActivity()) == NetworkUtils.TYPE_WIFI) {
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false when no part of the row is on screen, which ends
            // the check before the height comparison.
            return getItemView().getVisibility() == View.VISIBLE
                    && getItemView().getGlobalVisibleRect(rect)
                    && rect.height() >= getItemView().getHeight() * 3 / 4;
        } else {
            return false;
        }
    }

    private void setPlayIconVisible(boolean visible) {
        playIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public MomentVideoHolder setOnVideoClickListener(VideoClickListener listener) {
        videoClickListener = listener;
        return this;
    }

    public interface VideoClickListener {
        void onVideoClick(OpusInfo opusInfo, View itemView);
    }
}
