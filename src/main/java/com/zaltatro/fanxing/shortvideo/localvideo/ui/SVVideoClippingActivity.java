/*
 * Lets the user pick a time window of a local video and turns that window into a new recording
 * session, then opens the publish screen. The video plays in a VideoView. Below it, a strip of
 * thumbnails from the shared FrameClipperImpl provider sits under a SlideClippingView, and
 * startTime/endTime are recomputed from the strip's scroll offset and the slider. A main-looper
 * Handler runs a 300 ms runnable that keeps playback looping inside the window. The same Handler
 * carries progress, failure and success messages from VideoProcessor.importVideo back to
 * handleMessage, which on success forwards the picked entities and finishes.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.MvPlayerController;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.VideoFrameAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.FrameClipper;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.impl.FrameClipperImpl;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;
import com.zaltatro.ffmpeg.FFmpegMarker;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.AppManager;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.text.NumberFormat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频裁剪
 */
public class SVVideoClippingActivity extends BaseUIActivity implements GLSurfaceView.Renderer {
	private static final String TAG = SVVideoClippingActivity.class.getSimpleName();

	/**
	 * Extras are added only when infoEntity is non-null, so a null entity yields a bare intent and
	 * onCreate then finishes. The class loader is set so the parcelable extras can be unmarshalled
	 * on the receiving side.
	 */
	public static Intent newIntent(Context context, SVLocalVideoInfoEntity infoEntity, String source, PKItemEntity pkEntity, BGRankItemEntity bgRankItemEntity, LandMarkEntity landMarkEntity, TopicEntity topic) {
		Intent intent = new Intent(context, SVVideoClippingActivity.class);
		if (null != infoEntity) {
			Bundle bundle = new Bundle();
			bundle.putString("KEY_SOURCE", source);
			bundle.putParcelable("KEY_VIDEO_EXTRA", infoEntity);
			bundle.putParcelable("KEY_PK_ENTITY", pkEntity);
			bundle.putParcelable("KEY_BG_RANK_ENTITY", bgRankItemEntity);
			bundle.putParcelable("KEY_LANDMARK_ENTITY", landMarkEntity);
			bundle.putParcelable("KEY_TOPIC_ENTITY", topic);
			intent.putExtras(bundle);
			intent.setExtrasClassLoader(SVLocalVideoInfoEntity.class.getClassLoader());
		}
		return intent;
	}

	/**
	 * Gates startPlayback and the progress runnable; set true in onCreate and onResume, false in
	 * onPause, onStop and onDestroy.
	 */
	private boolean resumed = false;
	private FrameLayout rootLayout;
	private SVLocalVideoInfoEntity videoInfo; // 视频信息
	private VideoView videoView;
	private boolean playing = false;
	private RelativeLayout videoContainer;
	private RelativeLayout glContainer;
	private GLSurfaceView glSurfaceView;
	private TextView durationText;
	private FxHorizontalListView clipList;
	private SlideClippingView clippingView;
	private VideoFrameAdapter frameAdapter;

	private LoadingDialog progressDialog;

	/**
	 * Upper bound for a clip in milliseconds, clamped to 5000..30000 in onCreate.
	 */
	private int maxDurationMs; // 最大裁剪时长

	/**
	 * Window start in milliseconds of the source video; recomputed by onScrollChanged.
	 */
	private long startTime; // 裁剪开始时间点
	/**
	 * Window end in milliseconds; always startTime plus the slider's clipping duration converted
	 * from seconds.
	 */
	private long endTime; // 裁剪结束时间点

	/**
	 * Set once applyVideoSize has run, so the VideoView is resized at most once per activity.
	 */
	private boolean videoSizeApplied = false;

	/**
	 * Output file of the clip job, taken from the session created in clipVideo.
	 */
	private String mergePath; // 合并后的地址
	/**
	 * Read and written from click handlers and handleMessage; set before startClipping so a second
	 * tap cannot start a second job.
	 */
	private volatile boolean clipping = false;

	private ImageView playButton;
	private TextView hintView;

	private PKItemEntity pkEntity; // 打擂
	private BGRankItemEntity bgRankEntity; //主播个人榜
	private LandMarkEntity landMarkEntity; // 地标
	private TopicEntity topic; // topic
	private String source; // 来源

	@Override
	protected String getPageName() {
		return "视频裁剪页";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With one activity or fewer alive, the splash screen is launched instead of building this
		// screen.
		if (SdkFacade.getActivityCount() <= 1) {
			MvPlayerController.launchSplash(this);
			finish();
			return;
		}
		// On restore only the video entity comes back; pk, rank, landmark, topic and source remain
		// null.
		if (null != savedInstanceState) {
			videoInfo = savedInstanceState.getParcelable("KEY_VIDEO_ENTITY");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (null != bundle && bundle.containsKey("KEY_VIDEO_EXTRA")) {
				bundle.setClassLoader(SVLocalVideoInfoEntity.class.getClassLoader());
				videoInfo = bundle.getParcelable("KEY_VIDEO_EXTRA");
				if (bundle.containsKey("KEY_PK_ENTITY")) {
					if (bundle.getParcelable("KEY_PK_ENTITY") != null) {
						pkEntity = bundle.getParcelable("KEY_PK_ENTITY");
					}
				}
				if (bundle.containsKey("KEY_BG_RANK_ENTITY")) {
					if (bundle.getParcelable("KEY_BG_RANK_ENTITY") != null) {
						bgRankEntity = bundle.getParcelable("KEY_BG_RANK_ENTITY");
					}
				}
				landMarkEntity = bundle.getParcelable("KEY_LANDMARK_ENTITY");
				topic = bundle.getParcelable("KEY_TOPIC_ENTITY");

				source = bundle.getString("KEY_SOURCE");
			}
		}
		if (null == videoInfo) {
			finish();
		}
		// The strip and the duration limits both read the provider held by the FrameClipperImpl
		// singleton, so the screen closes without one.
		if (FrameClipperImpl.getInstance().getProvider() == null) {
			finish();
			return;
		}
		// Config value is in seconds: 60 gives 60000 and is clamped to 30000; 2 gives 2000 and is
		// raised to 5000.
		maxDurationMs = ShortVideoConfig.getInstance().getInt("cutVideoDuration", 30) * 1000;
		if (maxDurationMs < 5000) {
			maxDurationMs = 5000;
		} else if (maxDurationMs > 30000) {
			maxDurationMs = 30000;
		}
		setDisplayHomeAsUpEnabled(false);
		rootLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.ks, null);
		setContentView(rootLayout);
		AppManager.setupWindow(this, false);
		bindListeners();
		initViews();
		// Must follow initViews, because addLayoutListener only registers when clipList and
		// clippingView are already set.
		addLayoutListener();
		setSlidingEnabled(false);
		resumed = true;
	}

	private void bindListeners() {
		findViewById(R.id.aks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.akt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared again in handleMessage on failure or success.
				if (!clipping) {
					clipping = true;
					startClipping();
				}
			}
		});
	}

	/**
	 * Playback is paused and stopped before the dialog shows. videoCheckType 0 runs the ffmpeg
	 * import; 3 rebuilds the GL surface; for any other type nothing further happens here.
	 */
	private void startClipping() {
		BiController.getInstance().trackSync(new ItemStatEvent(this, TrackEvent.event13535));
		pausePlayback();
		playButton.setVisibility(View.VISIBLE);
		stopPlayback();
		showProgressDialog();
		if (videoInfo.videoCheckType == 0) {
			clipVideo();
		} else if (videoInfo.videoCheckType == 3) {
			releaseSurface();
			resetPlayer();
			initSurface();
		}
	}

	private void clipVideo() {
		// Session type and origin 2 are used together. The session's merge path becomes the output
		// file. Example: startTime 12000 and endTime 27000 give a duration of 15000 ms, a start of
		// 12000 passed as int and a length of 15.0f seconds.
		RecordSession session = SessionManager.getInstance().obtainSession(2);
		session.generateMergePath();
		session.setOrigin(2);
		if (null != pkEntity) {
			session.setPKEntity(pkEntity);
		}
		if (null != bgRankEntity) {
			session.setBGRankEntity(bgRankEntity);
		}
		if (null != landMarkEntity) {
			session.setLandMarkEntity(landMarkEntity);
		}
		if (null != topic) {
			session.setTopicInfo(topic);
		}
		if (!TextUtils.isEmpty(source)) {
			session.setSource(source);
		}
		session.setVideoDuration(endTime - startTime);
		mergePath = session.getMergePath();
		if (DebugLog.debug) {
			int clippingVideoSize = FileUtils2.getFileSize(videoInfo.videoPath);
			DebugLog.debugTag(TAG, String.format("裁剪之前，文件大小:%s byte", clippingVideoSize));
		}
		VideoProcessor.importVideo(videoInfo.videoPath, mergePath,
			(int) startTime, (float) (endTime - startTime) / 1000F, new IProcessCallback() {
				@Override
				public void onProgress(int progress) {
					// Each callback posts through handler, which scheduleProgressUpdate created on
					// the main looper, so progress (256), success (273) and failure (272) are
					// handled on the UI thread in handleMessage.
					handler.obtainMessage(256, progress).sendToTarget();
					FxLogger.debug(TAG, " onProgress " + progress);
				}

				@Override
				public void onSuccess() {
					if (DebugLog.debug) {
						int clippingVideoSize = FileUtils2.getFileSize(mergePath);
						DebugLog.debugTag(TAG, String.format("裁剪之后，文件大小:%s byte", clippingVideoSize));
					}
					handler.sendEmptyMessage(273);
					FxLogger.debug(TAG, "onSuccess");
				}

				@Override
				public void onFail() {
					FxLogger.debug(TAG, "onFail");
					handler.obtainMessage(272, "1").sendToTarget();
				}

				// A cancel posts no message.
				@Override
				public void onCancel() {
				}
			});
	}

	/**
	 * Builds the surface only when none exists. It uses GLES 2 with this activity as renderer and
	 * continuous rendering; onResume is called on it because it is created after the activity has
	 * already resumed.
	 */
	private void initSurface() {
		if (glSurfaceView == null) {
			FxLogger.debug(TAG, "initSurface");
			glContainer.removeAllViews();
			glSurfaceView = new GLSurfaceView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			glSurfaceView.setLayoutParams(layoutParams);
			glContainer.addView(glSurfaceView);
			glSurfaceView.setEGLContextClientVersion(2);
			glSurfaceView.setRenderer(this);
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			glSurfaceView.setVisibility(View.VISIBLE);
			glSurfaceView.onResume();
		}
	}

	/**
	 * The GL thread is paused before the surface is released and the view removed. Nulling the
	 * field lets initSurface build a fresh one.
	 */
	private void releaseSurface() {
		if (glSurfaceView != null) {
			FxLogger.debug(TAG, "releaseSurface");
			glSurfaceView.onPause();
			glSurfaceView.getHolder().getSurface().release();
			glContainer.removeView(glSurfaceView);
			glSurfaceView = null;
		}
	}

	private void resetPlayer() {
	}

	private FFmpegMarker ffmpegProcessor = new FFmpegMarker() {
	};
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes.
	 */
	private final int maxFileSize = 50 * 1024 * 1024;

	private void releaseProcessor() {
	}

	private ImageView coverView;
	private Bitmap coverBitmap;

	/**
	 * Sizes in the strip depend on measured widths of the slider, so setup waits for a global
	 * layout pass; onDestroy removes this listener.
	 */
	private void addLayoutListener() {
		if (videoInfo != null && clipList != null && clippingView != null) {
			clippingView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * Runs on every layout pass, but the frameAdapter null check makes the setup below happen only
	 * once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (frameAdapter == null) {
				long duration = FrameClipperImpl.getInstance().getProvider().getDuration();
				clippingView.setVideoDuration(duration);
				final FrameClipper clippingFrameManager = FrameClipperImpl.getInstance();
				// Frame extraction may finish after the adapter is built, so the count is
				// refreshed when the clipper reports completion.
				clippingFrameManager.setCallback(new FrameClipper.ClipCallback() {
					@Override
					public void onClipFinished() {
						if (frameAdapter != null) {
							frameAdapter.setCount(clippingFrameManager.getProvider().getFrameCount());
							frameAdapter.notifyDataSetChanged();
						}
					}
				});
				frameAdapter = new VideoFrameAdapter(SVVideoClippingActivity.this, clippingFrameManager.getProvider());
				frameAdapter.setCount(clippingFrameManager.getProvider().getFrameCount());
				// Minimum window is 5000 ms, or the whole video when it is shorter, e.g. a 3200 ms
				// video gives 3200.
				long clippingDuration = 5000L;
				if (videoInfo.videoDuration < 5000L) {
					clippingDuration = videoInfo.videoDuration;
				}
				clippingView.setMinClippingDuration(clippingDuration);
				// Total strip width is scale count × scale width, split evenly over frames. The
				// last item absorbs what int truncation drops: width 1000 and 7 frames give
				// itemWidth 142, and 7 × 142 = 994, so lastItemWidth = 142 + 6 = 148.
				float totalWith = clippingView.getScaleCounts() * clippingView.getScaleWidth();
				int itemWidth = (int) (totalWith / clippingFrameManager.getProvider().getFrameCount());
				int lastItemWidth = (int) (itemWidth + totalWith - clippingFrameManager.getProvider().getFrameCount() * itemWidth);
				FxLogger.debug(TAG, "itemWidth: " + itemWidth);
				FxLogger.debug(TAG, "lastItemWidth: " + lastItemWidth);
				FxLogger.debug(TAG, "totalWith: " + totalWith);
				frameAdapter.setFrameSizes(itemWidth, (int) clippingView.getPaddingWidth(), lastItemWidth);
				clipList.setAdapter(frameAdapter);
				frameAdapter.notifyDataSetChanged();
				// 首次时间更新
				startTime = 0;
				// The slider duration is in seconds: 15.0 gives an initial window of 0..15000 ms.
				endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);
				// While a drag or fling is in progress, layout changes of the strip keep the
				// window in step with its current scroll offset.
				clipList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (scrolling) {
							int scrollDistance = clipList.getCurrentX();
							frameAdapter.getTotalWidth();
							onScrollChanged(scrollDistance);
						}
					}
				});
			}
		}
	};

	private boolean scrolling = false;

	/**
	 * Maps pixels to milliseconds. Example: scroll 300 px, slider start 60 px, 1.0 s per scale and
	 * 90 px per scale give (360 × 1.0 × 1000) / 90 = 4000 ms for startTime.
	 */
	private void onScrollChanged(int scrollDistance) {
		startTime = (long) ((scrollDistance + clippingView.getStartPosition()) * clippingView.getScaleDuration() * 1000 / clippingView.getScaleWidth());
		endTime = (long) (startTime + clippingView.getClippingDuration() * 1000);
		updateDurationText();
	}

	/**
	 * The VideoView keeps a solid background until the player reports its first rendered frame.
	 * loadVideo sets the path again, which leads to onPrepared seeking to startTime.
	 */
	@Override
	protected void onResume() {
		FxLogger.debug(TAG, "onResume");
		super.onResume();
		resumed = true;
		initVideoView();
		if (null != videoView) {
			videoView.setBackgroundColor(getResources().getColor(R.color.eo));
		}
		loadVideo();
		FrameClipperImpl.getInstance().release();
		if (frameAdapter != null) {
			frameAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * pausePlayback also cancels the pending progress runnable, so the loop stops while the
	 * activity is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		pausePlayback();
		playButton.setVisibility(View.VISIBLE);
		FrameClipperImpl.getInstance().stopAnalysis();
	}

	@Override
	protected void onStop() {
		resumed = false;
		stopPlayback();
		FrameClipperImpl.getInstance().stopAnalysis();
		super.onStop();
	}

	/**
	 * Saved under the same key onCreate reads on restore, which differs from the launch extra key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("KEY_VIDEO_ENTITY", videoInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * super.onBackPressed already calls the overridden finish, and the second call below is
	 * skipped there because isFinishing is then true.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SessionManager.getInstance().stopAutoSave();
		SessionManager.getInstance().clearSessionKeepDraft();
		finish();
	}

	@Override
	public void finish() {
		// The guard makes the playback stop and analysis stop run once, even when finish is called
		// twice.
		if (!isFinishing()) {
			stopPlayback();
			FrameClipperImpl.getInstance().stopAnalysis();
		}
		super.finish();
	}

	/**
	 * Removing the layout listener and dismissing the dialog keep the destroyed activity from
	 * being reached through the view tree or a still-attached dialog window.
	 */
	@Override
	protected void onDestroy() {
		FxLogger.debug(TAG, "onDestroy");
		resumed = false;
		if (clippingView != null) {
			clippingView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		stopPlayback();
		releaseProcessor();
		FrameClipperImpl.getInstance().reset();
		dismissProgressDialog();
		super.onDestroy();
	}

	private void updateDurationText() {
		// Truncates to one decimal: 14.97 s becomes 149 / 10.0 = 14.9. Values under 5.1 show a
		// fixed text, others a formatted text with the locale's number format.
		double temp = ((int) (clippingView.getClippingDuration() * 10)) / 10.0;
		NumberFormat nf = NumberFormat.getInstance();
		if (temp < 5.1) {
			durationText.setText(getString(R.string.a6q));
		} else {
			durationText.setText(String.format(getString(R.string.a6r), nf.format(temp)));
		}
	}

	private void initViews() {
		videoContainer = (RelativeLayout) findViewById(R.id.akq);
		glContainer = (RelativeLayout) findViewById(R.id.akp);
		initVideoView();
		durationText = (TextView) findViewById(R.id.aku);
		playButton = (ImageView) findViewById(R.id.akr);
		hintView = (TextView) findViewById(R.id.uy);
		clipList = (FxHorizontalListView) findViewById(R.id.akv);
		clippingView = (SlideClippingView) findViewById(R.id.akw);
		// Needs the frame provider, which onCreate has already checked.
		clippingView.setMaxDuration((int) getMaxClippingDuration());
		// The strip and slider listeners share the same logic. Any state change recomputes the
		// window. On idle, scrolling clears, playback seeks to the new start and the loop is
		// rescheduled; otherwise scrolling is set and the loop is cancelled so it does not seek
		// during the drag.
		clipList.setOnScrollStateChangedListener(new FxHorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				int scrollDistance = clipList.getCurrentX();
				onScrollChanged(scrollDistance);
				if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
					scrolling = false;
					// 滚动结束，seek 到播放处
					seekTo((int) startTime);
					scheduleProgressUpdate();
				} else {
					scrolling = true;
					// 滚动中，停止进度更新
					if (handler != null) {
						handler.removeCallbacks(progressRunnable);
					}
				}
			}
		});
		clippingView.setOnScrollStateChangedListener(new SlideClippingView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				int scrollDistance = clipList.getCurrentX();
				onScrollChanged(scrollDistance);
				if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
					scrolling = false;
					// 滚动结束，seek 到播放处
					seekTo(startTime);
					scheduleProgressUpdate();
				} else {
					scrolling = true;
					// 滚动中，停止进度更新
					if (handler != null) {
						handler.removeCallbacks(progressRunnable);
					}
				}
			}
		});
	}

	/**
	 * Up to 15000 ms the config cap is used as is. Otherwise, with a 30000 cap: a 10000 ms video
	 * returns 10000; a 20000 ms video returns frame interval × frame count (e.g. 1000 × 20 =
	 * 20000); a 40000 ms video returns 30000.
	 */
	private long getMaxClippingDuration() {
		long maxDuration;
		if (maxDurationMs <= 15000) {
			maxDuration = maxDurationMs;
		} else {
			maxDuration = FrameClipperImpl.getInstance().getProvider().getDuration();
			if (maxDuration < 4500 || maxDuration >= 15000) {
				if (maxDuration <= maxDurationMs) {
					FrameProvider provider = FrameClipperImpl.getInstance().getProvider();
					maxDuration = provider.getFrameInterval() * provider.getFrameCount();
				} else {
					maxDuration = maxDurationMs;
				}
			}
		}
		return maxDuration;
	}

	/**
	 * Created once and placed as the only child of videoContainer; initCoverView later adds the
	 * cover on top.
	 */
	private void initVideoView() {
		if (videoView == null) {
			FxLogger.debug(TAG, "initVideoView");
			videoView = new VideoView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
			videoContainer.removeAllViews();
			videoContainer.addView(videoView, layoutParams);
			final GestureDetector touchDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					togglePlayback();
					return true;
				}
			});
			// Consuming every touch lets the gesture detector see full sequences, so a confirmed
			// single tap toggles playback.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchDetector.onTouchEvent(event);
					return true;
				}
			});
			// Runs after each loadVideo. The cover shows the provider's last frame until rendering
			// starts. The player is seeked to the window start and paused, and the loop is
			// scheduled only when no clip job is running.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							boolean handled = false;
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								videoView.setBackgroundColor(0);
								coverView.setVisibility(View.GONE);
								handled = true;
							}
							return handled;
						}
					});
					adjustVideoSize(mp);
					initCoverView();
					if (coverView != null) {
						coverView.setVisibility(View.VISIBLE);
					}
					seekTo(startTime);
					pausePlayback();
					if (!clipping) {
						scheduleProgressUpdate();
					}
				}
			});
			// At the end of the file playback rewinds to the window start and the loop resumes it.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					FxLogger.debug(TAG, "onCompletion -- ");
					if (videoView != null) {
						playing = false;
						videoView.pause();
					}
					seekTo((int) startTime);
					scheduleProgressUpdate();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					FxLogger.debug(TAG, "onError -- what=" + what + "/ extra=" + extra);
					// Returning false leaves the error to VideoView's own handling.
					return false;
				}
			});
		}
	}

	/**
	 * Pausing shows the play button at once. Resuming only schedules the loop, which calls start
	 * about 300 ms later.
	 */
	private void togglePlayback() {
		if (videoView.isPlaying()) {
			playButton.setVisibility(View.VISIBLE);
			pausePlayback();
			playButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.GONE);
			scheduleProgressUpdate();
		}
	}

	/**
	 * Zero dimensions mean the size is not known yet, so the flag stays false and a later prepare
	 * can apply it.
	 */
	private void adjustVideoSize(MediaPlayer mp) {
		if (null == mp) {
			return;
		}
		if (!videoSizeApplied) {
			int mpW = mp.getVideoWidth();
			int mpH = mp.getVideoHeight();
			if (0 == mpW || 0 == mpH) {
				return;
			}
			applyVideoSize(mpW, mpH);
		}
	}

	/**
	 * Fits the video inside the view keeping aspect ratio. In a 1080×1500 view, 1920×1080 gives
	 * 1080×607; 720×1280 gives a height of 1500 and a width of 0.5625 × 1500 = 843, which fits
	 * within 1080.
	 */
	private int[] computeVideoSize(View view, int mpW, int mpH) {
		if (null == view) {
			return null;
		}
		float w1 = mpW * 1.0f / (mpH * 1.0f);
		float h1 = mpH * 1.0f / (mpW * 1.0f);
		int pw = view.getWidth();
		int ph = view.getHeight();
		int vW = 0;
		int vH = 0;
		if (mpW > mpH) {
			vW = pw;
			vH = (int) (h1 * vW);
			if (vH > ph) {
				vH = ph;
				vW = (int) (w1 * vH);
			}
		} else {
			vH = ph;
			vW = (int) (w1 * vH);
			if (vW > pw) {
				vW = pw;
				vH = (int) (h1 * vW);
			}
		}
		return new int[]{vW, vH};
	}

	private void applyVideoSize(int mpW, int mpH) {
		int[] size = computeVideoSize(videoView, mpW, mpH);
		if (null == size) {
			return;
		}
		RelativeLayout.LayoutParams clipLp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		clipLp.width = size[0];
		clipLp.height = size[1];
		clipLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(clipLp);
		videoView.requestLayout();
		videoSizeApplied = true;
	}

	/**
	 * Cast to VideoFrameProvider for its last frame, which serves as a placeholder until the first
	 * video frame renders.
	 */
	private void initCoverView() {
		if (coverView == null) {
			coverView = new ImageView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			coverView.setLayoutParams(layoutParams);
			coverView.requestLayout();
			VideoFrameProvider provider = (VideoFrameProvider) FrameClipperImpl.getInstance().getProvider();
			if (provider.getLastFrame() != null) {
				coverBitmap = provider.getLastFrame();
				coverView.setImageBitmap(coverBitmap);
			}
			videoContainer.addView(coverView);
		}
	}

	private Handler handler;
	private Runnable progressRunnable;

	/**
	 * The handler and runnable are created lazily, with this activity as the Handler callback.
	 * Each tick, while resumed and not scrolling, refreshes the text, rewinds when the position
	 * reaches endTime (window 4000..19000 at position 19050 seeks to 4000), starts playback and
	 * reposts itself after 300 ms.
	 */
	public void scheduleProgressUpdate() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), this);
			progressRunnable = new Runnable() {
				@Override
				public void run() {
					if (resumed && !scrolling) {
						updateDurationText();
						FxLogger.debug(TAG, "getCurrentPosition : " + videoView.getCurrentPosition());
						FxLogger.debug(TAG, "start time : " + startTime);
						FxLogger.debug(TAG, "end time : " + endTime);
						if (videoView.getCurrentPosition() >= endTime) {
							seekTo(startTime);
						}
						startPlayback();
						handler.removeCallbacks(progressRunnable);
						handler.postDelayed(progressRunnable, 300);
					}
				}
			};
		}
		if (resumed) {
			// Removing first keeps at most one pending runnable.
			handler.removeCallbacks(progressRunnable);
			handler.postDelayed(progressRunnable, 300);
		}
	}

	/**
	 * setVideoPath prepares asynchronously and ends in the onPrepared listener.
	 */
	private void loadVideo() {
		if (null != videoInfo && !TextUtils.isEmpty(videoInfo.videoPath)) {
			videoView.setVideoPath(videoInfo.videoPath);
			videoView.requestFocus();
		}
	}

	/**
	 * Skipped while not resumed, so a late tick cannot start playback in the background.
	 */
	private void startPlayback() {
		if (null != videoView && resumed) {
			videoView.start();
			playButton.setVisibility(View.GONE);
		}
	}

	private void pausePlayback() {
		if (null != videoView) {
			playing = false;
			if (handler != null) {
				handler.removeCallbacks(progressRunnable);
			}
			videoView.pause();
		}
	}

	private void stopPlayback() {
		if (null != videoView) {
			playing = false;
			videoView.stopPlayback();
		}
	}

	/**
	 * Milliseconds are narrowed to int for VideoView.
	 */
	private void seekTo(long progress) {
		if (null != videoView) {
			videoView.seekTo((int) progress);
		}
	}

	/**
	 * 256 carries an Integer percent. 272 and 274 tear down, restart the preview loop, clear the
	 * clipping flag and pick the toast text by code. 273 starts auto-save, forwards the entities
	 * under the publish screen's keys, returns RESULT_OK and finishes.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 256: // 裁剪进度
				FxLogger.debug(TAG, "transProgress" + msg.obj);
				if (null != progressDialog) {
					progressDialog.setProgress((Integer) msg.obj);
				}
				break;
			case 272: // 裁剪失败
			case 274: // 文件过大
				FxLogger.debug(TAG, "transFail");
				dismissProgressDialog();
				releaseSurface();
				releaseProcessor();
				scheduleProgressUpdate();
				clipping = false;
				ToastUtils.makeLongText(this, msg.what == 272 ? "剪裁失败" : "文件过大,请调整时长重新剪裁.");
				break;
			case 273: // 裁剪成功
				FxLogger.debug(TAG, "transSuccess");
				dismissProgressDialog();
				releaseSurface();
				releaseProcessor();
				clipping = false;
				SessionManager.getInstance().startAutoSave();
				Bundle bundle = new Bundle();
				if (null != pkEntity) {
					bundle.putParcelable("extra_pk_info", pkEntity);
				}
				if (null != bgRankEntity) {
					bundle.putParcelable("extra_bg_rank_info", bgRankEntity);
				}
				if (null != landMarkEntity) {
					bundle.putParcelable("extra_landmark_info", landMarkEntity);
				}
				if (null != topic) {
					bundle.putParcelable("extra_topic_info", topic);
				}
				PublishShortVideoActivity.start(SVVideoClippingActivity.this, bundle);
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Any exception from dismiss is printed and swallowed.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is built once and reused; each show resets progress to 0, and the key listener
	 * consumes Back so the job cannot be abandoned mid-way.
	 */
	private void showProgressDialog() {
		dismissProgressDialog();
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(SVVideoClippingActivity.this);
			progressDialog.setHint("正在剪裁");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			// 屏蔽返回键
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
		progressDialog.setProgress(0);
		progressDialog.show();
	}


	/**
	 * These renderer callbacks run on the GLSurfaceView's render thread and only log here.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		FxLogger.debug(TAG, "onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		FxLogger.debug(TAG, "onSurfaceChanged");
	}

	/**
	 * Draws nothing on each frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

	}
}
