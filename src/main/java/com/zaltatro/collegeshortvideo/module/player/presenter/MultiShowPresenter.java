/*
 * Loads the multi-person co-shoot data for one video and hands it to an MVP view. The video id
 * arrives through a Bundle built by buildArguments and read in receiveBundle; onRefresh requests
 * it through a lazily created CostarRequest, stamps the parent video id on the result, caps the
 * list at four videos and reports failures through showResult.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.common.mvp.BasePresenter;
import com.zaltatro.collegeshortvideo.common.mvp.MvpContract;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.impl.costar.CostarRequest;

/**
 * 多人合拍的获取
 *
 */
public class MultiShowPresenter extends BasePresenter<SVMultiShowData> {
    private static final String TAG = MultiShowPresenter.class.getSimpleName();

    /**
     * The key is the class's simple name plus ":video_id", for example
     * "MultiShowPresenter:video_id".
     */
    private static final String VIDEO_ID_KEY = TAG + ":video_id";

    private CostarRequest controller;
    private String videoId;

    public MultiShowPresenter(MvpContract.MvpView<SVMultiShowData> view, Bundle arguments) {
        super(view, arguments);
    }

    public static Bundle buildArguments(String videoId) {
        Bundle args = new Bundle();
        args.putString(VIDEO_ID_KEY, videoId);
        return args;
    }

    @Override
    public void receiveBundle(Bundle arguments) {
        // With null arguments videoId stays null and is passed as is to the request.
        if (arguments != null) {
            videoId = arguments.getString(VIDEO_ID_KEY);
        }
    }

    @Override
    public void onRefresh() {
        // Once the view has detached, no request is made at all.
        if (!isDetached()) {
            // The request object is built once and reused for later refreshes.
            if (controller == null) {
                controller = new CostarRequest(view.getContext());
            }

            controller.requestCostar(videoId, new HttpProtocol.GsonObjectCallback<SVMultiShowData>() {

                @Override
                public void onObject(SVMultiShowData svCostarEntry) {
                    // Checked again because the response can arrive after the view has detached.
                    if (!isDetached()) {
                        // 记录父视频id,并且最多保留4个合拍视频
                        if (svCostarEntry != null) {
                            svCostarEntry.parent_video_id = videoId;
                            // For example a response with 6 videos is cut to 4 by
                            // subMultiShowVideos; 4 or fewer are left unchanged.
                            if (svCostarEntry.getMultiShowVideoSize() > 4) {
                                svCostarEntry.subMultiShowVideos(4);
                            }
                        }
                        // A null response is still passed on to onDataLoaded.
                        view.onDataLoaded(svCostarEntry);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (!isDetached()) {
                        view.showResult(true, errorCode, errorMessage);
                    }
                }

                @Override
                public void onNetworkError() {
                    // Network failures reuse onError with code 100000 and an empty message, so
                    // they reach the view only while it is attached.
                    onError(100000, "");
                }
            });
        }
    }


}
