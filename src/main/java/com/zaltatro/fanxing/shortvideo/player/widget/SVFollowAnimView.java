/*
 * Builds a frame with two overlapping centred labels, followText and followedText, plus two
 * animations. On first layout, followedText is shifted 34dp to the left. slideAnimator brings it
 * back to 0 over 500 ms, changing its text colour when the slide starts and again when it ends.
 * When the slide ends, slideAnimator also calls the registered OnFollowAnimationEndListener.
 * fadeAnimation is a separate 500 ms alpha animation whose end hides the whole frame. The
 * translated flag is shared state between onLayout and the slide, so the initial offset is applied
 * only once.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class SVFollowAnimView extends FrameLayout {

    private TextView followText;
    private TextView followedText;
    private Animation fadeAnimation;
    private Animator slideAnimator;
    private boolean translated;
    private OnFollowAnimationEndListener endListener;

    public SVFollowAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SVFollowAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both children share these params and fill the frame centred, so they overlap.
        // followedText is added second and therefore draws on top.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        followText = new TextView(getContext());
        followText.setText("关注");
        followText.setGravity(Gravity.CENTER);
        followText.setTextColor(getContext().getResources().getColor(R.color.ag));
        followText.setBackgroundResource(R.drawable.gs);
        // dpToPx yields pixels, which are passed with COMPLEX_UNIT_PX. The text is therefore sized
        // at 10dp and does not follow the system font-scale setting.
        followText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getContext(), 10.0F));
        addView(followText, params);

        followedText = new TextView(getContext());
        followedText.setText("已关注");
        followedText.setGravity(Gravity.CENTER);
        followedText.setBackgroundResource(R.drawable.j7);
        followedText.setTextColor(getContext().getResources().getColor(R.color.ag));
        followedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getContext(), 10.0F));
        addView(followedText, params);

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        // Whatever view this animation runs on, its end sets the whole frame GONE, not just the
        // animated child.
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // This nineoldandroids animator moves followedText from -34dp, the offset onLayout
        // applies, back to 0.
        slideAnimator = ObjectAnimator.ofFloat(followedText, "translationX", -AndroidUtils.dpToPx(getContext(), 34.0F), 0);
        slideAnimator.setDuration(500);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The slide shows colour bs while moving. onAnimationEnd then switches to colour
                // rk, after notifying the listener.
                followedText.setTextColor(getContext().getResources().getColor(R.color.bs));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != endListener) {
                    endListener.onFollowAnimationEnd();
                }
                followedText.setTextColor(getContext().getResources().getColor(R.color.rk));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without the flag, every later layout would push followedText back to -34dp and undo a
        // finished slide.
        if (!translated) {
            followedText.setTranslationX(-AndroidUtils.dpToPx(getContext(), 34.0F));
            translated = true;
        }
    }

    public OnFollowAnimationEndListener getFollowAnimationEndListener() {
        return endListener;
    }

    public void setFollowAnimationEndListener(OnFollowAnimationEndListener followAnimationEndListener) {
        this.endListener = followAnimationEndListener;
    }

    /**
     * Called once each time the slide animation ends, before followedText takes its final colour.
     */
    public interface OnFollowAnimationEndListener {
        void onFollowAnimationEnd();
    }
}
