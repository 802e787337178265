/*
 * Builds the header of a topic page from a TopicDetailListEntity. It fills in the title,
 * originator, participant count, description and link, and hides each optional row whose value is
 * empty or not positive. One image URL feeds both the avatar, loaded through Fresco, and the
 * cover, loaded through the SDK image loader and blurred on an AsyncTask. The loadingCover flag
 * and the cover view's tag, which holds the last URL handed to a blur, together prevent repeated
 * cover loads. Each time content is set, the header's measured height is sent to the page facade
 * as event 1008, and clicks are routed to the presenter.
 */
package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.PageFacade;
import com.zaltatro.collegeshortvideo.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.common.utils.BlurUtils;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class TopicHeaderView extends FrameLayout implements View.OnClickListener, TopicHeaderContract.View2 {
    /**
     * Used for the host activity, the page-destroyed check before blurring, and dispatching the
     * height event.
     */
    private PageFacade facade;
    /**
     * Receives every click handled in onClick.
     */
    private TopicHeaderContract.Presenter presenter;
    private Context context;
    private View rootView;
    private ImageView coverImage;

    private View titleArea;
    private View shareButton;
    private TextView titleText;
    private SimpleDraweeView avatarImage;
    private TextView originatorText;
    private TextView followButton;
    private TextView participantsText;
    private View originatorRow;
    private TextView markText;
    private TextView linkText;

    /**
     * True while a cover load or blur is under way, so a second load is not started. Cleared when
     * a load fails or ends without a blur, or a blur finishes.
     */
    private boolean loadingCover;

    /**
     * The views are inflated and wired immediately, and initViews dereferences facade, so facade
     * must not be null here.
     */
    public TopicHeaderView(Context context, PageFacade facade,
                           TopicHeaderContract.Presenter presenter) {
        super(context);
        this.context = context;
        this.facade = facade;
        this.presenter = presenter;
        initViews();
    }

    @Override
    public void bindView(View listener) {
    }

    private void initViews() {
        // Inflating with this view as the parent attaches the layout to it, so rootView is this
        // FrameLayout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ic, this);
        View topContainer = rootView.findViewById(R.id.agi);
        // The top container is adjusted for the status bar, using the facade's activity cast to a
        // Context.
        ViewUtils.fitStatusBar((Context) facade.getActivity(), topContainer);

        coverImage = (ImageView) rootView.findViewById(R.id.ab0);//背景图片
        titleArea = rootView.findViewById(R.id.agj);//标题区域
        shareButton = rootView.findViewById(R.id.agm);//分享按钮
        titleText = (TextView) rootView.findViewById(R.id.agk);//title 字体
        avatarImage = (SimpleDraweeView) rootView.findViewById(R.id.ab2);//头像的网络图片
        originatorRow = rootView.findViewById(R.id.ab4);//发起者和关注按钮容器
        originatorText = (TextView) rootView.findViewById(R.id.ab5);//发起者 也就是xx发起的话题
        followButton = (TextView) rootView.findViewById(R.id.ab3);//关注按钮
        // The button shows the not-followed label until setFollowState changes it.
        followButton.setText("关注");
        participantsText = (TextView) rootView.findViewById(R.id.ab6); //参与人数 有值就显示
        markText = (TextView) rootView.findViewById(R.id.ab7); //介绍
        linkText = (TextView) rootView.findViewById(R.id.ab8);//链接

        titleArea.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        originatorText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        linkText.setOnClickListener(this);

        // This one-shot listener posts the header's measured height under "extra_key_int" with
        // code 1008 after the first layout pass. It then removes itself so it does not fire on
        // later passes.
        rootView.findViewById(R.id.aaz).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int tabY = rootView.getMeasuredHeight();
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_key_int", tabY);
                        facade.dispatchEvent(
                                1008, bundle);
                        rootView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void showTopicDetail(TopicDetailListEntity entity) {
        if (entity != null) {
            // The follow button is hidden, and the avatar and name stop reacting to clicks, when
            // the originator id is zero or negative or equals the signed-in user's id. For
            // example, an id of 0 hides the button, while any other user's positive id shows it
            // and restores the listeners.
            if (entity.getKugou_id() <= 0 || UserSession.getKugouId() == entity.getKugou_id()) {
                followButton.setVisibility(GONE);
                avatarImage.setOnClickListener(null);
                originatorText.setOnClickListener(null);
            } else {
                followButton.setVisibility(VISIBLE);
                avatarImage.setOnClickListener(this);
                originatorText.setOnClickListener(this);
            }
            // The title is only overwritten when it is non-empty, so an empty title leaves the
            // previous text in place.
            if (!TextUtils.isEmpty(entity.getTitle())) {
                titleText.setText(context.getString(R.string.abg, entity.getTitle()));
            }
            if (!TextUtils.isEmpty(entity.getOriginator())) {
                originatorRow.setVisibility(VISIBLE);
                originatorText.setText(context.getString(R.string.abf, entity.getOriginator()));
            } else {
                originatorRow.setVisibility(GONE);
            }
            // A count of 0 or less hides the row, while 5 shows it through the abh format string.
            if (entity.getParticipants() > 0) {
                participantsText.setVisibility(VISIBLE);
                participantsText.setText(
                        context.getString(R.string.abh, entity.getParticipants()));
            } else {
                participantsText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(entity.getMark())) {
                markText.setVisibility(VISIBLE);
                // Two-character backslash-n sequences in the text become real line breaks, so
                // "a\nb" written with a literal backslash displays on two lines.
                markText.setText(entity.getMark().replace("\\n", "\n"));
            } else {
                markText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(entity.getLink())) {
                linkText.setVisibility(VISIBLE);
                linkText.setText(entity.getLink());
            } else {
                linkText.setVisibility(GONE);
            }
            // This is called even with an empty URL, because that branch is what sets the
            // placeholder cover.
            loadCoverImage(entity.getImg());

            if (!TextUtils.isEmpty(entity.getImg())) {
                // The avatar uses the same image as the cover, resized with "200x200". Its
                // listener only calls through to super.
                String url = ImageUrlHelper.adaptImageUrl(entity.getImg(), "200x200");
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(url))
                        .setControllerListener(new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id,
                                                        Object imageInfo,
                                                        Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                            }
                        }).build();
                avatarImage.setController(controller);
            }
            // The content set above can change the header's height, so another one-shot listener
            // re-sends the measured height after the next layout.
            rootView.findViewById(R.id.aaz).getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int tabY = rootView.getMeasuredHeight();
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_key_int", tabY);
                            facade.dispatchEvent(
                                    1008, bundle);
                            rootView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    private void loadCoverImage(String imgUrl) {
        // The cover is reloaded only when the URL differs from the tag of the last blurred URL and
        // no load is running. Calling showTopicDetail twice with the same image starts a single
        // load, and after the blur starts the tag makes later calls with that URL no-ops.
        if (!TextUtils.isEmpty(imgUrl)) {
            String loadedImgUri = (String) coverImage.getTag();
            if (!imgUrl.equals(loadedImgUri) && !loadingCover) {
                loadingCover = true;
                String url = ImageUrlHelper.adaptImageUrl(imgUrl, "200x200");
                SdkFacade.getImageLoader()
                        .loadImage(url, new ImageLoadListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        String failCause) {
                                // On failure the placeholder is shown and the flag is cleared, and
                                // the tag is left unset so a later call with the same URL retries.
                                coverImage.setImageResource(R.drawable.sj);
                                loadingCover = false;
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // A blur starts only when a bitmap arrived and the page is still
                                // alive. The tag is recorded as soon as the blur begins, so the
                                // URL counts as loaded even if the blur later returns null.
                                if (loadedImage != null && facade != null && !facade.isPageDestroyed()) {
                                    new BlurTask().execute(loadedImage);
                                    coverImage.setTag(imgUrl);
                                } else {
                                    // The flag is cleared without setting the tag, so the same URL
                                    // can be tried again.
                                    loadingCover = false;
                                }
                            }
                        });
            }
        } else {
            // An empty URL shows the placeholder, and neither the tag nor the flag is changed.
            coverImage.setImageResource(R.drawable.sj);
        }
    }

    @Override
    public void setFollowState(boolean isFollow) {
        // Null-checked, although initViews assigns the button in the constructor. The label simply
        // toggles between the followed and not-followed text.
        if (followButton != null) {
            if (isFollow) {
                followButton.setText("已关注");
            } else {
                followButton.setText("关注");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and originator name share one handler, and clicks on any other view id fall
        // through and are ignored.
        switch (v.getId()) {
            case R.id.ab3://关注按钮
                presenter.onFollowClick();
                break;
            case R.id.agm://分享按钮
                presenter.onShareClick();
                break;
            case R.id.agj://标题部分
                presenter.onTitleClick();
                break;
            case R.id.ab2://头像
            case R.id.ab5://发起者
                presenter.onOriginatorClick();
                break;
            case R.id.ab8://链接
                presenter.onLinkClick();
                break;
        }
    }

    /**
     * Blurs the cover off the main thread in doInBackground. The result is applied in
     * onPostExecute, which runs on the UI thread.
     */
    class BlurTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBlurred(result);
        }

        protected Bitmap blurBitmap(Bitmap... bitmaps) {
            Bitmap bmp = null;
            try {
                // A radius of 100 is passed to BlurUtils. Any exception yields null, which leaves
                // the current cover image unchanged.
                bmp = BlurUtils.blur(context,
                        bitmaps[0], 100);
            } catch (Exception e) {
            }
            return bmp;
        }

        protected void showBlurred(Bitmap bitmap) {
            if (bitmap != null) {
                coverImage.setImageBitmap(bitmap);
            }
            // The flag is cleared whether or not blurring succeeded, so a different URL can load
            // next.
            loadingCover = false;
        }
    }
}
