/*
 * Hands WebView downloads to the system download manager, and falls back to opening the URL in
 * another app. The listener first derives a file name, then scans every existing download entry
 * and refuses to start a URL that is still running. Otherwise it enqueues a request that saves
 * into the public downloads directory. Any exception on that path, or an SDK below GINGERBREAD,
 * drops through to an ACTION_VIEW intent.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.common.utils.FileUtils2;

public class DownloadListenerFactory {

    /**
     * Held for the listener's whole life; it supplies the download service, the toasts and the
     * fallback activity start.
     */
    private Context context;
    public DownloadListenerFactory(Context context){
        this.context = context;
    }
    public DownloadListener createDownloadListener(){
        return new DownloadListenerImpl();
    }

    class DownloadListenerImpl implements DownloadListener{
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // The download-manager path only runs on GINGERBREAD and above; older devices go
            // straight to the view intent below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    String fileName = FileUtils2.getFileName(url);
                    // A name that is empty or equal to the URL means no usable name was extracted,
                    // so the URL's hash code becomes the name; a negative hash keeps its minus
                    // sign, as in "-1234567".
                    if(TextUtils.isEmpty(fileName) || fileName.equals(url)){
                        fileName = String.valueOf(url.hashCode());
                    }
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    //取出所有任务 查询是否正在下载
                    DownloadManager.Query query = new DownloadManager.Query();
                    // A query with no filter matches every download the manager knows, so the loop
                    // below compares this URL against all of them.
                    Cursor c = dm.query(query);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                while (!c.isAfterLast()) {
                                    String _url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                                    // Only a matching entry whose status is RUNNING blocks the
                                    // request; pending, paused, finished or failed entries for the
                                    // same URL still let a new request be enqueued.
                                    if (url.equals(_url)) {
                                        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
                                            //正在下载 进行提示
                                            ToastUtils.makeText(context, "已经在下载中...");
                                            // Returning here skips both the enqueue and the intent
                                            // fallback; the finally block still closes the cursor.
                                            return;
                                        }
                                    }
                                    c.moveToNext();
                                }
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setTitle(fileName);
                    request.setDescription("正在下载...");
                    if (!TextUtils.isEmpty(mimetype)) {
                        request.setMimeType(mimetype);
                    }
                    request.setVisibleInDownloadsUi(true);
                    request.setShowRunningNotification(true);
                    // Media scanning and the notify-on-completion visibility are only applied on
                    // HONEYCOMB and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    dm.enqueue(request);
                    ToastUtils.makeText(context, "正在下载中...");
                    // Return so that a successful enqueue does not also launch the view intent.
                    return;
                } catch (Exception e) {
                    // Any failure above, for example a URL scheme the request constructor rejects,
                    // falls through to the view intent.
                    e.printStackTrace();
                }
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
              	context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
