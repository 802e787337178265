/*
 * Turns image-picking activity results into one listener callback: small images are passed on by
 * Uri, and larger ones are decoded to a bitmap first. Callers forward onActivityResult here after
 * setting a listener. With no listener, results are dropped.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.widget.crop.CropImageManager;
import com.zaltatro.fanxing.core.widget.crop.ImageAlbum;
import com.zaltatro.fanxing.core.widget.crop.ImageItem;

import java.io.File;

public class PhotoPickHelper {
	private Activity activity;
	private Dialog dialog;
	private ImagePickListener listener;

	public PhotoPickHelper(Activity activity) {
		this.activity = activity;
	}

	public void setListener(ImagePickListener listener) {
		this.listener = listener;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 11 carries the picked Uri plus its byte size and longest side as extras. A
			// cancel or missing data ends here.
			case 11:
				if (resultCode != Activity.RESULT_OK || data == null) {
					break;
				}
				handlePickedImage(data.getData(), data.getLongExtra("key_select_size", 0), data.getIntExtra("key_select_max_side", 0));
				break;
			case 12:
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				// Request 12 may return no data, so the temp image path is used instead. Size and
				// side are unknown and passed as 0, which always takes the Uri branch.
				Uri picUri = data != null ? data.getData() : null;
				if (picUri == null) {
					picUri = Uri.fromFile(new File(TakingUserImageUtil.tempImagePath));
				}
				handlePickedImage(picUri, 0, 0);
				break;
			default:
				break;
		}
		// Checked after the switch, so request 16 with result 18 or 19 is handled even though the
		// switch has no case for it.
		if (requestCode == 16 && (resultCode == 19 || resultCode == 18)) {
			handlePickedImage(data.getData(), data.getLongExtra("key_select_size", 0), data.getIntExtra("key_select_max_side", 0));
		}
	}

	private void handlePickedImage(Uri sourceUri, long size, int maxSide) {
		// Both limits must hold to pass the Uri on: under 2 MiB and at most 2048 px on the longest
		// side. For example, 3 MiB or 3000 px goes to the decode branch.
		if (size < 1024 * 1024 * 2 && maxSide <= 2048) {
            if (listener != null) {
                listener.onImageReady(null, sourceUri);
            }
        } else {
            ContentResolver cr = activity.getContentResolver();
            ImageAlbum album = CropImageManager.queryImageAlbum(cr, sourceUri, 1);
            ImageItem item = album.getImageForUri(sourceUri);

            Bitmap bitmap = null;
            if (item != null) {
                // The item's own bitmap is tried first, then the file is decoded within 800 by
                // 800. If no item matches the Uri, the listener still fires with a null bitmap.
                bitmap = item.getBitmap(true);
                if (bitmap == null) {
                    bitmap = BitmapUtil.decodeFile(new File(item.getPath()), 800, 800);
                }
            }
            if (listener != null) {
                listener.onImageReady(bitmap, null);
            }
		}
	}

	/**
	 * Receives either a Uri with a null bitmap or a bitmap with a null Uri; on the decode path the
	 * bitmap itself can also be null.
	 */
	public interface ImagePickListener {
		void onImageReady(Bitmap bmp, Uri uri);
	}
}
