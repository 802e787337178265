/*
 * Demo screen that plays an mp3 and loads a krc lyric file from the system root directory. It then
 * feeds the player position to LyricManager every 60 ms through a self-reposting handler message.
 * It configures several lyric views, registers two of them with the manager, and ties
 * NewLyricView's slide events to playback: starting a slide pauses, and a seek resumes from the
 * last line-change time. The tick loop is stopped before the player is released.
 */
package com.zaltatro.framework.lyric;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.R;
import com.zaltatro.framework.lyric.debug.DebugLog;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;

import java.io.IOException;

public class TestActivity extends Activity implements
		MediaPlayer.OnCompletionListener, SlideLyricView.SlidingListener {

	private Button btnLoadLyric;
	private TextView lyricInfo;
	private LyricManager lyricManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Environment.getRootDirectory() is the system partition root, so both files are read from
	 * there.
	 */
	private final String rootPath = Environment.getRootDirectory().getAbsolutePath();
	private final String krcPath = rootPath+"/test.krc";
	private final String mp3Path = rootPath+"/test.mp3";

	/**
	 * Set on the first tick to wall-clock time minus the player position; -1 until then.
	 */
	private long startTime = -1;

	private LyricView normalLyricView;
	private FullScreenLyricView evenFullScreenLyricView;
	private FullScreenLyricView oddFullScreenLyricView;
	private SlideLyricView slideLyricView;
	private LockScreenLyricView deskLyricView;
	private TextView widgetText;
	private LyricScroller scroller;
	private NewLyricView newLyricView;
	private Button btnLyricTypeChange;
	private Button btnLyricShowPart;

	private Handler progressHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Each message 1 pushes the current position to the manager, refreshes it, and reposts
			// itself 60 ms later until removeMessages(1) stops the chain.
			switch (msg.what) {
			case 1:
				if (-1 == startTime) {
					startTime = System.currentTimeMillis() - mediaPlayer.getCurrentPosition();
				}
				lyricManager.updatePosition(mediaPlayer.getCurrentPosition());
				lyricManager.refresh();
				sendEmptyMessageDelayed(1, 60);
				break;
			}
		};
	};

	private long lastPosition = 0;
	/**
	 * Begin time of the latest line reported by onLineChanged; playback resumes from here.
	 */
	private long currentLineTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		lyricManager = LyricManager.getInstance();
		
		btnLoadLyric = (Button) findViewById(R.id.btn_load_lyric);
		lyricInfo = (TextView) findViewById(R.id.lyric_info);
		btnLoadLyric.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A missing mp3 or a failed prepare resets the player and skips playback; a player
				// loaded before refuses setDataSource and plays on.
				try {
					mediaPlayer.setDataSource(mp3Path);
					mediaPlayer.prepare();
				} catch (Exception e) {
					if (e instanceof IOException) {
						mediaPlayer.reset();
						return;
					}
				}
				mediaPlayer.start();
				lyricManager.loadLyric(krcPath);
				progressHandler.sendEmptyMessage(1);
			}
		});
		btnLyricTypeChange = (Button) findViewById(R.id.btn_lyric_type_change);
		btnLyricTypeChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Seeks the player to the time under the lyric view's center, then clears the
				// view's slide state.
				DebugLog.debug("2 scroll startx;+++ "+(int)newLyricView.getCenterTime());
				mediaPlayer.seekTo((int)newLyricView.getCenterTime());
				newLyricView.resetSlide();
			}
		});
		btnLyricShowPart = (Button) findViewById(R.id.btn_lyric_showpart);
		btnLyricShowPart.setOnClickListener(new View.OnClickListener() {
			private boolean b = false;
			
			@Override
			public void onClick(View v) {
				// Alternates between showing the 18000 to 40000 part and the whole lyric; fade
				// mode is turned off on every click.
				if(!b){
					newLyricView.showPart(18000, 40000);
				}else {
					newLyricView.showAll();
				}
				newLyricView.setIsFadeMode(false);
				b = !b;
			}
		});
		normalLyricView = (LyricView) findViewById(R.id.normal);
		normalLyricView.setLyricSplited(true);
		
		oddFullScreenLyricView = (FullScreenLyricView) findViewById(R.id.fullScreen_odd);
		oddFullScreenLyricView.setLyricSplited(true);
		oddFullScreenLyricView.setAlignMode(1);
		oddFullScreenLyricView.setTextSize(50);

		evenFullScreenLyricView = (FullScreenLyricView) findViewById(R.id.fullScreen_even);
		evenFullScreenLyricView.setLyricSplited(true);
		evenFullScreenLyricView.setLineMode(2);

		slideLyricView = (SlideLyricView) findViewById(R.id.slide);
		slideLyricView.setLyricSplited(true);
		slideLyricView.setLineMode(1);
		slideLyricView.setSlidingListener(this);
		slideLyricView.setAlignMode(2);
		slideLyricView.setBackgroundColor(Color.parseColor("#000000"));
		
		slideLyricView.setAlignMode(1);
		slideLyricView.setTextSize(50);
		
		deskLyricView = (LockScreenLyricView)findViewById(R.id.desk);
		deskLyricView.setTextSize(50);
		deskLyricView.setMaxRows(2);
		widgetText = (TextView) findViewById(R.id.widget);
		scroller = new LyricScroller();
		scroller.setScrollSpeed(300);
		newLyricView = (NewLyricView)this.findViewById(R.id.sur_lyricview);
		
		// Only these two views are registered with the manager; the other views are configured
		// here but not registered.
		lyricManager.registerView(deskLyricView);
		lyricManager.registerView(newLyricView);
		newLyricView.setSlidingListener(lyricCallback);
		newLyricView.setTextSize(50);
		newLyricView.setIsOpenHover(true);
		newLyricView.setIsFadeMode(false);
		newLyricView.setEnableFling(false);
		newLyricView.setLyricViewClickListener(new EventLyricView.LyricTapListener() {
			
			@Override
			public void onSinglerTap(View view) {
				Toast.makeText(getApplicationContext(), "onSinglerTap", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onDoubleTap() {
				Toast.makeText(getApplicationContext(), "onDoubleTap", Toast.LENGTH_SHORT).show();
			}
		});

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}
	
	private BaseLyricView.LyricEventListener lyricCallback = new BaseLyricView.LyricEventListener() {
		@Override
		public void onStartSlide() {
			// Pausing on slide start keeps the player from advancing while the lyrics are dragged.
			pausePlayback();
		}
		
		@Override
		public void onStopSlide() {
			
		}
		
		@Override
		public void onScrollTimeout() {
			DebugLog.debug("scrollTimeOut....");
		}
		
		@Override
		public void onSeekTo(long seekTo) {
			// Resumes from currentLineTime, not from the seekTo argument.
			resumePlayback();
		}

		@Override
		public void setOnClickSeekToListener(BaseLyricView.SeekToClickListener onClickSeekToListener) {
			
		}

		@Override
		public void onLineChanged(long lineBeginTime) {
			logLanguages(" "+lineBeginTime);
			if(currentLineTime != lineBeginTime){
				currentLineTime = lineBeginTime;
			}
		}
		
	};

	long rangeStart = 0;
	/**
	 * With these defaults the range holds any int position, so pausePlayback always pauses and
	 * playFrom accepts any position below Integer.MAX_VALUE.
	 */
	long rangeEnd = Integer.MAX_VALUE;

	private Runnable resumeRunnable = new Runnable() {
		@Override
		public void run() {
			playFrom(currentLineTime);
		}
	};

	private void pausePlayback() {
		resetState();
		// Pauses and limits the view to the range only when the range is non-empty.
		if(rangeStart < rangeEnd){
			mediaPlayer.pause();
			newLyricView.showPart((int)rangeStart, (int)rangeEnd);
		}
	}

	private void playFrom(long playFrom){
		// Positions at or past rangeEnd are ignored; otherwise playback starts and seeks there,
		// and the view shows from that point to rangeEnd.
		if(playFrom < rangeEnd){
			mediaPlayer.start();
			mediaPlayer.seekTo((int)playFrom);
			newLyricView.showPart((int)playFrom, (int)rangeEnd);
		}
	}
	
	private void resumePlayback() {
		playFrom(currentLineTime);
	}
	  
	 private void resetState() {
	 }

	private void logLanguages(String msg) {
		// Joins the language names in the view's lyric data, separated by two spaces.
		LyricData lyricData = newLyricView.getLyricData();
		StringBuilder builder = new StringBuilder();
		for (Language language : lyricData.getLanguages()) {
			builder.append(language.name()).append("  ");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick loop is removed first so that no pending message calls getCurrentPosition on a
		// released player.
		progressHandler.removeMessages(1);
		mediaPlayer.stop();
		mediaPlayer.release();

		lyricManager.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the tick loop and the manager when the track ends.
		progressHandler.removeMessages(1);
		lyricManager.stop();
	}

	/**
	 * getCurrentPosition, getDuration, stopProgressUpdates and seekTo answer SlideLyricView's
	 * SlidingListener from the player.
	 */
	@Override
	public long getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public void stopProgressUpdates() {
		progressHandler.removeMessages(1);
	}

	@Override
	public void seekTo(long seekTo) {
		mediaPlayer.seekTo((int)seekTo);
		// Restarts the tick loop so the lyrics follow the new position.
		progressHandler.sendEmptyMessage(1);
	}
}
