/*
 * Shows a paged, swipeable list of audio items for either one tag (type 1) or one singer (type 2),
 * chosen by intent extras. An inner AudioListPager asks SongTagListProtocol or SingerSongsProtocol
 * for each page. One shared callback then merges the results into audioList, drops repeats by
 * audio_id and hands the list to the AudioAdapter. Scrolling to the bottom asks for more pages
 * while hasMore is true. Like-state changes arrive as SongSelection events on the main thread, and
 * adapter playback is paused and restored along with the activity.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.model.SongSelection;
import com.zaltatro.fanxing.shortvideo.song.protocol.SingerSongsProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongTagListProtocol;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AudioCatalogDetailActivity extends BaseUIActivity {
    private AudioListPager pager;
    private SwipeListView listView;
    private AudioAdapter adapter;
    /**
     * The single list that every setData call passes to the adapter; entries are cleared or
     * appended in place, and this class never swaps in a new list.
     */
    protected List<AudioEntity> audioList = new ArrayList<AudioEntity>();
    private int audioMode = 0;
    /**
     * Set by each page result: true after a non-empty page or after any first page that reaches
     * the merge, and false after an empty page, a network error or a failure.
     */
    private boolean hasMore = true;
    /**
     * Set once the bottom is reached with no further page, and cleared when a first page loads.
     */
    private boolean endReached = false;
    /**
     * catalogId is read only for type 1 and singerId only for type 2, and each defaults to 1 when
     * its extra is missing.
     */
    private int catalogId = 1;
    private int catalogType;
    private int singerId = 1;
    private int rightViewWidth;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.iy);
        rightViewWidth = (int) getResources().getDimension(R.dimen.fa);
        // Types other than 1 and 2 call finish(), but onCreate still continues into initViews;
        // loadAudios then sends no request for those types.
        catalogType = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        switch (catalogType) {
            case 1:
                catalogId = getIntent().getIntExtra("catalog_id", 1);
                break;
            case 2:
                singerId = getIntent().getIntExtra("singer_id", 1);
                break;
            default:
                finish();
                break;
        }
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        initViews();

        // Only warns when offline, because initViews has already started the first refresh.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.makeTextWithGravity(getActivity(), "请检查网络连接~", Gravity.CENTER);
        }

    }

    /**
     * A registration failure is printed and swallowed, so the screen still opens but receives no
     * SongSelection events.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page only when the adapter is missing or has no rows, so
        // returning to a filled list keeps it as it was.
        if (pager.isDataEmpty()) {
            pager.refresh(true);
        }
        if (adapter != null) {
            adapter.restorePlayingAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        setTitle(title);
        // The pager is created and refresh(true) starts before the list view and adapter exist;
        // isDataEmpty treats a null adapter as empty.
        pager = new AudioListPager(this);
        pager.setPullRefreshViewId(R.id.y3);
        pager.setNormalViewId(R.id.y3);
        pager.getStatusView().setEmptyIcon(R.drawable.a_8);
        pager.getStatusView().setEmptyText(getResources().getString(R.string.cc));
        // Tapping the status view, for example in its empty or error state, retries from the first
        // page.
        pager.getStatusView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.refresh(true);
            }
        });
        pager.refresh(true);

        View content = findViewById(R.id.acr);

        pager.onViewEvent(content);
        listView = (SwipeListView) pager.getTargetView();
        listView.setRightViewWidth(rightViewWidth);
        listView.setSwipeStateListener(new SwipeListView.OnSwipeListener() {
            @Override
            public void onSwipe(View itemView, int position) {
                if (itemView == null || position < 0) {
                    return;
                }
                View contentView = itemView.findViewById(R.id.ad9);
                // Sets the right padding to rightViewWidth, so a repeated swipe does not grow it.
                contentView.setPadding(contentView.getPaddingLeft(),
                        contentView.getPaddingTop(),
                        rightViewWidth,
                        contentView.getPaddingBottom());
            }
        });

        adapter = new AudioAdapter(getActivity(), audioMode);
        adapter.setFromType(1);
        adapter.setListView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is on screen, for example first 10 + visible 5 == total
                // 15; it also holds for an empty list, where 0 + 0 == 0. The check runs on every
                // scroll callback, so setLoadingMore(true) can be called repeatedly while the
                // bottom stays visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (pager.hasNextPage()) {
                        pager.setLoadingMore(true);
                    } else if (!endReached) {
                        endReached = true;
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with the system volume UI shown and are consumed
        // here; every other key goes to the base handler.
        boolean handled = false;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_UP");
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                FxLogger.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            default:
                handled = super.handleKeyEvent(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Adapts AbsPageDelegate to this screen: it reports emptiness from the adapter and paging from
     * hasMore, and it fetches pages through the protocol chosen by catalogType.
     */
    private class AudioListPager extends AbsPageDelegate {
        /**
         * Holds the page from the latest loadData call; the shared callback reads it, so every
         * result is judged against whichever page was requested last.
         */
        private AbsPageDelegate.PageItem requestedPage;

        public AudioListPager(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected boolean isDataEmpty() {
            return adapter == null || adapter.isEmpty();
        }

        @Override
        public boolean isActivityAlive() {
            return !isActivityGone();
        }


        @Override
        public void onLoadMore() {
            super.onLoadMore();
            // Calls the outer pager field, which is this same instance.
            pager.loadPage(true);
        }

        @Override
        public boolean hasNextPage() {
            return hasMore;
        }

        /**
         * While hasMore is true this returns true, whatever n is.
         */
        @Override
        protected boolean isFullPage(int n) {
            return super.isFullPage(n) || hasNextPage();
        }

        @Override
        protected void loadData(AbsPageDelegate.PageItem page) {
            requestedPage = page;
            loadAudios();
        }


        /**
         * Type 1 loads a tag page by catalogId and type 2 a singer page by singerId; any other
         * type sends nothing, so the pager gets no callback.
         */
        private void loadAudios() {
            switch (catalogType) {
                case 1:
                    SongTagListProtocol audioListProtocol = new SongTagListProtocol(AudioCatalogDetailActivity.this);
                    int page = requestedPage.getPage();
                    audioListProtocol.loadTagPage(true, page, catalogId, pageCallback);
                    break;
                case 2:
                    SingerSongsProtocol singerAudiosProtocol = new SingerSongsProtocol(AudioCatalogDetailActivity.this);
                    singerAudiosProtocol.loadSingerSongs(singerId, requestedPage.getPage(), pageCallback);
                    break;
                default:
                    break;
            }
        }

        /**
         * One callback object serves every request, so each handler first drops its result when
         * the activity is gone or the last requested page has been invalidated.
         */
        HttpProtocol.TypedListCallback<AudioEntity> pageCallback = new HttpProtocol.TypedListCallback<AudioEntity>() {
            @Override
            public void onItems(List<AudioEntity> items) {
                if (isStale()) {
                    return;
                }
                // A null list changes no state and does not notify the pager.
                if (items == null) {
                    return;
                }

                // A non-empty page keeps paging on and an empty page ends it; if nothing has
                // loaded yet, the empty state is shown and the pager is not told of success.
                hasMore = false;
                if (items.size() > 0) {
                    hasMore = true;
                } else {
                    if (audioList == null || audioList.size() == 0) {
                        pager.getStatusView().showEmptyState();
                        return;
                    }
                }
                if (items == null) {
                    items = new ArrayList<AudioEntity>();
                }
                // Each item is transformed before it is merged or compared by audio_id.
                for (AudioEntity audioEntity : items) {
                    audioEntity.transform();
                }
                // A first page replaces the list and resets hasMore and endReached, even if the
                // page came back empty.
                if (requestedPage.isFirstPage()) {
                    audioList.clear();
                    audioList.addAll(items);
                    hasMore = true;
                    endReached = false;
                } else {
                    // skip items that are already in the list
                    HashSet<String> set = new HashSet<String>();
                    // Only ids already in audioList are checked, not repeats within the incoming
                    // page, and null items pass through; for example, list ids {a, b, c} and page
                    // [c, d, d] append d twice.
                    for (AudioEntity audio : audioList) {
                        if (audio != null) {
                            set.add(audio.audio_id);
                        }
                    }
                    Iterator<AudioEntity> it = items.iterator();
                    while (it.hasNext()) {
                        AudioEntity item = it.next();
                        if (item != null && set.contains(item.audio_id)) {
                            it.remove();
                        }
                    }
                    audioList.addAll(items);
                }
                // Passes the same list instance again; onLoadingSuccess receives the configured
                // page size, not the number of items added.
                adapter.setData(audioList);
                onLoadingSuccess(getPageSize(), isFromCache(), getLastUpdateTime());
            }

            private boolean isStale() {
                return (isActivityGone() || requestedPage.isInvalid());
            }

            @Override
            public void onNetworkError() {
                if (isStale()) {
                    return;
                }
                // Both failure paths stop further paging until a later result sets hasMore again.
                hasMore = false;
                pager.onNoNetwork();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isStale()) {
                    return;
                }
                hasMore = false;
                pager.onLoadError(isFromCache(), errorCode, errorMessage);
            }
        };

    }

    /**
     * Updates is_love on the first row whose audio_id and audio_source both match, then redraws;
     * TextUtils.equals treats two nulls as equal. Events that match no row are ignored.
     */
    public void onEventMainThread(SongSelection event) {
        if (event != null && audioList != null && audioList.size() > 0) {
            for (AudioEntity audioEntity : audioList) {
                if (TextUtils.equals(event.audioId, audioEntity.audio_id) && event.audioSource == audioEntity.audio_source) {
                    audioEntity.is_love = event.isLike ? 1 : 0;
                    adapter.setData(audioList);
                    break;
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return "曲库标签-音频列表";
    }
}
