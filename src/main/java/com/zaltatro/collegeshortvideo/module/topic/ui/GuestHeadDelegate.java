/*
 * Drives the header of a topic screen. It looks up the header views once in onViewEvent, fills
 * them from a TopicEntity in showTopic, and forwards taps to a TopicActionView presenter supplied
 * through bindActions. setOffset takes vertical deltas and grows the picture container
 * headPicContainer step by step, while setCountdown animates that container's height back to zero
 * and clears the offset state. headContainer is sized to match measureView after layout, and the
 * cover image is loaded with Glide and cut to a circle by the nested CircleCrop transformation.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import java.security.MessageDigest;

/**
 * Serves as both the view side of the topic contract and the click listener for the header. The
 * view fields stay null until onViewEvent runs, so showTopic, setOffset and setCountdown need it
 * first; only setFollowState checks for that case.
 */
public class GuestHeadDelegate implements View.OnClickListener, TopicContract.TopicInfoView {
    private final Context context;
    private final Facade facade;

    View headerView;

    View headContainer;

    View backButton;

    View moreButton;

    View headPicContainer;

    TextView titleText;

    TextView nicknameText;

    TextView descText;

    ImageView coverImage;

    View followButton;

    /**
     * Reference view whose measured height headContainer copies and which setOffset compares
     * against before stretching the picture.
     */
    View measureView;

    /**
     * Built on the first showTopic call and reused for later loads.
     */
    private Drawable placeholderDrawable;
    /**
     * One shared instance; because every CircleCrop is equal and shares a cache key, Glide can
     * reuse cached circle results across loads.
     */
    private BitmapTransformation circleTransform = new CircleCrop();
    private TopicContract.TopicActionView presenter;
    private int totalOffset;//修改偏移量的总值
    /**
     * Holds the negated last step applied to the picture height, and the next setOffset call
     * subtracts it from the incoming delta. For example, a step of 5 followed by dy=-5 gives -(-5
     * + -5) = 10.
     */
    private int pendingOffset;

    public GuestHeadDelegate(Context context, Facade facade) {
        this.context = context;
        this.facade = facade;
    }

    @Override
    public void onViewEvent(View view) {
        // Must run before the other methods, because it caches every view the class later touches
        // and registers this object as the click listener.
        headerView = view.findViewById(R.id.avq);
        headContainer = view.findViewById(R.id.q9);
        backButton = view.findViewById(R.id.ly);
        moreButton = view.findViewById(R.id.avt);
        ((TextView) view.findViewById(R.id.avr)).setText(R.string.bv);
        // When the boolean resource is false, the more button keeps its space in the row but
        // cannot be seen.
        if (!view.getResources().getBoolean(R.bool.o)) {
            moreButton.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.avs).setVisibility(View.GONE);
        StatusBarUtils.fitStatusBar(view.getContext(), view.findViewById(R.id.avq));

        measureView = view.findViewById(R.id.q_);
        measureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = measureView.getMeasuredHeight();
                // The listener stays registered and runs on every layout pass. Zero-height passes
                // before measurement are skipped, so headContainer stays hidden until it can take
                // measureView's height; it is laid out again only when that height changes.
                if (height > 0 && headContainer.getLayoutParams().height != height) {
                    headContainer.getLayoutParams().height = height;
                    headContainer.setVisibility(View.VISIBLE);
                    headContainer.requestLayout();
                }
            }
        });

        headPicContainer = view.findViewById(R.id.qa);
        titleText = (TextView) view.findViewById(R.id.qb);
        nicknameText = (TextView) view.findViewById(R.id.qc);
        descText = (TextView) view.findViewById(R.id.qd);
        coverImage = (ImageView) view.findViewById(R.id.qe);
        followButton = view.findViewById(R.id.qf);

        // These five views are the only ones routed to onClick, which matches its cases by id.
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        view.findViewById(R.id.qg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // presenter is used without a null check here, so bindActions must run before any of these
        // views can be tapped; ids outside the five handled ones do nothing.
        switch (v.getId()) {
            case R.id.ly:
                presenter.finishActivity();
                break;
            case R.id.avt:
                presenter.release();
                break;
            case R.id.qe:
                presenter.openProfile();
                break;
            case R.id.qf:
                presenter.follow(true);
                break;
            case R.id.qg:
                presenter.startRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindActions(TopicContract.TopicActionView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTopic(TopicEntity entity) {
        // Each call starts a fresh Glide request into coverImage with the shared circle transform
        // and the cached placeholder.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(entity.getPic());
        if (placeholderDrawable == null) {
            placeholderDrawable = BorderTransform.getDrawable(context, R.drawable.aby);
        }
        requestBuilder.apply(RequestOptions.placeholderOf(placeholderDrawable))
                .apply(RequestOptions.bitmapTransform(circleTransform))
                .into(coverImage);
        if (TextUtils.isEmpty(entity.getTopic_title())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(R.string.bt, entity.getTopic_title()));
        }

        // Needed so taps on the ClickableSpan below reach its onClick.
        nicknameText.setMovementMethod(LinkMovementMethod.getInstance());

        // The span text falls back to a fixed name when the entity has no nickname.
        final String nickName = TextUtils.isEmpty(entity.getNickname()) ? "校园小助手" : entity.getNickname();
        SpannableString span = new SpannableString(context.getString(R.string.bo, nickName));
        // The clickable, recoloured, non-underlined range runs from index 4 of the formatted
        // string to its end, so the first four characters stay plain. Span taps open the profile
        // and are skipped if no presenter is bound yet.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (presenter != null) {
                    presenter.openProfile();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.z));
                ds.setUnderlineText(false);
            }
        }, 4, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (TextUtils.isEmpty(entity.getNickname())) {
            nicknameText.setVisibility(View.GONE);
        } else {
            nicknameText.setText(span);
            nicknameText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(entity.getTopic_desc())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(entity.getTopic_desc());
            descText.setVisibility(View.VISIBLE);
        }

        // On every showTopic call, the follow button's visibility is taken from the entity's
        // attention flag.
        setFollowState(entity.isAttention());
    }

    @Override
    public void setFollowState(boolean isFollowed) {
        // Guards against calls that arrive before onViewEvent has found the button. INVISIBLE
        // rather than GONE keeps the layout from shifting when the state flips.
        if (followButton != null) {
            followButton.setVisibility(isFollowed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setOffset(int dy) {
        // ignore tiny moves and limit each step to at most 10px in either direction
        int tempY = -(dy + pendingOffset);
        // For example, dy=-25 with pendingOffset 0 gives tempY=25, clamped to 10. dy=1 gives -1,
        // so the call does nothing and both offsets stay unchanged.
        if (tempY <= -2 || tempY >= 2) {
            if (tempY < 0) {
                if (tempY > -1) {
                    tempY = -1;
                }
                if (tempY < -10) {
                    tempY = -10;
                }
            } else {
                if (tempY <= 1) {
                    tempY = 1;
                }
                if (tempY > 10) {
                    tempY = 10;
                }
            }
            // totalOffset grows with every accepted step, even when the picture is not resized
            // below.
            totalOffset += tempY;
            // Stretching stops once the accumulated offset passes a seventh of the real screen
            // height, e.g. 274px on a 1920px screen (1920/7 with integer division).
            if (totalOffset <= AndroidUtils.getRealScreenHeight(context) / 7) {
                // The picture changes only while headContainer's height plus the accumulated
                // offset is at least measureView's height. Only then is pendingOffset updated, so
                // rejected steps do not feed the next call.
                if (headContainer.getHeight() + totalOffset >= measureView.getHeight()) {
                    pendingOffset = -tempY;
                    ViewGroup.LayoutParams params = headPicContainer.getLayoutParams();
                    // The step is added directly to the stored layout height, so a negative step
                    // shrinks the picture by the same amount.
                    params.height = params.height + tempY;
                    headPicContainer.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void setCountdown(int resetTime) {
        // Clearing both offsets first means the next setOffset starts from zero, regardless of the
        // animation still running.
        pendingOffset = 0;
        totalOffset = 0;

        // The animation starts from the stored layout height rather than the measured one, so it
        // continues from whatever setOffset last set.
        int curHeight = headPicContainer.getLayoutParams().height;
        int endHeight = 0;
        if (DebugLog.isDebug()) {
            DebugLog.infoTag("torahlog GuestHeadDelegate", "endZoomHeadPic :\ncurHeight:" + curHeight +
                    "\nendHeight:" + endHeight);
        }
        // Each frame writes the animated value into the layout params, shrinking the picture
        // container to 0 height.
        ValueAnimator headHeight = ValueAnimator.ofInt(curHeight, endHeight);
        headHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                if (DebugLog.isDebug()) {
                    DebugLog.debugTag("torahlog GuestHeadDelegate", "onAnimationUpdate --- animatorValue:" + animatorValue);
                }
                ViewGroup.LayoutParams params = headPicContainer.getLayoutParams();
                params.height = animatorValue;
                headPicContainer.setLayoutParams(params);
            }
        });

        AnimatorSet zoomAnim = new AnimatorSet();
        // resetTime is the duration in milliseconds for the whole set, eased in and out.
        zoomAnim.setDuration(resetTime);
        zoomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomAnim.play(headHeight);
        zoomAnim.start();
    }

    /**
     * Glide transformation that crops the bitmap to a centred square of its shorter side and
     * paints that square as a circle.
     */
    public static class CircleCrop extends BitmapTransformation {
        private static final byte[] idBytes = ("com.bumptech.glide.transformations.Circle").getBytes(CHARSET);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are not used; the result size comes only from the source
            // bitmap.
            return circleCrop(pool, toTransform);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The fixed id bytes give every CircleCrop the same disk-cache key.
            messageDigest.update(idBytes);
        }

        @Override
        public boolean equals(Object o) {
            // Any two CircleCrop instances are equal and hash alike, matching the shared cache key
            // above.
            return o instanceof CircleCrop;
        }

        @Override
        public int hashCode() {
            return "com.bumptech.glide.transformations.Circle".hashCode();
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Centring example: a 200x100 source gives size 100, x 50 and y 0, so 50px are cut
            // from each side.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // The output is a size-by-size ARGB_8888 bitmap from Glide's pool, and ARGB_8888
            // carries an alpha channel for the area outside the circle.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The circle's centre and radius are both half the side, so it touches all four edges.
            // The clamped shader maps the square's pixels onto it.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
    }
}
