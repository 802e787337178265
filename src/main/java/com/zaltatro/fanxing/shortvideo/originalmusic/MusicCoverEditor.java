/*
 * Collects a cover image and the song credits for a MusicEntity from views already inflated in the
 * given Activity. Tapping the cover opens a photo picker under request code 16. The host must pass
 * its results to onActivityResult, which decodes the bitmap and, if the network is up, asks
 * MusicAuthLoader for an authorization before ImageUploader uploads the bitmap with it. A
 * successful upload shows the image and writes the image fields into the entity. validateInput
 * then checks every field and copies the text inputs into the entity, so setMusicEntity has to
 * come first.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicAuthLoader;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.shortvideo.common.imageloader.BitmapDrawableWrapper;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;

public class MusicCoverEditor implements View.OnClickListener {

	private Activity activity;
	/**
	 * Stays null until setMusicEntity gets a non-null value; until then validateInput returns
	 * false and a finished cover upload has no entity to write to.
	 */
	private MusicEntity entity;

	private ImageView coverImage;
	private View coverHint;

	private EditText nameInput;
	private EditText singerInput;
	private EditText arrangerInput;
	private EditText lyricistInput;

	public MusicCoverEditor(Activity activity) {
		this.activity = activity;
		initViews();
	}

	private void initViews() {

		// Views are looked up when the object is built, so the activity's content view must
		// already be set.
		coverImage = (ImageView) activity.findViewById(R.id.ri);
		coverHint = activity.findViewById(R.id.rj);

		nameInput = (EditText) activity.findViewById(R.id.rl);
		singerInput = (EditText) activity.findViewById(R.id.rm);
		arrangerInput = (EditText) activity.findViewById(R.id.ro);
		lyricistInput = (EditText) activity.findViewById(R.id.rq);

		coverImage.setOnClickListener(this);

		// Both singer listeners only write debug logs and change no state.
		singerInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugLog.debugTag("zhangsan", "onClick");

			}
		});

		singerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DebugLog.debugTag("zhangsan", "hasfocus" + hasFocus);
			}
		});
	}

	/**
	 * A null argument is ignored and the previous entity is kept; only the name and singer are
	 * prefilled, so arranger and lyricist always start empty.
	 */
	public void setMusicEntity(MusicEntity entity) {
		if (entity != null) {
			this.entity = entity;
			if (!TextUtils.isEmpty(entity.musicname)) {
				nameInput.setText(entity.musicname);
			}
			if (!TextUtils.isEmpty(entity.singer)) {
				singerInput.setText(entity.singer);
			}
		}
	}

	public MusicEntity getMusicEntity() {
		return entity;
	}

	/**
	 * Checks run in a fixed order, and only the first one that fails shows a toast. For example,
	 * with a cover uploaded but no song name, it toasts about the name and returns false. The
	 * entity's text fields are written only when every check passes, so a failed call leaves the
	 * entity unchanged.
	 */
	public boolean validateInput() {
		boolean valid = false;
		if (entity != null) {
			// entity.image is set only by a successful cover upload, so this check stands for
			// "cover uploaded".
			if (TextUtils.isEmpty(entity.image)){
				ToastUtils.makeLongText(activity, "你还没有上传封面呢");
			}else if (TextUtils.isEmpty(nameInput.getText().toString())) {
				ToastUtils.makeLongText(activity, "你还没有输入歌曲名呢");
			} else if (TextUtils.isEmpty(singerInput.getText().toString())) {
				ToastUtils.makeLongText(activity, "你还没有输入演唱者呢");
			} else if (TextUtils.isEmpty(arrangerInput.getText().toString())) {
				ToastUtils.makeLongText(activity, "你还没有输入编曲者呢");
			} else if (TextUtils.isEmpty(lyricistInput.getText().toString())) {
				ToastUtils.makeLongText(activity, "你还没有输入作词者呢");
			} else if (!FileUtils2.isFileExists(entity.path)) {
				ToastUtils.makeLongText(activity, "该音频文件已不存在");
			} else {
				entity.musicname = nameInput.getText().toString();
				entity.singer = singerInput.getText().toString();
				entity.arrangement = arrangerInput.getText().toString();
				entity.lyric = lyricistInput.getText().toString();
				AndroidUtils.hideKeyboardForFocus(activity);
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Clears the activity, so no method that uses it may be called after this.
	 */
	public void release() {
		activity = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ri:
			// Rapid repeat taps are ignored, so only one picker opens.
			if (!ClickUtils.isFastDoubleClick()) {
				BiController.getInstance().trackSync(
						new ItemStatEvent(activity, TrackEvent.CLICK_MUSIC_COVER));
				// The network is checked here before the picker opens, and again after the image
				// comes back.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastUtils.makeTextWithGravity(activity, "请检查网络连接~",
							Gravity.CENTER);
				} else {
					// 启动图片选择界面
					TakingUserImageUtil.CropOptions options = TakingUserImageUtil
							.defaultCropOptions(activity);
					// Requests an 800 by 800 crop from the picker.
					options.outputX = 800;
					options.outputY = 800;
					Intent intent = PhotoSelectActivity.createIntent(activity,
							false, options);
					// This request code must match the check in onActivityResult.
					activity.startActivityForResult(intent, 16);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The result code is not checked; a cancelled pick does nothing only because its data intent
	 * is null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 16) {
			// 处理选择图片返回的图片
			handleImageResult(data);
		}
	}

	private void handleImageResult(Intent data) {
		if (data != null) {
			String action = data.getAction();
			Bitmap bm = null;
			// The picker returns one of two forms: action "inline-data" carries the bitmap in the
			// extras under "data"; any other action string is parsed as a content URI and loaded
			// through MediaStore.
			if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
				Bundle extras = data.getExtras();
				bm = (Bitmap) extras.get("data");
			} else {
				Uri uri = Uri.parse(action);
				try {
					bm = MediaStore.Images.Media.getBitmap(
							activity.getContentResolver(), uri);
				} catch (Exception e) {
					TraceLog.print(e.getMessage());
					ToastUtils.makeText(activity, "上传失败");
					return;
				}
			}
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				ToastUtils.makeTextWithGravity(activity, "请检查网络连接~",
						Gravity.CENTER);
			} else {
				uploadCover(bm);
			}
		}
	}

	/**
	 * Uploads in two steps: first an authorization request, then an upload that uses the returned
	 * token. One dialog is dismissed on each of the three outcomes: authorization error, upload
	 * success and upload failure.
	 */
	private void uploadCover(final Bitmap bitmap) {
		Bitmap albumBitmap = bitmap;
		MusicAuthLoader authLoader = new MusicAuthLoader(activity);
		final Dialog dialog = DialogUtils.createTipsDialogFromRes(activity,
				R.string.ws);
		authLoader.requestAuthorization(false, 1, "schoolimg",
				new MusicAuthLoader.Callback() {

					@Override
					public void onSuccess(String authorization) {

						ImageUploader albumCoverUploadHelper = new ImageUploader(
								activity);
						albumCoverUploadHelper.upload(authorization, albumBitmap,
								false, new ImageUploader.UploadCallback() {

									@Override
									public void onSuccess(String bucket,
											String filename, String etag) {
										dialog.dismiss();
										ToastUtils.makeText(activity, "上传成功");
										coverImage
												.setImageDrawable(new BitmapDrawableWrapper(
														activity.getResources(),
														albumBitmap));
										coverHint.setVisibility(View.GONE);
										// The image URL is a fixed host prefix plus the returned
										// filename; this non-empty value is what validateInput's
										// first check needs. The bucket and filename are also
										// stored separately.
										entity.image = "http://img.cdn.example/"
												+ filename;
										entity.audio_bss_img_bucket = bucket;
										entity.audio_bss_img = filename;
									}

									@Override
									public void onFailure(Integer errorCode,
											String errorMessage) {
										dialog.dismiss();
										ToastUtils.makeText(activity, "上传失败");
									}
								});
					}

					@Override
					public void onError(Integer errorCode, String errorMessage) {
						dialog.dismiss();
						if (DebugLog.debug) {
							DebugLog.debugTag("zhangsan", "获取授权失败");
						}
						// An errorCode of -1 shows the server's message; any other code shows the
						// generic failure text.
						ToastUtils.makeText(activity,
								errorCode != -1 ? "上传失败" : errorMessage);
					}
				});
	}
}
