/*
 * Shows the newest list of works for one audio in a three-column grid. onCreate takes the shared
 * AudioState from the host's Facade and registers a presenter that toggles pull-to-refresh and
 * resizes two spacer views on facade events. initViews builds the NewestListRefresher and the
 * RecyclerView. The base class calls loadInitialData once the page is visible. Each page load
 * writes audio type 1 into the shared state, fetches the page with NewestAudioListProtocol, and
 * replaces or appends the parsed OpusInfo items. Tapping an item opens the player.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.adapter.OpusListAdapter;
import com.zaltatro.collegeshortvideo.module.audiocollection.protocol.AudioListProtocol;
import com.zaltatro.collegeshortvideo.module.audiocollection.protocol.NewestAudioListProtocol;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.decoration.ThreeColumnSpacingDecoration;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AudioNewestListFragment extends AudioSubListFragment implements OpusListAdapter.OnOpusClickListener {
    /**
     * Created in initViews. dispatchEvent and onOpusClick both read it, so they depend on the view
     * having been built.
     */
    private NewestListRefresher listHelper;
    private View topView;
    private View bottomView;
    private Facade facade;
    private AudioState audioState;
    private AudioEntity audioEntity;
    private int audioType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting context must implement FacadeHost, or this cast throws ClassCastException.
        FacadeHost facadeHost = (FacadeHost) getContext();
        facade = facadeHost.getFacade();
        audioState = facade.getService(AudioState.class);
        // This copy is taken once at creation; loadData reads the entity from AudioState again for
        // every page.
        audioEntity = audioState.getAudioEntity();
        audioType = audioState.getAudioType();
        // Registering the handler routes facade events to dispatchEvent, which uses listHelper and
        // the spacer views set up in initViews.
        eventHandler = new NewestListEventHandler(facade);
        facade.addPresenter(eventHandler);
    }

    private NewestListEventHandler eventHandler;

    interface NewestListEvents extends Presenter {

    }

    /**
     * Inner class so that dispatchEvent can reach this fragment's listHelper and
     * adjustContentHeight.
     */
    class NewestListEventHandler extends FacadePresenter implements NewestListEvents {
        public NewestListEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle data) {
            // Event 1508 turns pull-to-refresh on and 1509 turns it off. Event 1512 needs a
            // non-null Bundle with an int under extra_key_int, which is used as the header height.
            // Other ids are ignored.
            switch (eventId) {
                case 1508:
                    listHelper.setPullToRefreshEnabled(true);
                    break;
                case 1509:
                    listHelper.setPullToRefreshEnabled(false);
                    break;
                case 1512:
                    int height = data.getInt("extra_key_int");
                    adjustContentHeight(height);
                    break;

            }
        }
    }

    @Override
    public AbsPageDelegate getRefresher() {
        return listHelper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ns;
    }

    @Override
    protected void initViews(View parent, Bundle savedInstanceState) {
        topView = parent.findViewById(R.id.qq);
        bottomView = parent.findViewById(R.id.y9);
        listHelper = new NewestListRefresher(getActivity());
        // The delegate's normal view is the same RecyclerView id that is configured further down.
        listHelper.setNormalViewId(R.id.ac);
        listHelper.onViewEvent(parent);
        listHelper.getStatusView().setEmptyText(getActivity().getString(R.string.cb));
        listHelper.getStatusView().setEmptyIconRes(R.drawable.a_8);
        // Tapping the status placeholder calls refresh(true), the same call that starts the
        // initial load.
        listHelper.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listHelper.refresh(true);
            }
        });
        // layoutManager must be assigned before the scroll listener is attached, because the
        // listener reads it on every scroll state change.
        layoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView = (RecyclerView) parent.findViewById(R.id.ac);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The spacing decoration receives one dp converted to pixels for this display.
        recyclerView.addItemDecoration(new ThreeColumnSpacingDecoration(AndroidUtils.getOneDpInPx(mActivity)));
        recyclerView.addOnScrollListener(scrollListener);
        // collegeType is this list's adapter mode; the hot list uses rankingType instead.
        adapter = new OpusListAdapter(this, OpusListAdapter.collegeType);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadInitialData() {
        // AudioSubListFragment.loadIfReady calls this at most once, after the view exists and the
        // page is visible.
        listHelper.refresh(true);
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "最新";
    }

    @Override
    public void onOpusClick(ArrayList<OpusInfo> opusInfos, int pos) {
        // The whole open-player path, analytics event included, runs only when
        // ClickDelayHelper.allowClick() returns true.
        if (ClickDelayHelper.allowClick()) {
            BiController.getInstance().dispatch(TrackEvent.event13497);
            AudioEntity entity = audioState.getAudioEntity();
            Bundle extra = new Bundle();
            extra.putInt("key.from", 110);
            extra.putInt("key.position", pos);
            // The current page is passed to the player as the page index.
            extra.putInt("key.page.index", listHelper.getCurrentPage());
            // Appending an empty string makes the id text; a null id becomes the text "null".
            extra.putString("key.audio.id", entity.audio_id + "");
            extra.putString("key.user.audio.id", entity.user_audio_id);
            // This list sends key.audio.sory.type 1, while the hot list sends 0 under the same
            // keys.
            extra.putInt("key.audio.sory.type", 1);
            extra.putString("key.player.activity.fo", "歌曲详情-最新");
            AppNavigator.openPlayer(facade.getActivity(), extra,opusInfos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the page hidden when its view goes away. Through the base class this clears
        // visibleToUser and calls onVisibleStateChanged(false).
        setUserVisibleHint(false);
    }

    /**
     * Both spacer views get the real screen height minus the header height, with no clamping. For
     * example, a 2000-pixel screen and a header of 500 give each view 1500.
     */
    private void adjustContentHeight(int headerHeight) {
        ViewGroup.LayoutParams tlp = topView.getLayoutParams();
        tlp.height = AndroidUtils.getRealScreenHeight(mActivity) - headerHeight;
        topView.setLayoutParams(tlp);
        ViewGroup.LayoutParams blp = bottomView.getLayoutParams();
        blp.height = AndroidUtils.getRealScreenHeight(mActivity) - headerHeight;
        bottomView.setLayoutParams(blp);
    }

    private class NewestListRefresher extends AbsPageDelegate {
        /**
         * True while the next successful load should replace the list rather than append to it.
         * beginFirstPageLoad sets it; applyList and every failure callback clear it.
         */
        private boolean replaceOnLoad = false;
        /**
         * The PageItem last passed to loadData.
         */
        public PageItem currentPage;

        public NewestListRefresher(Activity activity) {
            super(activity, 0);
        }

        @Override
        protected void beginFirstPageLoad() {
            // Set before the base call, so the response to this first-page request replaces
            // whatever is shown.
            replaceOnLoad = true;
            super.beginFirstPageLoad();
        }

        @Override
        public boolean isActivityAlive() {
            // The delegate treats the screen as alive until the facade reports it is finishing.
            return !facade.isFinishing();
        }

        @Override
        protected boolean isDataEmpty() {
            // An adapter that has not been created yet counts as empty.
            return adapter == null || adapter.isOpusListEmpty();
        }

        @Override
        protected void loadData(PageItem page) {
            currentPage = page;
            // The entity is read at load time, so it must be set in AudioState before any page
            // loads.
            AudioEntity entity = audioState.getAudioEntity();
            // Every page load, first or later, writes audio type 1 into the shared AudioState, so
            // other holders of that service see 1 from then on.
            audioState.setAudioType(1);
            AudioListProtocol audioListProtocol = new NewestAudioListProtocol(AudioNewestListFragment.this.getContext());
            audioListProtocol.setAudioId(entity.audio_id);
            // Every callback first checks that the facade is not finishing, so a late response
            // does not touch a closing screen.
            audioListProtocol.request2(true, page.getPage(), page.getPageSize(), new HttpProtocol.JsonArrayCallback() {
                @Override
                public void onNetworkError() {
                    if (!facade.isFinishing()) {
                        // Clearing the flag here means that, after a failed refresh, a later page
                        // load appends instead of replacing.
                        replaceOnLoad = false;
                        onNoNetwork();
                    }
                }

                @Override
                public void onFail(Integer integer, String s) {
                    if (!facade.isFinishing()) {
                        replaceOnLoad = false;
                        // The error text is set before onLoadError so the status view can show it.
                        getStatusView().setErrorText(getActivity().getString(R.string.fv));
                        onLoadError(isFromCache(), integer, s);
                    }
                }

                @Override
                public void onEmpty() {
                    if (facade.isFinishing()) {
                        return;
                    }
                    // A refresh clears the shown items first. The empty view shows when the list is
                    // then empty. Otherwise zero new items are reported.
                    if (replaceOnLoad) {
                        applyList(new ArrayList<OpusInfo>());
                    }
                    if (adapter.isOpusListEmpty()) {
                        showEmptyState();
                    } else {
                        finishLoading();
                        // This branch keeps the items already shown and reports that no new ones
                        // arrived.
                        onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                    }
                }

                @Override
                public void onArray(JSONArray jsonArray) {
                    if (!facade.isFinishing()) {
                        // The parser may return null. A null or empty result takes the same route
                        // as onEmpty, except that finishLoading is not called.
                        List<OpusInfo> list = OpusInfoParser.parseOpusArrayNullable(jsonArray);
                        if (list != null && list.size() > 0) {
                            applyList(list);
                            // The count reported is list.size(), taken before applyList compares
                            // the page with the items already shown.
                            onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
                        } else {
                            if (replaceOnLoad) {
                                applyList(new ArrayList<OpusInfo>());
                            }
                            if (adapter.isOpusListEmpty()) {
                                showEmptyState();
                            } else {
                                onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected void setRefreshing(boolean isFirstPage) {
            // A toast shows only for non-first pages and only while the facade is alive;
            // first-page calls stay silent.
            if (!facade.isFinishing() && !isFirstPage) {
                ToastUtils.makeText(facade.getActivity(), "没有更多数据了");
            }
        }

        private void applyList(List<OpusInfo> list) {
            // A replace sets the adapter list directly. An append first passes the shown list and
            // the new page to removeDuplicateExcluding, then adds only what it returns.
            if (replaceOnLoad) {
                adapter.setOpusList(list);
            } else {
                List<OpusInfo> prelist = adapter.getOpusList();
                List<OpusInfo> newList = AndroidUtils.removeDuplicateExcluding(prelist, list);
                adapter.addOpusList(newList);
            }
            // Reset so that every later page appends until beginFirstPageLoad sets the flag again.
            replaceOnLoad = false;
        }
    }
}
