/*
 * Registers two presenter and view pairs with this network facade, and passes the facade to each
 * of them.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;

public class LandMarkFacade extends NetworkFacade {
    public LandMarkFacade(Activity activity) {
        super(activity);
        addPresenter(new LandMarkPresenterImpl(this, new LandMarkViewImpl(
                activity.getApplicationContext(), this
        )));

        // The list view gets the activity itself, while the first view only gets the application
        // context.
        addPresenter(new LandMarkListPresenter(this, new LandMarkListView(
                getActivity(), this
        )));
    }
}
