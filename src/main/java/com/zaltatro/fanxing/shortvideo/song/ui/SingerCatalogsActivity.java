/*
 * Lists singer catalogs from SongCategoryProtocol in a RecyclerView, with the title taken from the
 * "title" intent extra. The first request passes false; whenever the callback reports
 * isFromCache(), the same callback requests again with true, so each non-empty list is passed to
 * setCatalogs() as it arrives. A RESULT_OK result from request code 1001 is passed on to this
 * activity's caller and the activity closes.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongCategoryProtocol;

import java.util.List;

public class SingerCatalogsActivity extends BaseUIActivity {
	SingerCatalogAdapter adapter;

	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.kd);
		title = getIntent().getStringExtra("title");
		initViews();
		loadCatalogs();
	}

	private void initViews() {
		setTitle(title);
		RecyclerView singerCatalogsRecyclerView = (RecyclerView)findView(R.id.ajb);
		adapter = new SingerCatalogAdapter(this) ;
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		singerCatalogsRecyclerView.setLayoutManager(mLinearLayoutManager);
		singerCatalogsRecyclerView.setAdapter(adapter);
	}

	/**
	 * Shared by the first request and every repeat request; a null or empty list leaves the
	 * adapter as it is.
	 */
	HttpProtocol.TypedListCallback<SingerCatalogEntity> catalogCallback = new HttpProtocol.TypedListCallback<SingerCatalogEntity>() {

		@Override
		public void onItems(List<SingerCatalogEntity> list) {
			if (isFromCache()) {
				SongCategoryProtocol protocol = new SongCategoryProtocol(getApplicationContext());
				protocol.loadCategories(true, catalogCallback);
			}
			if (list != null && list.size() > 0) {
				adapter.setCatalogs(list);
			}
		}

		@Override
		public void onNetworkError() {
			Toast.makeText(getApplicationContext(), getString(R.string.fw), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(Integer errorCode, String errorMessage) {
			// A failed cache load also triggers the request with true; a network error only shows
			// a toast.
			if (isFromCache()) {
				SongCategoryProtocol protocol = new SongCategoryProtocol(getApplicationContext());
				protocol.loadCategories(true, catalogCallback);
			}
		}
	};

	private void loadCatalogs() {
		SongCategoryProtocol protocol = new SongCategoryProtocol(getApplicationContext());
		protocol.loadCategories(false, catalogCallback);
	}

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
