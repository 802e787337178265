/*
 * Presents the tab-bar overlay. It creates a TabView, binds itself as the TabView's listener, and
 * passes the view root to it in onViewEvent. Event 1503 makes the tab root visible, event 1506
 * selects the tab index from the bundle, and TabView's back button comes back here as
 * finishActivity.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;

public class AudioTabPresenter extends FacadePresenter implements AudioCollectionContracts.AudioTabsListener {

    private AudioCollectionContracts.AudioTabsPresenter tabPresenter;

    private Context appContext;
    private AudioState audioModel;

    public AudioTabPresenter(Facade facade) {
        super(facade);
        audioModel = facade.getService(AudioState.class);
        // TabView gets both the activity and the facade, which it uses to report tab taps and the
        // header height.
        tabPresenter = new TabView(facade.getActivity(), facade);
        appContext = facade.getActivity().getApplicationContext();
        tabPresenter.bindPresenter(this);
    }

    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void onViewEvent(View view) {
        tabPresenter.onViewEvent(view);
    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        switch (eventType) {
            case 1503:
                // Event 1503 shows the tab root rather than choosing a tab.
                tabPresenter.setRootVisibility(View.VISIBLE);
                break;
            case 1506:
                // The index comes from a tab tap in TabView or AudioPlayView, and for this event
                // args must be non-null.
                int tabIndex = args.getInt("extra_key_int");
                tabPresenter.selectTab(tabIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Does the same as event 1506 but takes the index directly instead of from a bundle.
     */
    public void selectTab(int position) {
        tabPresenter.selectTab(position);
    }
}
