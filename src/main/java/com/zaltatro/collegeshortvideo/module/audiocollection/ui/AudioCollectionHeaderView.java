/*
 * Shows the header of an audio collection page for one opus and passes its clicks on to a
 * presenter. onViewEvent must run first, because it looks up every view that bindOpus,
 * setHeaderAlpha, setVisibility and onClick later use. bindPresenter must also run before any
 * click is handled. bindOpus loads the cover twice: Drawee puts it into coverView, and the SDK
 * image loader fetches the same URL as a bitmap for placeholderImage. coverView's tag and the
 * coverLoading flag, shared between bindOpus and the loader callbacks, decide whether a new bind
 * starts another load. After the first layout pass with a nonzero height, the header's height is
 * sent once through the facade.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.shortvideo.adapter.RoundedBitmapTransformation;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioCollectionHeaderView implements View.OnClickListener, AudioCollectionContracts.AudioOpusPresenter {

    private Context context;
    private Facade facade;
    private TextView titleText;
    private TextView nickNameText;
    private TextView citesText;
    private TextView likesText;
    private View rootView;
    private View fadeView;
    //返回  关注
    private View backView, followView;
    private ImageView firstIconView, secondIconView, thirdIconView;
    private SimpleDraweeView coverView;
    private ImageView imageView;
    private ImageView placeholderImage;//默认封面
    private RequestOptions requestOptions;
    private StringBuilder textBuilder;

    private AudioCollectionContracts.AudioDetailView presenter;


    public AudioCollectionHeaderView(Context context, Facade facade) {
        this.context = context;
        this.facade = facade;
        // Built once and reused for every Glide load of data.img into imageView; the
        // transformation gets two values of 10dp.
        this.requestOptions = new RequestOptions().transform(new RoundedBitmapTransformation(FxApplication.appContext, AndroidUtils.dpToPx(FxApplication.appContext, 10), AndroidUtils.dpToPx(FxApplication.appContext, 10)));
        textBuilder = new StringBuilder();
    }


    @Override
    public void bindOpus(OpusInfo data) {
        // A null opus leaves every view as it was.
        if (data != null) {
            if (!TextUtils.isEmpty(data.list_cover)) {
                String imgUrl = data.list_cover;
                // The tag holds the URL of the last cover that finished loading, so binding the
                // same cover again does nothing. While coverLoading is true, any other cover URL
                // is skipped.
                String loadedImgUri = (String) coverView.getTag();
                String finalUrl;
                if (!imgUrl.equals(loadedImgUri) && !coverLoading) {
                    coverLoading = true;
                    finalUrl = ImageUrlHelper.adaptImageUrl(imgUrl, "400x400");
                    DraweeLoader.of(coverView).setUrl(finalUrl).setRoundingParams(RoundingParams.fromCornersRadius((float) AndroidUtils.dpToPx(FxApplication.appContext, 3))).load();
                    // Only this listener updates the tag and clears the flag on success.
                    SdkFacade.getImageLoader().loadImage(finalUrl, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason) {
                            // The tag is not set on failure, so a later bind with the same URL
                            // tries again.
                            coverLoading = false;
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                // The bitmap is applied only while the facade exists and is not
                                // finishing.
                                if (facade != null && !facade.isFinishing()) {
                                    coverView.setTag(imgUrl);
                                    placeholderImage.setImageBitmap(loadedImage);
                                    coverLoading = false;
                                }

                            }
                        }
                    });

                }
            } else {//封面地址为空   加载默认背景
                // An empty cover URL shows a bundled drawable instead of loading anything.
                placeholderImage.setImageResource(R.drawable.a2j);
            }
            // Builds the user line. A nickname "A" with college "B" gives "A · B". With no
            // nickname it gives "B". With no college it gives "A".
            String userInfo = data.nick_name;
            if (TextUtils.isEmpty(userInfo) && !TextUtils.isEmpty(data.college_name)) {
                userInfo = data.college_name;
            } else if (!TextUtils.isEmpty(userInfo) && !TextUtils.isEmpty(data.college_name)) {
                userInfo += " · " + data.college_name;
            }
            titleText.setText(data.title);
            nickNameText.setText(userInfo);
            citesText.setText(String.format("%d个跟拍视频", data.cites));
            likesText.setText(data.likes + "");
            Glide.with(imageView.getContext()).load(data.img).apply(requestOptions).into(imageView);
            // Counts of zero or below hide their text; nothing here shows it again on a later
            // bind.
            if (data.cites <= 0) {
                ViewUtils.hideView(citesText);
            }
            if (data.likes <= 0) {
                ViewUtils.hideView(likesText);
            }
        }
    }

    /**
     * True from the start of a cover request until its success or failure callback runs.
     */
    private boolean coverLoading;


    /**
     * Must run before any other method here, because it resolves all the view fields and registers
     * this object as the click listener.
     */
    @Override
    public void onViewEvent(View view) {
        ((TextView) view.findViewById(R.id.adq)).setText("跟拍视频");
        secondIconView = (ImageView) view.findViewById(R.id.adr);
        thirdIconView = (ImageView) view.findViewById(R.id.ads);
        rootView = view.findViewById(R.id.akx);
        fadeView = rootView.findViewById(R.id.aqe);
        StatusBarUtils.setStatusBarPadding(facade.getActivity(), rootView.findViewById(R.id.avq));
        backView = rootView.findViewById(R.id.ly);//返回
        firstIconView = (ImageView) rootView.findViewById(R.id.avs);
        followView = rootView.findViewById(R.id.avt);//关注
        placeholderImage = (ImageView) rootView.findViewById(R.id.anc);//封面
        coverView = (SimpleDraweeView) rootView.findViewById(R.id.aqg);//封面
        titleText = (TextView) rootView.findViewById(R.id.ar0);//title
        nickNameText = (TextView) rootView.findViewById(R.id.aql);//用户名
        citesText = (TextView) rootView.findViewById(R.id.aqq);//跟拍视频跟拍数
        imageView = (ImageView) rootView.findViewById(R.id.ar1);
        likesText = (TextView) rootView.findViewById(R.id.aqz);//跟拍视频喜欢数
        // onClick reacts only to the cover, the back view, the author area and the start area. The
        // three icon views and followView also get this listener but fall to the default case.
        rootView.findViewById(R.id.aqk).setOnClickListener(this);//作者信息
        rootView.findViewById(R.id.aqr).setOnClickListener(this);//开始跟拍
        secondIconView.setOnClickListener(this);
        firstIconView.setOnClickListener(this);
        coverView.setOnClickListener(this);
        backView.setOnClickListener(this);
        followView.setOnClickListener(this);
        thirdIconView.setOnClickListener(this);
        ViewUtils.setViewsClickable(new View[]{firstIconView, secondIconView, followView, thirdIconView});
        // Waits for the first layout pass that gives a positive height. That height goes in a
        // Bundle under "extra_key_int" as facade event 1512, and the listener then removes itself,
        // so the event is sent once. Passes with height 0 keep waiting.
        final View headRootView = view.findViewById(R.id.ah);
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = headRootView.getMeasuredHeight();
                if (h > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", h);
                    facade.dispatchEvent(1512, bundle);
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


    @Override
    public void selectTab(int tabId) {

    }


    @Override
    public void setHeaderAlpha(float alpha) {
        // The fade view's alpha is (1 - alpha)^2.2: an input of 0 gives 1, 0.5 gives about 0.218,
        // and 1 gives 0.
        fadeView.setAlpha((float) Math.pow(1 - alpha, 2.2));
    }


    @Override
    public void updateState(int pcListeners, int videoListeners) {


    }

    @Override
    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }


    @Override
    public void bindAudio(AudioEntity data) {

    }

    @Override
    public void bindPresenter(AudioCollectionContracts.AudioDetailView presenter) {
        // onClick calls the presenter without a null check, so this must run before the user can
        // tap.
        this.presenter = presenter;
    }


    @Override
    public void onClick(View v) {
        // The default label sits in the middle of the switch, but the switch jumps straight to the
        // matching label, so the start case is still reached.
        switch (v.getId()) {
            case R.id.aqg: //播放
                presenter.openOpusPlayer();
                break;
            case R.id.ly:
                presenter.finishActivity();
                break;
            case R.id.aqk://音频作者信息
                presenter.openUserPage();
                break;
            default:
                break;
            case R.id.aqr://开始跟拍
                presenter.openRecorder();
                break;
        }
    }
}
