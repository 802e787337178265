/*
 * Base for a list sub-page whose kind comes from the "type" argument. Types 0 and 1 show a
 * three-column VideoGridAdapter grid, and a ListPlayGifPresenter plays the GIF items that are
 * fully visible in it. Types 2, 3 and 4 use the layout manager and adapter that a subclass
 * returns. Arguments must be read in onCreate before onCreateView builds the list, because
 * setupRecyclerView switches on type. lazyLoad asks the presenter for the first page only once the
 * page is visible and has a view, and it skips pages that already have content. GIF playback
 * follows resume, visibility and window focus, and a draft is shown on the type 0 grid of the
 * user's own page.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.VideoGridAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifPresenter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

public abstract class SVMineSubNestScrollFragment extends DelegateFragment implements com.zaltatro.fanxing.modul.listplaygif.callback.GifPlayListener,
        BaseRecyclerAdapter.OnItemClickListener {
    protected DkLoadingView loadingView;
    protected View emptyView;
    protected RecyclerView recyclerView;
    LikeMeContract.PresenterContract presenter;
    protected int pageOffset;
    protected VideoGridAdapter adapter;
    private FixGridLayoutManager layoutManager;
    private ListPlayGifPresenter visibilityHelper;
    protected int showPageInType;
    /**
     * -1 means the arguments have not been read yet, and getType reads them on demand.
     * readArguments leaves -1 when there is no bundle at all, but a bundle without "type" gives 0.
     */
    private int type = -1;
    /**
     * Set by the first lazyLoad that gets past its visibility check, even when no presenter is
     * attached. Subclasses read it to decide whether a reload is wanted.
     */
    protected boolean loaded = false;
    /**
     * viewCreated holds lazyLoad back until onViewCreated has run. focused starts true, each load
     * clears it and onWindowFocusChanged sets it again, so a type 1 page reloads after the window
     * regains focus even when it already has rows.
     */
    private boolean viewCreated = false, focused = true;

    /**
     * The caller's extras are copied first, so "type" and "offset" always override keys of the
     * same name in args.
     */
    public static Bundle createArguments(int type, int offset, Bundle args) {
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.putInt("type", type);
        bundle.putInt("offset", offset);
        return bundle;
    }

    /**
     * A null bundle leaves every field as it was. showPageInType defaults to 0; the value 4 counts
     * as an album page, and the value 1 switches on the login and logout handling below.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            type = args.getInt("type", 0);
            pageOffset = args.getInt("offset");
            showPageInType = args.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }
    }

    @Override
    protected void lazyLoad() {
        // The page must be both visible and have a view. Drafts are refreshed on every such call,
        // even when the load below is skipped.
        if (getUserVisibleHint() && viewCreated) {
            refreshDrafts();
            // Skip reloading when the page already has content
            if (loaded && ((type == 0 && adapter != null && !adapter.getDataList().isEmpty()) ||
                    (type == 1 && !focused && adapter != null && !adapter.getDataList().isEmpty()) ||
                    (type == 3 && createPageAdapter() != null && !createPageAdapter().isEmpty()) ||
                    (type == 4 && createPageAdapter() != null && !createPageAdapter().isEmpty()))) {
                // The type 0 and type 1 cases check the grid adapter, and types 3 and 4 check the
                // subclass adapter. Type 2 has no skip case, so it reloads every time it gets
                // here.
                return;
            }
            // On the first load the empty view, which holds the loading view, replaces the list
            // until data arrives.
            if (!loaded) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
            }
            // loaded is set even when no presenter is attached; in that case nothing is requested.
            loaded = true;
            focused = false;
            if (presenter != null) {
                // true is the value used for a fresh first-page load, while scroll paging passes
                // false.
                presenter.loadData(true);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because setupRecyclerView picks the layout
        // by type and passes showPageInType to the grid adapter.
        readArguments(getArguments());
        // Created before the view so setupRecyclerView can attach it to the grid. This fragment
        // supplies the visible items through getPlayGifItems.
        visibilityHelper = new ListPlayGifPresenter();
        visibilityHelper.setGifPlayListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // emptyView must be in the layout, because the loading view is looked up inside it. It
        // starts hidden.
        View view = inflater.inflate(R.layout.p0, container, false);
        recyclerView = (RecyclerView) findView(view, R.id.ac);
        emptyView = findView(view, R.id.a77);
        loadingView = (DkLoadingView) emptyView.findViewById(R.id.y_);
        emptyView.setVisibility(View.GONE);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus always stops playback, and regaining focus resumes it only on a visible
        // page.
        focused = hasFocus;
        if (visibilityHelper != null) {
            if (hasFocus && getUserVisibleHint()) {
                visibilityHelper.resumePlay(false);
            } else {
                visibilityHelper.stopPlay();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // super runs first so that updatePlayState reads the new hint.
        updatePlayState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePlayState();
    }

    /**
     * Playback runs only while the fragment is both resumed and visible, so pausing or leaving the
     * page always stops it.
     */
    private void updatePlayState() {
        if (visibilityHelper != null) {
            if (isResumed() && getUserVisibleHint()) {
                visibilityHelper.resumePlay(true);
            } else {
                visibilityHelper.stopPlay();
            }
        }
    }

    /**
     * Sets the height of the grid's header; subclasses also pass the offset to their own adapters.
     */
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
        if (adapter != null) {
            adapter.setHeaderHeight(this.pageOffset);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the presenter makes later lazyLoad and refreshDrafts calls find none.
        setPresenter(null);
        // On album pages, clearing the hint also stops GIF playback through updatePlayState.
        if (isAlbumType()) {
            setUserVisibleHint(false);
        }
    }

    /**
     * Hook for types 2, 3 and 4. setupRecyclerView passes the result straight to the RecyclerView,
     * so null leaves it without a layout manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }

    /**
     * Hook for types 2 to 4. The base calls it several times in lazyLoad, onLoginSuccess and
     * onLogout, so each call needs to return the same adapter.
     */
    protected ViewHolderAdapter createPageAdapter() {
        return null;
    }

    public abstract void loadWithArgs(Bundle argument, boolean autoRefresh);

    /**
     * Unknown types, including the -1 left by a missing bundle, get no layout manager and no
     * adapter.
     */
    private void setupRecyclerView() {
        switch (type) {
            case 0:
            case 1:
                layoutManager = new FixGridLayoutManager(getActivity(), 3);
                adapter = new VideoGridAdapter(type, showPageInType);
                adapter.setHeaderHeight(pageOffset);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                visibilityHelper.attachRecyclerView(recyclerView);
                break;
            case 3:
            case 2:
            case 4:
                recyclerView.setLayoutManager(createLayoutManager());
                recyclerView.setAdapter(createPageAdapter());
                break;
            default:
                break;
        }
    }

    public int getType() {
        // Lets callers such as getPageTitle get the type before onCreate has read the arguments.
        if (type == -1) {
            readArguments(getArguments());
        }
        return type;
    }

    /**
     * Unknown types return an empty title.
     */
    public CharSequence getPageTitle() {
        String title = "";
        int type = getType();
        switch (type) {
            case 0:
                title = "作品";
                break;
            case 1:
                title = "喜欢";
                break;
            case 3:
                title = "动态";
                break;
            case 2:
                title = "原创";
                break;
            case 4:
                title = "相册";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Only restarts GIF playback and loads nothing itself; false does nothing.
     */
    public void loadFirstPage(boolean fromUserLike) {
        if (fromUserLike) {
            if (visibilityHelper != null) {
                visibilityHelper.restartPlay();
            }
        }
    }

    public void setPresenter(LikeMeContract.PresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Any draft change re-runs the draft lookup.
     */
    public void onEventMainThread(DraftEvent event) {
        refreshDrafts();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        refreshDrafts();
        // Only pages with showPageInType 1 react here: an empty adapter is redrawn after the
        // login.
        if (adapter != null && adapter.isEmpty() && showPageInType == 1) {
            adapter.notifyDataSetChanged();
        }
        if (createPageAdapter() != null && createPageAdapter().isEmpty() && showPageInType == 1) {
            createPageAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        refreshDrafts();
        // On those pages the rows are cleared when the user logs out.
        if (adapter != null && showPageInType == 1) {
            adapter.clear();
        }
        if (createPageAdapter() != null && showPageInType == 1) {
            createPageAdapter().clear();
        }
    }

    public void refreshDrafts() {
        // Drafts appear only on the type 0 grid and only when presenter.isSelf() is true.
        if (presenter != null && presenter.isSelf() && getType() == 0) {
            DraftManager.getInstance().loadDraftsAsync(new DraftManager.DraftListenerAdapter() {
                @Override
                public void onDraftsLoaded(List<VideoDraft> drafts) {
                    super.onDraftsLoaded(drafts);
                    // Any draft forces the list visible over the empty view, and only the first
                    // draft is handed to the adapter. An empty or null result clears the draft.
                    if (drafts != null && !drafts.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.setDraft(drafts.get(0));
                        }
                    } else if (adapter != null) {
                        adapter.setDraft(null);
                    }
                }

            });
        }
    }

    @Override
    public List<PlayGifItem> getPlayGifItems() {
        List<PlayGifItem> items = null;
        // Pager layouts have no GIF grid. Any other layout manager is cast to
        // FixGridLayoutManager.
        if (recyclerView != null && !(recyclerView.getLayoutManager() instanceof LinearPagerLayoutManager)) {
            FixGridLayoutManager manager = (FixGridLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                int end = manager.findLastCompletelyVisibleItemPosition();
                int start = manager.findFirstCompletelyVisibleItemPosition();
                // Only completely visible rows count. With nothing fully visible, end is -1 and
                // the result stays null. A start of -1 with an end of 5 becomes 0, so rows 0 to 5
                // are requested.
                if (end >= 0) {
                    if (start < 0) {
                        start = 0;
                    }
                    if (start <= end && adapter != null) {
                        items = adapter.getVisibleGifItems(recyclerView, start, end);
                    }
                }
            }
        }
        // The result is null when there is no view, no adapter or no fully visible row.
        return items;
    }

    /**
     * A showPageInType of 4 marks an album page.
     */
    protected boolean isAlbumType() {
        return showPageInType == 4;
    }
}
