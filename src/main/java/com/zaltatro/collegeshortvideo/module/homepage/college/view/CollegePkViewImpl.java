/*
 * Shows PK entries as inflated rows in a LinearLayout from the host's header; the layout's first
 * child is a title and stays in place. Each row belongs to a PkItemHolder kept in holders.
 * clearItemsKeepTitle detaches all rows, and renderItems reuses any holder whose row has no parent
 * before inflating new ones. pkItems remembers the last list shown, so showError can leave it on
 * screen instead of hiding the section.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CollegePkViewImpl implements CollegePkView {

    /**
     * Grows to the largest row count ever shown and never shrinks; detached holders wait here to
     * be reused.
     */
    private List<PkItemHolder> holders;
    class PkItemHolder{
        ImageView coverImage;
        View itemView;
        TextView nameText;
    }


    private LinearLayout container ;
    private List<PKItemEntity> pkItems;
    private View.OnClickListener clickListener;
    private Drawable placeholderDrawable;

    public CollegePkViewImpl(CollegeHost mHomeCollegeContext) {
        this.clickListener = mHomeCollegeContext.getClickListener();
        container = (LinearLayout) ViewUtils.findView(mHomeCollegeContext.getHeaderView(), R.id.awf);
        // Built once and shared as the Glide placeholder for every cover.
        placeholderDrawable = BgIconDrawable.createWithColor("#10FFFFFF",R.drawable.sf,1f);
        holders = new ArrayList<>(3);
    }

    @Override
    public void showPkItems(List<PKItemEntity> data) {
        pkItems = data;
        renderItems(data);
        ViewUtils.show(container);
    }

    private void renderItems(List<PKItemEntity> data) {
        clearItemsKeepTitle();
        // Example: a first call with three items inflates three holders. A later call with two
        // items detaches all rows, reuses the first two free holders and leaves the third unused
        // in the pool.
        for(PKItemEntity datum:data){
            PkItemHolder viewHolder = null;
            for(PkItemHolder holder:holders){
                // A holder is free only once its row has been removed from the container, so no
                // row is added twice.
                if(holder.itemView!=null&&holder.itemView.getParent()==null){
                    viewHolder = holder;
                    break;
                }
            }
            if(viewHolder==null){
                viewHolder = new PkItemHolder();
                holders.add(viewHolder);
                // attachToRoot is false: the container supplies the layout params, and the addView
                // call below attaches the row.
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad,container,false);
                ImageView cover = (ImageView) ViewUtils.findView(view,R.id.gv);
                TextView pkName = (TextView) ViewUtils.findView(view,R.id.gu);
                viewHolder.itemView = view;
                viewHolder.coverImage = cover;
                viewHolder.nameText = pkName;
            }
            Glide.with(container.getContext()).load(datum.school_activity_img)
                    .apply(new RequestOptions().placeholder(placeholderDrawable)).into(viewHolder.coverImage);
            if(!TextUtils.isEmpty(datum.getActivity_name())){
                viewHolder.nameText.setText(datum.getActivity_name());
            } else {
                // Fixed fallback label for entries that have no activity name.
                viewHolder.nameText.setText("比赛活动");
            }
            // Stores the entry on the cover so the shared click listener can read which item was
            // tapped.
            viewHolder.coverImage.setTag(R.id.gv,datum);
            viewHolder.coverImage.setOnClickListener(clickListener);
            container.addView(viewHolder.itemView);
        }
    }

    private void clearItemsKeepTitle() {
        // With zero or one child there is nothing besides the title, so nothing is removed.
        if(container.getChildCount()>1){
            View titleView  = container.getChildAt(0);
            container.removeAllViews();
            container.addView(titleView);
        }
    }

    @Override
    public void showEmpty() {
        ViewUtils.hide(container);
        clearItemsKeepTitle();
        // Forgetting the list lets a later showError hide the section.
        pkItems = null;
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // An error hides the section only when nothing is being shown; items already on screen
        // stay visible.
        if(pkItems==null||pkItems.size()==0){
            ViewUtils.hide(container);
        }
    }
}
