/*
 * Shows a paged list of songs, with every view built in code. onCreate loads page 1. The scroll
 * listener asks for the next page when the user scrolls down to within three rows of the end.
 * loadPage lets only one request run at a time, guarded by loading and hasMore. Its callback
 * replaces the items on page 1 and appends them on later pages, then redraws the adapter. A tap on
 * a row builds an AudioEntity from that row and passes it to AppNavigator.openAudioCollection.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMvListProtocol;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐 MV 的全部列表：一行一首歌，点开进入这首歌的作品集。滑到底部时加载下一页
 */
public class MainMusicMVActivity extends BaseUIActivity {

    private static final int PAGE_SIZE = 20;

    /**
     * The rows the adapter shows; only the page callback changes this list, and it calls
     * notifyDataSetChanged after each change.
     */
    private final List<SVMusicMVInfoEntity> items = new ArrayList<>();
    private MusicAdapter adapter;
    /**
     * The page that the next load-more asks for; after each success it is set to the loaded page
     * plus one, so a refresh sets it back to 2.
     */
    private int nextPage = 1;
    /**
     * Cleared when the server reports no more pages or a page comes back empty; a refresh ignores
     * it.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight. Every callback clears it, so after a failure the next
     * scroll tries again.
     */
    private boolean loading = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainMusicMVActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // A positive dy means the list is scrolling down. Example: with 20 rows loaded,
                // the threshold is 17, so a last visible position of 17 asks for the next page.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= items.size() - 3) {
                    loadPage(false);
                }
            }
        });
        setContentView(recyclerView);
        setTitle("音乐MV");
        loadPage(true);
    }

    private void loadPage(final boolean refresh) {
        if (loading || (!refresh && !hasMore)) {
            return;
        }
        loading = true;
        // A refresh always starts at page 1, whatever nextPage holds.
        final int page = refresh ? 1 : nextPage;
        new MusicMvListProtocol(this).requestMusicMvList(refresh, page, PAGE_SIZE,
                new HttpProtocol.TypedPagedListCallback<SVMusicMVInfoEntity>() {
                    @Override
                    public void onPage(int count, boolean more, List<SVMusicMVInfoEntity> list) {
                        // Cleared before the isFinishing check, so the flag is reset even when the
                        // result is dropped.
                        loading = false;
                        if (isFinishing()) {
                            return;
                        }
                        // Page 1 replaces the list, so a refresh does not duplicate rows; later
                        // pages are appended.
                        if (page == 1) {
                            items.clear();
                        }
                        if (list != null) {
                            items.addAll(list);
                        }
                        // A null or empty page stops any further load-more, even when the server
                        // reports more.
                        hasMore = more && list != null && !list.isEmpty();
                        // Worked out from the page this request asked for, which the callback
                        // captured.
                        nextPage = page + 1;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        loading = false;
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                    }
                });
    }

    /**
     * Converts dp to pixels for this display and truncates the result; for example, 12 dp at
     * density 2.0 gives 24 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicHolder> {
        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row has a 56 dp square cover on the left. Next to it is a column with the song
            // name and the video count, which takes the rest of the width through width 0 and
            // weight 1.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            SVFrescoImageView cover = new SVFrescoImageView(parent.getContext());
            row.addView(cover, new LinearLayout.LayoutParams(dp(56), dp(56)));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(12), 0, 0, 0);
            TextView name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setSingleLine(true);
            TextView count = new TextView(parent.getContext());
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            count.setTextColor(0xFF999999);
            texts.addView(name);
            texts.addView(count);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return new MusicHolder(row, cover, name, count);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, int position) {
            final SVMusicMVInfoEntity entity = items.get(position);
            holder.name.setText(entity.song_name);
            holder.count.setText(ConvertUtil.formatCount(entity.videos) + "个视频");
            DraweeLoader.of(holder.cover).setPlaceholder(R.color.o_).setUrl(entity.cover).load();
            // A new listener is set on every bind, so a tap uses this position's entity rather
            // than one left from a recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioEntity audioEntity = new AudioEntity();
                    // audio_id is a long here and becomes a string by concatenation; only the id,
                    // cover and song name are filled in.
                    audioEntity.audio_id = entity.audio_id + "";
                    audioEntity.cover = entity.cover;
                    audioEntity.song_name = entity.song_name;
                    AppNavigator.openAudioCollection(v.getContext(), audioEntity, 2, 2);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keeps the row's views, which onCreateViewHolder creates, so that binding can reach them
     * directly.
     */
    private static class MusicHolder extends RecyclerView.ViewHolder {
        final SVFrescoImageView cover;
        final TextView name;
        final TextView count;

        MusicHolder(View itemView, SVFrescoImageView cover, TextView name, TextView count) {
            super(itemView);
            this.cover = cover;
            this.name = name;
            this.count = count;
        }
    }
}
