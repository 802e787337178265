/*
 * Starts photo selection and turns the results that come back into ImageEntry objects for one
 * listener. openImagePicker launches the multi-select screen from the fragment's activity with
 * request code 16, so that activity's result has to be passed into onActivityResult here. That
 * method handles three cases: a camera shot with request 12 and no data, the multi-select list for
 * request 16, and result code 18 carrying a cropped file. saveCapturedImage moves that file into
 * the image directory and measures it before reporting it.
 */
package com.zaltatro.collegeshortvideo.module.moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.module.homepage.listener2.ItemEventListener;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.moment.util.ImagePaths;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.List;

public class ImagePickerHelper {
    private Fragment fragment;
    /**
     * Default that the constructor overwrites with the given path.
     */
    public String cachePath = StoragePaths.cameraMultiDir;
    private OnImageChangeListener listener;
    private String cameraPath;

    public ImagePickerHelper(Fragment fragment, String cachePath) {
        this.fragment = fragment;
        this.cachePath = cachePath;
    }

    /**
     * 打开图片选择器，可多选
     */
    public void openImagePicker(Fragment fragment, int maxSize) {
        // Lets the fragment react to the picker being opened, passing the same code 16 used for
        // the request.
        if (fragment instanceof ItemEventListener) {
            ((ItemEventListener) fragment).onItemSelected(16);
        }

        Activity activity = fragment.getActivity();

        // Clears the shared selection so choices from an earlier session are not carried over.
        PreviewSelection.getInstance().clearSelected();
        Intent intent = PhotoSelectActivity.createCropIntent(activity, TakingUserImageUtil
                .defaultCropOptions(activity));
        intent.putExtra("multi_choose_count", maxSize);
        // Started from the activity, so the result goes to the activity's onActivityResult rather
        // than the fragment's.
        activity.startActivityForResult(intent, 16);
    }

    /**
     * 处理拍照和相册选图带回来的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // No data means a camera shot, accepted only for request 12 and only if the file at
            // cameraPath exists.
            if (intent == null) {
                // 实拍图
                if (requestCode == 12 && FileUtils2.isFileExist(cameraPath)) {
                    // The quick-capture flag is cleared once the shot has arrived, before the
                    // listener is told.
                    ImagePaths.cameraPending = false;
                    if (listener != null) {
                        ImageEntry image = new ImageEntry();
                        image.setPath(cameraPath);
                        listener.onImageAdded(image);
                    }
                }
                return;
            }
            if (requestCode == 16) {
                List<ImageEntry> images = (List<ImageEntry>) intent
                        .getSerializableExtra("key_send_multi_images");
                // Empty or missing lists are ignored; without a listener the result is dropped.
                if (images != null && !images.isEmpty() && listener != null) {
                    listener.onImagesAdded(images);
                }
            }
        } else if (18 == resultCode && intent != null) {
            // Reached only for result code 18 with data; the URI's path names the cropped file.
            if (intent.getData() != null) {
                String cropImagePath = intent.getData().getPath();
                saveCapturedImage(cropImagePath);
            }
        }
    }

    /**
     * 将图片移到图片目录并加入列表
     */
    public void saveCapturedImage(String path) {
        // A millisecond timestamp names the file and the source extension is kept, so a crop
        // ending in .jpg becomes the timestamp followed by .jpg.
        String imagePath = StoragePaths.otherImagesDir + System.currentTimeMillis() + "."
                + FileUtils2.getExtension(path);
        // Copy then delete acts as a move. If the copy fails, the source is kept.
        // 删除源文件
        if (FileUtils2.copyFile(path, imagePath)) {
            FileUtils2.deleteFile(path);
        }
        // Only a file that reached the target path is reported, so a failed copy adds nothing.
        if (FileUtils2.isFileExist(imagePath)) {
            final ImageEntry image = new ImageEntry();
            // 标识该图片为照相机拍摄的照片
            image.fromCamera = true;
            image.setPath(imagePath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the width and height into options without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), options);
            // 图片旋转过时交换宽高
            int angle = AndroidUtils.getExifRotation(image.getPath());
            // A rotation of 90 or 270 swaps the decoded width and height; 0 or 180 keeps them as
            // decoded.
            if (angle > 0 && (angle % 180) == 90) {
                image.width = options.outHeight;
                image.height = options.outWidth;
            } else {
                image.width = options.outWidth;
                image.height = options.outHeight;
            }
            if (listener != null) {
                listener.onImageAdded(image);
            }
        }
    }

    /**添加图片监听**/
    public static interface OnImageChangeListener {
        /** 添加一张图片 **/
        public void onImageAdded(ImageEntry image);

        /** 添加一组图片 **/
        public void onImagesAdded(List<ImageEntry> images);
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.listener = listener;
    }
}
