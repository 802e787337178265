/*
 * Lays out a list of pictures as child views and opens a full-screen preview when one is tapped.
 * setPictures clears the layout and picks a shape by count: one picture becomes a single sized
 * frame, two or four a two-column grid, any other non-zero count a three-column grid built by
 * layoutGrid. Every cell is a rounded, center-cropped image loaded through the caller's Glide
 * RequestManager, with a badge overlay for GIF sources. The isLocal and simpleMatch flags decide
 * where images load from and how a single picture is sized, so setSimpleMatch must be called
 * before setPictures to take effect.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.widget.BlackMaskView;
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment;
import com.zaltatro.shortvideo.badge.StrokeBadge;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureLayout extends LinearLayout {

    /**
     * Last list given to setPictures; the click handler and getFrameLayout read it, so it must be
     * set before any cell is built or tapped.
     */
    private List<ImageEntry> pictures;
    private boolean isLocal;
    /**
     * When true, a single non-GIF picture spans the available width keeping its aspect ratio, and
     * remote GIF URLs get no load request.
     */
    private boolean simpleMatch;
    /**
     * One badge drawable, created on first use and shared by every GIF tag view.
     */
    private StrokeBadge tagDrawable;

    /**
     * All sizes here are pixels, fixed when the view is created, from the display width at that
     * moment.
     */
    private final int screenWidth = AndroidUtils
            .getDisplayWidth(FxApplication.appContext);
    /**
     * E.g. a 1080 px screen at density 3 gives (1080 - 120) / 3 = 320 px cells, and the two-column
     * size below gives (1080 - 105) / 2 = 487 px.
     */
    private int threeImageSize = (screenWidth - AndroidUtils.dpToPx(
            FxApplication.appContext, 40)) / 3;// 三列宫格的单元大小
    private int twoImageSize = (screenWidth - AndroidUtils.dpToPx(
            FxApplication.appContext, 35)) / 2;// 两列宫格的单元大小
    private int smallSize = AndroidUtils.dpToPx(FxApplication.appContext, 200);
    private int maxWidth = AndroidUtils.dpToPx(FxApplication.appContext, 240);// 单图最大宽度
    private int maxHeight = AndroidUtils.dpToPx(FxApplication.appContext, 336);// 单图最大高度
    /**
     * Translucent black, alpha 38 of 255, shown while each image loads.
     */
    private ColorDrawable placeholder = new ColorDrawable(Color.argb(38, 0, 0, 0));

    private ItemClickListener itemClickListener;

    private OnClickListener imageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The index tag set on each image gives the position; -1 means no tag, which still
            // reaches the item listener but skips the preview.
            int position = -1;
            if (v.getTag(R.id.i) != null) {
                position = (int) v.getTag(R.id.i);
            }
            if (PictureLayout.this.itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            if (pictures.size() > 0 && position >= 0) {
                Bundle bundle = new Bundle();
                // The cast requires the list passed to setPictures to be an ArrayList of
                // Parcelable entries, otherwise a tap throws ClassCastException.
                bundle.putParcelableArrayList("preview_images",
                        (ArrayList<? extends Parcelable>) pictures);
                bundle.putInt("preview_position", position);
                bundle.putBoolean("preview_only", true);
                SVFragContainerActivity.startFragContainer(getContext(),
                        PreviewImageFragment.class, bundle);
            }
        }
    };

    public PictureLayout(Context context) {
        super(context);
    }

    public PictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds all children on each call, so repeated calls do not stack views; an empty list
     * leaves the layout empty and a null list throws NullPointerException.
     */
    public void setPictures(List<ImageEntry> pictures, RequestManager manager, boolean isLocal) {
        this.isLocal = isLocal;
        this.pictures = pictures;
        removeAllViews();
        if (pictures.size() == 1) {
            ImageEntry bean = pictures.get(0);
            int height = isLocal ? bean.height : bean.height;
            int width = isLocal ? bean.width : bean.width;
            LayoutParams param;
            if (simpleMatch && !isGifUrl(pictures.get(0).url)) {
                // Margins come from this view's own layout params, so it must already hold
                // margin-aware params; a picture width of zero would make the division below
                // throw.
                MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
                int expectWidth = screenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
                // E.g. screen 1080, margins 30 and 30, picture 800x600: expectWidth 1020,
                // expectHeight 1020 * 600 / 800 = 765.
                int expectHeight = (int) (expectWidth * height / width + 0.5f);
                param = new LayoutParams(expectWidth, expectHeight);
            } else {
                // Otherwise the natural size is clamped, width to maxWidth and height to
                // maxHeight, each on its own, so the aspect ratio is not kept and the center crop
                // fills whatever frame results.
                if (height >= maxHeight) {
                    param = new LayoutParams(width > maxWidth ? maxWidth : width,
                            maxHeight);
                } else {
                    param = new LayoutParams(width > maxWidth ? maxWidth : width,
                            height);
                }
            }

            FrameLayout view = new FrameLayout(getContext());
            view.setLayoutParams(param);
            view.setBackgroundResource(R.drawable.a2);
            BlackMaskView imageView = new BlackMaskView(getContext());
            imageView.setCornerRadius(AndroidUtils.dpToPx(FxApplication.appContext, 3));
            imageView.setOnClickListener(imageClickListener);
            // Index 0 lets the click handler open the preview at this picture.
            imageView.setTag(R.id.i, 0);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            loadImage(manager, imageView, bean);

            // Local pictures are tested by file path, remote ones by URL.
            String path = isLocal ? bean.getPath() : bean.url;
            if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
                view.addView(getTagImgView());
            }

            addView(view);
        } else if (pictures.size() == 4 || pictures.size() == 2) {
            layoutGrid(pictures, manager, 2);
        } else {
            // E.g. three pictures give one row of three, seven give rows of three, three and one.
            if (pictures.size() > 0) {
                layoutGrid(pictures, manager, 3);
            }
        }
    }

    public void setSimpleMatch(boolean simpleMatch) {
        this.simpleMatch = simpleMatch;
    }

    /**
     * Builds up to mod rows of mod cells, filling indices row by row and stopping right after the
     * last picture, so no empty row is added. E.g. five pictures with mod 3: row 0 holds 0 to 2,
     * row 1 holds 3 and 4, and the return at index 4 skips row 2. Only the first mod * mod
     * pictures can be placed.
     */
    private void layoutGrid(List<ImageEntry> images, RequestManager manager, int mod) {
        //先生成层
        for (int i = 0; i < mod; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 4 dp gap above every row except the first.
            if (i > 0) {
                p.topMargin = AndroidUtils.dpToPx(getContext(), 4);
            }
            layout.setLayoutParams(p);
            layout.setOrientation(HORIZONTAL);
            addView(layout);

            for (int j = i * mod; j < (i + 1) * mod; j++) {
                FrameLayout frameLayout = getFrameLayout();
                ImageView imageView = getImageView();
                // imageClickListener turns this index tag into the preview position.
                imageView.setTag(R.id.i, j);
                loadImage(manager, imageView, images.get(j));
                frameLayout.addView(imageView);

                String url = isLocal ? images.get(j).getPath() : images.get(j).url;
                if (isGifUrl(url)) {
                    frameLayout.addView(getTagImgView());
                }

                layout.addView(frameLayout);

                if ((j + 1) >= images.size()) {
                    //已经是最后一张图，直接return
                    return;
                }
            }
        }
    }

    /**
     * Local entries load from the file path whatever simpleMatch is; remote ones load the URL,
     * except that in simpleMatch mode a GIF URL gets no request at all.
     */
    private void loadImage(RequestManager manager, ImageView imageView, ImageEntry imageEntry) {
        if (isLocal) {
            manager.load(new File(imageEntry.getPath()))
                    .apply(new RequestOptions().placeholder(placeholder))
                    .into(imageView);
        } else {
            if (simpleMatch) {
                if (!isGifUrl(imageEntry.url)) {
                    manager.load(imageEntry.url)
                            .apply(new RequestOptions().placeholder(placeholder))
                            .into(imageView);
                }
            } else {
                String url = isImageUrl(imageEntry.url) ? imageEntry.url : imageEntry.url;
                if (DebugLog.DEBUG) {
                    DebugLog.debugTag("pic_debug", "loadImg: " + url);
                }
                manager.load(url)
                        .apply(new RequestOptions().placeholder(placeholder))
                        .into(imageView);
            }
        }
    }

    /**
     * Square cell sized for three columns, or for two only when the whole list has exactly two
     * pictures, so a four-picture grid uses three-column cells. The 5 dp right margin spaces the
     * cells in a row.
     */
    private FrameLayout getFrameLayout() {
        LayoutParams params = new LayoutParams(threeImageSize,
                threeImageSize);
        FrameLayout frameLayout = new FrameLayout(getContext());
        if (pictures.size() == 2) {
            params = new LayoutParams(twoImageSize,
                    twoImageSize);
        }
        params.rightMargin = AndroidUtils.dpToPx(getContext(), 5);
        frameLayout.setLayoutParams(params);
        frameLayout.setBackgroundResource(R.drawable.a2);
        return frameLayout;
    }

    private ImageView getImageView() {
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        BlackMaskView imageView = new BlackMaskView(getContext());
        imageView.setCornerRadius(AndroidUtils.dpToPx(FxApplication.appContext, 3));
        imageView.setLayoutParams(imgParams);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(imageClickListener);
        return imageView;
    }

    /**
     * Each call returns a new ImageView pinned 7 dp from the top-right corner of its frame, while
     * all of them draw the one shared badge drawable.
     */
    private View getTagImgView() {
        if (tagDrawable == null) {
            tagDrawable = new StrokeBadge(getContext());
        }

        FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        ImageView tag = new ImageView(getContext());
        tag.setImageDrawable(tagDrawable);

        tagParams.rightMargin = AndroidUtils.dpToPx(getContext(), 7);
        tagParams.topMargin = AndroidUtils.dpToPx(getContext(), 7);
        tagParams.gravity = Gravity.RIGHT;
        tag.setLayoutParams(tagParams);
        return tag;
    }


    /**
     * Case-insensitive suffix test, so anything after the extension, such as a query string, makes
     * it false.
     */
    public static boolean isImageUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.toLowerCase().endsWith(".jpg")
                || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".bmp"));
    }

    /**
     * Same case-insensitive suffix test for .gif; null or empty gives false.
     */
    public static boolean isGifUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif");
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped picture's index, or -1 for an untagged view, before the preview opens.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
