/*
 * Turns the inherited college list into a page for one school. Once the view exists, it exempts
 * one child view from slide-back, pads another, starts with a fully transparent title and loads
 * data for the school named in its arguments. refreshSchool repeats that load when the host passes
 * in a new name.
 */
package com.zaltatro.shortvideoapp.module.colloge;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomeCollegeFragment;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class CollegeVideoFragment extends HomeCollegeFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes effect only when the host activity supports slide-back; otherwise no view is
        // registered.
        setupSlidingIgnore();
        ViewUtils.applyPadding(ViewUtils.findView(getView(), R.id.awm));
        // Alpha 0 makes the title start invisible; isTitleAlphaEnabled returning true keeps alpha
        // control active.
        getTitleDelegate().setTitleAlpha(0);

        schoolName = getArguments().getString("KEY_FRAG_TITLE");
        refreshData();
    }

    private void setupSlidingIgnore() {
        if (getActivity() instanceof AbsSlideFragmentActivity) {
            ((AbsSlideFragmentActivity) getActivity()).addSlidingIgnoredView(ViewUtils.findView(getView(), R.id.awp));
        }
    }

    /**
     * Left empty, so the parent's bottom padding is not applied on this page.
     */
    @Override
    protected void applyBottomPadding(View root) {
    }

    @Override
    protected String getPageName() {
        return "学校详情页";
    }

    @Override
    protected boolean isTitleAlphaEnabled() {
        return true;
    }

    /**
     * Repeats the last steps of onViewCreated, so the two must be kept in step when either
     * changes.
     */
    public void refreshSchool(){
        schoolName = getArguments().getString("KEY_FRAG_TITLE");
        refreshData();
    }
}
