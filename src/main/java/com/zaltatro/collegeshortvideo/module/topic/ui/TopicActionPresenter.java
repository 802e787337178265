/*
 * Drives the action half of the topic page: it takes the facade's numbered events, keeps the
 * current TopicEntity, and pushes the topic, follow state, offset and countdown into the
 * TopicInfoView it was given. The view calls back into it for profile, follow and record clicks.
 * Profile and follow do nothing until event 160 has stored a topic. Follow state comes from three
 * sources that overwrite each other in arrival order: the local uid cache, a server check, and
 * EventBus posts. That is why the presenter registers with EventBus in onCreate2 and unregisters
 * in onDestroy2.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActionPresenter
        extends FacadePresenter implements TopicContract.TopicActionView {
    private TopicContract.TopicInfoView view;

    /**
     * Null until event 160 delivers a non-null topic; openProfile, follow and the follow refresh
     * all check it first.
     */
    private TopicEntity topic;

    public TopicActionPresenter(Facade facade, TopicContract.TopicInfoView view) {
        super(facade);
        this.view = view;
        // Hands this presenter to the view during construction, so the view can route clicks here
        // before any lifecycle call.
        bindView();
    }

    private void bindView() {
        view.bindActions(this);
    }

    @Override
    public void onViewEvent(View rootView) {
        // Gives the view only the subtree under R.id.i5, not the whole root.
        view.onViewEvent(rootView.findViewById(R.id.i5));
    }

    @Override
    public void onCreate2() {
        super.onCreate2();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void release() {
    }

    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void openProfile() {
        if (topic != null) {
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity2(), TrackEvent.topicProfileClick).setSvar1Value(String.valueOf(topic.getUserid())));
        }
        // The click is tracked for any stored topic, but navigation is skipped when the owner's
        // user id is 0.
        if (topic != null && topic.getUserid() != 0) {
            AppNavigator.openMineHome(getActivity2(), topic.getUserid(), "话题");
        }
    }

    @Override
    public void follow(boolean follow) {
        if (topic != null) {
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity2(), TrackEvent.topicFollowClick).setSvar1Value(String.valueOf(topic.getUserid())));
        }
        if (topic == null) {
            return;
        }
        // Tracking above happens first, so a click is recorded even when it goes nowhere. The
        // checks then run in order: no network shows a toast, a logged-out user goes to login, and
        // only then is the follow or unfollow request sent for the topic owner.
        if (!NetworkUtils.isNetworkAvailable(facade.getActivity())) {
            ToastUtils.makeText(facade.getActivity(), R.string.vw);
        } else if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(facade.getActivity());
        } else if (follow) {
            FollowHelper.follow(getActivity2(), topic.getUserid(), true);
        } else {
            FollowHelper.unfollow(getActivity2(), topic.getUserid(), true);
        }
    }

    @Override
    public void startRecord() {
        // ClickDelayHelper throttles repeated taps, and a finishing activity also drops the click;
        // both happen before the click is tracked.
        if (!ClickDelayHelper.allowClick() || isFinishing2()) {
            return;
        }
        BiController.getInstance().dispatch(TrackEvent.topicRecordClick);
        if (UserSession.isLoggedIn()) {
            // Recording stops here only when the R.bool.g flag is set and checkStudentAuth returns
            // true; checkStudentAuth is not even called when the flag is false. Otherwise both
            // permission checks must pass before the recorder opens.
            if (!getActivity2().getResources().getBoolean(R.bool.g) || !AppNavigator.checkStudentAuth(getActivity2())) {
                if (PermissionUtils.checkLoadingListener(getActivity2(), new ClientKeys.Placeholder() {
                })) {
                    if (PermissionUtils.checkCameraAndMicPermission((Context) getActivity2())) {
                        startRecorder();
                    }
                }
            }
        } else {
            AppNavigator.openLoginPage(facade.getActivity());
        }
    }

    private void startRecorder() {
        FxShortVideoRecorderActivity.startFromTopic(getActivity2(), topic);
    }

    @Override
    public void dispatchEvent(int event, Bundle args) {
        switch (event) {
            case 161: {
                release();
                break;
            }
            case 160: {
                // A missing topic returns at once, so neither showTopic nor the follow refresh
                // runs. A present topic falls through into case 7, so its follow state is
                // refreshed right after it is shown.
                topic = args.getParcelable("extra_topic");
                if (topic != null) {
                    view.showTopic(topic);
                } else {
                    return;
                }
                // 下面的代码，fallthrough
            }
            case 7: {
                // Follow state is only looked up for a logged-in user.
                if (topic != null && UserSession.isLoggedIn()) {
                    final long uid = topic.getUserid();
                    // The cached answer is shown first: the owner's own topic counts as followed,
                    // as does any uid already in FollowUidCache. The server reply then overwrites
                    // it.
                    view.setFollowState((UserSession.isLoggedIn() &&
                            UserSession.getKugouId() == uid) ||
                            FollowUidCache.getInstance().containsUid(uid));
                    FollowHelper.checkFollow(getActivity2(), uid, new HttpProtocol.RawStringCallback() {
                        @Override
                        public void onSuccess(String responseStr) {
                            try {
                                JSONObject json = new JSONObject(responseStr);
                                // optInt yields 0 when is_attention is missing, so such a reply
                                // removes the uid from the cache and shows not followed. Values
                                // other than 0 and 1 leave the cache alone but still show not
                                // followed.
                                int isAttention = json.optInt("is_attention");
                                if (isAttention == 1) {
                                    FollowUidCache.getInstance().addUid(uid);
                                } else if (isAttention == 0) {
                                    FollowUidCache.getInstance().removeUid(uid);
                                }
                                TopicActionPresenter.this.view.setFollowState(isAttention == 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFail(200001, e.getMessage());
                            }
                        }

                        @Override
                        public void onNetworkError() {
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                        }
                    });
                }
                break;
            }
            case 192: {
                // Events 192 and 193 both read their number from "extra_key_int"; a missing key
                // gives 0.
                int offset = args.getInt("extra_key_int");
                view.setOffset(offset);
                break;
            }
            case 193: {
                int countdown = args.getInt("extra_key_int");
                // A countdown of 0 or less is not forwarded, so the view keeps its last value.
                if (countdown > 0) {
                    view.setCountdown(countdown);
                }
                break;
            }
        }
    }

    /**
     * 与直播间关注状态同步
     */
    public void onEventMainThread(FollowStateEvent followState) {
        // Only updates for the owner of the current topic are applied; state 1 shows followed, and
        // any other value shows not followed.
        if (null != followState && topic != null && followState.userId == topic.getUserid()) {
            view.setFollowState(followState.state == 1);
        }
    }

    public void onEventMainThread(TopicEntity topic) {
        // Relies on TopicEntity.equals to match the posted topic to the stored one. On a match the
        // posted instance replaces the stored one, and its own isAttention flag sets the follow
        // state.
        if (this.topic != null && this.topic.equals(topic)) {
            this.topic = topic;
            view.showTopic(topic);
            view.setFollowState(this.topic.isAttention());
        }
    }
}
