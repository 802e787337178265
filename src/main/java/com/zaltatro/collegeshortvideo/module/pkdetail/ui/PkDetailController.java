/*
 * Routes the page's view events, its destroy step and its numbered actions to a PkDetailPage
 * delegate that is built in the constructor with this controller. dispatchEvent reads the action's
 * argument from the Bundle and hands it to the page. Action codes other than 1, 2, 4 and 9 are
 * ignored.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;

public class PkDetailController extends FacadePresenter implements PkDetailContract.PkDetailPresenter {
    PkDetailContract.PkDetailView delegate;

    public PkDetailController(Facade facade) {
        super(facade);
        // The page is created here and receives this controller, so every later call can go
        // straight to the delegate without a null check.
        delegate = new PkDetailPage(facade, this);
    }

    @Override
    public void onViewEvent(View v) {
        super.onViewEvent(v);
        delegate.onViewEvent(v);

    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Page event registrations are released when this presenter is destroyed.
        delegate.unregisterEvents();
    }

    @Override
    public void dispatchEvent(int action, Bundle args) {
        // Only actions 1 and 2 read args, so the other actions work even when args is null.
        switch (action) {
            case 4:
                delegate.onPageShown();
                break;
            case 9:
                delegate.bindActivity();
                break;
            case 2:
                // One index drives both the tab strip and the current page, which keeps the two in
                // step.
                int pos = args.getInt("extra_key_int");
                delegate.setTabPosition(pos);
                delegate.setCurrentPage(pos);
                break;
            case 1:
                final float alpha = args.getFloat("extra_key_float");
                delegate.setOverlayAlpha(alpha);
                break;
            default:
                break;
        }
    }


}
