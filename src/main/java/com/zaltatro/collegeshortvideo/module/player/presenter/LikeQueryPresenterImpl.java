/*
 * Serves the player's like query by delegating to VideoPlayInfoApi. Each call builds a new API
 * object on the facade's activity and passes the video id and callback through unchanged.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.player.comment.VideoPlayInfoApi;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * The like state of a video comes with its play info ("love" of the entry).
 */
public class LikeQueryPresenterImpl extends FacadePresenter implements PlayerContract.LikeQueryPresenter {

    public LikeQueryPresenterImpl(Facade facade) {
        super(facade);
    }

    @Override
    public void queryLike(String videoId, HttpProtocol.JsonArrayCallback callback) {
        // Nothing is cached here, so every query makes its own request.
        new VideoPlayInfoApi(facade.getActivity()).getPlayInfo(videoId, callback);
    }
}
