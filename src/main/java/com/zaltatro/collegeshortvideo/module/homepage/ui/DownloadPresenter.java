/*
 * Routes download status events to the download overlay and copies finished videos into the device
 * gallery. The constructor creates a DownloadView that calls back into this presenter. It also
 * fetches the shared PlayerCache, whose downloading flag is set when an item reaches status 2 and
 * cleared for statuses 1, 3 and 4. Event 8 carries a DownloadItem, and its status picks which view
 * callback runs. When the view hands an item back through onItemSelected, a SaveMediaTask inserts
 * the file into the media store and asks for a media scan.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.util.MediaUtil;

import java.io.File;

/**
 * Handles download state events and saves finished videos to the gallery.
 *
 * @see DownloadView
 */
public class DownloadPresenter extends FacadePresenter implements DownloadCallbacks.DownloadItemCallback {

    /**
     * Created in the constructor with this presenter as its callback, so the view and presenter
     * hold references to each other.
     */
    private DownloadCallbacks.DownloadActionCallback view;
    /**
     * Player state shared through the facade; status events toggle its downloading flag, and it
     * supplies the opus shown on the overlay.
     */
    private PlayerCache playerInfoHolder;

    public DownloadPresenter(Facade facade) {
        super(facade);
        view = new DownloadView(this);
        playerInfoHolder = facade.getService(PlayerCache.class);
    }

    @Override
    public void onViewEvent(View rootView) {
        super.onViewEvent(rootView);
        // The view binds its widgets from this root view, and its widget fields stay null until
        // this runs, so this must come before any status event reaches it.
        view.onViewEvent(rootView);
    }

    @Override
    public void dispatchEvent(int eventId, Bundle args) {
        switch (eventId) {
            case 8:
                // The item comes from the "extra_key_object" parcelable; if it is absent, or its
                // status matches none of the branches below, the event does nothing.
                DownloadItem item = (DownloadItem) args.getParcelable("extra_key_object");
                if (item != null) {
                    if (item.getStatus() == 2) {
                        playerInfoHolder.setDownloading(true);
                        // Passes the current opus so the view can show its cover while the overlay
                        // starts at 0%.
                        view.onItemOpusClicked(item, playerInfoHolder.getOpusInfo());
                    } else if (item.getStatus() == 5) {
                        view.onItemClicked(item);
                    } else if (item.getStatus() == 1) {
                        playerInfoHolder.setDownloading(false);
                        // The view may call back onItemSelected from here, which starts saving the
                        // file to the gallery.
                        view.onItemLongPressed(item);
                    } else if (item.getStatus() == 4
                            || item.getStatus() == 3) {
                        playerInfoHolder.setDownloading(false);
                        view.onCancelled();
                    } else if (item.getStatus() == 6) {
                        // Status 6 only shows a short toast and leaves the downloading flag as it
                        // was.
                        ToastUtils.makeToast(getActivity2(), getActivity2().getResources().getString(R.string.ac0), Toast
                                .LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(final DownloadItem downloadItem) {
        // A new AsyncTask runs for each selection, so the file work stays off the main thread.
        new SaveMediaTask().execute(downloadItem);
    }

    class SaveMediaTask extends AsyncTask<DownloadItem, Void, Void> {

        @Override
        protected Void doInBackground(DownloadItem... values) {
            return saveToGallery(values);
        }

        protected Void saveToGallery(DownloadItem... values) {
            if (facade != null && facade.getActivity() != null) {
                // Only the first item passed to the task is saved.
                DownloadItem downloadItem = values[0];

                //insert video file
                long dur = MediaUtil.getVideoDuration(downloadItem.getPath());
                // Registers the video with the current time as its date and the measured duration.
                MediaUtil.insertVideo(facade.getActivity(), downloadItem.getPath(), System.currentTimeMillis(), dur);
                File file = new File(downloadItem.getPath());
                // 通知系统刷新相册
                Uri uri = Uri.fromFile(file);
                // The scan broadcast makes the gallery pick up the file at that path.
                facade.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            return null;
        }
    }
}
