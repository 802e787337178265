/*
 * Common presenter added for every from value: it owns the tab pager, hands it the inflated view
 * tree and turns event 1506 into a page switch.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;

public class AudioCollectionPresenter extends FacadePresenter implements AudioCollectionContracts.AudioCollectionListener {

    private AudioCollectionContracts.AudioTabsView tabs;

    public AudioCollectionPresenter(Facade facade) {
        super(facade);
        tabs = new AudioCollectionTabs(facade, this);
    }

    @Override
    public void onViewEvent(View content) {
        super.onViewEvent(content);
        tabs.onViewEvent(content);
    }

    @Override
    public void dispatchEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            // 1506 carries a page index under extra_key_int. The pager emits the same event when a
            // page is selected, and the switch is made without animation.
            case 1506:
                int position = bundle.getInt("extra_key_int");
                tabs.setCurrentPage(position);
                break;
        }
    }

}
