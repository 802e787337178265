/*
 * Hosts PKOpusSelectFragment, handing it the launching intent's extras as arguments, and finishes
 * at once when there are no extras. It serves a NetworkFacade through FacadeHost and ignores every
 * dispatched event.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

/**
 * 选择作品Activity
 */

public class PKOpusActivity extends BaseUIActivity implements FacadeHost {
    NetworkFacade facade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pr);
        StatusBarUtils.setupStatusBar(this);
        // Created before the fragment transaction, so the fragment can find the facade through
        // this host.
        facade = new NetworkFacade(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Fragment fragment = Fragment.instantiate(this, PKOpusSelectFragment.class.getName());
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.b1_, fragment).commit();
        } else {
            finish();
        }
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    /**
     * Empty, so events sent to this host have no effect.
     */
    @Override
    public void dispatchEvent(int w, Bundle args) {
    }
}
