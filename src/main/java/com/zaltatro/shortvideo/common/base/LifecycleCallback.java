/*
 * Lifecycle callbacks for an object bound to a view, plus a dispatcher that maps integer codes to
 * those callbacks.
 */
package com.zaltatro.shortvideo.common.base;

import android.view.View;

public interface LifecycleCallback {
	/**
	 * 当应用程序挂载MVPView时
	 */
	public void attachView(View view);

	public void onDestroy();

	public void onBackPressed();

	public void onPause();

	public void onResume();

	public void onStart();

	public void onStop();

	public void onTrimMemory(int level);

	/**
	 * 当应用程序释放MVPView时
	 */
	public void detachView();

	class LifecycleDispatcher {
		public static void dispatch(LifecycleCallback callback, int lifeCycler) {
			// Codes 1 to 7 select onResume, onPause, onStart, onStop, onDestroy, detachView and
			// onBackPressed in that order; any other code does nothing, and attachView and
			// onTrimMemory have no code.
			switch (lifeCycler) {
				case 1:
					callback.onResume();
					break;
				case 2:
					callback.onPause();
					break;
				case 3:
					callback.onStart();
					break;
				case 4:
					callback.onStop();
					break;
				case 5:
					callback.onDestroy();
					break;
				case 6:
					callback.detachView();
					break;
				case 7:
					callback.onBackPressed();
					break;
			}
		}
	}
}
