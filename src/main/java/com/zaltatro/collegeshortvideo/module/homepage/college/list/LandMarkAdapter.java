/*
 * Shows a college's landmarks as cards with a cover image, a name and a video count. For the
 * user's own college, one extra "add landmark" card follows the real entries. Each card's root
 * view carries a tag under R.id.awq: either the landmark entity or the string "add_place". The
 * click listener set through setOnItemClickListener can read that tag to tell the cards apart.
 * setLandMarks replaces the data but does not notify, so the caller must refresh the adapter after
 * calling it.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.list;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LandMarkAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter and filled only by copying in setLandMarks, so later changes to the
     * caller's list are not seen here.
     */
    private List<LandMarkEntity> landMarks = new ArrayList<LandMarkEntity>();
    private Drawable itemBackground;
    private Drawable imageBackground;
    private View.OnClickListener itemClickListener;
    /**
     * When true and the list is non-empty, getItemCount reports one slot more than there are
     * landmarks.
     */
    private boolean isMyCollege;

    /**
     * Both background drawables are built lazily by the adapter, and the same two instances are
     * handed to every holder it creates.
     */
    public class LandMarkViewHolder extends RecyclerView.ViewHolder {
        View background;
        ImageView cover;
        TextView nameView;
        TextView countView;

        public LandMarkViewHolder(View itemView) {
            super(itemView);
            background = ViewUtils.findView(itemView, R.id.awo);
            cover = ViewUtils.findView(itemView, R.id.awr);
            nameView = ViewUtils.findView(itemView, R.id.aws);
            countView = ViewUtils.findView(itemView, R.id.awt);
            background.setBackgroundDrawable(getItemBackground());
            cover.setBackgroundDrawable(getImageBackground());
            // The listener is captured when the holder is created, so setOnItemClickListener must
            // run before the first holders are made; later calls do not reach existing holders.
            itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createLandMarkHolder(group, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindLandMarkHolder((LandMarkViewHolder) holder, i);
    }

    public LandMarkViewHolder createLandMarkHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.oe, parent, false);
        return new LandMarkViewHolder(convertView);
    }

    public void bindLandMarkHolder(LandMarkViewHolder holder, int position) {
        // The check runs against getItemCount, which includes the extra slot. With 3 landmarks and
        // isMyCollege true, the count is 4 and position 3 becomes the add card. That position must
        // never reach landMarks.get, whose valid indexes stop at 2.
        boolean isLast = position + 1 == getItemCount();
        // The trailing item of the own college list is the "add landmark" entry
        if (isLast && isMyCollege) {
            holder.nameView.setText("添加地标");
            ViewUtils.hide(holder.cover);
            ViewUtils.show(holder.background);
            ViewUtils.gone(holder.countView);
            // The string tag marks this card as the add entry; the other branch stores the entity
            // under the same key.
            holder.itemView.setTag(R.id.awq, "add_place");
        } else {
            LandMarkEntity landMark = landMarks.get(position);
            // Each bind starts a fresh Glide load into the reused ImageView, so a recycled card
            // gets the new cover.
            Glide.with(holder.cover.getContext()).load(landMark.getLandmark_pic()).into(holder.cover);
            holder.nameView.setText(landMark.getLandmark_name());
            ViewUtils.show(holder.countView, holder.cover);
            ViewUtils.hide(holder.background);
            int videoCount = landMark.getVideo_count();
            // A count of zero shows a "no videos" text instead of a formatted number.
            if (videoCount == 0) {
                holder.countView.setText("暂无视频");
            } else {
                holder.countView.setText(ConvertUtil.formatCount(landMark.getVideo_count()) + "个视频");
            }
            holder.itemView.setTag(R.id.awq, landMark);
        }
    }

    private Drawable getImageBackground() {
        // Created on first use and then reused for every holder of this adapter; getItemBackground
        // follows the same pattern.
        if (imageBackground == null) {
            imageBackground = BgIconDrawable.createWithResources(R.drawable.a_, R.drawable.rk, 1.0f);
        }
        return imageBackground;
    }


    private Drawable getItemBackground() {
        if (itemBackground == null) {
            itemBackground = BgIconDrawable.createWithResources(R.drawable.a_, R.drawable.ri, 1.0f);
        }
        return itemBackground;
    }

    @Override
    public int getItemCount() {
        // For example, 5 landmarks give 6 for the own college and 5 otherwise, while an empty list
        // gives 0 in both cases, so there is no lone add card.
        return landMarks.size() > 0 && isMyCollege ? landMarks.size() + 1 : landMarks.size();
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * place must not be null, because ArrayList.addAll throws on null. The flag is stored before
     * the copy, and no notify call follows.
     */
    public void setLandMarks(List<LandMarkEntity> place, boolean myCollege) {
        this.isMyCollege = myCollege;
        landMarks.clear();
        landMarks.addAll(place);
    }
}
