/*
 * Runs a music-trimming panel: the user drags a start point within the session audio and hears a
 * looping preview from that point. onCreate inflates the panel on first use, configures the
 * CutMusicView from the session, and starts a MediaPlayer whose prepared callback begins playback
 * and an 800 ms polling loop. Dragging updates the label, and releasing the drag seeks the player.
 * The ny button saves the chosen start to the session. That button, the nx button and onPause all
 * stop recording and switch to mode 0.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.CutMusicView;

import java.io.IOException;

public class CutMusicController extends BaseController implements View.OnClickListener {
	private View cutPanel;
	private CutMusicView cutMusicView;
	private TextView rangeText;
	private RecordSession session;
	private MediaPlayer player;
	private View rootView;
	public CutMusicController(RecordController mController) {
		super(mController);

	}

	@Override
	public void onCreate() {
		FxLogger.debug("ISubFunc", "activate " + this);

		// attachView must already have set rootView. Inflation happens only on the first
		// activation, and later activations reuse that panel.
		ensureViews();

		cutPanel.setVisibility(View.VISIBLE);

		session = getController().getSession();

		cutMusicView.setMinDuration(getController().getMinLimit());

		// This is only a first bound. onPrepared replaces it with the duration of the decoded
		// file.
		cutMusicView.setMaxDuration(session.getAudioDuration());

		cutMusicView.setStartMls(session.getStartMls());

		rangeText.setText("当前从" + DateUtils.formatDuration(session.getStartMls(), false) + "开始");

		cutMusicView.setOnDragListener(new CutMusicView.DragListener() {
			@Override
			public void onDrag(long startMls) {
				rangeText.setText("当前从" + DateUtils.formatDuration(startMls, false) + "开始");

			}

			@Override
			public void onDragEnd(long startMls) {
				// Seeking happens only when the drag ends, not on every move.
				player.seekTo((int) startMls);
			}
		});

		// Lyrics stay hidden while trimming, and onDestroy restores the session's setting.
		getController().setLyricShown(false);
		startPreview();
	}

	@Override
	public void attachView(View mRoot) {
		rootView = mRoot;
	}

	private void startPreview() {

		// The player is kept across activations. reset returns it to the idle state that
		// MediaPlayer requires before setDataSource.
		if (player == null)
			player = new MediaPlayer();
		try {
			player.reset();
			player.setDataSource(session.getAudioPath());
			// If setDataSource throws, prepareAsync is skipped and no prepared callback follows,
			// so no preview and no loop start.
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				cutMusicView.setMaxDuration(mp.getDuration());
				cutMusicView.invalidate();
				mp.seekTo((int) cutMusicView.getStartMls());
				// The loop starts only once the player is prepared.
				getHandler().postDelayed(loopRunnable, 800);
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of the file, playback restarts from the chosen start rather than from
				// zero.
				mp.start();
				mp.seekTo((int) cutMusicView.getStartMls());
			}
		});
	}

	private void ensureViews() {
		if (cutPanel == null) {
			ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.alx);
			cutPanel = viewStub.inflate();
			cutMusicView = (CutMusicView) cutPanel.findViewById(R.id.nw);
			rangeText = (TextView) cutPanel.findViewById(R.id.nv);
			cutPanel.findViewById(R.id.ny).setOnClickListener(this);
			cutPanel.findViewById(R.id.nx).setOnClickListener(this);
		}
	}

	@Override
	public void onDestroy() {
		FxLogger.debug("ISubFunc", "inactivate " + this);

		if (cutPanel != null) {

			cutPanel.setVisibility(View.GONE);

			getController().setLyricShown(session.isShowLyric());

			getHandler().removeCallbacks(loopRunnable);
			if (player != null) {
				// The player is reset but not released, so the next onCreate can prepare it again.
				player.reset();
			}

		}

	}

	// 循环试听：播放超过选定片段时回到起点
	private final Runnable loopRunnable = new Runnable() {
		@Override
		public void run() {
			int pos = player.getCurrentPosition();
			FxLogger.debug("ISubFunc", "Runnable " + pos);

			// Example: with a start of 10000 ms and a minimum limit of 15000 ms, playback jumps
			// back once the position reaches 25000. Because checks run every 800 ms, it can run
			// past that by up to about 800 ms.
			if (pos >= cutMusicView.getStartMls() + getController().getMinLimit()) {
				player.seekTo((int) cutMusicView.getStartMls());
			}

			// The runnable reposts itself unconditionally, so only removeCallbacks stops the loop.
			getHandler().postDelayed(this, 800);
		}
	};

	@Override
	public int getState() {
		return 2;
	}

	public void onRefresh() {

	}

	public void onRecordStart() {

	}

	public void pausePlayback() {
		FxLogger.debug("ISubFunc", "onPause " + this);

		getController().stopRecord();

		getController().switchMode(0);
	}

	public void onRecordStop() {

	}

	public void onRecordPause() {

	}

	public void onRecordResume() {

	}

	public void releasePlayer() {
		if (player != null) {
			player.release();
			getHandler().removeCallbacks(loopRunnable);
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
		super.onPause();
		pausePlayback();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nx) {

			getController().stopRecord();

			getController().switchMode(0);
		} else if (v.getId() == R.id.ny) {
			// Only this button commits the dragged start. The nx path leaves the session
			// unchanged.
			session.setStartMls(cutMusicView.getStartMls());

			getController().stopRecord();

			getController().switchMode(0);

		}
	}

}
