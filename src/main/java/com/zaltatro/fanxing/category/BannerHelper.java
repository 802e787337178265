/*
 * Shows topic banner pictures in a ViewPager that the helper creates inside a container the caller
 * supplies, and turns one page every AUTO_SCROLL_MS on the main thread. The adapter and the
 * auto-scroll Runnable both read the banners list. setContainer and setBannerData each restart the
 * cycle from the first page. The pager's attach and detach callbacks start and stop the cycle, so
 * it does not run while the pager is off screen. A tap passes the page position and its entity to
 * the listener.
 */
package com.zaltatro.fanxing.category;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic banner of the category page: the topics' pictures in a pager inside the container
 * it is given, turning to the next one every few seconds; a tap reports the topic.
 */
public class BannerHelper {

    private static final long AUTO_SCROLL_MS = 4000;

    public interface BannerClickListener {
        void onBannerClick(View view, int pos, TopicBannerEntity entity);
    }

    private final Context context;
    private final List<TopicBannerEntity> banners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private BannerClickListener bannerClickListener;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (pager != null && pager.getWindowToken() != null && banners.size() > 1) {
                // The page wraps from the last banner to the first: with 3 banners, page 2 becomes
                // (2 + 1) % 3 = 0. The Runnable posts itself again only while the pager is
                // attached and holds more than one banner, so in any other state the cycle stops
                // on its own.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
                handler.postDelayed(this, AUTO_SCROLL_MS);
            }
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SVFrescoImageView image = new SVFrescoImageView(container.getContext());
            final TopicBannerEntity entity = banners.get(position);
            DraweeLoader.of(image).setUrl(entity.getPic()).setPlaceholder(R.color.o_).load();
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(v, position, entity);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new banner list
            // replaces the old pictures instead of leaving the previous views in place.
            return POSITION_NONE;
        }
    };

    public BannerHelper(Context context) {
        this.context = context;
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    /**
     * The banner is shown in this container from now on.
     */
    public void setContainer(FrameLayout container) {
        if (container == null) {
            return;
        }
        // A pager made for an earlier container is taken out of its parent before the new one is
        // built.
        if (pager != null && pager.getParent() instanceof ViewGroup) {
            ((ViewGroup) pager.getParent()).removeView(pager);
        }
        pager = new ViewPager(context);
        pager.setAdapter(pagerAdapter);
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps only one callback pending when attach comes after the post
                // made by startAutoScroll.
                handler.removeCallbacks(autoScroll);
                handler.postDelayed(autoScroll, AUTO_SCROLL_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(autoScroll);
            }
        });
        container.removeAllViews();
        container.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        startAutoScroll();
    }

    public void setBannerData(List<TopicBannerEntity> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
        pagerAdapter.notifyDataSetChanged();
        startAutoScroll();
    }

    /**
     * Shows the first banner and turns the pages again from there.
     */
    public void startAutoScroll() {
        // Pending callbacks are removed first so that repeated calls, which setContainer and
        // setBannerData both make, still leave a single cycle running.
        handler.removeCallbacks(autoScroll);
        if (pager != null && !banners.isEmpty()) {
            pager.setCurrentItem(0, false);
            handler.postDelayed(autoScroll, AUTO_SCROLL_MS);
        }
    }
}
