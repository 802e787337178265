/*
 * Launches the camera to take a user photo and prepares settings for a crop screen. startCamera
 * first requests the camera permission. Only after it is granted does it loosen StrictMode,
 * prepare the output file and start the capture activity with a file Uri. It uses request code 12
 * when cropping is wanted and 15 otherwise. A shared-preferences flag records that the camera
 * route was taken, and isCameraMode reads it back. Crop settings are built as CropOptions by
 * defaultCropOptions or freeCropOptions, then copied into an Intent for CropImageActivity.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.modul.crop.CropImageActivity;
import com.zaltatro.shortvideo.common.permission.PermissionCallback;
import com.zaltatro.shortvideo.common.permission.PermissionRequest;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.SharedPrefUtils;

import java.io.File;
import java.util.List;

public class TakingUserImageUtil {
    /**
     * Every capture without an explicit path writes here, so each one overwrites the previous
     * photo.
     */
    public static final String tempImagePath = AppConfig.IMAGE_DIR + "user_image_tmp" + ".jpg";

    /**
     * Named by the current time; two calls in the same millisecond return the same path.
     */
    public static String newImagePath() {
        return AppConfig.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 相机设置为后置摄像头
     */
    public static void startCamera(final Activity activity, final boolean crop) {
        startCamera(activity, crop, false);
    }

    /**
     * 相机
     *
     * @param activity
     * @param crop        是否裁剪
     * @param frontCamera 是否为前置摄像头
     */
    public static void startCamera(final Activity activity, final boolean crop,
                                   final boolean frontCamera) {
        startCamera(activity, crop, frontCamera, null);
    }

    /**
     * 相机
     *
     * @param activity
     * @param crop        是否裁剪
     * @param frontCamera 是否为前置摄像头
     * @param savePathInput     拍照保存图片地址
     */
    public static void startCamera(final Activity activity, final boolean crop,
                                   final boolean frontCamera, final String savePathInput) {
        // The callback runs once the permission answer arrives; nothing is launched before the
        // grant.
        PermissionRequest.with(activity).permission("android.permission.CAMERA")
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        configureStrictMode();
                        String savePath = savePathInput;
                        // A null or empty path falls back to the shared temp file.
                        if(TextUtils.isEmpty(savePathInput))
                            savePath = tempImagePath;
                        // 预先准备保存照片的路径
                        FileUtils2.ensureFile(savePath, 1);
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT set, the camera app writes the full image to this file
                        // rather than returning a thumbnail in the result.
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(savePath)));
                        // 前置摄像头 =1, 后置 =0
                        intentCamera.putExtra("android.intent.extras.CAMERA_FACING",
                                frontCamera ? 1 : 0);
                        // Without this check, a device with no capture app would throw on
                        // startActivityForResult; here it shows a toast instead.
                        if (intentCamera.resolveActivity(activity.getPackageManager()) != null) {
                            // The flag is saved before launching, so it is already set when the
                            // result comes back.
                            saveCameraMode(activity, true);
                            // The request code tells the result handler whether cropping should
                            // follow.
                            activity.startActivityForResult(intentCamera, crop ? 12 : 15);
                        } else {
                            ToastUtils.makeToast(activity, "当前设备不支持该操作", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean permanentDenied) {
                        ToastUtils.makeToast(activity,"未获取到拍照权限",Toast.LENGTH_SHORT);
                    }
                });
    }

    private static void configureStrictMode() {
        // 重置 VmPolicy，允许把 file:// Uri 传给相机
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public static void saveCameraMode(Context context, boolean isCamera) {
        SharedPrefUtils.put(context, "TakingUserImageUtil_is_camera", isCamera);
    }

    public static boolean isCameraMode(Context context) {
        // Returns false when the flag was never saved.
        return (boolean) SharedPrefUtils.get(context, "TakingUserImageUtil_is_camera", false);
    }

    /**
     * Each CropOptions field becomes an extra under the same name as the field.
     */
    public static Intent buildCropIntent(Activity activity, CropOptions options) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("aspectX", options.aspectX);
        intent.putExtra("aspectY", options.aspectY);
        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);
        intent.putExtra("scale", options.scale);
        intent.putExtra("setWallpaper", options.setWallpaper);
        intent.putExtra("noFaceDetection", options.noFaceDetection);
        intent.putExtra("freeCrop", options.freeCrop);
        return intent;
    }

    /**
     * 默认裁剪设置
     *
     * @param context
     */
    public static CropOptions defaultCropOptions(final Context context) {
        CropOptions options = new CropOptions();
        // The dimension resource is returned in pixels and truncated to an int below.
        float userSize = context.getResources().getDimension(R.dimen.gi);
        int outputSize = (int) (userSize);
        // A square 1:1 aspect whose output side equals that dimension.
        options.aspectX = options.aspectY = 1;
        //裁剪输出大小
        options.outputX = options.outputY = outputSize;
        options.scale = true;
        options.setWallpaper = false;
        options.noFaceDetection = true;
        return options;
    }

    /**
     * 自由裁剪大小设置
     *
     * @param context
     */
    public static CropOptions freeCropOptions(final Context context) {
        // Same settings as the default, except that freeCrop is turned on.
        CropOptions options = defaultCropOptions(context);
        options.freeCrop = true;
        return options;
    }

    /**
     * Parcelable so the options can be passed between components inside an Intent or Bundle.
     */
    public static class CropOptions implements Parcelable {
        public int aspectX = 0;
        public int aspectY = 0;
        public int outputX = 0;
        public int outputY = 0;
        public boolean scale;
        public boolean setWallpaper;
        public boolean noFaceDetection;
        public boolean freeCrop;

        public CropOptions() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor exactly;
            // booleans are written as bytes 1 or 0.
            dest.writeInt(this.aspectX);
            dest.writeInt(this.aspectY);
            dest.writeInt(this.outputX);
            dest.writeInt(this.outputY);
            dest.writeByte((byte) (this.scale ? 1 : 0));
            dest.writeByte((byte) (this.setWallpaper ? 1 : 0));
            dest.writeByte((byte) (this.noFaceDetection ? 1 : 0));
            dest.writeByte((byte) (this.freeCrop ? 1 : 0));
        }

        protected CropOptions(Parcel in) {
            this.aspectX = in.readInt();
            this.aspectY = in.readInt();
            this.outputX = in.readInt();
            this.outputY = in.readInt();
            // Any nonzero byte reads back as true.
            this.scale = in.readByte() != 0;
            this.setWallpaper = in.readByte() != 0;
            this.noFaceDetection = in.readByte() != 0;
            this.freeCrop = in.readByte() != 0;
        }

        /**
         * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances.
         */
        public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
            @Override
            public CropOptions createFromParcel(Parcel source) {
                return new CropOptions(source);
            }

            @Override
            public CropOptions[] newArray(int size) {
                return new CropOptions[size];
            }
        };
    }
}
