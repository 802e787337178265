/*
 * Follows an app update from the about page to the installer: tapping R.id.a7h leads to a dialog
 * whose message holds the update text, and its positive button queues one request with the system
 * DownloadManager. The test then does the download manager's part by copying the served APK to the
 * request's destination and marking the request successful. It tells the shadow package manager
 * the archive's signing certificate, gives the installed app the same signatures and broadcasts
 * the download-complete event; the app must answer with a VIEW intent for the APK.
 */
package com.zaltatro.fanxing.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.modul.setting.ui.SettingAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * "Check for updates" on the about page asks the stand-in for a newer version; its dialog's
 * "立即升级" has the system download manager fetch the APK the stand-in serves, and the finished
 * download is handed to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Polls up to 100 times, each advancing the main looper 500 ms and sleeping 20 ms of real time
     * so network threads can answer, for the latest showing dialog whose message view contains the
     * text; throws AssertionError if none appears.
     */
    private static Dialog waitForDialog(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The null check on the message view keeps dialogs without a standard message from
            // throwing on the cast.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(text)) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog showing " + text);
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(app, SettingAboutActivity.class)).setup().get();
        about.findViewById(R.id.a7h).performClick();
        Dialog update = waitForDialog("视频加载更快");
        // button1 is the dialog's positive button.
        update.findViewById(android.R.id.button1).performClick();
        // Running queued main-thread work lets the enqueue happen before the shadow is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // the phone's download manager fetches the file and says it is done
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Exactly one request: a single tap queued a single download.
        assertEquals(1, shadow.getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The only row's id is used both to find the request and as the broadcast's download id,
        // so the completion refers to the app's own request.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals("http://app-api.example/files/update.apk", request.getUri().toString());
        // The destination is a file URI; its path is where the downloaded APK must land.
        File apk = new File(Uri.parse(request.getDestination().toString()).getPath());
        apk.getParentFile().mkdirs();
        // Copies what the server serves at the request's URL to that path, as the system download
        // manager would.
        try (InputStream in = new URL(request.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
        }
        // Marked successful so a status query on this id reports a finished download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // a phone's package manager reads the archive's signing certificate; Robolectric's can't read
        // an APK, so it is told what the file holds. The installed app is signed with the same key.
        Signature[] signer = {new Signature(signerOf(apk))};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signer;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // The installed package gets the same signatures, so comparing archive and installed app
        // finds them equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("1822_update.apk"));
    }

    /**
     * Reads the APK as a signed JAR; an entry's certificates are only available after its stream
     * has been read to the end, so the manifest entry is read fully before getCertificates, and
     * the first certificate's encoding is returned.
     */
    private static byte[] signerOf(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            return manifest.getCertificates()[0].getEncoded();
        }
    }
}
