/*
 * Sets up the rank screen's facade: wraps the launch Bundle in a DetailHolder service, then adds a
 * BGRankListPresenter bound to this facade, in that order.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.rank.b.DetailHolder;

public class RankActivityDelegate extends NetworkFacade {
    public RankActivityDelegate(Activity activity, Bundle bundle) {
        super(activity);
        provideService(new DetailHolder(bundle));
        addPresenter(new BGRankListPresenter(this));
    }
}
