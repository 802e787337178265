/*
 * Base fragment that ties lifecycle callbacks to analytics, Glide requests and page-source
 * tracking. setUserVisibleHint pauses or resumes Glide requests, but while the fragment is paused
 * that work is parked in mOnResumeCallbacks and run on the next onResume. On each visibility
 * change, if the host activity is a PageSource, the fragment pushes or pops itself there under its
 * page name and asks PageSourceCollection to schedule a refresh. onResume and onPause report page
 * start and end to Analytics unless a subclass turns isEnableAnalytics off.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.zaltatro.fanxing.core.analytics.PageSource;
import com.zaltatro.fanxing.core.analytics.PageSourceCollection;
import com.zaltatro.fanxing.core.common.base.config.AppInitializer;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.analytics.Analytics;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.modul.mainframe.listener.Refreshable;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.Map;
import java.util.Set;

public class BaseFragment extends AbsFragment implements PageSource {

    /**
     * Key for the parked Glide task, so repeated visibility changes while paused keep only the
     * latest one.
     */
    private static final String RUN_TAG_CHECK_GLIDE = "check_glide";

    protected boolean mAttach;
    protected boolean mViewCreate;
    protected Toast mToast;

    private boolean mVisibleToUser;
    /**
     * Starts true so work posted before the first onResume is deferred; onResume clears it and
     * onPause sets it again.
     */
    private boolean mPaused = true;

    private String mTag;

    /**
     * Deferred tasks keyed by run tag, where a second put with the same tag replaces the first;
     * Gson's LinkedTreeMap iterates in insertion order, so tasks run in the order their tags were
     * first added.
     */
    private Map<String/*runTag*/, Runnable/*run*/> mOnResumeCallbacks;

    InstanceTracker observer;

    {
        // Runs for every constructor, so each instance gets its own map and tracker.
        mOnResumeCallbacks = new LinkedTreeMap<>();
        observer = new InstanceTracker(getClass().getSimpleName());
    }

    protected String tag() {
        if (mTag == null) {
            mTag = getClass().getSimpleName();
        }
        return mTag;
    }

    /**
     * Stores the task and returns true only while paused; on false the caller runs it itself, as
     * setUserVisibleHint does.
     */
    protected boolean waitUntilOnResume(String runTag, Runnable run) {
        boolean waiting = false;
        if (mPaused) {
            mOnResumeCallbacks.put(runTag, run);
            waiting = true;
        }
        return waiting;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Captures isVisibleToUser, so a deferred run applies the visibility of the call that
        // queued it; any exception from Glide.with is only logged.
        Runnable checkGlide = new Runnable() {
            @Override
            public void run() {
                try {
                    com.bumptech.glide.RequestManager manager = Glide.with(BaseFragment.this);
                    if (isVisibleToUser) {
                        manager.resumeRequests();
                    } else {
                        manager.pauseRequests();
                    }
                } catch (Exception e) {
                    DebugLog.warnTag(tag(), "acquire RequestManager failed");
                }
            }
        };

        // Example: hidden then shown while paused leaves one queued task with isVisibleToUser
        // true, so onResume resumes requests once.
        if (!waitUntilOnResume(RUN_TAG_CHECK_GLIDE, checkGlide)) {
            checkGlide.run();
        }
        // Push and pop forward to the activity, so tracking needs the activity itself to be a
        // PageSource.
        if (!filterRecordFo() && getActivity() != null && getActivity() instanceof PageSource) {
            if (isVisibleToUser) {
                pushSource(this);
            } else {
                popSource(this);
            }
        }
    }

    @Override
    public void pushSource(PageSource src) {
        // Pages with an empty name are not recorded; otherwise the push goes to the activity
        // before the collection refresh is scheduled.
        if (TextUtils.isEmpty(src.encodeSource()))
            return;

        ((PageSource) getActivity()).pushSource(src);
        PageSourceCollection.getInstance().scheduleRefresh();
    }

    @Override
    public void popSource(PageSource src) {
        // Mirrors pushSource: skips empty names and forwards the pop before scheduling a refresh.
        if (TextUtils.isEmpty(src.encodeSource())) {
            return;
        }
        ((PageSource) getActivity()).popSource(src);
        PageSourceCollection.getInstance().scheduleRefresh();
    }

    @Override
    public String encodeSource() {
        return getPageName();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttach = true;
        AppInitializer.init(activity.getApplicationContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttach = false;
    }

    public void addSlidingIgnoredView(View view) {
        // Forwards only when hosted by a BaseUIActivity; otherwise the view is dropped.
        if (mActivity != null && mActivity instanceof BaseUIActivity) {
            ((BaseUIActivity) mActivity).addSlidingIgnoredView(view);
        }
    }


    @Override
    public void onEventMainThread(TrimMemoryEvent event) {
        if (event != null) {
            onTrimMemory(event.level);
        }
    }

    @Override
    public void onResume() {
        // Analytics
        if (isEnableAnalytics()) {
            // Page start is sent before super.onResume and page end before super.onPause, both
            // under the same getFragmentName value.
            Analytics.onPageStart(getFragmentName());
        }

        super.onResume();

        // Cleared before the queued tasks run, so a task that calls waitUntilOnResume gets false
        // and runs at once instead of adding to the map being iterated; the map is emptied only
        // after all tasks have run.
        mPaused = false;
        if (mOnResumeCallbacks.size() > 0) {
            Set<String> runTags = mOnResumeCallbacks.keySet();
            for (String rt : runTags) {
                mOnResumeCallbacks.get(rt).run();
            }
            mOnResumeCallbacks.clear();
        }
    }

    @Override
    public void onPause() {
        // Analytics
        if (isEnableAnalytics()) {
            Analytics.onPageEnd(getFragmentName());
        }
        super.onPause();
        // Set after super.onPause so later visibility changes wait for the next onResume.
        mPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    protected boolean recordBySetUserVisibleHint() {
        return false;
    }

    public boolean isEnableAnalytics() {
        return true;
    }

    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mViewCreate = true;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        mViewCreate = false;
    }

    public void onEventMainThread(UserInfoEvent e) {
        // Drops the event when isHostInvalid is true or the type is 0; any other type reaches
        // onUpdateUserInfo.
        if (isHostInvalid() || e.type == 0) return;

        onUpdateUserInfo(e.type);
    }


    public void onUpdateUserInfo(int type) {
    }

    public boolean isLogin() {
        return UserSession.isLoggedIn();
    }

    /**
     * 刷新Tab子页
     */
    public static void refreshFocusedTabPage(Fragment activity, ViewPager container, PagerAdapter adapter) {
        // Finds the current page in the passed fragment's child manager by the tag
        // FragmentPagerAdapter gives its pages, which matches when item ids equal positions; e.g.
        // container id 5 and page 2 give "android:switcher:5:2". Nothing happens if the page is
        // missing, detached or not Refreshable.
        if (container != null && adapter != null) {
            int index = container.getCurrentItem();
            FragmentManager fm = activity.getChildFragmentManager();
            Fragment f = fm.findFragmentByTag(makeFragmentName(container.getId(), index));
            if (f != null && !f.isDetached()) {
                if (f instanceof Refreshable) {
                    ((Refreshable) f).refresh();
                }
            }
        }
    }

    protected static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    protected String getPageName() {
        String localClassName = getFragmentName();
        if (!TextUtils.isEmpty(localClassName)) {
            // Keeps the text after the last dot: "a.b.HomeFragment" becomes "HomeFragment"; with
            // no dot, lastIndexOf gives -1 and the whole name is kept.
            int index = localClassName.lastIndexOf(".");
            localClassName = localClassName.substring(index + 1, localClassName.length());
        }
        return localClassName;
    }

    /**
     * Subclasses return true to stop setUserVisibleHint from pushing or popping this page.
     */
    protected boolean filterRecordFo() {
        return false;
    }

}
