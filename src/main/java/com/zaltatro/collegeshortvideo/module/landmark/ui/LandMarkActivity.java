/*
 * Opens the landmark detail page. When the launching intent carries a landmark entity under
 * "landmark_data" or an id under "landmark_id", it places a LandMarkFragment in the avp container,
 * passing those extras on as arguments. It gives the fragment a new LandMarkFacade, and getFacade
 * returns that same facade to anyone holding this activity as a FacadeHost.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.analytics.PageSource;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.utils.FragmentUtils;

public class LandMarkActivity extends BaseActivity implements FacadeHost {

    private NetworkFacade facade;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nx);

        LandMarkEntity entity = getIntent().getParcelableExtra("landmark_data");
        int landMarkId = getIntent().getIntExtra("landmark_id", -1);
        // With neither extra present, no fragment is added and the facade stays null.
        if (entity != null || landMarkId != -1) {
            LandMarkFragment fragment =
                    (LandMarkFragment) getSupportFragmentManager().findFragmentById(R.id.avp);
            // A fragment already restored into the container is reused; only a missing one is
            // built from the intent extras.
            if (fragment == null) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("landmark_data", entity);
                arguments.putInt("landmark_id", landMarkId);
                fragment = (LandMarkFragment) Fragment.instantiate(getApplicationContext(),
                        LandMarkFragment.class.getName(), arguments);
            }
            // The facade is stored in the field and handed to the fragment, so getFacade and the
            // fragment share one instance.
            fragment.setFacade(facade = new LandMarkFacade(this));
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.avp);
            if (fragment instanceof PageSource) {
                pushSource(fragment);
            }
        }
    }

    /**
     * Events sent to this host are ignored.
     */
    @Override public void dispatchEvent(int event, Bundle data) {

    }

    @Override public Facade getFacade() {
        return facade;
    }
}
