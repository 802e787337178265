/*
 * Fetches pages of opuses for a landmark and hands them to the list view, and relays facade events
 * that change which landmark is shown or how tall the list is. The view asks for a page through
 * onPageRequested. A single loading flag keeps one request in flight, and every callback branch
 * clears it after reporting to the view.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.landmark.request.LandmarkPageRequest;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.Collections;

import org.json.JSONArray;

public class LandMarkListPresenter extends FacadePresenter implements LandMarkContract.PageRequestListener {

    private final LandMarkContract.LandMarkViewContract view;
    private LandmarkPageRequest opusRepository;

    private boolean loading;

    public LandMarkListPresenter(Facade facade, LandMarkContract.LandMarkViewContract view) {
        super(facade);
        this.view = view;
        // The view needs this presenter before it can request pages, so the presenter registers
        // itself in the constructor.
        attachPresenter();
    }

    private void attachPresenter() {
        view.setPresenter(this);
    }


    @Override
    public void onViewEvent(View view) {
        this.view.onViewEvent(view);
    }

    @Override
    public void onPageRequested(int landmarkId, int pageId) {

        // The request object is created lazily from the application context, and it is created
        // again if onDestroy2 has dropped it.
        if (opusRepository == null) {
            opusRepository = new LandmarkPageRequest(facade.getActivity().getApplicationContext());
        }

        // A request that arrives while another is loading is ignored, so the caller has to ask
        // again later.
        if (!loading) {
            loading = true;
            opusRepository.requestLandmarkPage(landmarkId, pageId, pageCallback);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (opusRepository != null) {
            opusRepository.cancel();
            opusRepository = null;
        }

    }

    /**
     * In every branch, isFromCache() is passed to the view as its isRefresh flag.
     */
    private final HttpProtocol.JsonArrayCallback pageCallback = new HttpProtocol.JsonArrayCallback() {

        @Override
        public void onArray(JSONArray jsonArray) {
            view.showOpuses(OpusInfoParser.parseOpusArrayNullable(jsonArray), isFromCache(), getLastUpdateTime());
            loading = false;
        }

        @Override
        public void onEmpty() {
            view.showOpuses(Collections.<OpusInfo>emptyList(), isFromCache(), getLastUpdateTime());
            loading = false;
        }

        @Override
        public void onNetworkError() {
            // The -1 code sends the view down its no-network path, which it takes for any negative
            // code.
            view.showError(isFromCache(), -1, "Network Error!");
            loading = false;
        }

        @Override
        public void onFail(Integer errCode, String errMsg) {
            view.showError(isFromCache(), errCode, errMsg);
            loading = false;
        }
    };

    @Override
    public void dispatchEvent(int what, Bundle bundle) {
        int pos;
        LandMarkEntity landmark;
        switch (what) {
            // Event 160 carries a landmark under "landmark_data" and restarts the list for it;
            // event 176 carries the header height under "extra_key_int". Other events are ignored.
            case 160:
                landmark = bundle.getParcelable("landmark_data");
                if (landmark != null) {
                    view.showLandmark(landmark);
                }
                break;
            case 176:
                pos = bundle.getInt("extra_key_int");
                view.setTopHeight(pos);
                break;
            default:
                break;
        }
    }
}
