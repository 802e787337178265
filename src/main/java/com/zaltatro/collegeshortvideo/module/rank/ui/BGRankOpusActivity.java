/*
 * Hosts the work-selection fragment for a rank entry and passes the intent extras on unchanged as
 * the fragment's arguments. It also acts as a FacadeHost by exposing a NetworkFacade created in
 * onCreate, so the fragment can register its presenter with it.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

/**
 * 我的作品选择页面
 *
 */
public class BGRankOpusActivity extends BaseUIActivity implements FacadeHost {
    NetworkFacade facade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        StatusBarUtils.setupStatusBar(this);
        facade = new NetworkFacade(this);

        // The fragment reads school, gender and a source type from its arguments. When the intent
        // carries no extras, no fragment is added and the activity closes at once.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Fragment fragment = Fragment.instantiate(this, BGRankOpusSelectFragment.class.getName());
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fz, fragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {

    }
}
