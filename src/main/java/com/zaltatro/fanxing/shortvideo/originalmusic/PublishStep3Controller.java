/*
 * Runs the final publish step: AudioClipper clips the chosen audio, then UploadAudioManager
 * uploads it while a LoadingDialog shows progress. The publish button resets the counters and
 * calls startSave. The clip callback records the start and end times and calls startPublish. If an
 * accompaniment was set, it is uploaded first and its returned fields are copied onto the main
 * entity before the main audio is uploaded. Each callback adds 100/stepCount to the progress,
 * capped at 95 until success sets 100, closes the activity and posts an AudioPublishedEvent.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.event.AudioPublishedEvent;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.AudioClipper;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.UploadAudioManager;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.utils.TimeFormatter;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.helper.TaskExecutor;

import de.greenrobot.event.EventBus;

public class PublishStep3Controller {
	private Activity activity;

	private TextView durationText;

	private ImageView coverImage;

	private View publishButton;

	private AudioClipper clipper;

	private MusicEntity entity;

	private MusicEntity accompanyEntity;

	private final String tag = "Step3Controller";

	private UploadAudioManager publisher;

	private LoadingDialog progressDialog;

	/**
	 * Counts progress advances; reset to 0 on each publish click and on each failure.
	 */
	private int uploadedSteps = 0;

	/**
	 * Progress divisor; with 20, each advance adds 100/20 = 5.
	 */
	private int stepCount = 20;

	/**
	 * Set by loadFromIntent; false when the extra is missing.
	 */
	private boolean fromDaren;

	public PublishStep3Controller(Activity activity) {
		this.activity = activity;
		clipper = new AudioClipper(activity);
		initViews();
	}

	private void initViews() {
		durationText = (TextView) activity.findViewById(R.id.rs);

		coverImage = (ImageView) activity.findViewById(R.id.rt);
		publishButton = activity.findViewById(R.id.ru);

		// The cover image doubles as the play toggle, switching between the two drawables.
		clipper.bindPlayView(coverImage, R.drawable.abk, R.drawable.ab_);

		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// progressDialog is created further down in this method; the listener only reads
				// it when clicked, after initViews has finished.
				progressDialog.setProgress(0);
				progressDialog.show();
				stepCount = 20;
				uploadedSteps = 0;
				startSave();
			}
		});
		progressDialog = new LoadingDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setHint("上传中");

	}

	public void loadFromIntent() {
		fromDaren = activity.getIntent().getBooleanExtra("from_daren", false);
	}
	
	/**
	 * entity must be non-null, since its duration and filename are read at once.
	 */
	public void setEntity(MusicEntity entity) {
		clipper.setMusic(entity);
		this.entity = entity;

		String time = TimeFormatter.formatDuration(entity.duration);
		durationText.setText(time + " " + entity.filename);

	}

	public void setAccompany(MusicEntity entity) {
		this.accompanyEntity = entity;
		if (DebugLog.debug)
			DebugLog.writeLogFile("Step3Controller", "has accompany");
	}

	/**
	 * Cancels an upload in progress only if startPublish has already made a publisher.
	 */
	public void release() {
		if (clipper != null) {
			clipper.release();
		}
		if (publisher != null) {
			publisher.cancel();
		}
	}

	public boolean handleKeyEvent(int keyCode, KeyEvent evnet) {
		return clipper.onKeyDown(keyCode, evnet);
	}

	private void finishProgress() {
		// Posted to the UI thread because upload callbacks can arrive from the TaskExecutor
		// thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.setProgress(100);
				progressDialog.dismiss();
			}
		});

	}

	private void advanceProgress() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				uploadedSteps++;
				// Integer division: with stepCount 20 the step is 5, so the 19th advance shows 95,
				// and the 20th would show 100 but is clamped to 95. The bar stays at 95 until
				// finishProgress.
				int step = 100 / stepCount;
				int progress = uploadedSteps * step;
				// 完成前进度最多显示到95
				if (progress >= 100) {
					progress = 95;
				}
				progressDialog.setProgress(progress);
			}
		});
	}

	public void startSave() {
		if (DebugLog.debug) {
			DebugLog.writeLogFile(tag, "save audio:" + entity.displayname);
		}
		progressDialog.setProgress(0);
		progressDialog.show();
		// The callback is set before clip() so that clip results reach it.
		clipper.setCallback(new AudioClipper.Callback() {

			@Override
			public void onSuccess(int starttime, int endtime) {
				entity.start_time = starttime;
				entity.end_time = endtime;
				advanceProgress();
				startPublish();
			}

			@Override
			public void onError(String message) {
				// A "No space left on device" message maps to a storage-full toast, any other
				// non-empty message is shown as it is, and an empty one gets the generic failure
				// text.
				uploadedSteps = 0;
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(message)
						&& message.equals("No space left on device")) {
					ToastUtils.makeText(activity,"SD卡容量不足");
				} else if (!TextUtils.isEmpty(message))
					ToastUtils.makeText(activity,message);
				else
					ToastUtils.makeText(activity,"选择失败");
				if (DebugLog.debug) {
					DebugLog.writeLogFile(tag, "audio clip fail");
				}

			}
		});
		clipper.clip();
		// One advance for starting the clip; clip success adds another before publishing.
		advanceProgress();
	}

	private void startPublish() {
		// A new manager is built for each publish and kept in the field so that release can cancel
		// it.
		publisher = new UploadAudioManager(activity,
				new UploadAudioManager.UploadCallback() {

					@Override
					public void onProgress() {
						advanceProgress();
					}

					@Override
					public void onCompleted() {
						advanceProgress();
					}

					@Override
					public void onUploadEnd() {
						advanceProgress();
					}

					@Override
					public void onUploadStart() {
						advanceProgress();
					}

					@Override
					public void onAuthReady() {
						advanceProgress();
					}

					@Override
					public void onAccompanyUploaded(MusicEntity entity) {
						if (DebugLog.debug) {
							DebugLog.writeLogFile(tag, "on accompany success");
						}
						advanceProgress();
						// Copies the accompaniment upload results onto the main entity so the main
						// audio upload that follows carries them.
						PublishStep3Controller.this.entity.accompany_bss_filename = entity.accompany_bss_filename;
						PublishStep3Controller.this.entity.accompany_hash = entity.accompany_hash;
						PublishStep3Controller.this.entity.accompany_filesize = entity.accompany_filesize;
						PublishStep3Controller.this.entity.accompany_timelength = entity.accompany_timelength;
						PublishStep3Controller.this.entity.accompany_rate = entity.accompany_rate;
						publisher.uploadAudio(PublishStep3Controller.this.entity);
					}

					@Override
					public void onFailure(String message) {
						if (DebugLog.debug)
							DebugLog.writeLogFile(tag, "publish audio fail message：" + message);
						// Failure resets the counter and closes the dialog; there is no retry.
						uploadedSteps = 0;
						progressDialog.dismiss();
						ToastUtils.makeLongText(activity,message);
					}

					@Override
					public void onSuccess(String audioid) {
						if (DebugLog.debug) {
							DebugLog.writeLogFile(tag, "publish audio success");
						}
						finishProgress();
						ToastUtils.makeLongText(activity,"上传音频成功，请耐心等待审核");
						activity.finish();
						// The event is posted only when the server returns a non-empty id.
						if (!TextUtils.isEmpty(audioid)) {
							EventBus.getDefault().post(
									new AudioPublishedEvent(audioid));
						}
					}
				});
		// Uploading starts off the UI thread; with an accompaniment, the main audio upload is
		// chained from onAccompanyUploaded.
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (accompanyEntity != null) {
					publisher.uploadAccompaniment(accompanyEntity);
				} else {
					publisher.uploadAudio(entity);
				}

			}
		});

	}
}
