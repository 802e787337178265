/*
 * Contract a host screen implements so college sections can reach its context, header and content
 * views, click listener, fragment and reload.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.host;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public interface CollegeHost {
    Context getHostContext();

    View getHeaderView();

    View getContentView();

    View.OnClickListener getClickListener();

    void reload();

    Fragment getFragment();
}
