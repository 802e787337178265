/*
 * Gates the short-video capture and upload entry points. Each public check first refuses while
 * VideoUploader is uploading, and the camera checks also refuse on old API levels or blacklisted
 * models. It then builds a status map with key 0 for camera, 1 for record and 2 for storage.
 * allPermissionsGranted reduces that map to one flag, and requestPermissionsWithDialog uses it to
 * word the denial dialog. Camera and microphone are probed by opening the real hardware rather
 * than trusting the runtime grant alone. openAppPermissionSettings picks a settings screen, and
 * isMiui decides whether vendor-specific screens and the AppOps check are used.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.rx.SimpleErrorAction;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.shortvideo.common.permission.PermissionCallback;
import com.zaltatro.shortvideo.common.permission.PermissionRequest;
import com.zaltatro.shortvideo.common.permission.group.PermissionGroups;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PermissionUtils {

    /**
     * JELLY_BEAN_MR2 is API 18. Below it, both camera checks show a toast and never reach the
     * permission probe.
     */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 检测是否可以进行拍摄，始终返回 true
     */
    public static boolean checkLoadingListener(Context mContext, ClientKeys.Placeholder placeholder){
        // Both parameters are ignored.
        return true;
    }

    /**
     * 检查存储权限
     */
    public static boolean checkStoragePermission(final Activity context) {
        // The result is decided synchronously. The dialogs shown on the false paths only inform
        // the user and never change the returned value.
        final boolean is_granted;
        // An active upload takes priority, so storage permissions are not queried at all while
        // uploading.
        if (VideoUploader.getInstance().isUploading()) {
            ToastUtils.makeText(context, "当前视频发布完成后才可以继续录制哦");
            is_granted = false;
        } else {
            boolean storageWritePermission = AndroidUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean storageReadPermission = AndroidUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Read and write must both be held. Missing either one leads to the dialog branch.
            if (storageReadPermission && storageWritePermission) {
                is_granted = true;
            } else {
                is_granted = false;
                // On API 23 and later only a plain OK dialog appears. Below that, the dialog's
                // '去设置' button opens the app's settings through openAppPermissionSettings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DialogUtils.showOkDialog(context,
                            "没有存储权限",
                            "允许访问设备上的媒体文件才能开始上传哦",
                            "确定",
                            new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }else {
                    DialogUtils.showHighlightConfirmDialog(context,
                            "打开存储权限",
                            "允许访问设备上的媒体文件才能开始上传哦",
                            "去设置",
                            "取消",
                            true,
                            true,
                            new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    PermissionUtils.openAppPermissionSettings(context);
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }
        }
        return is_granted;
    }

    /**
     * 检查拍摄权限。如果未获取权限，主动弹出权限申请。
     */
    public static boolean checkCameraAndMicPermission(final Context context) {
        // A one-element array can be written from anonymous classes. In this method every write
        // happens directly on the calling thread.
        final boolean[] is_granted = {false};
        if (!isJellyBeanMr2OrLater()) {
            ToastUtils.makeText(context, R.string.a88);
            is_granted[0] = false;
        } else if (VideoUploader.getInstance().isUploading()) {
            ToastUtils.makeText(context, "当前视频发布完成后才可以继续录制哦");
            is_granted[0] = false;
        } else if(ShortVideoConfig.getInstance().isInModelBlacklist() && Activity.class.isInstance(context)) {
            DialogUtils.showCheckBoxDialog(context, "本机型的拍摄功能内测中",
                    "我知道了",
                    true,
                    context.getResources().getColor(R.color.rs),
                    false,
                    null,
                    new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                        }
                    });
            is_granted[0] = false;
        }else {
            // The status probe opens the camera and starts a recording on the calling thread. When
            // anything is missing, the system request is started but this still returns false, so
            // a grant only shows up on a later call.
            final SparseArrayCompat<Boolean> permission = collectPermissionStatus(context);
            is_granted[0] = allPermissionsGranted(permission);
            if (!is_granted[0]) {
                requestPermissions(context, permission);
            }
        }
        return is_granted[0];
    }

    /**
     * Passes no runnable, so a grant from this path triggers no callback.
     */
    private static void requestPermissions(final Context context, final SparseArrayCompat<Boolean> compat) {
        requestPermissionsWithDialog(context, compat, null);
    }
    /**
     * Requests the whole SHORT_VIDEO group no matter which entries of compat are false. compat
     * only decides the wording of the denial dialog. context is cast to Activity here.
     */
    private static void requestPermissionsWithDialog(final Context context, final SparseArrayCompat<Boolean> compat, final Runnable resultRunnable) {
        PermissionRequest.with((Activity) context)
                .permission(PermissionGroups.SHORT_VIDEO)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // Runs on any onGranted callback; the allGranted flag is not consulted.
                        if(resultRunnable != null){
                            resultRunnable.run();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean permanentDenied) {
                        //未授权，弹窗提示去设置界面设置
                        String title = context.getResources().getString(R.string.a6w);
                        String msg = context.getResources().getString(R.string.a67);
                        String per_camera = context.getResources().getString(R.string.a69);
                        String per_record = context.getResources().getString(R.string.a7n);
                        String per_storage="存储";
                        StringBuilder sb = new StringBuilder();
                        // Keys 0, 1 and 2 are the camera, record and storage entries from
                        // collectPermissionStatus. Each missing entry appends its name plus a '、'
                        // separator.
                        if (!compat.get(0)) {
                            sb.append(per_camera);
                            sb.append("、");
                        }
                        if (!compat.get(1)) {
                            sb.append(per_record);
                            sb.append("、");
                        }
                        if(!compat.get(2)){
                            sb.append(per_storage);
                            sb.append("、");
                        }
                        String per_sb = sb.toString();
                        // Cuts the trailing separator by keeping everything before the last '、'.
                        // For example, 'X、存储、' becomes 'X、存储', which then fills the title and
                        // message templates.
                        title = String.format(title, per_sb.substring(0, per_sb.lastIndexOf("、")));
                        msg = String.format(msg, per_sb.substring(0, per_sb.lastIndexOf("、")));
                        DialogUtils.showHighlightConfirmDialog(context, title, msg, "去设置", "取消", true, true, new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                dialog.dismiss();
                                PermissionUtils.openAppPermissionSettings(context);
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                    }

                });

    }

    /**
     * 主动请求拍摄权限。如果未获取权限，主动弹出权限申请
     */
    public static boolean requestCameraAndMicPermission(final Context context, final Runnable resultRunnable) {
        // Always returns false. The outcome arrives only through resultRunnable, which runs on the
        // main thread either at once when every entry is already granted or after the system
        // request reports a grant.
        if (!isJellyBeanMr2OrLater()) {
            ToastUtils.makeText(context, R.string.a88);
        } else if (VideoUploader.getInstance().isUploading()) {
            ToastUtils.makeText(context, "当前视频发布完成后才可以继续录制哦");
        } else if(ShortVideoConfig.getInstance().isInModelBlacklist() && Activity.class.isInstance(context)) {
            DialogUtils.showCheckBoxDialog(context, "本机型的拍摄功能内测中",
                    "我知道了",
                    true,
                    context.getResources().getColor(R.color.rs),
                    false,
                    null,
                    new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                        }
                    });
        }else {
            // The probe opens the camera and records audio, so it runs on the io scheduler. The
            // result is handled on the main thread because it may show dialogs and run the
            // callback. Errors from the chain go to SimpleErrorAction.
            Observable.create((Observable.OnSubscribe<SparseArrayCompat<Boolean>>) subscriber -> {
                SparseArrayCompat<Boolean> compat = collectPermissionStatus(context);
                subscriber.onNext(compat);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(permission -> {
                        boolean result = allPermissionsGranted(permission);
                        if (result) {
                            if(resultRunnable != null){
                                resultRunnable.run();
                            }
                        }else {
                            requestPermissionsWithDialog(context, permission, resultRunnable);
                        }
                    }, new SimpleErrorAction<Throwable>());
        }
        return false;
    }

    /**
     * The camera entry (key 0) needs the runtime permission, a successful Camera.open and the
     * AppOps op. The record entry (key 1) likewise needs an actual audio read. The storage entry
     * (key 2) needs both read and write. If Camera.open fails, for example, key 0 is false even
     * when CAMERA is granted.
     */
    private static SparseArrayCompat<Boolean> collectPermissionStatus(final Context context) {
        SparseArrayCompat<Boolean> permission = new SparseArrayCompat<Boolean>();
        boolean cameraPermission = AndroidUtils.hasPermission(context, Manifest.permission.CAMERA);
        boolean recordPermission = AndroidUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
        // Both hardware probes run even when the matching runtime permission is already known to
        // be missing.
        boolean cameraDevicesChecker = isCameraAvailable();
        boolean recorderDevicesChecker = isRecordAudioAvailable();
        boolean storageWritePermission = AndroidUtils.hasPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean storageReadPermission = AndroidUtils.hasPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // 26、27 分别为 AppOpsManager 中摄像头与录音的操作编号
        final boolean hasCameraPermission;
        if (cameraPermission && cameraDevicesChecker && PermissionUtils.isOpAllowed(context, 26)) {
            hasCameraPermission = true;
        } else {
            hasCameraPermission = false;
        }
        final boolean hasRecordPermission;
        if (recordPermission && recorderDevicesChecker && PermissionUtils.isOpAllowed(context, 27)) {
            hasRecordPermission = true;
        } else {
            hasRecordPermission = false;
        }
        boolean is_granted = storageWritePermission && storageReadPermission;
        FxLogger.debug("SHORT_VIDEO_PERMISSION", "cameraPermission:" + cameraPermission + " recordPermission:" + recordPermission + " hasCameraPermission:" + hasCameraPermission + " hasRecordPermission:" + hasRecordPermission + "storageWritePermission: " + storageWritePermission+"storageReadPermission: "+storageReadPermission);
        permission.put(0, hasCameraPermission);
        permission.put(1, hasRecordPermission);
        permission.put(2, is_granted);
        return permission;
    }

    /**
     * Computes the AND of all values. A null or empty map yields false, not true. For the three
     * entries {true, false, true}, the result is false.
     */
    private static boolean allPermissionsGranted(final SparseArrayCompat<Boolean> permission) {
        boolean result = false;
        if(permission != null && permission.size() != 0){
            result = true;
            for(int i = 0, size = permission.size(); i < size; ++i){
                result &= permission.valueAt(i);
            }
        }
        return result;
    }

    /**
     * 检查录音设备是否可用
     */
    public static boolean isRecordAudioAvailable() {
        // Only 1 (audio data actually read) counts. Both 0 and -1 map to false.
        int audioPermission = probeRecordAudio();
        if (audioPermission == 1){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查录音设备是否可用
     */
    public static int probeRecordAudio() {
        // Returns 1 when a read yields data, and 0 when the recorder is not in the recording state
        // after startRecording. It returns -1 when construction or startRecording throws, or when
        // the read returns nothing. The probe uses 44.1 kHz mono 16-bit PCM.
        int frequency = 44100;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        int bufferRead = 0;
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

        // The read buffer holds getMinBufferSize shorts, while the recorder below is created with
        // 100 times that value as its buffer size.
        short[] buffer = new short[bufferSize];

        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration, audioEncoding, bufferSize*100);
            Log.i("SHORT_VIDEO_PERMISSION", "status: " + audioRecord.getState());

            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e("SHORT_VIDEO_PERMISSION", "catch, 捕捉到异常, 无录音权限, e = " + e.getMessage());
            if (audioRecord != null) {
                // release is only called on an initialized recorder.
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                }
                Log.i("SHORT_VIDEO_PERMISSION", "catch, 返回对象非空,释放资源");
            } else {
                Log.i("SHORT_VIDEO_PERMISSION", "catch, 返回对象非空");
            }
            return -1;
        }
        int permission;
        // 通过实际读取录音数据判断是否可以录音
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // Not being in the recording state is reported as 0, distinct from the -1 failure
            // paths.
            permission = 0;
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
                audioRecord.release();
                Log.e("SHORT_VIDEO_PERMISSION", "无法启动录音, 无法录音");
            }
           return permission;
        }
        // 尝试录音
        bufferRead = audioRecord.read(buffer, 0, buffer.length);
        // A non-positive count (zero or an error code) means no audio arrived and is treated like
        // an exception: -1.
        if(bufferRead <= 0){
            if(audioRecord != null){
                audioRecord.stop();
                audioRecord.release();
            }
            Log.e("SHORT_VIDEO_PERMISSION", "没有获取到录音数据，无录音权限");
            return -1;
        }
        // On success the recorder is also stopped and released before returning 1, so the probe
        // leaves no recorder open.
        if(audioRecord != null){
            audioRecord.stop();
            audioRecord.release();
        }
        permission = 1;
        Log.i("SHORT_VIDEO_PERMISSION", "获取到录音数据, 有录音权限");
        return permission;
    }

    /**
     * 检查摄像头是否可用
     */
    public synchronized static boolean isCameraAvailable() {
        // The result depends only on whether Camera.open() returned a non-null camera, because the
        // finally block overwrites whatever the catch set. A null return (no back-facing camera)
        // also gives false. The opened camera is released at once, and synchronized serializes
        // concurrent probes on the class lock.
        boolean cameraPermission = true;
        Camera mCamera = null;
        try{
            mCamera = Camera.open();
        } catch (Exception e){
            Log.e("SHORT_VIDEO_PERMISSION", "catch, 捕捉到异常, 无摄像头权限");
            cameraPermission = false;
            Log.e("SHORT_VIDEO_PERMISSION", "catch, 对象为空");
        } finally {
            if(mCamera != null){
                cameraPermission = true;
                Log.i("SHORT_VIDEO_PERMISSION", "finally, 对象非空,释放资源." + mCamera);
                mCamera.release();
            } else {
                cameraPermission = false;
                Log.e("SHORT_VIDEO_PERMISSION", "finally, 对象为空");
            }
        }
        Log.i("SHORT_VIDEO_PERMISSION","返回");
        return cameraPermission;
    }

    /**
     * Tries up to three screens in order: two vendor permission editors named by explicit
     * component, then the standard application-details screen for this package. An exception from
     * startActivity moves on to the next candidate, and the last one is not guarded. Devices where
     * isMiui is false go straight to the standard screen.
     */
    public static void openAppPermissionSettings(Context context) {
        if (isMiui()) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } catch (Exception e) {
                try {
                    Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    localIntent.putExtra("extra_pkgname", context.getPackageName());
                    context.startActivity(localIntent);
                } catch (Exception e1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Reads the system build.prop only when Build.MANUFACTURER matches exactly (case-sensitive).
     * Returns true if any of the three listed properties is present, and an IOException gives
     * false. The file is reread on every call, and both isOpAllowed and openAppPermissionSettings
     * call this.
     */
    private static boolean isMiui() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equals("Xiaomi")) {
            FileInputStream fis = null;
            try {
                Properties prop = new Properties();
                fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                prop.load(fis);
                return prop.getProperty("ro.miui.ui.version.code", null) != null || prop.getProperty("ro.miui.ui.version.name", null) != null || prop.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close((Closeable) fis);
            }
        }
        return false;
    }

    /**
     * The op is only actually checked on isMiui devices at API 19 or later, through
     * AppOpsManager.checkOp(int, int, String) found by reflection. Every other device returns true
     * without checking. On the checked devices, any reflection failure returns false, denying the
     * op.
     */
    public static boolean isOpAllowed(Context context, int op) {
        if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<AppOpsManager> clazz = AppOpsManager.class;
            Method method = null;

            try {
                method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder transaction, Binder.getCallingUid() is this process's own uid.
                // Only MODE_ALLOWED counts; any other mode returns false.
                int resp = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return resp == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
