/*
 * A RecyclerView adapter that shows a three-column grid of opus covers. The constructor derives a
 * fixed cell size from the screen width. Each bind picks a cover URL, adapts it to that size
 * string, and loads it with Glide into a target that reports the same fixed size. The list is
 * owned by the adapter and is filled or replaced through updateData. When demo mode is on, a badge
 * marks items flagged as demo.
 */
package com.zaltatro.collegeshortvideo.module.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpusAdapter extends RecyclerView.Adapter {
    /** 假数据等标识 */
    private boolean demoMode;

    /**
     * Weak reference, so the adapter does not keep the fragment alive; binding falls back to the
     * view's context once it is cleared.
     */
    private final WeakReference<Fragment> fragmentRef;
    private final int itemWidth, itemHeight;
    private final String itemSize;
    private List<OpusInfo> opusList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOpusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOpus((OpusViewHolder) holder, position);
    }

    public OpusAdapter(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
        // The screen width less one dp is split into three columns, and the height is 1.6 times
        // the width, rounded. For example, a 1080 px screen with 1 dp = 3 px gives 1077 / 3 = 359,
        // then (int)(574.4 + 0.5) = 574, so itemSize is "359x574".
        int width = AndroidUtils.getScreenWidth(fragment.getActivity()) - AndroidUtils.getOneDpInPx(fragment.getActivity());
        itemWidth = width / 3;
        itemHeight = (int) (1.6f * itemWidth + 0.5f);
        itemSize = String.format(Locale.getDefault(), "%dx%d", itemWidth, itemHeight);
    }

    /**
     * 设置打开demo标数据
     */
    public void setDemoMode(boolean enableDemoSymbol) {
        this.demoMode = enableDemoSymbol;
    }

    /**
     * Each inflated cell is forced to the precomputed size, so the layout's own dimensions are
     * overridden.
     */
    public OpusViewHolder createOpusViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        return new OpusViewHolder(view);
    }

    public void bindOpus(OpusViewHolder holder, int position) {
        OpusInfo info = opusList.get(position);
        // With demo mode off, the badge's visibility is not touched and keeps whatever the layout
        // or a previous binding set.
        if (demoMode) {
            holder.demoBadge.setVisibility((info.is_demo == 1) ? View.VISIBLE : View.GONE);
        }
        // The GIF cover takes priority over the list cover; if both are empty, Glide is given an
        // empty string.
        String url = "";
        if (!TextUtils.isEmpty(info.getGif_cover())) {
            url = info.getGif_cover();
            // Only http URLs ending in one of the listed image extensions are resized; any other
            // GIF cover URL is loaded unchanged.
            if(url.matches("^http.*(.jpg|.jpeg|.png|.bmp)")) {
                url = ImageUrlHelper.adaptImageUrl(url, itemSize);
            }
        } else if (!TextUtils.isEmpty(info.getListShowCover())) {
            url = ImageUrlHelper.adaptImageUrl(info.getListShowCover(), itemSize);
        }
        final int[] target = new int[2];
        // Parses the size back out of itemSize so the Glide target below can report it without
        // waiting for layout.
        parseSize(target, itemSize);
        Fragment fragment = fragmentRef.get();
        (fragment == null ? Glide.with(holder.itemView.getContext())
                : Glide.with(fragment)).asDrawable()
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(new DrawableImageViewTarget(holder.coverImage) {
                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Supplying the size directly makes Glide decode at the cell size instead
                        // of measuring the ImageView.
                        cb.onSizeReady(target[0], target[1]);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return opusList.size();
    }
    
    /**
     * Matches the divide-by-three used for itemWidth in the constructor.
     */
    public int getColumnCount() {
        return 3;
    }

    public boolean isOpusListEmpty() {
        return opusList.isEmpty();
    }

    /**
     * Expects a "WIDTHxHEIGHT" string; if splitting or parsing fails, it fills the fixed fallback
     * size instead of throwing.
     */
    private static void parseSize(int[] target, String size) {
        try {
            String[] pixels = size.split("x");
            target[0] = Integer.parseInt(pixels[0]);
            target[1] = Integer.parseInt(pixels[1]);
        } catch (Exception e) {
            // fill with default size
            target[0] = 373;
            target[1] = 497;
        }
    }

    /**
     * 刷新数据
     */
    public void updateData(List<OpusInfo> list, boolean isClean) {
        if (isClean) {
            opusList.clear();
        }
        opusList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it skip the notify in updateData.
     */
    public List<OpusInfo> getOpusList() {
        return opusList;
    }

    public static final class OpusViewHolder extends RecyclerView.ViewHolder {
        ImageView  coverImage, demoBadge;
        public OpusViewHolder(View view) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.qt);
            demoBadge = (ImageView) view.findViewById(R.id.qu);
        }
    }
}
