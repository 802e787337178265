/*
 * Deletes an opus for the player by sending its video id through VideoIdsReportProtocol. A new
 * protocol object is built from the facade's activity on each call, and the caller's
 * ResponseCallback receives the outcome directly, so this presenter keeps no state.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoIdsReportProtocol;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class VideoInfoPresenter extends FacadePresenter implements PlayerContract.OpusDeletePresenter {

    public VideoInfoPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void deleteOpus(String videoId, HttpProtocol.ResponseCallback callback) {
        VideoIdsReportProtocol controller = new VideoIdsReportProtocol(facade.getActivity());
        controller.reportVideoIds(videoId, callback);
    }

}
