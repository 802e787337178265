/*
 * Shows the update prompt for an AppUpdate and carries the chosen update through. The positive
 * button either queues the APK with the system DownloadManager or opens the link in a browser. A
 * DownloadCompleteReceiver is registered on the application context before the download is queued,
 * and it gets the download id right after. On completion it checks that the MD5 of the downloaded
 * archive's first signing certificate matches the running app's before starting the package
 * installer. Failed or unreadable downloads are removed and the link is reopened in a browser.
 */
package com.zaltatro.fanxing.common.update;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.storage.PrefsHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.File;

public class AppUpdateManager {

    /**
     * Sets the gravity of the dialog's message text: looks up the view with id yo in the dialog
     * window and uses its first child. If that view is not a ViewGroup, or the child is not a
     * TextView, nothing changes.
     */
    public static void setTextGravity(Dialog dialog, int gravity) {
        View view = dialog.getWindow().findViewById(R.id.yo);
        if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setGravity(gravity);
            }
        }
    }

    /**
     * Returns the shown dialog, or null when the prompt is skipped because the user already
     * declined this exact version.
     */
    public static Dialog showUpdateDialog(final Context context, final boolean ignore, final AppUpdate updateInfo) {
        final String newVersion = String.valueOf(updateInfo.newVersion);
        // A forced update ignores any remembered choice. Example: newVersion 120 with stored "120"
        // returns null only when forceUpdate is not 1.
        if (ignore && updateInfo.forceUpdate != 1) {
            String ignorVer = PrefsHelper.getPreference(context, "KEY_UPDATE_VERSION");
            if (!TextUtils.isEmpty(ignorVer) && ignorVer.equals(newVersion)) {
                return null;
            }
        }

        // For a forced update the negative label is empty and cancelable is false, so the prompt
        // can only be closed through the upgrade button.
        final Dialog normalDialog = DialogUtils.showConfirmDialogCancelable(context, "新版本来啦", updateInfo.description, "立即升级",
                updateInfo.forceUpdate == 1 ? "" : "暂不更新",
                updateInfo.forceUpdate != 1,
                new DialogUtils.DialogButtonListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // 打开下载页面
                        openUpdateUrl(context, updateInfo.setupFile);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // The declined version is stored only when the caller asked for ignore
                        // handling, and it is the same key read at the top of this method.
                        if (ignore) {
                            PrefsHelper.putPreference(context, "KEY_UPDATE_VERSION", newVersion);
                        }
                    }
                });

        // The message goes back to centered when the dialog closes, undoing the left alignment set
        // below.
        normalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTextGravity(normalDialog, Gravity.CENTER);
            }
        });

        // This runs after the dialog is built so that its message view already exists when the
        // lookup happens.
        setTextGravity(normalDialog, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return normalDialog;
    }

    /**
     * Only URLs ending in ".apk" go through DownloadManager; any other link opens in a browser.
     */
    private static void openUpdateUrl(Context context, String url) {
        if (url != null && url.endsWith(".apk")) {
            if (Build.VERSION.SDK_INT >= 9) {
                // Any exception from downloadApk is swallowed and the code falls through to the
                // browser, so the user still gets the link.
                try {
                    downloadApk(context, url);
                    return;
                } catch (Exception ignored) {
                }
            }
        }

        openInBrowser(context, url);
    }

    /**
     * NEW_TASK is added because the context passed in may not be an Activity.
     */
    private static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.parse(url);
        intent.setData(data);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the VIEW intent, the same intent is retried once against
            // the stock Android browser component, and a second failure is ignored.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    @TargetApi(9)
    private static void downloadApk(Context context, String url) {
        // The fixed name is used both for savePath and for the DownloadManager destination below,
        // so the receiver's path and the real download point at one file.
        String fileName = "1822_update.apk";

        File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String savePath = new File(rootPath, fileName).getAbsolutePath();
        // Any earlier copy is deleted first so a stale APK at savePath cannot be taken for this
        // download.
        if (FileUtils2.fileExists(savePath)) {
            com.zaltatro.common.utils.FileUtils2.deleteFile(savePath);
        }

        DownloadCompleteReceiver completeReceiver = new DownloadCompleteReceiver(savePath);
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registering on the application context keeps the receiver alive after the dialog's
        // activity goes away. It is registered before enqueue so that no completion can be missed.
        context.getApplicationContext().registerReceiver(completeReceiver, completeFilter);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("1822更新");
        request.setDescription("正在下载...");

        request.setVisibleInDownloadsUi(true);
        request.setShowRunningNotification(true);
        // Media scanning and the completion notification are only set from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long downloadId = downloadManager.enqueue(request);
        // The id is handed over after enqueue. If a completion broadcast arrives first, onReceive
        // falls back to the broadcast's own id extra.
        completeReceiver.setDownloadId(downloadId);
    }

    /**
     * Returns the MD5 of the first signature in the APK file at apkPath, or null when the file
     * cannot be parsed or has no signatures.
     */
    static String getArchiveSignature(Context context, String apkPath) {
        String signature = null;
        PackageInfo archivePackageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archivePackageInfo != null && archivePackageInfo.signatures != null && archivePackageInfo.signatures.length > 0) {
            Signature sig1 = archivePackageInfo.signatures[0];
            byte[] byteArray = sig1.toByteArray();
            signature = Md5Util.md5(byteArray);
        }

        return signature;
    }

    /**
     * Same hashing as getArchiveSignature, applied to an installed package. It returns null when
     * the package is not found.
     */
    static String getInstalledSignature(Context context, String installedPackageName) {
        String signature = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(installedPackageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                Signature sig2 = packageInfo.signatures[0];
                byte[] byteArray = sig2.toByteArray();
                signature = Md5Util.md5(byteArray);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * Handles one download-complete broadcast for the APK queued by downloadApk, then unregisters
     * itself.
     */
    static class DownloadCompleteReceiver extends BroadcastReceiver {

        private String savePath = "";
        /**
         * A value of -1 means no id is known yet, from either setDownloadId or the broadcast
         * extra.
         */
        private long downloadId = -1;

        public DownloadCompleteReceiver(String savePath) {
            this.savePath = savePath;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || null == intent) {
                FxLogger.warnFormat("context == null || intent == null");
                return;
            }

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The stored id wins; the broadcast's id is only used when none was set.
                if (downloadId == -1) {
                    downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                }
                // With no id the download state cannot be queried, so the file at savePath is
                // installed only when its signature matches the running app's. A null signature
                // does nothing.
                if (downloadId == -1) {
                    // 没有下载Id,无法判断下载是否成功,校验签名一致后安装
                    String apkSig = getArchiveSignature(context, savePath);
                    if (apkSig != null) {
                        if (apkSig.equals(getInstalledSignature(context, context.getPackageName()))) {
                            installApk(context, savePath);
                        } else {
                            String appName = context.getResources().getString(R.string.dk);
                            ToastUtils.makeLongText(context, appName + "更新安装包与当前签名不一置!请卸载当前应用再安装。");
                        }
                    }
                } else {
                    handleDownloadStatus(context, downloadId);
                }
            }

            // The receiver is unregistered after any broadcast it gets. The exception guard covers
            // a receiver that was already unregistered.
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (Exception ignored) {
            }
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        /**
         * Does nothing when the file is missing. Otherwise it starts a VIEW intent with the APK
         * MIME type so the system installer opens it.
         */
        public static void installApk(Context context, String savePath) {
            File file = new File(savePath);
            if (!file.exists()) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setDataAndType(FileUtils2.getUriForFile(FxApplication.appContext, file), "application/vnd.android.package-archive");

            // From API 24 the flag lets the installer read the Uri from FileUtils2.getUriForFile.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取下载状态
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private void handleDownloadStatus(Context context, long downloadId) {
            // Looks up the single row for downloadId and acts on its status. Rows that are not
            // successful and not failed only log.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        String appName = context.getResources().getString(R.string.dk);
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                                FxLogger.verbose("AppUpdateManager", "STATUS_PAUSED");
                            case DownloadManager.STATUS_PENDING:
                                FxLogger.verbose("AppUpdateManager", "STATUS_PENDING");
                            case DownloadManager.STATUS_RUNNING:
                                FxLogger.verbose("AppUpdateManager", "STATUS_RUNNING");
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                FxLogger.verbose("AppUpdateManager", "下载完成");
                                // The local URI is preferred over savePath because it gives where
                                // DownloadManager actually wrote the file.
                                String localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                if (TextUtils.isEmpty(localPath)) {
                                    localPath = savePath;
                                } else if (localPath.startsWith("file://")) {
                                    localPath = localPath.substring("file://".length());
                                }

                                String apkSig = getArchiveSignature(context, localPath);
                                // An archive with no readable signature is treated like a failed
                                // download: the entry is removed and the original URL is opened in
                                // a browser.
                                if (apkSig == null) {
                                    ToastUtils.makeLongText(context, appName + "更新安装包下载失败,请重新下载!");
                                    downloadManager.remove(downloadId);
                                    openInBrowser(context, url);
                                } else if (apkSig.equals(getInstalledSignature(context, context.getPackageName()))) {
                                    installApk(context, localPath);
                                } else {
                                    ToastUtils.makeLongText(context, appName + "更新安装包与当前签名不一置!请卸载当前应用再安装。");
                                }
                                break;
                            case DownloadManager.STATUS_FAILED:
                                ToastUtils.makeLongText(context, appName + "更新安装包下载失败,请重新下载!");
                                downloadManager.remove(downloadId);
                                openInBrowser(context, url);
                                break;
                        }
                    }
                } finally {
                    // The cursor is closed in finally on every path, even when a status branch
                    // throws, and errors from close are ignored.
                    try {
                        c.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
