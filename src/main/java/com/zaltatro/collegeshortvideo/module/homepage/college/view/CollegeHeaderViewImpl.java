/*
 * Fills the college header, taken from the host's header view, with a school name, a banner and a
 * badge. showBrand loads both images through Glide and shows local placeholders until they arrive.
 * showCollegeName sets only the name and puts both images back to those same placeholders.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.CollegeBrand;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class CollegeHeaderViewImpl implements CollegeHeaderView {
    private ImageView bannerImage;
    private ImageView badgeImage;
    private TextView schoolNameText;
    private View contentView;
    public CollegeHeaderViewImpl(CollegeHost context) {
        View root = context.getHeaderView();
        bannerImage = (ImageView) ViewUtils.findView(root,R.id.awj);
        badgeImage = (ImageView) ViewUtils.findView(root,R.id.awk);
        schoolNameText = (TextView) ViewUtils.findView(root,R.id.awl);
        contentView = ViewUtils.findView(root,R.id.awm);
        // Puts a white border drawable behind the badge image.
        badgeImage.setBackgroundDrawable(BorderTransform.createDrawable(Color.WHITE));

        // Sends taps on the content area to the host's shared click listener.
        ViewUtils.setClickListeners(context.getClickListener(),contentView);
    }

    @Override
    public void showBrand(CollegeBrand collegeBrand) {
        // Skips every update once the hosting activity is destroyed, because a Glide load cannot
        // be started for a destroyed activity.
        if(!AndroidUtils.isActivityDestroyed(schoolNameText.getContext())){
            schoolNameText.setText(collegeBrand.school);
            Glide.with(bannerImage.getContext()).load(collegeBrand.banner).apply(new RequestOptions().placeholder(R.drawable.a9e)).into(bannerImage);
            Glide.with(bannerImage.getContext()).load(collegeBrand.school_badge).apply(new RequestOptions().placeholder(R.drawable.a9f)).into(badgeImage);

        }
    }
    @Override
    public void showCollegeName(String name) {
        schoolNameText.setText(name);
        // Unlike showBrand, this path has no destroyed-activity check and loads nothing from the
        // network.
        badgeImage.setImageResource(R.drawable.a9f);
        bannerImage.setImageResource(R.drawable.a9e);
    }

}
