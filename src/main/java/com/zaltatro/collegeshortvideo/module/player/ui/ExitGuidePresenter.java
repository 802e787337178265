/*
 * Shows a one-time overlay hint over the player page, inflated lazily from a ViewStub. onViewEvent
 * must run first to find the stub, then showGuide inflates it, sets its text, builds a bounce
 * animation on one child and starts it after a short delay. A touch-down anywhere on the overlay
 * cancels the animation and hides it. Because a ViewStub can only be inflated once, the guide
 * appears at most once per layout, and showGuide also writes a preference flag each time it
 * succeeds.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class ExitGuidePresenter implements PlayerContract.GuideView {
    /**
     * Stays null until onViewEvent runs, so showGuide does nothing before the layout has been
     * bound.
     */
    private ViewStub guideViewStub;
    private Facade facade;
    private PlayerContract.PagePresenter presenter;

    public ExitGuidePresenter(Facade facade, PlayerContract.PagePresenter presenter) {
        this.facade = facade;
        this.presenter = presenter;
    }

    @Override
    public void onViewEvent(View view) {
        guideViewStub = (ViewStub) view.findViewById(R.id.b1r);
    }

    @Override
    public void showGuide() {
        // A stub that has already been inflated is detached from its parent, so the getParent
        // check makes a second call a no-op. A paused page also skips the guide.
        if (guideViewStub != null && guideViewStub.getParent() != null && !presenter.isPaused()) {
            // After inflate the stub is replaced in the hierarchy by the inflated layout, which is
            // why the parent check above fails from then on.
            final InterceptLayout guideView = (InterceptLayout) guideViewStub.inflate();
            TextView message = (TextView) guideView.findViewById(R.id.af4);
            message.setText("真的要离开吗？\n试试上下滑动切换视频吧~");
            // May be null when the layout lacks the animated child, so both the touch handler and
            // the delayed start check it first.
            final Animator animator = createGuideAnimator(guideView);
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first touch-down dismisses; returning true for every event consumes
                    // all touches so none reach the player beneath while the overlay is up.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (animator != null) {
                            animator.cancel();
                        }
                        guideView.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // The animation starts 300 ms after the overlay becomes visible rather than at once.
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animator != null) {
                        animator.start();
                    }
                }
            }, 300);
            // Written on every successful show, including repeat calls that could only come from a
            // freshly bound stub.
            PrefsStore.putBool("is_first_exit_short_video", false);
        }
    }

    /**
     * Returns null when the child to animate is missing; otherwise a sequence that moves the child
     * down 80 dp over 600 ms with deceleration, then up to 44 dp above its start over 1000 ms,
     * 1600 ms in total, with both steps starting or ending at the shared bottom offset.
     */
    private Animator createGuideAnimator(View guideView) {
        AnimatorSet animatorSet = null;
        View animView = guideView.findViewById(R.id.af2);
        if (animView != null) {
            float bottom = AndroidUtils.dpToPx(facade.getActivity(), 80f);
            float top = -AndroidUtils.dpToPx(facade.getActivity(), 44f);
            ObjectAnimator animDown = ObjectAnimator.ofFloat(animView, "translationY", 0f, bottom);
            animDown.setInterpolator(new DecelerateInterpolator());
            animDown.setDuration(600);
            // Starts from the same bottom value animDown ends at, so the two steps join without a
            // jump.
            ObjectAnimator animUp = ObjectAnimator.ofFloat(animView, "translationY", bottom, top);
            animUp.setInterpolator(new AccelerateDecelerateInterpolator());
            animUp.setDuration(1000);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animDown, animUp);
        }
        return animatorSet;
    }
}
