/*
 * Adds view lookup to the broadcast and handler base fragments; findView searches the current
 * fragment view and gives null whenever no view exists.
 */
package com.zaltatro.college.kugouim.global.base;

import android.os.Bundle;
import android.view.View;

public class BaseFragment extends BaseBroadcastFragment {

    View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }


    /**
     * 取界面View
     *
     */
    public final View findView(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }
}
