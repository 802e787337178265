/*
 * Base activity that registers with SdkFacade and EventBus in onCreate and takes both down in
 * onDestroy. In between it drives a PresenterList through each lifecycle stage. A key press is
 * offered first to registered KeyEventHandlers, newest first and held weakly. On back, it then
 * tries the fragment back stack, then handleKeyEvent, and only then the framework. New intents are
 * passed to IntentListeners while holding the activity's lock. Typed helpers look up views and
 * fragments with an unchecked cast.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideo.common.event.ActivityEvent;
import com.zaltatro.shortvideo.common.frame.impl.PresenterList;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AbsFragmentActivity extends FragmentActivity implements Handler.Callback {
    /**
     * True from onCreate until onDestroy.
     */
    protected boolean isAlive = false;

    /**
     * volatile, so a read on another thread sees the latest lifecycle value.
     */
    protected volatile boolean isPause = false;

    private PresenterList mCommonPresenterManager;
    /**
     * Created on the first addIntentListener call; stays null until then.
     */
    ArrayList<IntentListener> intentListeners;
    /**
     * Weak references, so a registered fragment can still be collected. Entries whose referent is
     * gone are pruned whenever the list is walked. Index 0 is the most recently registered
     * handler.
     */
    private ArrayList<WeakReference<KeyEventHandler>> keyListenerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SdkFacade.init(getApplicationContext());
        SdkFacade.pushActivity(this);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isAlive = true;
        mCommonPresenterManager = new PresenterList();
        if (DebugLog.DEBUG) {
            DebugLog.infoTag("Activity", "Create new activity: "
                    + getClass().getSimpleName());
        }
    }

    public void onEventMainThread(ActivityEvent event) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.startAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPause = false;

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.resumeAll();
        }
        SdkFacade.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.pauseAll();
        }
        SdkFacade.onActivityPaused(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SdkFacade.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.stopAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkFacade.popActivity(this);
        EventBus.getDefault().unregister(this);
        this.isAlive = false;

        SdkFacade.setExtra((Object) this);

        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.destroyAll();
            mCommonPresenterManager.clearPresenters();
            mCommonPresenterManager = null;
        }
    }

    @Override
    public void finish() {
        // The image cache is cleared only on the first finish call; once isFinishing is true,
        // later calls skip it.
        if (!this.isFinishing()) {
            SdkFacade.clearImageCache();
        }
        super.finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mCommonPresenterManager != null) {
            mCommonPresenterManager.dispatchLevel(level);
        }
    }

    public PresenterList getPresenterManager() {
        return mCommonPresenterManager;
    }

    public AbsFragmentActivity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewAndClick(int id, View.OnClickListener l) {
        T view = findView(id);
        view.setOnClickListener(l);
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public <T extends View> T findViewAndClick(View view, int id, View.OnClickListener listener) {
        T v = findView(view, id);
        v.setOnClickListener(listener);
        return v;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbsFragment> T findFragmentById(int id) {
        return (T) getSupportFragmentManager().findFragmentById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends AbsFragment> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * final, so subclasses change key handling through handleKeyEvent or registered handlers
     * instead.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!handleFragmentKeyEvent(keyCode, event)) {

            if (KeyEvent.KEYCODE_BACK == keyCode) {
                try {
                    // A popped fragment transaction consumes the back key. Any exception from
                    // popping is printed, and handling falls through to the next step.
                    if (getSupportFragmentManager().popBackStackImmediate()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (handleKeyEvent(keyCode, event)) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // If the framework's back handling throws, the activity is finished instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }
    }

    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    private boolean handleFragmentKeyEvent(int keyCode, KeyEvent event) {
        // Asks handlers newest first and stops at the first true. With list [A, B]: if A's
        // referent is gone, A is removed and B is asked; if B returns true, the walk stops there.
        if (!keyListenerList.isEmpty()) {
            boolean flag = false;
            Iterator<WeakReference<KeyEventHandler>> iterator = keyListenerList.iterator();
            while (iterator.hasNext()) {
                WeakReference<KeyEventHandler> reference = iterator.next();
                KeyEventHandler listener = reference.get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    flag = listener.handleKeyEvent(keyCode, event);
                    if (flag) {
                        break;
                    }
                }
            }
            // True only when the loop broke on a handler that consumed the key.
            return flag;
        }
        return false;
    }

    public void registerActivityKeyListener(KeyEventHandler listener) {
        if (listener != null) {
            // Removing first prevents duplicates, so registering again moves the listener to the
            // front; it also prunes cleared references.
            unregisterActivityKeyListener(listener);
            keyListenerList.add(0, new WeakReference<>(listener));
        }
    }

    public void unregisterActivityKeyListener(KeyEventHandler listener) {
        Iterator<WeakReference<KeyEventHandler>> iterator = keyListenerList.iterator();
        while (iterator.hasNext()) {
            WeakReference<KeyEventHandler> reference = iterator.next();
            KeyEventHandler activityKeyListener = reference.get();
            // Matches by reference identity, not equals.
            if (activityKeyListener == null || activityKeyListener == listener) {
                iterator.remove();
            }
        }
    }

    public ImageLoader getImageLoader() {
        return SdkFacade.getImageLoader();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }



    public boolean isAlive() {
        return isAlive;
    }

    public boolean isPause() {
        return isPause;
    }

    protected boolean isInvalid() {
        // getActivity returns this, so in practice this is the same as isFinishing().
        return getActivity() == null || isFinishing();
    }

    public void addIntentListener(IntentListener listener) {
        if (intentListeners == null) {
            intentListeners = new ArrayList<>();
        }
        if (listener != null) {
            synchronized (this) {
                intentListeners.add(listener);
            }
        }
    }

    public void removeIntentListener(IntentListener listener) {
        if (intentListeners == null || listener == null) {
            return;
        }
        synchronized (this) {
            intentListeners.remove(listener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intentListeners != null) {
            synchronized (this) {
                // Iterates a copy, so a listener can remove itself during its callback without a
                // ConcurrentModificationException.
                for (IntentListener listener : new ArrayList<>(intentListeners)) {
                    listener.onNewIntent(intent);
                }
            }
        }
    }

}
