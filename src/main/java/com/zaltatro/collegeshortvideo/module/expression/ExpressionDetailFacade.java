/*
 * Hosts the expression detail screen inside a fragment. The constructor attaches an
 * ExpressionDetailPresenter wired to a new ExpressionDetailView, and the fragment doubles as the
 * facade host. The chainable setShowComment sets the flag that the view reads once, after its
 * first layout, to decide whether to scroll down to the comments.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;

public class ExpressionDetailFacade extends NetworkFacade implements FragmentProvider{
    private final ExpressionDetailFragment fragment;
    private boolean showComment = false;

    public ExpressionDetailFacade(ExpressionDetailFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        // The fragment's activity is passed to the base class, and the view later uses it to
        // construct the comment presenter.
        addPresenter(new ExpressionDetailPresenter(this, new ExpressionDetailView(this)));
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public FacadeHost getFacadeHost() {
        return fragment;
    }

    // whether the page opens scrolled down to the comments
    public boolean registerNetworkReceiver() {
        return showComment;
    }

    public ExpressionDetailFacade setShowComment(boolean showComment) {
        this.showComment = showComment;
        return this;
    }
}
