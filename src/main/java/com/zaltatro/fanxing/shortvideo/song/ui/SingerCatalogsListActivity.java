/*
 * Shows singers grouped under index letters in a ListView, with a LetterListView side bar kept in
 * step in both directions. loadSingers() requests the groups through SingerListProtocol, using the
 * area and sex type from the intent. showSingers() flattens the groups into one list in which each
 * group starts with a header row, and records the position of each header per letter for the
 * adapter. Scrolling selects the letter of the first visible row, and touching a letter jumps the
 * list to that letter and briefly shows a large hint.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogGroupEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndex;
import com.zaltatro.fanxing.shortvideo.song.protocol.SingerListProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.LetterListView;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingerCatalogsListActivity extends BaseUIActivity {
	private ListView listView;
	private SingerAdapter adapter;
	private LetterListView letterListView;
	private TextView letterHint;
	/**
	 * Set in onResume(); scroll events before that do not touch the side bar.
	 */
	private boolean resumed;
	/**
	 * Letter last selected by scrolling, so the side bar is updated only when the letter changes.
	 */
	private String lastLetter = "";
	/**
	 * Letter selected when the first visible row has no letter.
	 */
	public String hotLetter = "热";
	private Handler handler = new Handler();

	private String title = "";
	private String areaType = "";
	/**
	 * Defaults to 1 when the intent carries no sex_type.
	 */
	private int sexType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.kg);
		title = getIntent().getStringExtra("title");
		areaType = getIntent().getStringExtra("area_type");
		sexType = getIntent().getIntExtra("sex_type", 1);
		initViews();
		loadSingers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	private void initViews() {
		setTitle(title);
		listView = (ListView) findViewById(R.id.ajd);
		initListeners();
		initEmptyState();
		adapter = new SingerAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skipped while the adapter is empty or the activity has not yet resumed.
				if (adapter != null && resumed && adapter.getCount() > 0) {
					Singer item = adapter.getItem(firstVisibleItem);
					if (item != null && item.singerLetter.length() > 0) {
						// Only the first character counts, so a row letter of "Ab" selects A.
						String singerLetter = item.singerLetter.substring(0, 1);
						if (!TextUtils.isEmpty(singerLetter)) {
							if (!singerLetter.equals(lastLetter)) {
								letterListView.selectLetter(singerLetter);
							}
							lastLetter = singerLetter;
						}
					} else {
						// A null row or an empty letter falls back to hotLetter.
						letterListView.selectLetter(hotLetter);
						lastLetter = hotLetter;
					}
				}
			}
		});

		letterListView = (LetterListView) findViewById(R.id.aje);
		letterListView.setVisibility(View.VISIBLE);
		letterListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchFinished() {
			}

			@Override
			public void onLetterChanged(String paramString) {
				// Adding the header count turns the adapter position into a ListView position.
				int position = adapter.getPositionForLetter(paramString);
				listView.setSelection(position
						+ listView.getHeaderViewsCount());
				// A single capital letter gets a larger hint (size 50, left padding 20) than
				// anything else, such as hotLetter (size 30, padding 10).
				if (paramString.matches("[A-Z]")) {
					letterHint.setTextSize(50);
					letterHint.setPadding(20, 0, 0, 0);
				} else {
					letterHint.setTextSize(30);
					letterHint.setPadding(10, 0, 0, 0);
				}
				letterHint.setText(paramString);
				letterHint.setVisibility(View.VISIBLE);
				// Removing the pending task first means the hint hides 500 ms after the last
				// letter change, not the first.
				handler.removeCallbacks(hideLetterTask);
				handler.postDelayed(hideLetterTask, 500);
			}

		});
		initLetterHint();
	}

	private void initLetterHint() {
		letterHint = (TextView)findViewById(R.id.ajf);
		letterHint.setVisibility(View.GONE);
	}

	private void initEmptyState() {
	}

	HttpProtocol.TypedListCallback<SingerCatalogGroupEntity> singerCallback = new HttpProtocol.TypedListCallback<SingerCatalogGroupEntity>() {
		@Override
		public void onNetworkError() {
			Toast.makeText(getApplicationContext(), getString(R.string.fw), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(Integer errorCode, String errorMessage) {
			// A failed cache load, like a cached result, triggers another request with the same
			// arguments through the same callback.
			if (isFromCache()) {
				SingerListProtocol protocol = new SingerListProtocol(getApplicationContext());
				protocol.loadSingers(true, areaType, sexType, singerCallback);
			}
		}

		@Override
		public void onItems(List<SingerCatalogGroupEntity> list) {
			if (isFromCache()) {
				SingerListProtocol protocol = new SingerListProtocol(getApplicationContext());
				protocol.loadSingers(true, areaType, sexType, singerCallback);
			}
			// Null or empty results leave the current list unchanged.
			if (list != null && list.size() > 0) {
				showSingers(list);
			}
		}
	};

	private void loadSingers() {
		SingerListProtocol protocol = new SingerListProtocol(getApplicationContext());
		// Requests with true, the area type and the sex type; any repeat request is made from the
		// callback.
		protocol.loadSingers(true, areaType, sexType, singerCallback);
	}

	private void showSingers(List<SingerCatalogGroupEntity> list) {
		// For groups A with two singers and B with one, the flat list is [A header, s1, s2, B
		// header, s3], the index map is A to 0 and B to 3, and letters is [A, B].
		if (list != null && list.size() > 0) {
			String[] letters = new String[list.size()];
			List<Singer> mMixDatas = new ArrayList<Singer>();
			HashMap<String, Integer> letterListIndexes = new HashMap<String, Integer>();
			SingerCatalogGroupEntity group;
			for (int i = 0; i < list.size(); i++) {
				group = list.get(i);
				String title = group.title;
				// Group titles are cut to their first character, and that character becomes the
				// header text and the letter of every singer in the group.
				if (title.length() > 1) {
					title = title.substring(0, 1);
				}
				letters[i] = title;
				Singer singer = new Singer();
				singer.name = title;
				singer.singerLetter = title;
				// If two groups share a first character, the later group's header position
				// replaces the earlier one in the map, while both entries stay in letters.
				letterListIndexes.put(title, mMixDatas.size());
				mMixDatas.add(singer);
				for (Singer s : group.singers) {
					s.singerLetter = title;
					mMixDatas.add(s);
				}
			}

			SingerIndex singerSortedResult = new SingerIndex();
			singerSortedResult.sectionIndexMap = letterListIndexes;
			singerSortedResult.singers = mMixDatas;
			singerSortedResult.letters = letters;

			adapter.setSortedResult(singerSortedResult);
			letterListView.setLetters(letters);
			letterListView.requestLayout();
			// The first group's letter starts out selected.
			letterListView.selectLetter(letters[0]);
		}
	}

	/**
	 * Hides the hint; posted with a delay after each letter change.
	 */
	private class HideLetterTask implements Runnable {
		@Override
		public void run() {
			letterHint.setVisibility(View.GONE);
		}
	}
	private HideLetterTask hideLetterTask = new HideLetterTask();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the child's data back unchanged and closes without a transition animation.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
