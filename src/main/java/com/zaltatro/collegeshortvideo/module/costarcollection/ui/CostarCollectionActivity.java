/*
 * Pages through the costar videos of one audio in a two-column grid. loadPage is the one way to
 * load. The first call and a tap on the state text load page 1 and replace the data, while
 * scrolling near the end appends the next page. The loading and hasMore flags gate new requests,
 * and page keeps the last page loaded, which is also passed to the player. The state text shows
 * loading and failure messages only while the list is empty, shows the empty message after an
 * empty result, and is hidden otherwise.
 */
package com.zaltatro.collegeshortvideo.module.costarcollection.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.costarcollection.a.CostarAdapter;
import com.zaltatro.collegeshortvideo.module.costarcollection.request.CostarListRequest;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 合演合集: the costar videos made on one audio ("key.audio.id"), two to a row, a page more each
 * time the list reaches its end. A video opens the player on the list; a user opens the user's
 * page.
 */
public class CostarCollectionActivity extends BaseUIActivity implements CostarAdapter.OnItemActionListener {
    private String audioId;
    /**
     * Entry source passed on to the player as "key.from"; it is 0 when the intent has none.
     */
    private int from;
    private CostarAdapter adapter;
    private CostarListRequest request;
    private TextView stateText;
    /**
     * The last page loaded. It is 0 until the first result arrives, and pages count from 1.
     */
    private int page = 0;
    private boolean loading;
    /**
     * Cleared only by a short or empty page; a refresh ignores it.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_costar_collection_activity);
        setTitle("合演");
        audioId = getIntent().getStringExtra("key.audio.id");
        from = getIntent().getIntExtra("key.audio.collection.from", 0);
        stateText = (TextView) findViewById(R.id.costar_state_text);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.costar_list);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CostarAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on downward scrolls once one of the last two items is visible. For
                // example, with 20 items, showing position 18 asks for the next page. Repeated
                // events are dropped by the loading flag.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadPage(false);
                }
            }
        });
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(true);
            }
        });
        request = new CostarListRequest(this);
        loadPage(true);
    }

    private void loadPage(final boolean first) {
        // A refresh ignores hasMore, so a retry still works after the end was reached.
        if (loading || (!first && !hasMore)) return;
        loading = true;
        final int nextPage = first ? 1 : page + 1;
        // The loading text appears only over an empty list, so a refresh keeps the existing rows
        // visible.
        if (first && adapter.isDataEmpty()) {
            showState("加载中...");
        }
        request.requestPage(audioId, nextPage, new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray array) {
                loading = false;
                if (isFinishing()) return;
                List<OpusInfo> list = OpusInfoParser.parseOpusArray(array);
                // page moves on only after a success, so a failed next page is asked for again on
                // the next scroll.
                page = nextPage;
                // A full page means another may follow: 20 items keep hasMore true, while 19 set
                // it false.
                hasMore = list.size() >= CostarListRequest.PAGE_SIZE;
                if (first) {
                    adapter.setData(list);
                } else {
                    adapter.addData(list);
                }
                showState(adapter.isDataEmpty() ? "还没有人合演" : null);
            }

            @Override
            public void onEmpty() {
                loading = false;
                if (isFinishing()) return;
                hasMore = false;
                if (first) {
                    // An empty first page clears any rows left from before the refresh.
                    adapter.setData(new ArrayList<OpusInfo>());
                }
                showState(adapter.isDataEmpty() ? "还没有人合演" : null);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loading = false;
                if (isFinishing()) return;
                // A failure over existing rows shows nothing.
                if (adapter.isDataEmpty()) {
                    showState("加载失败，点击重试");
                }
            }

            @Override
            public void onNetworkError() {
                // Handled as a failure with code -1.
                onFail(-1, HttpProtocol.NO_NETWORK_ERROR);
            }
        });
    }

    private void showState(String text) {
        if (text == null) {
            stateText.setVisibility(View.GONE);
        } else {
            stateText.setText(text);
            stateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserClick(OpusInfo info) {
        AppNavigator.openMineHome(this, info.user_id, "合演");
    }

    @Override
    public void onItemClick(ArrayList<OpusInfo> dataList, OpusInfo info, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", from);
        bundle.putInt("key.position", position);
        // The last loaded page number goes along with the list and the tapped position.
        bundle.putInt("key.page.index", page);
        bundle.putString("key.player.activity.fo", "合演");
        AppNavigator.openPlayer(this, bundle, dataList);
    }
}
