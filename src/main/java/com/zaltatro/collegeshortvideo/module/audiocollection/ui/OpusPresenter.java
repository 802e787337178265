/*
 * Presents the header for an OpusInfo item. It creates an AudioCollectionHeaderView, binds itself,
 * and reads the OpusInfo in AudioState for each action. Event 1503 binds that info and shows the
 * header, and event 1511 passes a float to the header's alpha. Header actions open the author's
 * home page, a player with a one-item list, or the recorder with the opus id as followId.
 * downloadOrPlay and pausePlayer do nothing here.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

public class OpusPresenter extends FacadePresenter implements AudioCollectionContracts.AudioDetailView {

    private AudioCollectionContracts.AudioOpusPresenter headPresenter;

    private AudioState audioModel;

    public OpusPresenter(Facade facade) {
        super(facade);
        audioModel = facade.getService(AudioState.class);
        headPresenter = new AudioCollectionHeaderView(facade.getActivity(), facade);
        headPresenter.bindPresenter(this);
    }

    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void onViewEvent(View view) {
        headPresenter.onViewEvent(view);
    }

    @Override
    public void dispatchEvent(int type, Bundle bundle) {
        switch (type) {
            case 1503:
                // The parcelable read here is passed to bindOpus, which replaces it with
                // AudioState's opus info.
                OpusInfo opusInfo = bundle.getParcelable("extra_key_object");
                bindOpus(opusInfo);
                setRootVisibility(View.VISIBLE);
                break;
            case 1511:
                float alpha = bundle.getFloat("extra_key_float");
                headPresenter.setHeaderAlpha(alpha);
                break;
            default:
                break;
        }
    }

    public void setRootVisibility(int visible) {
        headPresenter.setVisibility(visible);
    }

    public void bindOpus(OpusInfo data) {
        // The argument is replaced by AudioState's opus info, so when the state holds none the
        // header stays unbound.
        data = audioModel.getOpusInfo();
        if (data != null) {
            headPresenter.bindOpus(data);
        }
    }

    @Override
    public void openUserPage() {
        OpusInfo data =  audioModel.getOpusInfo();
        // Navigation needs a positive user_id; otherwise the tap does nothing.
        if(data != null && data.user_id > 0) {
            AppNavigator.openMineHome(getActivity2(), data.user_id, "跟拍视频");
        }
    }

    @Override
    public void openOpusPlayer() {

        OpusInfo data = audioModel.getOpusInfo();
        if (data != null) {
            // The player receives a list holding only this opus, and key.position 0 points at it.
            List<OpusInfo> datas = new ArrayList<OpusInfo>();
            datas.add(data);

            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 132);
            bundle.putInt("key.position", 0);
            bundle.putInt("key.page.index", 1);
            bundle.putString("key.player.activity.fo","跟拍视频");
            AppNavigator.openPlayer(facade.getActivity(), bundle, datas);
        }
    }

    @Override
    public void downloadOrPlay() {
        // 空实现
    }

    @Override
    public void pausePlayer() {
        //空实现
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void openRecorder() {
        AudioEntity audio = new AudioEntity();
        // This requires opus info in AudioState. If it is null, the recorder is not opened.
        OpusInfo data = audioModel.getOpusInfo();
        if (data == null) {
            return;
        }
        // Only followId is set on the new AudioEntity, and it is passed to the recorder with null
        // as the second argument.
        audio.followId = data.id;
        FxShortVideoRecorderActivity.startWithAudioTopic(getActivity2(), null, audio);
    }
}
