/*
 * Page of recommended videos that drives the player facade owned by its host activity. onCreate
 * takes the PlayerFacade, marks the video ready, joins PlayControlManager and asks other members
 * to stop. It then posts a page-status event and attaches a DownloadPresenter to the facade. Once
 * the view exists, the facade receives the root view and then event 107; visibility changes are
 * forwarded as event 106 carrying the flag. On destroy, play records are flushed and the fragment
 * leaves the manager.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.player.control.PlayControlManager;
import com.zaltatro.collegeshortvideo.module.player.control.PlayControlMember;
import com.zaltatro.collegeshortvideo.module.player.record.PlayItemRecorder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerFacade;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.event.PageStatusEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

/**
 * 推荐Fragment
 */
public class RecommendFragment extends BaseFragment implements PlayControlMember{

    private PlayerFacade playerController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 从宿主Activity取得视频播放控制器
        FacadeHost host = (FacadeHost) getActivity();
        // The host activity must implement FacadeHost and return a PlayerFacade, or these casts
        // throw ClassCastException.
        playerController = (PlayerFacade) host.getFacade();
        playerController.onVideoReady();
        super.onCreate(savedInstanceState);

        PlayControlManager.getInstance().registerMember(this);
        // Registration comes first, so the manager knows this member when it asks the others to
        // stop.
        PlayControlManager.getInstance().askOthersToStop(this);

        EventBus.getDefault().post(new PageStatusEvent(10000, 5));

        // 向控制器添加下载处理
        playerController.addPresenter(new DownloadPresenter(playerController));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The facade gets the root view before event 107 is dispatched with no arguments.
        playerController.dispatchViewEvent(view);
        playerController.dispatchEvent(107, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayItemRecorder.getInstance().flush();
        // Removes this fragment from the manager so the manager no longer calls it.
        PlayControlManager.getInstance().removeMember(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FxLogger.debug("SVVideoDelegate", "RecommendFragment onPause");
    }

    @Override
    public void onAskStop(PlayControlManager pc) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.debug("dbg", "RecommendFragment isVisibleToUser = " + isVisibleToUser + " mAttach= " + mAttach);
        // Skipped before attach, and while playerController is still null because onCreate has not
        // run yet.
        if (mAttach && playerController != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_boolean", isVisibleToUser);
            playerController.dispatchEvent(106, bundle);
        }
    }

    @Override
    protected boolean filterRecordFo() {
        // Returns true unconditionally.
        return true;
    }
}
