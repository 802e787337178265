/*
 * Presenter for the landmark screen: it takes the landmark from dispatchEvent, passes it to its
 * paired view, and answers that view's click callbacks by opening edit, profile, login or recorder
 * screens or a picture preview. The constructor registers itself with the view so the view's
 * clicks reach these methods. The landmark field stays null until event 160 arrives, and until
 * then showEmpty, showContent and showProgress do nothing. Tracking events are dispatched before
 * any check, and the recorder path runs through a fixed sequence of gates that each stop the flow
 * by returning early.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;

public class LandMarkPresenterImpl extends FacadePresenter implements LandMarkContract.LandMarkLifecycle {
    private final LandMarkContract.LandMarkSelectPresenter view;
    private       LandMarkEntity          landmark;

    public LandMarkPresenterImpl(Facade facade, LandMarkContract.LandMarkSelectPresenter view){
        super(facade);
        this.view = view;
        // Registering here lets the view forward clicks as soon as the presenter exists.
        bindView();
    }

    private void bindView() {
        view.attachView(this);
    }


    @Override
    public void onViewEvent(View view) {
        // Only the subtree under R.id.i5 is handed on, and the view looks up its widgets and click
        // targets inside it.
        this.view.onViewEvent(view.findViewById(R.id.i5));
    }

    @Override
    public void reload() {
        // A missing facade or activity makes the closing click do nothing; otherwise it just
        // finishes the host activity.
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void showEmpty() {
        // The event is recorded even when landmark is null and nothing else happens.
        BiController.getInstance().dispatch(TrackEvent.event13733);
        if (landmark != null) {
            if(UserSession.isLoggedIn()) {
                if(UserSession.isSaveVideoEnabled() && !UserSession.isNotBlocked()) {
                    try {
                        // A null current user or school throws here, and like a school mismatch it
                        // lands in the catch, so both cases show the same toast instead of opening
                        // the editor.
                        final String school = UserSession.getCurrentUser().getSchool();
                        if(!school.equals(landmark.getSchool())) {
                            throw new Exception();
                        }
                        AppNavigator.openLandMarkEdit(getActivity2(), landmark);
                    } catch(Exception ex) {
                        ToastUtils.makeText(getActivity2(), R.string.b6);
                    }
                } else {
                    AppNavigator.showLandmarkEditPrivilegeDialog(getActivity2());
                }
            } else {
                AppNavigator.openLoginPage(getActivity2());
            }
        }
    }

    @Override
    public void showContent() {
        if (landmark != null) {
            // A user id of 0 falls back to the showEmpty flow instead of opening a profile page.
            if (landmark.getUserid() == 0) {
                showEmpty();
            } else {
                AppNavigator.openMineHome((Context) getActivity2(), (long) landmark.getUserid(), "地标");
            }
        }
    }

    @Override
    public void showProgress() {
        if (landmark != null) {
            view.loadLandmarksFor(landmark.getLandmark_pic());
        }
    }

    @Override
    public void dismissProgress() {
        BiController.getInstance().dispatch(TrackEvent.event13735);
        // The event is tracked before the debounce check, so rapid repeat taps are still counted
        // but only an allowed tap continues.
        if(!ClickDelayHelper.allowClick()) {
            return;
        }
        
        if(isFinishing2()) {
            return;
        }
        
        // 登录状态检测
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(facade.getActivity());
            return;
        }

        // 学生认证检测
        if (getActivity2().getResources().getBoolean(R.bool.g)) {
            if(AppNavigator.checkStudentAuth(getActivity2())) {
                return;
            }
        }

        // loading功能检测
        if (!PermissionUtils.checkLoadingListener(getActivity2(), new ClientKeys.Placeholder() {
        })) {
            return;
        }

        // Camera和mic权限检测
        if (!PermissionUtils.checkCameraAndMicPermission((Context) getActivity2())) {
            return;
        }
        
        // Reached only after login, the optional student check, the loading check and camera and
        // microphone permission have all passed.
        startRecorder();
    }
    
    /**
     * 开始录制
     */
    private void startRecorder() {
        // Passes the landmark last stored by dispatchEvent.
        FxShortVideoRecorderActivity.startFromLandmark(getActivity2(), landmark);
    }
    
    @Override
    public void dispatchEvent(int eventId, Bundle bundle) {
        switch (eventId){
            // 地标数据到达
            case 160:
                // When the bundle holds no landmark, any earlier landmark is overwritten with null
                // and the view is not updated.
                landmark = (LandMarkEntity) bundle.getParcelable("landmark_data");
                if (landmark != null) {
                    view.onLandmarkPicked(landmark);
                }
                break;
            
            case 161:
                loadMore();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy2() {
        // After the base teardown, the preview dialog is dismissed if it is showing.
        super.onDestroy2();
        view.onCreateRequested();
    }
}
