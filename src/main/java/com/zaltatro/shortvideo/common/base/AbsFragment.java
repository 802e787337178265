/*
 * Base fragment that ties a PresenterList to the fragment lifecycle and listens on EventBus
 * between attach and detach. It turns login and logout events into overridable hooks. The host is
 * kept only when it is an AbsFragmentActivity and is cleared on detach. Message forwarding,
 * key-listener registration and runOnUITread go through it and do nothing without it. The
 * presenter list is created in onCreate and started, resumed, paused and stopped with the
 * fragment. On destroy it is destroyed, emptied and set to null, which is why every use checks for
 * null. Static helpers fill Messages taken from the shared pool.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;
import com.zaltatro.shortvideo.common.frame.impl.PresenterList;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * fragment基类
 */

public class AbsFragment extends Fragment implements KeyEventHandler {
    /**
     * True from onViewCreated until onDestroyView, so it reflects whether the fragment's view
     * exists.
     */
    protected boolean isAlive;
    protected AbsFragmentActivity mActivity;

    private PresenterList mCommonPresenterManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCommonPresenterManager = new PresenterList();

        if (DebugLog.DEBUG) {
            DebugLog.infoTag("Fragment", "Create new fragment: "
                    + getClass().getSimpleName());
        }
    }


    @Override
    @SuppressWarnings("javadoc")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other activity type, mActivity stays null. The host-dependent helpers then do
        // nothing, and isHostInvalid returns true.
        if (activity instanceof AbsFragmentActivity) {
            mActivity = (AbsFragmentActivity) activity;
        }
        // Registration here is paired with unregistration in onDetach, so events are received only
        // while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Not a framework callback: it is reached through TrimMemoryEvent and passes the level on to
     * every presenter.
     */
    public void onTrimMemory(int level) {
        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.dispatchLevel(level);
        }
    }

    public void onEventMainThread(TrimMemoryEvent event) {
        if (event != null) {
            onTrimMemory(event.level);
        }
    }

    public void onEventMainThread(EventMessage event) {
        // Events are dropped while the host is missing or finishing. LOGIN_CANCEL, ACCOUNT_CHANGED
        // and any other code fall to the default case.
        if (event != null && !this.isHostInvalid()) {
            switch (event.what) {
                case EventMessage.LOGIN_SUCCESS:
                    onLoginSuccess();
                    break;
                case EventMessage.LOGIN_FAIL:
                    onLoginFail();
                    break;
                case EventMessage.LOGOUT:
                    onLogout();
                    break;
                default:
                    break;
            }
        }
    }

    public void runOnUITread(Runnable runable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runable);
        }
    }

    public void onLoginSuccess() {
    }

    public void onLoginFail() {
    }

    public void onLogout() {
    }

    protected final boolean isHostInvalid() {
        return this.mActivity == null || this.mActivity.isFinishing();
    }

    @Override
    @SuppressWarnings("javadoc")
    public void onStart() {
        super.onStart();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.startAll();
        }
    }

    @Override
    public void onResume() {
        // isPause is false between onResume and onPause, and is set before the framework call and
        // the presenter dispatch.
        isPause = false;
        super.onResume();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.resumeAll();
        }
    }

    protected boolean isPause;

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.pauseAll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.stopAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SdkFacade.setExtra(this);

        if (mCommonPresenterManager != null) {
            // The list is destroyed, emptied and then dropped; a later lifecycle call sees null
            // and skips it.
            mCommonPresenterManager.destroyAll();
            mCommonPresenterManager.clearPresenters();
            mCommonPresenterManager = null;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public AbsFragmentActivity getBaseActivity() {
        return mActivity;
    }

    public PresenterList getPresenterManager() {
        return mCommonPresenterManager;
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isAlive = true;
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        isAlive = false;
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * The id must exist under the given view; if the lookup finds nothing, setOnClickListener is
     * called on null and fails.
     */
    public <T extends View> T findViewAndClick(View view, int id, View.OnClickListener listener) {
        T v = findView(view, id);
        v.setOnClickListener(listener);
        return v;
    }


    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Declines by default. A subclass returns true to consume a key, but only after
        // registerActivityKeyListener has added it to the host's list.
        return false;
    }

    /**
     * The host puts this fragment first in its list and holds it by a weak reference, so it is
     * asked before fragments registered earlier.
     */
    public void registerActivityKeyListener() {
        if (mActivity != null) {
            mActivity.registerActivityKeyListener(this);
        }
    }

    public void unregisterActivityKeyListener() {
        if (mActivity != null) {
            mActivity.unregisterActivityKeyListener(this);
        }
    }

    protected ImageLoader getImageLoader() {
        return SdkFacade.getImageLoader();
    }

    /**
     * Forwards to the host's handleMessage, which returns false in the base activity.
     */
    public void handleMessage(Message msg) {
        if (mActivity != null) {
            mActivity.handleMessage(msg);
        }
    }


    public static Message obtainMessage(int what) {
        // Message.obtain reuses a pooled Message instead of allocating one; the other overloads
        // fill more fields in the same way.
        Message m = Message.obtain();
        m.what = what;
        return m;
    }

    public static Message obtainMessage(int what, Object object) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = object;
        return m;
    }

    public static Message obtainMessage(int what, int arg1, int arg2) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        return m;
    }

    public static Message obtainMessage(int what, int arg1, int arg2, Object object) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.obj = object;
        return m;
    }
}
