/*
 * Binds an ExitGuidePresenter to the player page and shows its guide when the facade dispatches
 * event 111; other events are ignored. The guide view is created in the constructor with this
 * presenter as its owner and receives the root view in onViewEvent after the base class has
 * handled it.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.player.ui.ExitGuidePresenter;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;

public class PlayerTopPresenter extends FacadePresenter implements PlayerContract.PagePresenter {
    private PlayerContract.GuideView view;

    public PlayerTopPresenter(Facade facade) {
        super(facade);
        view = new ExitGuidePresenter(facade,this);
    }


    @Override
    public void onViewEvent(View view) {
        super.onViewEvent(view);
        this.view.onViewEvent(view);

    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        switch (eventType) {
            case 111:
                hideLike();
                break;
        }
    }

    /**
     * Calls showGuide on the guide view; nothing else is hidden or changed here.
     */
    private void hideLike() {
        view.showGuide();
    }



}
