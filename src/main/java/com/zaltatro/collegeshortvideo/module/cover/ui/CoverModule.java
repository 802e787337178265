/*
 * Wires the cover page together. A single CoverState is the CoverService that both presenters look
 * up, and the player and edit presenters sit on the same facade, so each can react to events the
 * other sends.
 */
package com.zaltatro.collegeshortvideo.module.cover.ui;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverState;
import com.zaltatro.collegeshortvideo.module.cover.presenter.CoverEditPresenter;
import com.zaltatro.collegeshortvideo.module.cover.presenter.CoverPlayerPresenter;

public class CoverModule extends NetworkFacade {
    /**
     * 视频选封面Module
     * @param activity Activity
     */
    public CoverModule(final Activity activity) {
        super(activity);

        provideService(new CoverState());
        addPresenter(new CoverPlayerPresenter(this));
        addPresenter(new CoverEditPresenter(this));
    }
}
