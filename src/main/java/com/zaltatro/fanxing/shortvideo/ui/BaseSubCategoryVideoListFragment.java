/*
 * Shows one ViewPager page of short videos for a single category label. It picks the request
 * protocol and the player's "key.from" value from the label's kind, and opens the player when a
 * video is tapped. The list controller is built once in onCreate, and its view is cached through a
 * weak reference so a recreated fragment view reuses it. The hasLoaded flag keeps the first load
 * from starting twice. Later reloads happen when the page becomes visible with an empty list or
 * with pendingRefresh set by the focus-label event handlers.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.module.homepage.protocol2.OffsetVideoProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveStatusEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.LatestVideoProtocol;
import com.zaltatro.fanxing.shortvideo.ui.delegate.CategorySubDelegate;
import com.zaltatro.shortvideo.common.event.EventMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseSubCategoryVideoListFragment extends BaseFragment {
    /**
     * onCreate appends the label's string form, so each page logs under its own tag.
     */
    private String logTag = "ShortVideoSubCategoryFragment";

    private ShortVideoLabel categoryLabel;

    /**
     * Stamped with the monotonic elapsedRealtime clock each time a load started by loadData
     * finishes.
     */
    private long firstShowTime = 0;

    private CategorySubDelegate listController;

    /**
     * Lets onCreateView hand back the controller's existing view while it is still alive; onDetach
     * clears it.
     */
    private WeakReference<View> rootViewRef;
    /**
     * Set when the first load starts and never reset, so onViewCreated and setUserVisibleHint
     * cannot both start that first load.
     */
    private boolean hasLoaded = false;
    /**
     * Set when a focus-label event arrives while the page cannot reload at once; the next visible
     * call consumes it.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();

        if (data != null) {
            // Missing arguments or a missing key leave the label null. The empty label below keeps
            // every later isXxxMv() call off null.
            categoryLabel = data.getParcelable("KEY_CATEGORY_INFO");
        }

        if (categoryLabel == null) {
            categoryLabel = new ShortVideoLabel();
        }

        // The guard keeps an existing controller if onCreate runs again on the same instance.
        if (listController == null) {
            listController = createController();
        }

        logTag = logTag + categoryLabel;
    }

    private CategorySubDelegate createController() {
        // Both overrides read categoryLabel, so they follow whatever label onCreate settled on.
        return new CategorySubDelegate(getActivity(), categoryLabel) {
            @Override
            public HttpProtocol getProtocol() {
                // Stays null when the fragment is detached or the label matches none of the four
                // kinds. News is checked first, so it wins if several flags are set.
                HttpProtocol protocol = null;
                if (BaseSubCategoryVideoListFragment.this.getActivity() != null) {
                    if (categoryLabel.isNewsMv()) {
                        //最新
                        protocol = new LatestVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity());
                    } else if (categoryLabel.isFocusMv()) {
                        //关注
                        protocol = new OffsetVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity());
                    } else if (categoryLabel.isDayMv()) {
                        //日推
                        protocol = new DailyVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), 30);
                    } else if (categoryLabel.isSubCategoryMv()) {
                        //二级分类
                        protocol = new CatalogVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), categoryLabel.getId());
                    }
                }
                return protocol;
            }

            @Override
            public void onOpusClick(ArrayList<OpusInfo> itemEntityList, OpusInfo entity, int page) {
                Bundle extras = new Bundle();
                // Only the sub-category kind carries its id to the player.
                if (categoryLabel.isSubCategoryMv()) {
                    extras.putInt("key.sub.category.id", categoryLabel.getId());
                }
                extras.putInt("key.from", getFromType());
                // ArrayList.indexOf gives -1 if the entity is not in the list. The player gets a
                // shallow copy of the list.
                extras.putInt("key.position", itemEntityList.indexOf(entity));
                extras.putInt("key.page.index", page);
                AppNavigator.openPlayer(BaseSubCategoryVideoListFragment.this.mActivity, extras, new ArrayList<>(itemEntityList));
            }

            private int getFromType() {
                // The checks run in order: city, news, focus, day, sub-category. The first match
                // wins, and anything else gets 100. For example, a label that is both city and
                // news returns 107.
                return categoryLabel.isCityMv() ?
                        107 :
                        categoryLabel.isNewsMv() ?
                                108 :
                                categoryLabel.isFocusMv() ?
                                        101 :
                                        categoryLabel.isDayMv() ?
                                                121 :
                                                categoryLabel.isSubCategoryMv() ? 123 :
                                                        100;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Without a controller the base class view is used. Otherwise the cached view is reused
        // while the weak reference still holds it. A reused view is first removed from its old
        // parent, because Android refuses to add a view that already has one.
        if (listController == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            rootView = null;
            if (rootViewRef != null) {
                rootView = rootViewRef.get();
            }
            if (rootView == null) {
                rootView = listController.createView(inflater, container);
                rootViewRef = new WeakReference<>(rootView);
            } else {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FxLogger.debug(logTag, "onViewCreated");
        // Only a visible page that has never loaded starts loading here, and it shows the loader's
        // status view first.
        if (getUserVisibleHint() && !hasLoaded) {
            hasLoaded = true;
            AbsPageDelegate loader = listController.getLoader();
            if (loader != null) {
                loader.getStatusView().setVisible(true);
            }
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.debug(logTag, "onResume");
        updatePlayback(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //温馨提醒：Fragment中使用了ViewPager,ViewPager默认会初始化Fragment的前后各一页，所以需要判断getUserVisibleHint，否则此三页会被提前加载
        if (isVisibleToUser) {
            // Before onCreate there is no list to load; onViewCreated then starts the first load.
            if (!hasLoaded && listController != null) {
                hasLoaded = true;
                loadData();
            } else if (listController != null && (listController.isListEmpty() || pendingRefresh)) {
                pendingRefresh = false;
                loadData();
            }
        }
        // Runs for both true and false visibility, so hiding the page also passes lost focus to
        // the controller.
        updatePlayback(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayback(false);
    }

    private void updatePlayback(boolean isStartPlay) {
        if (listController != null) {
            // Focus requires the page to be both visible and resumed. For example, a page hidden
            // while resumed passes (false, true).
            listController.onFocusChanged(getUserVisibleHint() && isResumed(), isStartPlay);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The controller is released but the field is kept, so later callbacks still reach the
        // released controller.
        if (listController != null) {
            listController.release();
        }
        if (rootViewRef != null) {
            rootViewRef.clear();
            rootViewRef = null;
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        if (isHostInvalid()) {
            return;
        }

        // Only the focus label reacts. With a null event or a hidden page, the reload waits for
        // the next visibility.
        if (categoryLabel.isFocusMv()) {
            if (listController == null) {
                pendingRefresh = true;
                return;
            }
            if (event != null && getUserVisibleHint()) {
                loadData();
            }else{
                pendingRefresh = true;
            }

        }
    }

    public void onEventMainThread(LiveStatusEvent shouldRefreshLivingStatus) {
        if (isHostInvalid()) {
            return;
        }

        // Same deferral rule as the EventMessage handler, for live-status events.
        if (categoryLabel.isFocusMv()) {
            if (listController == null) {
                pendingRefresh = true;
                return;
            }
            if ((shouldRefreshLivingStatus != null && listController != null) && getUserVisibleHint()) {
                loadData();
            }else{
                pendingRefresh = true;
            }

        }

    }

    private void loadData() {
        if (listController != null) {
            // The callback only records when the load finished.
            listController.load(true, new CategorySubDelegate.LoadCallback() {
                @Override
                public void onLoadFinished() {
                    firstShowTime = SystemClock.elapsedRealtime();
                }
            });
        }
    }

}
