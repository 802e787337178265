/*
 * Drives an edit-and-publish screen for a recorded video. attachView looks up the views under a
 * root view and registers this object as their click listener. onClick then turns most taps into
 * calls on the RecordActivityView given to setController, and reads or writes that controller's
 * RecordSession for volume, lyric and DJ state. setController must follow attachView, since it
 * builds a MultiShowNameDelegate on the stored root view and registers it in a DelegateDispatcher,
 * which the lifecycle methods forward to. onResume also loads topics until one load succeeds, and
 * asks the controller to remove topics when the result is empty.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.videotext.widget.TextDirectorLayout;
import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.DelegateDispatcher;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.TopicLoader;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowNameDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.utils.ScreenUtils;
import com.zaltatro.framework.lyric.SingleRowLyricView;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class PublishPanel implements View.OnClickListener, EditView {

	private View panelA;
	private View panelB;
	private CheckBox lyricCheckBox;
	private View panelToggleButton;
	private EditPlayerView editPlayerView;
	private RoundedImageView coverImage;
	private TextDirectorLayout textDirectorLayout;
	private SingleRowLyricView lyricView;
	private ImageView audioCoverView;// 音乐封面
	private ImageView closeButton;
	private View changeMusicButton;
	private View effectButton;
	private com.zaltatro.fanxing.shortvideo.controller.RecordActivityView controller;
	private View musicTrackView;
	private CheckBox musicCheckBox;
	private CheckBox djEffectCheckBox;

	//这是视频的音量调节
	private SeekBar videoVolumeSeekBar;
	//这是伴奏的音量调节
	private SeekBar bgmVolumeSeekBar;

	private View rootView;
	private TopicLoader topicFetcher;
	private boolean topicsLoaded;

	private MultiShowNameDelegate playerPresenter;

	/**
	 * Looks up views by id and stores rootView for setController. Results are dereferenced without
	 * null checks, so each of these ids must exist in the inflated layout, or a
	 * NullPointerException is thrown here.
	 */
	@Override
	public void attachView(final View rootView) {
		//音视面板A
		panelA = rootView.findViewById(R.id.aig);
		//音视面板B
		panelB = rootView.findViewById(R.id.ai3);

		djEffectCheckBox = (CheckBox) rootView.findViewById(R.id.aid);
		lyricCheckBox = (CheckBox) rootView.findViewById(R.id.aic);
		musicCheckBox = (CheckBox) rootView.findViewById(R.id.ai9);
		musicTrackView= rootView.findViewById(R.id.ai8);

		panelToggleButton = rootView.findViewById(R.id.ai_);

		videoVolumeSeekBar = (SeekBar) rootView.findViewById(R.id.aih);
		bgmVolumeSeekBar = (SeekBar) rootView.findViewById(R.id.aii);

		editPlayerView = (EditPlayerView) rootView.findViewById(R.id.ahz);

		textDirectorLayout = (TextDirectorLayout) rootView.findViewById(R.id.ai0);
		textDirectorLayout.setEditMode(false);
		coverImage = (RoundedImageView) rootView.findViewById(R.id.aia);

		this.rootView = rootView;
		lyricView = (SingleRowLyricView) rootView.findViewById(R.id.ul);
		lyricView.setTextSize(AndroidUtils.dpToPx(rootView.getContext(), 18.0F));
		lyricView.setFrontColor(rootView.getContext().getResources().getColor(R.color.bf));
		lyricView.setBackgroundColor(Color.WHITE);
		lyricView.setHightLight(false);
		lyricView.setGravityCenter(true);
		changeMusicButton = rootView.findViewById(R.id.ai4);
		audioCoverView = (ImageView) rootView.findViewById(R.id.ai6);
		closeButton = (ImageView) rootView.findViewById(R.id.ke);
		effectButton = rootView.findViewById(R.id.ai1);

		// The cover image, found by R.id.aia, shares the R.id.aib branch in onClick, so both open
		// the cover editor.
		rootView.findViewById(R.id.aib).setOnClickListener(this);
		rootView.findViewById(R.id.ai2).setOnClickListener(this);
		rootView.findViewById(R.id.aij).setOnClickListener(this);
		rootView.findViewById(R.id.aik).setOnClickListener(this);
		coverImage.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		changeMusicButton.setOnClickListener(this);
		panelToggleButton.setOnClickListener(this);

		// Checkboxes use click listeners rather than checked-change listeners, so the setChecked
		// calls in updateCheckBoxState do not re-enter onClick.
		djEffectCheckBox.setOnClickListener(this);
		lyricCheckBox.setOnClickListener(this);

		//文字与特效按钮
		rootView.findViewById(R.id.aif).setOnClickListener(this);
		rootView.findViewById(R.id.aie).setOnClickListener(this);
		effectButton.setOnClickListener(this);
	}

	/**
	 * Does nothing until setController has created the dispatcher.
	 */
	@Override
	public void onBackPressed() {
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onBackPressed();
		}
	}

	@Override
	public void showMusic(boolean hasSong, String songName, String songCover) {
		// Needs setController to have run, since the session is read from the controller at once.
		RecordSession mRecordSession = getController().getRecordSession();
		AudioEntity audioEntity = null;
		// In multi-show music mode the audio entity comes from the multi-show data rather than
		// from the session's own entity.
		if (mRecordSession.isMultiShowMusicMode()) {
			SVMultiShowData multiShowData = mRecordSession.getSVMultiShowData();
			audioEntity = multiShowData.audio;
		} else {
			audioEntity = mRecordSession.getAudioEntity();
		}
		if (audioEntity != null) {
			boolean isPrivacySong = audioEntity.audio_type == -1;
			String tempAudioName;
			String tempAudioImage;
			if (isPrivacySong) {
				tempAudioName = audioEntity.song_name;
				tempAudioImage = audioEntity.img;
			} else {
				tempAudioName = audioEntity.audio_name;
				tempAudioImage = audioEntity.cover;
			}
		}

		// In both branches the track view, music checkbox and panel toggle are hidden. Only the
		// cover view differs: it is shown with the session's audio cover when music is present and
		// hidden otherwise.
		if (mRecordSession.hasMusic()) {
			audioCoverView.setVisibility(View.VISIBLE);
			SdkFacade.getImageLoader().loadImage(mRecordSession.getAudioCover(), audioCoverView, R.drawable.a6h);
			musicTrackView.setVisibility(View.GONE);
			musicCheckBox.setVisibility(View.GONE);
			panelToggleButton.setVisibility(View.GONE);
		} else {
			audioCoverView.setVisibility(View.GONE);
			musicTrackView.setVisibility(View.GONE);
			musicCheckBox.setVisibility(View.GONE);
			panelToggleButton.setVisibility(View.GONE);
		}

	}

	public RecordActivityView getController() {
		return controller;
	}

	/**
	 * The delegate is created on the first call only, so calling again keeps a single delegate
	 * registered in the dispatcher. It is built from the controller's context cast to Activity and
	 * attached to the rootView stored by attachView.
	 */
	@Override
	public void setController(RecordActivityView controller) {
		this.controller = controller;
		if (playerPresenter == null) {
			playerPresenter = new MultiShowNameDelegate((Activity) this.controller.getContext(), controller);
			playerPresenter.attachView(rootView);

			// Lifecycle forwarding starts here; before this, each lifecycle method sees a null
			// dispatcher and skips forwarding.
			if (lifecycleDelegate == null) {
				lifecycleDelegate = new DelegateDispatcher();
			}
			lifecycleDelegate.addDelegate(playerPresenter);
		}
		// Preview start and lyric binding run on every call, unlike the delegate setup above. The
		// lyric view bound here is the one styled in attachView.
		getController().startPreview((GLSurfaceView) null);
		getController().bindLyric(lyricView);

		if (controller.getContext() instanceof Activity) {
			setVisible(ScreenUtils.isShown((Activity) controller.getContext()));
		}
	}

	@Override
	public boolean isCostarAllowed() {
		return false;
	}

	@Override
	public void setPlayProgress(float progress) {
		// Forwards every playback progress value to the text layout's updateVisibility.
		textDirectorLayout.updateVisibility(progress);
	}

	@Override
	public void setVisible(boolean shown) {
	}

	@Override
	public EditPlayerView getPlayerView() {
		return editPlayerView;
	}

	// 生命周期代理器
	private LifecycleDelegate lifecycleDelegate;

	/**
	 * Panels A and B are shown exclusively: each helper makes one visible and the other gone.
	 */
	private void showPanelA() {
		panelA.setVisibility(View.VISIBLE);
		panelB.setVisibility(View.GONE);
	}

	private void showPanelB() {
		panelA.setVisibility(View.GONE);
		panelB.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		FxLogger.debug("IPublishView", "onResume");
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onResume();
		}
		// topicsLoaded is set only in onSuccess, so after an error the next onResume tries again.
		// A resume while a load is still in flight starts another load with the same fetcher.
		if (!topicsLoaded) {
			if (topicFetcher == null) {
				topicFetcher = new TopicProviderImpl();
			}
			//拉取最新话题
			topicFetcher.loadTopics(0, new TopicLoader.TopicListener() {
				@Override
				public void onSuccess(List<TopicEntity> list) {
					topicsLoaded = true;
					// Only a null or empty list changes anything here: the controller is told to
					// remove topics. A non-empty list is not stored.
					if (list == null || list.isEmpty()) {
						FxLogger.debug("IPublishView", "fetch topics succeed but is empty");
						getController().removeTopic();
					}
				}

				@Override
				public void onError(String s) {
					FxLogger.debug("IPublishView", "fetch topics failed.");
				}
			});
		}
	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onPause() {
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onPause();
		}
	}

	@Override
	public void onStart() {
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onStart();
		}
	}

	@Override
	public void onStop() {
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (lifecycleDelegate != null) {
			lifecycleDelegate.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. ClickDelayHelper.allowClick guards the close,
		// panel-toggle, music, publish-info and cover branches, so a rejected tap does nothing.
		int vid = v.getId();
		if (v.getId() == R.id.ke) {
			if (ClickDelayHelper.allowClick()) {
				getController().leavePage();
			}
		} else if (v.getId() == R.id.aij) {
			// Both this branch and the R.id.aik one show panel B. The R.id.aik branch first copies
			// the two seek bar positions into the session as video and background volume.
			showPanelB();
		} else if (v.getId() == R.id.aik) {
			//设置面板内的音量变化
			getController().getRecordSession().setVideoVol(videoVolumeSeekBar.getProgress());
			getController().getRecordSession().setBGMVol(bgmVolumeSeekBar.getProgress());
			showPanelB();
		} else if (v.getId() == R.id.ai_) {
			if (ClickDelayHelper.allowClick()) {
				showPanelA();
			}
		} else if (v.getId() == R.id.ai4) {
			// The multi-show check runs before the debounce, so the toast appears on every tap
			// while in that mode and the music picker is not opened.
			if (getController().getRecordSession().isMultiShowMode()) {
				ToastUtils.makeToast(getController().getContext(), "参与合演不能更换音乐", Toast.LENGTH_SHORT);
				return;
			}
			if (ClickDelayHelper.allowClick()) {
				BiController.getInstance().trackAsync(TrackEvent.event13531);
				getController().selectMusic();
			}
		} else if (vid == R.id.ai2) {
			if (ClickDelayHelper.allowClick()) {
				getController().openPublishInfoPage();
			}
		} else if (vid == R.id.aic) {
			// The framework has already toggled the box before onClick runs. The new state goes to
			// the controller, then the box is reset from the session's isShowLyric, so if the
			// controller did not apply it, the box and its label revert.
			getController().setLyricShown(lyricCheckBox.isChecked());
			updateCheckBoxState(lyricCheckBox, getController().getRecordSession().isShowLyric());
		} else if (vid == R.id.aif) {
			// Text and effects use different debounce windows: 500 ms and 1000 ms.
			if (!ClickUtils.isFastClick(500)) {
				getController().openTextEditor();
			}
		} else if (vid == R.id.aie) {
			if (!ClickUtils.isFastClick(1000)) {
				BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13537));
				getController().openEffectEditor();
			}
		} else if (vid == R.id.aib || vid == R.id.aia) {
			if (ClickDelayHelper.allowClick()) {
				BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13536));
				getController().openCoverEditor();
			}
		} else if (vid == R.id.aid) {
			// Passes the state the tap just produced; handleDjEffect may set the box back to
			// unchecked.
			boolean isOpen = djEffectCheckBox.isChecked();
			handleDjEffect(isOpen);
		}
	}

	//切换DJ音效
	private void handleDjEffect(boolean isOpen) {

		// Accompaniment mode forces the box unchecked, and the toast only shows when the tap tried
		// to turn the effect on.
		if (getController().getRecordSession().isOpenAccompany()) {
			//伴奏模式下暂不支持DJ音效
			updateCheckBoxState(djEffectCheckBox, false);
			if (isOpen) {
				ToastUtils.makeTextWithGravity(getController().getContext(), "音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
			}
			return;
		}
		com.zaltatro.fanxing.shortvideo.controller.RecordActivityView effectController = getController();
		if (effectController != null) {
			// switchDJAudio has the final say; if it refuses, the checkbox is forced back to
			// unchecked.
			boolean ret = effectController.switchDJAudio(isOpen);
			if (ret) {
				updateCheckBoxState(djEffectCheckBox, isOpen);
			} else {
				updateCheckBoxState(djEffectCheckBox, false);
			}
		}
	}


	/**
	 * Sets check state and label together, choosing one of two strings per state. Only the lyric
	 * and DJ checkbox ids are matched; any other checkbox is left untouched.
	 */
	private void updateCheckBoxState(CheckBox checkBox, boolean selected) {
		switch (checkBox.getId()) {
			case R.id.aic:
				checkBox.setChecked(selected);
				checkBox.setText(selected ? R.string.ad3 : R.string.ad2);
				break;
			case R.id.aid:
				checkBox.setChecked(selected);
				checkBox.setText(selected ? R.string.ad0 : R.string.acz);
				break;
		}
	}

	public void onRelease() {
	}


	@Override
	public void reset() {

	}
}
