/*
 * Lists audio files found on the device so the user can pick one. A background task copies the
 * scanner's songs into musicEntities, then the UI thread builds the side letter index and fills
 * the adapter. Tapping a row whose file still exists returns that entity under result_key, with
 * the caller's result_request_key as the result code. Scrolling keeps the index highlight in step
 * with the list, and touching a letter jumps the list to that letter's first row.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.originalmusic.adapter.MusicListAdapter;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicScanner;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.LetterListView;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.OnTouchingLetterChangedListener;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalAudioActivity extends BaseUIActivity {

    private ListView listView;
    private LetterListView letterListView;
    private View emptyView;
    private int resultRequestCode;
    private List<MusicEntity> musicEntities;
    private List<String> letters;
    private MusicListAdapter musicAdapter;
    private StatusViewHolder loadingDialog;
    /**
     * Holds the letter last highlighted in the index. Each scroll compares against it so the same
     * letter is not selected again.
     */
    protected String currentLetter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c1);
        readIntentExtras();
        initViews();
        setNewTitleBar();
        loadLocalMusic();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Set to -1 when the caller passed no key, and that value is then used as the result code.
        resultRequestCode = intent.getIntExtra("result_request_key", -1);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.ok);
        letterListView = (LetterListView) findViewById(R.id.ol);
        // The index stays hidden until at least one song has loaded.
        letterListView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.om);
        loadingDialog = new StatusViewHolder(this);
        loadingDialog.attach(getContentView(), null);
        loadingDialog.setEmptyIconRes(R.drawable.a_8);
        musicAdapter = new MusicListAdapter(this);
        listView.setAdapter(musicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes musicEntities directly, which is the same list
                // handed to the adapter in showMusicList.
                MusicEntity musicEntity = musicEntities.get(position);
                // Rows without a file name are ignored. The file's existence is checked again at
                // tap time, since it can be removed after the scan.
                if (musicEntity != null && !TextUtils.isEmpty(musicEntity.filename)) {
                    //判断当前文件是否已不存在
                    if (!FileUtils2.isFileExists(musicEntity.path)) {
                        ToastUtils.makeLongText(SelectLocalAudioActivity.this, "该音频文件已不存在");
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("result_key", musicEntity);
                    setResult(resultRequestCode, intent);
                    finish();
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (musicAdapter == null) {
                    return;
                }

                int count = musicAdapter.getCount();
                if (count > 0) {
                    // Once scrolled, the row after the first visible one is read. For example,
                    // firstVisibleItem 3 with 10 rows reads position 4. Position 0 reads 0, and 9
                    // of 10 stays 9 because there is no next row.
                    int position = firstVisibleItem + 1 < count && firstVisibleItem != 0 ? firstVisibleItem + 1 : firstVisibleItem;
                    MusicEntity entity = musicAdapter.getItem(position);
                    if (entity != null) {
                        String newLetter = entity.letter;
                        if (!TextUtils.isEmpty(newLetter)) {
                            newLetter = newLetter.toUpperCase();
                            // Any character outside A to Z, such as a digit, falls into the #
                            // bucket.
                            if (!newLetter.matches("[A-Z]"))
                                newLetter = "#";
                            if (!newLetter.equals(currentLetter))
                                letterListView.selectLetter(newLetter);
                            currentLetter = newLetter;
                        }
                    }
                }
            }
        });


        letterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onLetterChanged(String newLetter) {
                int position = musicAdapter.getPositionForLetter(newLetter);

                // A result of -1 means no row starts with that letter, so the list stays where it
                // is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }

            @Override
            public void onTouchFinished() {
            }
        });
    }

    private void loadLocalMusic() {
        loadingDialog.showLoading();
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<MusicEntity> songs = MusicScanner.getInstance().getSongs();
                // A new list is made so that later changes to the scanner's list do not alter what
                // this screen holds.
                musicEntities = new ArrayList<>(songs);
                // Views may only be touched on the UI thread, so showing the list is posted back
                // there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showMusicList();
                    }
                });
            }
        });
    }

    private void showMusicList() {
        // The loading state is dismissed first, in both the empty and the filled case.
        loadingDialog.showContent();
        if (musicEntities == null || musicEntities.size() == 0) {
            showEmptyState();
            return;
        }

        letterListView.setVisibility(View.VISIBLE);

        letters = new ArrayList<>();
        // Collects letters in order of first appearance and skips duplicates. For songs lettered
        // C, C, A this gives C, A, so the index follows the song order.
        for (MusicEntity entity : musicEntities) {
            if (!letters.contains(entity.letter)) {
                letters.add(entity.letter);
            }
        }

        if (letters != null && letters.size() > 0) {
            String[] arrLetters = new String[letters.size()];
            letters.toArray(arrLetters);
            letterListView.setLetters(arrLetters);
        }

        musicAdapter.setData(musicEntities);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected String getPageName() {
        return "本地音频";
    }
}
