/*
 * Abstract pager page that forwards Android lifecycle steps, trim-memory, back presses and
 * delegate registration to a DelegateDispatcher. It also turns container scroll callbacks into
 * onScrollOffsetChanged, but only for the page that viewPager currently shows. Each forwarding
 * call does nothing while presenter is null.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;

import com.zaltatro.fanxing.core.common.base.DelegateDispatcher;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;
import com.zaltatro.shortvideo.widget.paralaviewpager.ScrollTabHolderFragment;

public abstract class SVAbsParallelViewPagerFragment extends ScrollTabHolderFragment implements LifecycleDelegate{
	protected ViewPager viewPager;
	private DelegateDispatcher presenter;

	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {

	}

	@Override
	public void onScroll(ScrollView parent, int l, int t, int oldl, int oldt, int pagePosition) {
		// viewPager must be set before any scroll arrives. The check drops scrolls from other
		// pages: a scroll reported for page 2 while page 0 is shown is ignored.
		if ( viewPager.getCurrentItem() == pagePosition) {
			// Passes the container's absolute scroll offset, not the difference between t and
			// oldt.
			onScrollOffsetChanged(parent.getScrollY());
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (presenter != null && view != null) {
			// The view is attached only when both presenter and view are non-null.
			presenter.attachView(view);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			presenter.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (presenter != null) {
			presenter.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (presenter != null) {
			presenter.onStop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (presenter != null) {
			presenter.onStart();
		}
	}




	@Override
	public void onDetach() {
		super.onDetach();
		if (presenter != null) {
			// Releases every view attached to presenter, pairing with the attachView call in
			// onViewCreated.
			presenter.detachAllViews();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	@Override
	public void detachView() {

	}



	@Override
	public void attachView(View view) {

	}

	@Override
	public void onTrimMemory(int level) {
		if (presenter != null) {
			presenter.onTrimMemory(level);
		}
	}

	@Override
	public void onBackPressed(){
		if (presenter != null) {
			presenter.onBackPressed();
		}
	}


	@Override
	public void addDelegate(LifecycleCallback delegate) {
		if(presenter!=null){
			// A delegate added while presenter is null is dropped and never registered later.
			presenter.addDelegate(delegate);
		}
	}

	/**only called when the scroll container scrolls and the current item is this page.
	 * @param scrollY scroll offset of container
	 */
	protected abstract void onScrollOffsetChanged(int scrollY);


}
