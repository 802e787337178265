/*
 * Hosts a particle fragment that plays like animations inside a container view and routes facade
 * events to it. onViewEvent finds the container, makes it visible and attaches the fragment;
 * dispatchEvent then maps event 102 to playing an animation at a point, 103 to resetting the like
 * count, 104 to tearing the fragment down and 105 to hiding the container. A back key pressed
 * inside the fragment is forwarded to the facade host as event 101 on the UI thread.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.player.ui.LikeAnimController;
import com.zaltatro.dormemex.core.shortvideo.SVGiftParticleFragment;

/**
 * 点赞粒子动画
 *
 */
public class LikeAnimPresenter extends FacadePresenter implements LikeAnimController {

    /**
     * Tag passed to FragmentTransaction.add when the particle fragment is attached to the
     * container.
     */
    private final String FRAGMENT_TAG = "SV_LIKE_ANIM_FRAGMENT";
    /**
     * Created lazily by showFragment and reused on later calls; the play, reset and destroy
     * methods do nothing while it is null.
     */
    private SVGiftParticleFragment likeFragment;
    private FrameLayout likeContainer;
    private FragmentManager fragmentManager;
    /**
     * Set true after each showFragment commit and false in removeFragment.
     */
    private boolean isShowing = false;

    public LikeAnimPresenter(Facade facade) {
        super(facade);
        // Casts the host activity to FragmentActivity, so the facade must supply one or
        // construction throws ClassCastException.
        fragmentManager = ((FragmentActivity) facade.getActivity()).getSupportFragmentManager();
    }

    @Override
    public void onViewEvent(View view) {
        // The container must be found before showFragment runs, because its id is the target the
        // fragment is added to.
        likeContainer = (FrameLayout) view.findViewById(R.id.b1o);
        likeContainer.setVisibility(View.VISIBLE);
        showFragment();
    }

    private void showFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (likeFragment == null) {
            likeFragment = new SVGiftParticleFragment();
            // The back-key listener is attached once, when the fragment is first created, not on
            // every showFragment call.
            likeFragment.setKeyEventLisenter(new SVGiftParticleFragment.KeyEventLisenter() {
                @Override
                public void onKeyBackDown() {
                    if (facade != null) {
                        Activity activity = facade.getActivity();
                        // Posted with runOnUiThread so event 101 reaches the host on the main
                        // thread, whichever thread the fragment calls back from.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facade.getFacadeHost().dispatchEvent(101, null);
                            }
                        });
                    }
                }
            });
        }

        // An already added fragment is only shown again, so the same instance is never added to
        // the manager twice.
        if (likeFragment.isAdded()) {
            ft.show(likeFragment);
        } else {
            try {
                // With no container nothing is added, yet the empty transaction is still committed
                // and isShowing still becomes true.
                if (likeContainer != null) {
                    ft.add(likeContainer.getId(), likeFragment, FRAGMENT_TAG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // at the cost of the change not being kept in that saved state.
        ft.commitAllowingStateLoss();
        isShowing = true;
    }

    private void removeFragment() {
        if (likeFragment != null) {
            // The fragment detaches itself; the reference is kept, so a later showFragment reuses
            // the same instance.
            likeFragment.remove();
        }
        isShowing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void playLikeAnim(PointF pointF) {
        if (likeFragment != null) {
            likeFragment.playLikeAnim(pointF);
        }
    }

    public void resetLikeCount() {
        if (likeFragment != null) {
            likeFragment.resetLikeCount();
        }
    }

    public void destroyAnim() {
        if (likeFragment != null) {
            // preDestory is called on the fragment before removeFragment clears isShowing.
            likeFragment.preDestory();
        }
        removeFragment();
    }

    public void hideAnim() {
        // INVISIBLE keeps the container's layout space, and the fragment stays attached.
        likeContainer.setVisibility(View.INVISIBLE);

    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {

        switch (eventType) {
            case 102:
                // Event 102 carries the point as a Parcelable under extra_key_object, so its
                // bundle must not be null.
                PointF pointF = (PointF) bundle.getParcelable("extra_key_object");
                playLikeAnim(pointF);
                break;
            case 103:
                resetLikeCount();
                break;
            case 104:
                destroyAnim();
                break;
            case 105:
                hideAnim();
                break;
        }
    }


}
