/*
 * Assembles the PK detail screen's facade by providing a PkItemStateImpl service before adding a
 * PkDetailController presenter built with this facade.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.pkdetail.state.PkItemStateImpl;

public class PkDetailController2 extends NetworkFacade {

    public PkDetailController2(Activity context) {
        super(context);
        provideService(new PkItemStateImpl());
        addPresenter(new PkDetailController(this));
    }

}
