/*
 * Fills one ranked user card in the host's header. The container id passed in locates the card,
 * and the other resource ids set its backgrounds, rank icon and default head image. bind shows the
 * first user's avatar and name on the card. showEmptySlot hides the avatar and puts back a fixed
 * placeholder name. Taps on the card go to the host's shared click listener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.TopUser;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.List;

public class TopUserSlot {
    private ImageView defaultHeadImage;
    private TextView nameText;
    private ImageView avatarImage;
    private ImageView rankImage;
    private View topBackground;
    private View bottomBackground;
    private View itemView;

    /**
     * After the container id come, in order, the top background, bottom background, rank image and
     * default head image resources.
     */
    public TopUserSlot(CollegeHost context, int containerMargenId, int backgroundRes, int bgBottomRes, int rankImgRes, int headent) {
        View rootView = context.getHeaderView();
        this.itemView = ViewUtils.findView(rootView,containerMargenId);
        avatarImage = (ImageView) ViewUtils.findView(itemView,R.id.j5);
        defaultHeadImage = (ImageView) ViewUtils.findView(itemView,R.id.j4);
        rankImage = (ImageView) ViewUtils.findView(itemView,R.id.j7);
        nameText = (TextView) ViewUtils.findView(itemView,R.id.j8);
        topBackground = ViewUtils.findView(itemView,R.id.j3);
        bottomBackground = ViewUtils.findView(itemView,R.id.j6);
        topBackground.setBackgroundResource(backgroundRes);
        bottomBackground.setBackgroundResource(bgBottomRes);
        defaultHeadImage.setImageResource(headent);
        rankImage.setImageResource(rankImgRes);
        ViewUtils.setClickListeners(context.getClickListener(),itemView);
    }

    /**
     * Only index 0 is read, so data must hold at least one element; a null first element resets
     * the slot. Nothing happens if the activity is already destroyed.
     */
    public void bind(List<TopUser> data){
        if(!AndroidUtils.isActivityDestroyed(avatarImage.getContext())){
            TopUser topUser = data.get(0);
            if(topUser==null){
                showEmptySlot();
            }else {
                // request the larger avatar variant
                if(!TextUtils.isEmpty(topUser.pic)){
                    // Changes the pic field on the TopUser object itself, so anyone else reading
                    // that object sees the new address.
                    if(topUser.pic.contains("kugouicon/165")){
                        topUser.pic = topUser.pic.replace("kugouicon/165","kugouicon/400");
                    }
                }
                Glide.with(avatarImage.getContext()).load(topUser.pic).into(avatarImage);
                Drawable icon = avatarImage.getContext().getResources().getDrawable(R.drawable.a9i);
                // Bounds must be set before setCompoundDrawables can draw the icon.
                icon.setBounds(0,0,icon.getMinimumWidth(),icon.getMinimumHeight());
                nameText.setText(topUser.nickname);
                nameText.setCompoundDrawables(icon,null,null,null);
                // The bottom background is slightly transparent while a user is shown and fully
                // opaque when the slot is empty.
                bottomBackground.setAlpha(0.9f);
                avatarImage.setVisibility(View.VISIBLE);
            }

        }

    }

    public void showEmptySlot() {
        // Only the avatar is hidden; defaultHeadImage keeps the image it was given in the
        // constructor.
        avatarImage.setVisibility(View.GONE);
        // Fixed placeholder name for an empty slot.
        nameText.setText("虚位以待");
        bottomBackground.setAlpha(1f);
        nameText.setCompoundDrawables(null,null,null,null);
    }
}
