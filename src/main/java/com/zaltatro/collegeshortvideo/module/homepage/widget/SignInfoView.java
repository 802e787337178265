/*
 * Shows a sign-in progress strip of three sign images joined by four line segments, lit according
 * to the count in a SignInfoEntity. The entity is applied by refreshState, which runs from
 * onFinishInflate, or from setSignInfoEntity once inflation is done. If the current time lies
 * inside the entity's start–end window, the lit signs animate one after another, with each step
 * chained to the previous one through postDelayed callbacks timed to its frame animation.
 * Otherwise the final state is set at once. For counts 1 to 3 an optional
 * OnSignInfoAnimateListener receives a count when the display settles.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.SignInfoEntity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SignInfoView extends LinearLayout {
    /**
     * Resource ids of the three sign images in display order; index i here becomes signViews[i].
     */
    private static final int[] signImageIds = {
            R.id.pm, R.id.pp, R.id.ps
    };

    /**
     * Ids of the four line segments; showStaticState and playAnimation address them by fixed
     * indexes 0 to 3, so this array must keep four entries.
     */
    private static final int[] lineIds = {
            R.id.pn, R.id.po, R.id.pq, R.id.pr,
    };

    private SignIndicator signViews[];

    private LineIndicator lineViews[];

    private SignInfoEntity entity;

    /**
     * Set only in onFinishInflate; while false, setSignInfoEntity just stores the entity, because
     * signViews and lineViews are still unfilled.
     */
    private boolean inflated;

    private OnSignInfoAnimateListener animateListener;

    /**
     * Wraps one sign image and switches it between inactive and active, optionally playing its
     * frame animation and reporting when it ends.
     */
    private class SignIndicator {
        ImageView signImage;

        SignIndicator(ImageView sign) {
            signImage = sign;
        }

        void setActive(boolean isActive) {
            setActiveWithCallback(isActive, null);
        }

        void setActiveWithCallback(boolean isActive, AnimationEndListener callback) {
            setActiveWithCallbackDelay(isActive, callback, 0);
        }

        /**
         * Active tints the background drawable via SRC_IN; inactive clears the tint and leaves the
         * image as it was. With a callback, the image's drawable must be an AnimationDrawable. It
         * is started and the callback is posted after the summed frame durations plus extra_delay:
         * 8 frames of 50 ms with extra_delay 100 fire after 500 ms. If that drawable is null, the
         * callback never runs. Without a callback, the static image tb is set instead.
         */
        void setActiveWithCallbackDelay(boolean isActive, AnimationEndListener callback, long extra_delay) {
            Drawable drawable = signImage.getResources().getDrawable(R.drawable.abv);
            // mutate gives this view its own drawable state, so the color filter does not leak to
            // other users of the same resource.
            drawable = drawable.mutate();
            if (isActive) {
                drawable.setColorFilter(0xFFFFC20D, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
            }
            signImage.setBackground(drawable);
            if (isActive) {
                if (callback != null) {
                    final AnimationDrawable anim = (AnimationDrawable) signImage.getDrawable();
                    if (anim != null) {
                        anim.start();
                        final AnimationEndListener listener = callback;
                        SignInfoView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAnimationEnd();
                                }
                            }
                        }, getAnimationDuration(anim) + extra_delay);
                    }
                } else {
                    signImage.setImageResource(R.drawable.tb);
                }
            }
        }

        /**
         * Sum of every frame's duration; an animation with no frames gives 0, so the callback
         * fires after extra_delay alone.
         */
        private int getAnimationDuration(AnimationDrawable anim) {
            int duration = 0;
            for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                duration += anim.getDuration(i);
            }
            return duration;
        }
    }

    /**
     * Wraps one line segment and shows it in the active or inactive background color.
     */
    private class LineIndicator {
        View line;

        LineIndicator(View view) {
            line = view;
        }

        void setActive(boolean isActive) {
            if (isActive) {
                line.setBackgroundColor(0xFFFFC20D);
            } else {
                line.setBackgroundColor(0xFFDAE0E6);
            }
        }
    }

    public SignInfoView(Context context) {
        this(context, null);
    }

    public SignInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The arrays are sized here but filled only in onFinishInflate; layout c5 is inflated into
     * this view so that its children carry the ids looked up there.
     */
    public SignInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        signViews = new SignIndicator[signImageIds.length];
        lineViews = new LineIndicator[lineIds.length];
        inflated = false;

        LayoutInflater.from(context).inflate(R.layout.c5, this);
    }

    /**
     * Applies the entity at once if the views are bound, otherwise onFinishInflate applies it
     * later. A null entity makes refreshState do nothing.
     */
    public void setSignInfoEntity(SignInfoEntity signInfoEntity) {
        this.entity = signInfoEntity;

        if (inflated) {
            refreshState();
        }
    }

    /**
     * Called by the framework after this view is inflated from XML. It binds each id to a wrapper
     * in array order, then applies any entity already set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inflated = true;

        for (int i = 0; i < signImageIds.length; i++) {
            signViews[i] = new SignIndicator((ImageView) findViewById(signImageIds[i]));
        }

        for (int i = 0; i < lineIds.length; i++) {
            lineViews[i] = new LineIndicator(findViewById(lineIds[i]));
        }
        refreshState();
    }

    /**
     * The window is half-open: with start 1000 and end 2000, current time 1000 animates but 2000
     * shows the static state.
     */
    private void refreshState() {
        if (entity != null) {
            long startTime = entity.getStartDate().getTime();
            long endTime = entity.getEndDate().getTime();
            long currentTime = AndroidUtils.getCurrentTimeMillis();
            if (currentTime < startTime || currentTime >= endTime) {
                showStaticState();
            } else {
                playAnimation();
            }
        }
    }

    /**
     * 不在时间内的，直接显示对应的Sign状态，不播放动画
     */
    private void showStaticState() {
        if (entity.getCount() == 1) {
            signViews[0].setActive(true);
            signViews[1].setActive(false);
            signViews[2].setActive(false);
            lineViews[0].setActive(true);
            lineViews[1].setActive(false);
            lineViews[2].setActive(false);
            lineViews[3].setActive(false);
            if (animateListener != null) {
                animateListener.onAnimateFinish(0);
            }
        } else if (entity.getCount() == 2) {
            signViews[0].setActive(true);
            signViews[1].setActive(true);
            signViews[2].setActive(false);
            lineViews[0].setActive(true);
            lineViews[1].setActive(true);
            lineViews[2].setActive(true);
            lineViews[3].setActive(false);
            if (animateListener != null) {
                animateListener.onAnimateFinish(0);
            }
        } else if (entity.getCount() == 3) {
            signViews[0].setActive(true);
            signViews[1].setActive(true);
            signViews[2].setActive(true);
            lineViews[0].setActive(true);
            lineViews[1].setActive(true);
            lineViews[2].setActive(true);
            lineViews[3].setActive(true);
            if (animateListener != null) {
                animateListener.onAnimateFinish(3);
            }
        }
    }

    /**
     * Each next sign starts only from the previous sign's end callback, so signs light in order
     * and delays add up. If every animation lasts 500 ms, count 3 reaches the listener after
     * 500+200+500+200+500+100 = 2000 ms. Counts outside 1–3 do nothing.
     */
    private void playAnimation() {
        if (entity.getCount() == 1) {
            // animateListener is read when the callback runs, so a listener set after the
            // animation starts still receives the result.
            signViews[0].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    if (animateListener != null) {
                        animateListener.onAnimateFinish(1);
                    }
                }
            }, 100);
            signViews[1].setActive(false);
            signViews[2].setActive(false);
            lineViews[0].setActive(true);
            lineViews[1].setActive(false);
            lineViews[2].setActive(false);
            lineViews[3].setActive(false);
        } else if (entity.getCount() == 2) {
            signViews[0].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    signViews[1].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (animateListener != null) {
                                animateListener.onAnimateFinish(2);
                            }
                        }
                    }, 100);
                    signViews[2].setActive(false);
                    lineViews[1].setActive(true);
                    lineViews[2].setActive(true);
                    lineViews[3].setActive(false);
                }
            }, 200);
            lineViews[0].setActive(true);
        } else if (entity.getCount() == 3) {
            signViews[0].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    signViews[1].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            signViews[2].setActiveWithCallbackDelay(true, new AnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    if (animateListener != null) {
                                        animateListener.onAnimateFinish(3);
                                    }
                                }
                            }, 100);
                            // The last line lights when sign 2 starts animating, not when it ends.
                            lineViews[3].setActive(true);
                        }
                    }, 200);

                    lineViews[1].setActive(true);
                    lineViews[2].setActive(true);
                }
            }, 200);
            lineViews[0].setActive(true);
        }
    }

    /**
     * Static results are reported synchronously inside refreshState, so the listener must be set
     * before the entity to receive them.
     */
    public void setOnSignInfoAnimateListener(OnSignInfoAnimateListener onSignInfoAnimateListener) {
        this.animateListener = onSignInfoAnimateListener;
    }

    public interface OnSignInfoAnimateListener {
        void onAnimateFinish(int count);
    }

    /**
     * Step callback, run on the main thread through postDelayed once a sign's frame animation
     * should have finished.
     */
    interface AnimationEndListener {
        void onAnimationEnd();
    }
}
