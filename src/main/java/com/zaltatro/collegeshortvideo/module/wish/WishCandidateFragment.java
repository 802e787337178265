/*
 * Hosts a page of wish candidates by wiring a ScripView to a ScripPresenter once the fragment's
 * view exists, and starts location lookup when the fragment is created.
 */
package com.zaltatro.collegeshortvideo.module.wish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.module.wish.presenter.ScripPresenter;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.ScripContract;
import com.zaltatro.collegeshortvideo.module.wish.view.ScripView;
import com.zaltatro.fanxing.common.helper.LocationHelper;

public class WishCandidateFragment extends DelegateFragment {
    private ScripContract.Presenter presenter;
    /**
     * Assigned only in setupPresenter, which onViewCreated calls.
     */
    private ScripContract.View2 candidateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here, before the view exists, as in SendWishTipFragment.
        LocationHelper.getInstance().startLocation(getActivity());
    }

    @Override
    protected String getPageName() {
        return "心愿候选人";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPresenter(view);
    }

    private void setupPresenter(View view){
        // The view is bound to the activity and root layout before the presenter receives it.
        candidateView = new ScripView();
        candidateView.initView(getActivity(), view);
        presenter = new ScripPresenter(candidateView);
        // Arguments are read before the first load, which requests page 1.
        presenter.readArguments(getArguments());
        presenter.loadPage(1);
    }
}
