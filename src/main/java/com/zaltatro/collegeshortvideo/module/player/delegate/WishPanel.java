/*
 * Drives two sliding cards over the player for the wish attached to the current opus: a wish card
 * with reward text and an action button, and a two-option choice card for voting. bindWish picks
 * the card by label_type. onSlide and onScrollStateChanged drag each card between a closed icon
 * state and an open state, and touch and scroll states are passed to the facade host as events 118
 * and 117. A vote goes through VoteRequest and rebinds the wish from the returned choices, and a
 * matching WishSentEvent rebinds it with a higher join count. attachView must run before the rest,
 * and onOpusInfoLoaded supplies the opus used by clicks, votes and the owner check.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ChoiceEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.request.VoteRequest;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.widget.SlideFrameLayout;
import com.zaltatro.collegeshortvideo.module.wish.SendWishTipFragment;
import com.zaltatro.collegeshortvideo.module.wish.WishSentEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishPanel extends EmptyVideoDelegate implements View.OnClickListener, SlideFrameLayout.OnInterceptTouchListener, SlideFrameLayout.OnSlideListener {

    private static final String TAG = WishPanel.class.getSimpleName();
    /**
     * These pixel sizes are static, so they are shared by every instance. They are computed in
     * attachView only while still 0, from the first context that attaches.
     */
    private static int maxSlidePadding = 0;
    private static int hiddenLeftMargin = 0;
    private static int collapsedChoiceWidth = 0;
    private static int expandedChoiceWidth = 0;
    /**
     * Only one vote request is kept: vote() cancels the previous request before starting a new
     * one.
     */
    private VoteRequest voteRequest;
    // facade host
    private Facade playerFacade;
    private OpusInfo opusInfo;
    private WishEntity wish;
    // wish controls
    private SlideFrameLayout wishLayout;
    private ImageView wishIcon;
    private TextView rewardText;
    private TextView actionButton;
    // choice controls
    private SlideFrameLayout choiceLayout;
    private ImageView choiceIcon;
    private View choiceLeftView;
    private TextView choiceLeftTitle;
    private TextView choiceLeftPercent;
    private View choiceRightView;
    private TextView choiceRightTitle;
    private TextView choiceRightPercent;
    private RelativeLayout.LayoutParams choiceLayoutParams;
    private LinearLayout.LayoutParams choiceRightParams;

    /**
     * The same Bundle instance is overwritten and dispatched with every event 117.
     */
    private Bundle bundle = new Bundle();

    public WishPanel(Activity activity, Facade playerFacade) {
        super(activity);
        this.playerFacade = playerFacade;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

        wishLayout = (SlideFrameLayout) ViewUtils.findView(rootView, R.id.ah9);
        if (maxSlidePadding == 0) {
            // The wish card closes by taking right padding equal to its layout width minus 32dp.
            // For example, a width of 300px at density 2 gives 300-64=236px.
            maxSlidePadding = wishLayout.getLayoutParams().width - AndroidUtils.dpToPx(rootView.getContext(), 32f);
        }
        if (hiddenLeftMargin == 0) {
            hiddenLeftMargin = -AndroidUtils.dpToPx(rootView.getContext(), 110f);
        }
        if (collapsedChoiceWidth == 0) {
            collapsedChoiceWidth = AndroidUtils.dpToPx(rootView.getContext(), 25f);
        }
        if (expandedChoiceWidth == 0) {
            expandedChoiceWidth = AndroidUtils.dpToPx(rootView.getContext(), 105f);
        }

        // The card starts closed at full padding, matching the setWishVisible(false) call at the
        // end.
        wishLayout.setPadding(0, 0, maxSlidePadding, 0);
        wishIcon = (ImageView) ViewUtils.findView(rootView, R.id.ahc);
        // The cast assumes the icon's drawable is an AnimationDrawable. The null check covers an
        // icon with no drawable.
        AnimationDrawable wishIconAnimation = (AnimationDrawable) wishIcon.getDrawable();
        if (wishIconAnimation != null) {
            wishIconAnimation.start();
        }
        rewardText = (TextView) ViewUtils.findView(rootView, R.id.aha);
        actionButton = (TextView) ViewUtils.findView(rootView, R.id.ahb);
        actionButton.setOnClickListener(this);

        choiceLayout = (SlideFrameLayout) ViewUtils.findView(rootView, R.id.ahd);
        choiceLayoutParams = (RelativeLayout.LayoutParams) choiceLayout.getLayoutParams();
        choiceLayoutParams.leftMargin = hiddenLeftMargin;
        choiceIcon = (ImageView) ViewUtils.findView(rootView, R.id.ahk);
        AnimationDrawable choiceIconAnimation = (AnimationDrawable) choiceIcon.getDrawable();
        if (choiceIconAnimation != null) {
            choiceIconAnimation.start();
        }
        choiceLeftView = ViewUtils.findView(rootView, R.id.ahe);
        choiceLeftTitle = (TextView) ViewUtils.findView(rootView, R.id.ahf);
        choiceLeftPercent = (TextView) ViewUtils.findView(rootView, R.id.ahg);
        choiceLeftView.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so clickable is reset to false afterwards.
        // The option then ignores taps until setChoiceVisible(true) opens the card.
        choiceLeftView.setClickable(false);

        choiceRightView = ViewUtils.findView(rootView, R.id.ahh);
        choiceRightParams = (LinearLayout.LayoutParams) choiceRightView.getLayoutParams();
        // The right option starts at the 25dp closed width, and the whole card is shifted left by
        // the 110dp hidden margin.
        choiceRightParams.width = collapsedChoiceWidth;
        choiceRightTitle = (TextView) ViewUtils.findView(rootView, R.id.ahi);
        choiceRightPercent = (TextView) ViewUtils.findView(rootView, R.id.ahj);
        choiceRightView.setOnClickListener(this);
        choiceRightView.setClickable(false);

        wishLayout.setOnInterceptTouchListener(this);
        wishLayout.setOnSlideListener(this);
        choiceLayout.setOnInterceptTouchListener(this);
        choiceLayout.setOnSlideListener(this);

        setWishVisible(false);
        setChoiceVisible(false);
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        // Only the opus is stored; the wish already shown is not rebound here.
        this.opusInfo = opusInfo;
    }

    public void bindWish(WishEntity wish) {
        // A null wish hides both cards but keeps the previous wish in the field. Other label types
        // store the wish without changing any view. With fewer than two choices, showChoices
        // changes nothing and its false result is ignored.
        if (wish == null) {
            hideWish();
        } else {
            this.wish = wish;
            if (wish.label_type == 1) {
                showWishResult(wish);
            } else if (wish.label_type == 2) {
                showChoices(wish.choices, wish.is_choice == 1);
            }
        }
    }

    private void showWishResult(WishEntity wish) {
        wishLayout.setVisibility(View.VISIBLE);
        choiceLayout.setVisibility(View.GONE);
        rewardText.setText(String.format(Locale.getDefault(), "报答：%s", wish.reward));
        // The button is disabled when the action was already taken or the logged-in viewer owns
        // the opus. It then shows the join count followed by the action name: 12 and a name N give
        // "12人N".
        if (wish.is_action == 1 || (opusInfo != null && UserSession.isLoggedIn() && UserSession.getUserId() == opusInfo.user_id)) {
            actionButton.setText(String.format(Locale.getDefault(), "%d人%s", wish.join_count, wish.action_name));
            actionButton.setEnabled(false);
        } else {
            actionButton.setText(wish.action_name);
            actionButton.setEnabled(true);
        }
    }

    private boolean showChoices(List<ChoiceEntity> choices, boolean result) {
        if (choices != null && choices.size() >= 2) {
            wishLayout.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.VISIBLE);

            ChoiceEntity left = choices.get(0);
            ChoiceEntity right = choices.get(1);
            choiceLeftView.setTag(left);
            choiceRightView.setTag(right);
            choiceLeftTitle.setText(left.title);
            choiceRightTitle.setText(right.title);
            if (result) {
                choiceLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getActivity(), 13f));
                choiceRightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getActivity(), 13f));
                int totalCount = left.count + right.count;
                // When left holds every vote, which includes both counts being 0, the ratio is
                // forced to 1 and the division is skipped. For example, 3 and 1 give 0.75, shown
                // as "75.0%" and "25.0%", and 0 and 0 give "100.0%" and "0.0%".
                float ratio = left.count == totalCount ? 1f : (float) left.count / totalCount;
                choiceLeftPercent.setText(String.format(Locale.getDefault(), "%.1f%%", ratio * 100f));
                choiceRightPercent.setText(String.format(Locale.getDefault(), "%.1f%%", (1f - ratio) * 100f));
                // Percentages appear here only if the card is already open (margin 0). Otherwise
                // setChoiceVisible(true) shows them once the user opens it.
                if (choiceLayoutParams.leftMargin >= 0) {
                    choiceLeftPercent.setVisibility(View.VISIBLE);
                    choiceRightPercent.setVisibility(View.VISIBLE);
                }
            } else {
                choiceLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getActivity(), 11f));
                choiceRightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getActivity(), 11f));
                choiceLeftPercent.setVisibility(View.GONE);
                choiceRightPercent.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }

    private void hideWish() {
        wishLayout.setVisibility(View.GONE);
        choiceLayout.setVisibility(View.GONE);
    }

    /**
     * Open means no right padding with the icon hidden. Closed restores maxSlidePadding, the value
     * onSlide treats as its upper limit.
     */
    private void setWishVisible(boolean visible) {
        if (visible) {
            wishIcon.setVisibility(View.GONE);
            rewardText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            wishLayout.setPadding(0, 0, 0, 0);
        } else {
            wishIcon.setVisibility(View.VISIBLE);
            rewardText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            wishLayout.setPadding(0, 0, maxSlidePadding, 0);
        }
    }

    private void setChoiceVisible(boolean visible) {
        if (visible) {
            choiceIcon.setVisibility(View.GONE);
            choiceRightTitle.setVisibility(View.VISIBLE);
            if (wish !=  null && wish.is_choice == 1) {
                choiceLeftPercent.setVisibility(View.VISIBLE);
                choiceRightPercent.setVisibility(View.VISIBLE);
            }
            // The layout params are changed in place, so requestLayout on both views is needed for
            // the new margin and width to take effect.
            choiceLayoutParams.leftMargin = 0;
            choiceRightParams.width = expandedChoiceWidth;
            choiceRightView.requestLayout();
            choiceLayout.requestLayout();
            choiceLeftView.setClickable(true);
            choiceRightView.setClickable(true);
        } else {
            choiceIcon.setVisibility(View.VISIBLE);
            choiceRightTitle.setVisibility(View.GONE);
            choiceRightPercent.setVisibility(View.GONE);
            choiceLayoutParams.leftMargin = hiddenLeftMargin;
            choiceRightParams.width = collapsedChoiceWidth;
            choiceRightView.requestLayout();
            choiceLayout.requestLayout();
            choiceLeftView.setClickable(false);
            choiceRightView.setClickable(false);
        }
    }

    @Override
    public void onInterceptTouch(View view, MotionEvent event) {
        // Masking strips the pointer index, so multi-touch UP or CANCEL variants are not matched,
        // only ACTION_UP and ACTION_CANCEL. A new Bundle is sent with event 118 on every
        // intercepted touch.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean isFinish = (action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_boolean", isFinish);
        playerFacade.getFacadeHost().dispatchEvent(118, bundle);
    }

    @Override
    public void onScrollStateChanged(SlideFrameLayout view, int state) {
        // State 0 sends 117 with true and snaps the dragged card open or closed. State 1 sends 117
        // with false, and any other state is ignored.
        switch (state) {
            case 0:
                bundle.putBoolean("extra_key_boolean", true);
                playerFacade.getFacadeHost().dispatchEvent(117, bundle);

                if (view == wishLayout) {
                    // The threshold is 100 raw pixels, not dp. With a padding of 236px, releasing
                    // at 80px opens the card and releasing at 150px closes it.
                    setWishVisible(wishLayout.getPaddingRight() > 100 ? false : true);
                } else if (view == choiceLayout) {
                    setChoiceVisible(choiceLayoutParams.leftMargin < 0 ? false : true);
                }
                break;
            case 1:
                bundle.putBoolean("extra_key_boolean", false);
                playerFacade.getFacadeHost().dispatchEvent(117, bundle);
                break;
        }
    }

    @Override
    public void onSlide(SlideFrameLayout view, int dx, int dy) {
        if (view == wishLayout) {
            // A positive dx shrinks the padding and reveals more of the card, and the result is
            // clamped to [0, maxSlidePadding]. For example, 236 with dx 50 gives 186.
            int right = wishLayout.getPaddingRight() - dx;
            right = right < 0 ? 0 : right;
            right = right > maxSlidePadding ? maxSlidePadding : right;
            wishLayout.setPadding(0, 0, right, 0);
        } else if (view == choiceLayout) {
            // The choice is made per event by the size of dx. At density 2 the threshold is
            // 210-50=160px. A dx of 30 widens the right option from 50 to 80px, within [50, 210].
            // A dx of 200 moves the card from -220 to -20px, clamped to [-220, 0].
            if (Math.abs(dx) <= expandedChoiceWidth - collapsedChoiceWidth) {
                int width = choiceRightParams.width + dx;
                width = width < collapsedChoiceWidth ? collapsedChoiceWidth : width;
                width = width > expandedChoiceWidth ? expandedChoiceWidth : width;
                choiceRightParams.width = width;
                choiceRightView.requestLayout();
            } else {
                int leftMargin = choiceLayoutParams.leftMargin + dx;
                leftMargin = leftMargin > 0 ? 0 : leftMargin;
                leftMargin = leftMargin < hiddenLeftMargin ? hiddenLeftMargin : leftMargin;
                choiceLayoutParams.leftMargin = leftMargin;
                choiceLayout.requestLayout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logging in comes first. Once logged in, the tip screen opens only when both the opus
            // and the wish are known, and it is given the opus owner's uid and media id.
            case R.id.ahb: {
                if (!UserSession.isLoggedIn()) {
                    AppNavigator.openLoginPage(getActivity());
                } else {
                    if (opusInfo != null && wish != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("KEY_TARGET_UID", opusInfo.user_id);
                        bundle.putString("KEY_TARGET_MEDIA_ID", opusInfo.getId());
                        SVFragContainerActivity.startFragContainerWithTitle(getActivity(), SendWishTipFragment.class, "小纸条", bundle);
                    }
                }
                break;
            }
            case R.id.ahe: {
                // The tag is the ChoiceEntity set in showChoices. Before that it is null, and
                // vote() then does nothing past the login and network checks.
                ChoiceEntity choice = (ChoiceEntity) v.getTag();
                vote(choice);
                break;
            }
            case R.id.ahh: {
                ChoiceEntity choice = (ChoiceEntity) v.getTag();
                vote(choice);
                break;
            }
        }
    }

    private void vote(final ChoiceEntity choice) {
        // The checks run in order: login, then network, then opus and choice being non-null. Only
        // after all pass is any earlier request cancelled and a new one sent.
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getActivity());
        } else {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ToastUtils.makeTextForResource(getActivity(), R.string.aa2, Toast.LENGTH_SHORT);
                return;
            }

            if (opusInfo != null && choice != null) {
                if (voteRequest != null) {
                    voteRequest.cancel();
                }
                voteRequest = new VoteRequest(getActivity());
                voteRequest.requestVote(opusInfo.getId(), 1, (int) opusInfo.getUser_id(), choice.index, new HttpProtocol.JsonArrayCallback() {
                    @Override
                    public void onArray(JSONArray jsonArray) {
                        // Items that fail to parse are skipped silently, so a reply with only one
                        // valid item leaves the card unchanged.
                        List<ChoiceEntity> choices = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                choices.add(MomentParser.parseChoice(item));
                            } catch (Exception e) {}
                        }
                        // choices must have two items
                        if (choices.size() >= 2 && wish != null) {
                            // The wish is marked as voted and the chosen index is recorded before
                            // rebinding, so showChoices renders the percentage view.
                            wish.choices = choices;
                            wish.is_choice = 1;
                            wish.choice_index = choice.index;
                            bindWish(wish);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        DebugLog.warnTag(TAG, "vote failed for return data empty.");
                        ToastUtils.makeToast(getActivity(), "投票失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNetworkError() {
                        // A network error shows a string resource toast. An empty reply or a
                        // failure logs the details and shows a fixed toast.
                        ToastUtils.makeTextForResource(getActivity(), R.string.bj, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        DebugLog.warnTag(TAG, "vote failed errorCode:" + errorCode + " errorMessage:" + errorMessage);
                        ToastUtils.makeToast(getActivity(), "投票失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    public void onEventMainThread(WishSentEvent event) {
        long targetUid = event.targetUid;
        String targetMediaId = event.targetMediaId;
        // The event is applied only when it carries a positive uid and a non-empty media id that
        // both match the current opus. It adds 1 to join_count and marks the action taken. For a
        // label_type 1 wish the rebind then disables the button, showing for example 13 instead of
        // 12.
        if (targetUid > 0 && !TextUtils.isEmpty(targetMediaId)) {
            if (opusInfo != null && wish != null) {
                if (opusInfo.user_id == event.targetUid && opusInfo.getId().equals(targetMediaId)) {
                    wish.join_count += 1;
                    wish.is_action = 1;
                    bindWish(wish);
                }
            }
        }
    }
}
