/*
 * Fragment base that reads its title from its arguments and attaches up to three helper delegates
 * in onViewCreated: a top bar, a loading view and an empty view. Which of them attach is chosen by
 * overridable flags. All delegates are registered with a DelegateDispatcher, created lazily, which
 * then receives the fragment's lifecycle callbacks. Until the dispatcher exists, every forwarding
 * method does nothing. Separately, lazyLoad runs once per instance, the first time the fragment is
 * visible to the user, whether that is reached through setUserVisibleHint or onResume.
 */
package com.zaltatro.collegeshortvideo.common;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.DelegateDispatcher;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;

import java.util.List;

public class DelegateFragment extends BaseFragment implements LifecycleDelegate {
    public final static String KEY_FRAG_TITLE = "KEY_FRAG_TITLE";
    private DelegateDispatcher mDelegateManager;
    protected String mTitleStr;
    private SVTopBarDelegate mTitleDelegate;
    private SVEmptyViewDelegate mEmptyDelegate;
    private SVLoadingViewDelegate mLoadingDelegate;
    private boolean mInit = false;

    /**
     * Builds the arguments that onCreate reads back into mTitleStr.
     */
    public static Bundle getBundle(String title) {
        Bundle b = new Bundle();
        b.putString(KEY_FRAG_TITLE, title);
        return b;
    }

    /**
     * The dispatcher is created first so addDelegate has a target. The null check means the title
     * delegate is attached once per fragment instance even if the view is recreated. The title
     * comes from mTitleStr, which onCreate fills.
     */
    public void attachTitleDelegate(View root) {
        ennableDelegateManager();
        if (mTitleDelegate == null) {
            mTitleDelegate = new SVTopBarDelegate(getActivity());
            mTitleDelegate.attachTopBar(root, isTitleDelegateAdjustStatusBar());
            mTitleDelegate.setTitle(mTitleStr);
            mDelegateManager.addDelegate(mTitleDelegate);
        }
    }

    protected boolean isEnableTitleDelegate() {
        return true;
    }

    protected boolean isTitleDelegateAdjustStatusBar() {
        return true;
    }

    protected void ennableDelegateManager() {
        if (mDelegateManager == null) {
            mDelegateManager = new DelegateDispatcher();
        }
    }

    protected boolean isEnableEmptyDelegate() {
        return false;
    }

    protected boolean isEnableLoadDelegate() {
        return false;
    }

    protected void attachLoadDelegate(View root) {
        ennableDelegateManager();
        if (mLoadingDelegate == null) {
            mLoadingDelegate = new SVLoadingViewDelegate(getActivity());
            mLoadingDelegate.attachView(root);
            mDelegateManager.addDelegate(mLoadingDelegate);
        }
    }

    protected void attachEmptyDelegate(View root) {
        ennableDelegateManager();
        if (mEmptyDelegate == null) {
            mEmptyDelegate = new SVEmptyViewDelegate(getActivity());
            mEmptyDelegate.attachView(root);
            mDelegateManager.addDelegate(mEmptyDelegate);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleStr = bundle.getString(KEY_FRAG_TITLE);
        }
    }

    public String getTitleStr() {
        return mTitleStr;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On the first view creation the dispatcher is usually still null. On later ones, the
        // delegates already registered are re-attached to the new view before any new ones are
        // added.
        if (mDelegateManager != null) {
            mDelegateManager.attachView(view);
        }
        if (isEnableTitleDelegate()) {
            attachTitleDelegate(view);
        }
        if (isEnableLoadDelegate()) {
            attachLoadDelegate(view);
        }

        if (isEnableEmptyDelegate()) {
            attachEmptyDelegate(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyInit();
    }

    private void lazyInit() {
        // setUserVisibleHint can arrive before the view is created, so lazyLoad may run with no
        // view yet.
        if (getUserVisibleHint() && !mInit) {
            FxLogger.debug("licx", "lazyInit: ");
            // The flag is set before lazyLoad, so a call made during loading does not start it
            // again. It is never reset.
            mInit = true;
            lazyLoad();
        }
    }

    public boolean isInit() {
        return mInit;
    }

    protected void lazyLoad() {

    }

    public SVLoadingViewDelegate getLoadingDelegate() {
        return mLoadingDelegate;
    }

    public SVEmptyViewDelegate getEmptyDelegate() {
        return mEmptyDelegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers fragments that never get setUserVisibleHint: the hint then keeps its default of
        // true, and the first resume triggers lazyLoad.
        lazyInit();
        if (mDelegateManager != null) {
            mDelegateManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDelegateManager != null) {
            mDelegateManager.onPause();
        }
    }

    public void onStop() {
        super.onStop();
        if (mDelegateManager != null) {
            mDelegateManager.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDelegateManager != null) {
            mDelegateManager.onStart();
        }
    }

    @Override
    public void detachView() {

    }

    @Override
    public void attachView(View root) {

    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (mDelegateManager != null) {
            // Views are detached from the delegates when the fragment detaches; the delegates
            // themselves stay registered.
            mDelegateManager.detachAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDelegateManager != null) {
            mDelegateManager.onDestroy();
        }
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mDelegateManager != null) {
            mDelegateManager.onTrimMemory(level);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDelegateManager != null) {
            // Forwards to the delegates only; the fragment itself takes no back action.
            mDelegateManager.onBackPressed();
        }
    }

    @Override
    public void addDelegate(LifecycleCallback delegate) {
        // Dropped without notice if no dispatcher exists yet. Call it after an attach method or
        // ennableDelegateManager.
        if (mDelegateManager != null) {
            mDelegateManager.addDelegate(delegate);
        }
    }

    public void removeDelegate(LifecycleCallback delegate) {
        if (mDelegateManager != null) {
            mDelegateManager.removeDelegate(delegate);
        }
    }

    public void removeAllDelegate() {
        if (mDelegateManager != null) {
            mDelegateManager.clearDelegates();
        }
    }


    public List<LifecycleCallback> getDelegates() {
        // Returns null, not an empty list, when no dispatcher was created.
        return mDelegateManager != null ? mDelegateManager.getDelegates() : null;
    }


    public SVTopBarDelegate getTitleDelegate() {
        return mTitleDelegate;
    }
}
