/*
 * Binds a grid of video covers. Each cover is loaded through Glide at a fixed 220x300 size, with a
 * translucent placeholder and a cross-fade. The URL comes from the GIF cover when it has one,
 * otherwise from the list cover. Only static-image URLs and list covers are rewritten through
 * ImageUrlHelper into a sized variant. setOpusList copies new data in and notifies. getOpusList
 * hands out the live backing list.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.list;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class OpusAdapter extends RecyclerView.Adapter<OpusAdapter.OpusViewHolder> {
    private static final String TAG = OpusAdapter.class.getSimpleName();
    /**
     * Returned as-is by getOpusList, so outside edits change what the adapter shows without any
     * notify call.
     */
    private List<OpusInfo> opusList = new ArrayList<OpusInfo>();

    public class OpusViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        public OpusViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.jb);
        }
    }

    @Override
    public OpusViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createOpusHolder(group, i);
    }

    @Override
    public void onBindViewHolder(OpusViewHolder holder, int i) {
        bindOpusHolder(holder, i);
    }

    /**
     * May be null; in that case Glide is keyed to the cover view's context instead of the
     * fragment's lifecycle.
     */
    private Fragment fragment;

    public OpusAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public OpusViewHolder createOpusHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ay, parent, false);
        return new OpusViewHolder(convertView);
    }

    public void bindOpusHolder(OpusViewHolder holder, int position) {
        OpusInfo entity = opusList.get(position);
        // Stores the bound entity on the cover under its own view id, so code holding only the
        // view can find which item it shows.
        holder.cover.setTag(R.id.jb, entity);
        // Stays empty when both the GIF cover and the list cover are empty, and Glide then gets an
        // empty string to load.
        String url = "";
        if (!TextUtils.isEmpty(entity.getGif_cover())) {
            url = entity.getGif_cover();
            // Only static image urls get a sized variant
            if (url.matches("^http.*(.jpg|.jpeg|.png|.bmp)")) {
                url = ImageUrlHelper.adaptImageUrl(url, "220x300");
            }
        } else if (!TextUtils.isEmpty(entity.getListShowCover())) {
            url = ImageUrlHelper.adaptImageUrl(entity.getListShowCover(), "220x300");
        }
        // One-element-per-axis array so the anonymous target below can read the parsed size; it is
        // declared final for the capture.
        final int[] target = new int[2];
        // "220x300" parses to target = {220, 300}; the 373x497 fallback is used only if parsing
        // fails.
        parseCoverSize(target, "220x300");
        RequestManager requestManager;
        if (fragment != null) {
            requestManager = Glide.with(fragment);
        } else {
            requestManager = Glide.with(holder.cover.getContext());
        }
        requestManager.asDrawable().load(url).apply(RequestOptions.placeholderOf(BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.a9m, 1.0f)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500)).into(new com.bumptech.glide.request.target.DrawableImageViewTarget(holder.cover) {
            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(target[0], target[1]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return opusList.size();
    }

    public void setOpusList(List<OpusInfo> data) {
        // A null list is ignored, and the previous items and display stay as they were.
        if (data != null) {
            opusList.clear();
            opusList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<OpusInfo> getOpusList() {
        return opusList;
    }

    private static void parseCoverSize(int[] target, String size) {
        // "220x300" splits into ["220","300"]. "abc" fails in parseInt, and "220" has no second
        // part and fails on the index. Both failures land in the catch, which logs and falls back
        // to 373x497.
        try {
            String[] splits = size.split("x");
            target[0] = Integer.parseInt(splits[0]);
            target[1] = Integer.parseInt(splits[1]);
        } catch (Exception e) {
            DebugLog.warnTag(TAG, "parse size " + size + "failed");
            target[0] = 373;
            target[1] = 497;
        }

    }
}
