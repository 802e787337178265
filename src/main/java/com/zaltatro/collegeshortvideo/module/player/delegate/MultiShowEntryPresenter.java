/*
 * Shows and drives the entry button for recording a joint performance on the current video. When
 * the page is visible, the user is logged in, recording is allowed and the opus has allow_heyan ==
 * 1, it reads the costar switch from PlayerCache. On a change to enabled it has MultiShowPresenter
 * load data for the opus id, which comes back through onDataLoaded into multiShowData. A click
 * checks login, recording permission and any upload in progress, then opens the start fragment or
 * the recorder, depending on how many videos the loaded data holds.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.mvp.MvpContract;
import com.zaltatro.collegeshortvideo.module.multishow.SVMultiShowStartFragment;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.event.EmptyState;
import com.zaltatro.collegeshortvideo.module.player.presenter.MultiShowPresenter;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;

/**
 * 合演入口交互代理
 */
public class MultiShowEntryPresenter extends EmptyVideoDelegate implements View.OnClickListener, MvpContract.MvpView<SVMultiShowData> {

    //状态
    private boolean costarEnabled;
    /**
     * Set by onVisibilityChanged; refreshRecordEntry does nothing while it is false.
     */
    private boolean visibleToUser;

    //作品信息
    private OpusInfo opusInfo;
    //合演数据
    private SVMultiShowData multiShowData;

    //合演入口按钮
    private ImageView multiShowEntryView;

    //服务访问
    private PlayerCache cacheService;

    //presenter
    private MvpContract.MvpPresenter presenter;

    /**
     * opusInfo starts as an empty object, and later loads are merged into it with updateInfo, so
     * it is never null here. The presenter is built with this view, so results arrive in
     * onDataLoaded.
     */
    public MultiShowEntryPresenter(Activity activity, PlayerCache service) {
        super(activity);
        this.cacheService = service;

        opusInfo = new OpusInfo();

        //绑定合演
        presenter = new MultiShowPresenter(this, null);
    }

    @Override
    public void attachView(View rootView) {
        // The base delegate receives the agr container, not the whole root, and the entry button
        // is looked up inside it.
        attachedView = rootView.findViewById(R.id.agr);
        super.attachView(attachedView);

        //绑定录制合演按钮View
        multiShowEntryView = attachedView.findViewById(R.id.agt);
        multiShowEntryView.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        refreshRecordEntry();
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        if (opusInfo != null) {
            this.opusInfo.updateInfo(opusInfo);
            refreshRecordEntry();
        }
    }

    /**
     * Loads only on a transition of the cached switch. false to true triggers one load, true to
     * true does nothing, and true to false only updates the field, so revisiting while enabled
     * does not reload.
     */
    private void refreshRecordEntry() {
        //验证是否允许录制合拍
        boolean isEnableRecord = UserSession.isLoggedIn() && ShortVideoConfig.getInstance().isRecordAllowed();
        if (!isEnableRecord  || !visibleToUser || opusInfo == null || opusInfo.allow_heyan != 1) {
            return;
        }

        //控制是否可合演
        boolean costarEnable = cacheService.isCostarEnabled();
        if (costarEnabled != costarEnable) {
            costarEnabled = costarEnable;
            if (costarEnabled && presenter != null) {
                presenter.receiveBundle(MultiShowPresenter.buildArguments(opusInfo.id));
                presenter.onRefresh();
            }
        }
    }


    /**
     * Named for EventBus's main-thread delivery; any non-null EmptyState re-checks whether the
     * entry data should load.
     */
    public void onEventMainThread(EmptyState event) {
        if (event != null) {
            refreshRecordEntry();
        }
    }

    @Override
    public void onDataLoaded(SVMultiShowData data) {
        setMultiShowData(data);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAttached() {
        // The presenter treats the view as attached until the delegate is finished.
        return !isFinished();
    }

    @Override
    public void showResult(boolean isShowErrorView, int errorCode, String message) {

    }

    @Override
    public void setPresenter(MvpContract.MvpPresenter presenter) {
        this.presenter = presenter;
    }

    public void setMultiShowData(SVMultiShowData data) {
        this.multiShowData = data;
    }

    @Override
    public void onClick(View view) {
        // If data has not loaded yet, the final branch is skipped and the click does nothing.
        if (!UserSession.isLoggedIn()) {
            // 需要登录
            AppNavigator.openLoginPage(getActivity());
            
        } else if (!ShortVideoConfig.getInstance().isRecordAllowed()) {
            // 录制受限
            ToastUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.acr), Toast.LENGTH_SHORT);

        } else if (VideoUploader.getInstance().isUploading()) {
            // 上传中
            ToastUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.ae1), Toast.LENGTH_SHORT);

        } else if (multiShowData != null) {
            // More than one video opens the start fragment with the data. Otherwise a derived
            // SVMultiShowData gets a new entry from SVMultiShowVideoEntity.from(2), indexed at the
            // new size (one existing video gives index 2), and the recorder is started with it.
            if (multiShowData.getMultiShowVideoSize() > 1) {
                SVFragContainerActivity.startFragContainer(getActivity(), SVMultiShowStartFragment.class, SVMultiShowStartFragment.createArguments(multiShowData));
            } else {
                SVMultiShowData multiShowData = SVMultiShowData.from(this.multiShowData);
                SVMultiShowVideoEntity musicData = SVMultiShowVideoEntity.from(2);
                multiShowData.addMultiShowVideo(musicData);
                musicData.video_index = multiShowData.getMultiShowVideoSize();
                FxShortVideoRecorderActivity.startWithMultiShow(getActivity(), null, null, multiShowData);
            }
        }
    }

}
