/*
 * Binds the landmark screen's widgets and renders a picked landmark: name, description, a
 * clickable nickname, the landmark picture and a same-school tag. Clicks on its widgets are routed
 * to the presenter given through attachView, which in turn calls back into onLandmarkPicked,
 * loadLandmarksFor and onCreateRequested. onViewEvent has to run before onLandmarkPicked, because
 * the latter writes to the widget fields that onViewEvent looks up. The landmark picture is
 * fetched with Glide for the avatar view and again through the SDK image loader for the large
 * picture view, and the avatar view's tag remembers the last URL that loaded. A full-screen
 * dialog, built once and reused, shows the picture enlarged.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadingListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

public class LandMarkViewImpl implements View.OnClickListener, LandMarkContract.LandMarkSelectPresenter {
    
    TextView nameText;
    View closeView;
    View skipView;
    ImageView picView;
    SimpleDraweeView avatarView;
    View schoolTag;
    TextView descText;
    TextView nicknameText;
    ImageView bigImage;
    /**
     * Null until attachView runs; the click handler and the nickname span check it before use.
     */
    private LandMarkContract.LandMarkLifecycle presenter;
    /**
     * True while an image request runs. No new landmark picture is requested until the current one
     * completes or fails.
     */
    private boolean loading;
    /**
     * Created on the first preview request and kept for later ones.
     */
    private Dialog dialog;
    private final Context context;
    private final Facade facade;

    public LandMarkViewImpl(Context context, Facade facade){
        this.context = context;
        this.facade =  facade;
    }

    @Override
    public void onViewEvent(View view) {
        // The widget fields are null until this runs, so onLandmarkPicked depends on it being
        // called first.
        closeView = view.findViewById(R.id.ly);
        nameText = view.findViewById(R.id.avr);
        skipView = view.findViewById(R.id.avt);
        // When the boolean resource is false, the skip view keeps its place in the layout but is
        // hidden; it still gets a click listener below.
        if(!view.getResources().getBoolean(R.bool.l)) {
            skipView.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.avs).setVisibility(View.GONE);
        StatusBarUtils.setTopPadding((Context) facade.getActivity(), view.findViewById(R.id.avq));

        picView = view.findViewById(R.id.jn);
        avatarView = view.findViewById(R.id.jq);
        schoolTag = view.findViewById(R.id.jr);
        descText = view.findViewById(R.id.js);
        nicknameText = view.findViewById(R.id.jt);

        closeView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        schoolTag.setOnClickListener(this);
        // R.id.ju has no field; its click is routed through onClick to presenter.dismissProgress.
        view.findViewById(R.id.ju).setOnClickListener(this);
        
        // 获取view的高度
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layouts can report 0, so the listener stays registered until a positive
                // height is measured.
                int height = view.getMeasuredHeight();
                if(height > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", height);
                    // The height is published as event 176 under extra_key_int, and the listener
                    // then removes itself, so later layouts send nothing more.
                    facade.dispatchEvent(176, bundle);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void attachView(LandMarkContract.LandMarkLifecycle presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLandmarkPicked(LandMarkEntity data) {
        nameText.setText(data.getLandmark_name());
        descText.setText(data.getLandmark_desc());
        // The movement method is needed for the ClickableSpan below to receive taps.
        nicknameText.setMovementMethod(LinkMovementMethod.getInstance());

        // The nickname line appears only for a nonzero user id and is hidden otherwise.
        if (data.getUserid() != 0L) {
            SpannableString spannableString =
                new SpannableString(context.getString(R.string.bd, data.getNickname()));
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (presenter != null) {
                        presenter.showContent();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Replaces the default link color with a resource color and removes the
                    // underline.
                    ds.setColor(context.getResources().getColor(R.color.z));
                    ds.setUnderlineText(false);
                }
            }, data.getUserid() != 0L ? 4 : 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            nicknameText.setText(spannableString);
            nicknameText.setVisibility(View.VISIBLE);
        } else {
            nicknameText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getLandmark_pic())) {
            final String imgUrl = data.getLandmark_pic();
            String cacheImgUrl = (String) avatarView.getTag();
            // The request is skipped when the URL matches the tag set by the last successful load.
            if (!imgUrl.equals(cacheImgUrl) && !loading) {
                loading = true;
                // Both loaders below use this size-adapted URL, while the tag stores the unadapted
                // imgUrl so the comparison above compares like with like.
                final String finalUrl = ImageUrlHelper.adaptImageUrl(imgUrl, "400x400");
                // Glide fills the avatar view with 3 dp rounded corners and shows the default icon
                // drawable until the image arrives; this request never touches the loading flag.
                Glide.with(context).load(finalUrl).apply(
                        RequestOptions.placeholderOf(BgIconDrawable.createWithResources(R.drawable.p, data.getDefaultIcon(), 1.0f)))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtils.dpToPx(context, 3.0f))))
                        .into(avatarView );
                // This second request is the only one that clears loading, in both its failure and
                // completion callbacks, and it puts the bitmap into picView.
                SdkFacade.getImageLoader().loadImage(finalUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,String failReason) {
                        loading = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // In this case the tag is left as is and the request ends, so pictures
                        // of later picks can still be requested.
                        if (loadedImage == null || facade == null || facade.isFinishing()) {
                            loading = false;
                        } else {
                            // The tag is set only after a usable bitmap arrives, so a URL that
                            // failed can be requested again on the next pick.
                            avatarView.setTag(imgUrl);
                            picView.setImageBitmap(loadedImage);
                            loading = false;
                        }
                    }
                });
            }
        } else {
            // Without a picture URL, both image views get fallbacks and no request is made; the
            // tag and the loading flag are left unchanged.
            avatarView.setImageDrawable(
                BgIconDrawable.createWithResources(R.drawable.p, data.getDefaultIcon(),1.0f));

            picView.setImageDrawable(new ColorDrawable(context.
                     getResources().getColor(R.color.y)));
        }
        
        // A null current user or school throws and is swallowed, leaving the tag's visibility as
        // it was.
        try {
            final String school = UserSession.getCurrentUser().getSchool();
            if(school.equals(data.getSchool())) {
                schoolTag.setVisibility(View.VISIBLE);
            } else {
                schoolTag.setVisibility(View.GONE);
            }
        } catch(Exception ex) {
            // nothing to do
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Unknown ids and a missing presenter are ignored.
            switch (v.getId()) {
                case R.id.ly:
                    presenter.reload();
                    break;

                case R.id.avt:
                    presenter.loadMore();
                    break;

                case R.id.jq:
                    presenter.showProgress();
                    break;
                    
                case R.id.jr:
                    presenter.showEmpty();
                    break;
                    
                case R.id.ju:
                    presenter.dismissProgress();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void loadLandmarksFor(String url) {
        final int screenWidth = AndroidUtils.getScreenWidth(context);
        final int screenHeight = AndroidUtils.getScreenHeight(context);
        // The dialog and its layout are built once, and a tap anywhere on its root closes it.
        if(dialog == null) {
            dialog = new Dialog(facade.getActivity(), R.style.cz);
            final View root = LayoutInflater.from(context).inflate(R.layout.as, null);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateRequested();
                }
            });
            bigImage = root.findViewById(R.id.da);
            dialog.setContentView(root);
            // The dialog window is sized to the full screen.
            dialog.getWindow().setLayout(screenWidth, screenHeight);
        }
        
        // While the dialog is already showing, repeated calls neither reload the image nor show
        // the dialog again.
        if(!dialog.isShowing()) {
            Glide.with(context).asBitmap().load(url).apply(
                    RequestOptions.placeholderOf(BgIconDrawable.createWithResources(R.drawable.p, R.drawable.rv, 1.0f)))
                    .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The placeholder is shown in a square whose sides are half the screen width.
                    ViewGroup.LayoutParams layoutParams = bigImage.getLayoutParams();
                    layoutParams.width = screenWidth / 2;
                    layoutParams.height = screenWidth / 2;
                    bigImage.setImageDrawable(placeholder);
                    bigImage.postInvalidate();
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    final int width = resource.getWidth();
                    final int height = resource.getHeight();
                    ViewGroup.LayoutParams layoutParams = bigImage.getLayoutParams();

                    // Each side is clamped between half and the whole screen size. For a 1080x1920
                    // screen and a 400x3000 bitmap, the width becomes max(400,540)=540 and the
                    // height becomes min(3000,1920)=1920.
                    layoutParams.width = Math.min(Math.max(width, screenWidth / 2), screenWidth);
                    layoutParams.height = Math.min(Math.max(height, screenHeight / 2), screenHeight);
                    bigImage.setImageBitmap(resource);
                    bigImage.postInvalidate();
                }
            });
            // The dialog is shown right away while Glide loads, and the callbacks above resize the
            // image view when they fire.
            dialog.show();
        }
    }

    @Override
    public void onCreateRequested() {
        // Does nothing when no dialog was created or it is already hidden; it is called both from
        // the presenter's onDestroy2 and from taps on the dialog root.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
