/*
 * Static helpers that fill a grid cell's OpusViewHolder from an OpusInfo. bindOpusItem sets the
 * title, which can carry a colored topic prefix, along with the nick name, college and relation
 * labels. It also loads a circular avatar through DraweeLoader and a cover bitmap through Glide,
 * sized by parseTargetSize from the image size string. bindOpusStatus is a separate pass that
 * toggles the distance label and the divider. bindOpusItem hides that same label, so a caller that
 * needs the distance must call bindOpusStatus after bindOpusItem.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.shortvideo.adapter.OpusGridAdapter;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.Locale;

public class OpusViewBinder {
    /**
     * Log tag used when the image size string cannot be parsed.
     */
    private static final String TAG = OpusViewBinder.class.getSimpleName();

    public static void bindOpusStatus(OpusGridAdapter.OpusViewHolder opusViewHolder,
                                      OpusInfo opus) {
        opusViewHolder.rootView.findViewById(R.id.a98).setVisibility(View.VISIBLE);
        // The a98 view is always made visible; the distance text is shown only when it is
        // non-empty and not the literal "0", so a zero distance hides the label.
        if (!TextUtils.isEmpty(opus.distance) && !"0".equals(opus.distance)) {
            opusViewHolder.nameText.setVisibility(View.VISIBLE);
            opusViewHolder.nameText.setText(opus.distance);
        } else {
            opusViewHolder.nameText.setVisibility(View.GONE);
        }
        // The divider shows only for master_status 2; every other value, including 0, hides it.
        if (opus.master_status == 2) {
            ViewUtils.show(opusViewHolder.divider);
        } else {
            ViewUtils.hide(opusViewHolder.divider);
        }
    }

    public static void bindOpusItem(Fragment fragment, OpusGridAdapter.OpusViewHolder opusViewHolder,
                                    OpusInfo model, String mImgSize, boolean mEnableTopic) {
        // A null model or holder leaves the cell untouched, so a recycled view keeps whatever it
        // showed before.
        if (model == null || opusViewHolder == null) {
            return;
        }
        // nameText doubles as the distance label; it starts hidden here and only bindOpusStatus
        // brings it back.
        ViewUtils.hide(opusViewHolder.nameText);
        ViewUtils.show(opusViewHolder.frescoCover, opusViewHolder.playCountText);

        // The topic prefix needs the flag and both a topic id and a topic title; if any of these
        // is missing, the plain title is shown and the title view is not clickable.
        if (mEnableTopic && !TextUtils.isEmpty(model.topic_id) && !TextUtils.isEmpty(model.topic_title)) {
            SpannableString ss = new SpannableString(String.format(Locale.getDefault(), "#%s %s", model.topic_title,
                    model.title));
            // The span covers '#' plus the topic title: for topic_title "abc" the text is "#abc
            // <title>" and the colored range is 0 to 4, which leaves the space and the title
            // uncolored.
            ss.setSpan(new ForegroundColorSpan(FxApplication.appContext.getResources().getColor(R.color.a3)), 0,
                    model.topic_title.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            opusViewHolder.titleText.setText(ss);
            opusViewHolder.titleText.setClickable(true);
        } else {
            opusViewHolder.titleText.setText(model.title);
            opusViewHolder.titleText.setClickable(false);
        }
        // playCountText carries the nick name here, not a count.
        opusViewHolder.playCountText.setText(model.nick_name);
        if(TextUtils.isEmpty(model.college_name)){
            ViewUtils.hide(opusViewHolder.avatarView);
        }else{
            ViewUtils.show(opusViewHolder.avatarView);
            opusViewHolder.avatarView.setText(model.college_name);
        }
        // The relation label appears only for a logged-in user with a non-empty relation.
        if(UserSession.isLoggedIn()&&!TextUtils.isEmpty(model.relation)){
            ViewUtils.show(opusViewHolder.flagText);
            opusViewHolder.flagText.setText(model.relation);
        }else{
            ViewUtils.hide(opusViewHolder.flagText);
        }
        // An image URL containing the system.gif path gets the local placeholder instead of a
        // network load; any other URL is adapted to 45x45, resolved through CdnUrl and drawn as a
        // circle.
        if (!TextUtils.isEmpty(model.img) && !model.img.contains("/fxusercmdavata/system.gif")) {
            String originUrl = CdnUrl.resolveUrl(ImageUrlHelper.adaptLogoUrl(model.img, "45x45"));
            DraweeLoader.of(opusViewHolder.frescoCover)
                    .setUrl(originUrl)
                    .setRoundingParams(RoundingParams.asCircle())
                    .setPlaceholder(R.drawable.a8x)
                    .load();
        } else {
            opusViewHolder.frescoCover.setImageResource(R.drawable.a8x);
        }
        // The cover URL stays empty when neither cover field is set, and Glide is still called
        // with the empty string.
        String coverUrl = "";
        if (!TextUtils.isEmpty(model.getGif_cover())) {
            coverUrl = model.getGif_cover();
            // matches() tests the whole URL, so only http URLs ending in one of these extensions
            // are resized; any other GIF cover URL is loaded as it is.
            if (coverUrl.matches("^http.*(.jpg|.jpeg|.png|.bmp)")) {
                coverUrl = ImageUrlHelper.adaptImageUrl(coverUrl, mImgSize);
            }
        } else if (!TextUtils.isEmpty(model.getListShowCover())) {
            // The list cover is always passed through the size adaptation.
            coverUrl = ImageUrlHelper.adaptImageUrl(model.getListShowCover(), mImgSize);
        }
        // The array is final so the anonymous targets below can read the parsed width and height.
        final int[] target = new int[2];
        parseTargetSize(target, mImgSize);
        // With a fragment, the request follows that fragment's lifecycle; without one, it is tied
        // to the cover view's context.
        if (fragment != null) {
            Glide.with(fragment).asBitmap().
                    load(coverUrl).
                    transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(500)).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(opusViewHolder.coverImage) {
                        // Reporting a fixed size makes Glide decode at the parsed dimensions
                        // straight away instead of waiting to measure the ImageView.
                        @Override
                        public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                            cb.onSizeReady(target[0], target[1]);
                        }
                    });
        } else {
            Glide.with(opusViewHolder.coverImage.getContext()).asBitmap().
                    load(coverUrl).
                    transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(500)).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(opusViewHolder.coverImage) {
                        @Override
                        public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                            cb.onSizeReady(target[0], target[1]);
                        }
                    });
        }

    }

    /**
     * Same binding with no fragment, so the Glide request uses the cover view's context.
     */
    public static void bindOpusItem(OpusGridAdapter.OpusViewHolder opusViewHolder,
                                    OpusInfo model, String mImgSize, boolean mEnableTopic) {
        bindOpusItem(null,opusViewHolder,model,mImgSize,mEnableTopic);
    }

    /**
     * Splits a "WxH" string into targetSize, so "240x320" gives {240, 320}. A null string, a
     * string without 'x' or non-numeric parts throw, are caught, and leave the fallback size
     * 373x497.
     */
    private static void parseTargetSize(int[] targetSize, String imgSize) {
        try {
            String[] s = imgSize.split("x");
            targetSize[0] = Integer.parseInt(s[0]);
            targetSize[1] = Integer.parseInt(s[1]);
        } catch (Exception e) {
            DebugLog.warnTag(TAG, "parse size " + imgSize + "failed");
            targetSize[0] = 373;
            targetSize[1] = 497;
        }
    }

}
