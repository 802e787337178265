/*
 * Drives a download progress overlay: a cover image, a round progress bar, percentage and status
 * texts, and loading and retry indicators, all updated from presenter callbacks. onViewEvent must
 * run first to bind the widgets. A new download shows the overlay at 0%, and progress updates
 * recompute the percentage from byte counts. A final status swaps the loading indicator for the
 * retry one, hands the item back to the presenter to save, and posts a message that hides the
 * overlay one second later. Starting a new download removes any pending hide message, so an
 * earlier timer cannot hide the new overlay.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;

/**
 * Shows the video download progress.
 */
public class DownloadView implements DownloadCallbacks.DownloadActionCallback {

    private View progressContainer;
    private SimpleDraweeView coverImage;
    private RoundProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    private View loadingView;
    private View retryView;

    /**
     * Message code for the delayed "hide overlay" message handled by callback.
     */
    private final int hideMessageWhat = 1;

    private Resources resources;
    private DownloadCallbacks.DownloadItemCallback presenter;

    private Handler handler;

    public DownloadView(DownloadCallbacks.DownloadItemCallback presenter) {
        this.presenter = presenter;
        this.resources = presenter.getActivity2().getResources();
        // The handler runs on the main looper, so handleMessage may touch views; callback is a
        // field initializer, which Java runs before this constructor body, so it is already set
        // here.
        this.handler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public void onViewEvent(View view) {
        progressContainer = view.findViewById(R.id.b1s);
        coverImage = (SimpleDraweeView) view.findViewById(R.id.b1t);
        progressBar = (RoundProgressBar) view.findViewById(R.id.b1v);
        progressText = (TextView) view.findViewById(R.id.b1w);
        statusText = (TextView) view.findViewById(R.id.b1y);
        loadingView = view.findViewById(R.id.b1u);
        retryView = view.findViewById(R.id.b1x);
    }

    @Override
    public void onItemOpusClicked(DownloadItem downloadItem, OpusInfo item) {
        if (downloadItem == null || item == null) {
            return;
        }

        // Drops a hide message still pending from an earlier download so it cannot close this new
        // overlay.
        handler.removeMessages(hideMessageWhat);

        progressContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        String url = null;
        // When the opus has no gif, url stays null and is passed to the controller as is.
        if (!TextUtils.isEmpty(item.getGif())) {
            // Requests the image adapted to 200x200.
            url = ImageUrlHelper.adaptImageUrl(item.getGif(), "200x200");
        }
        com.facebook.drawee.interfaces.DraweeController controller =
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(url).setOldController(coverImage.getController()).build();
        coverImage.setController(controller);

        statusText.setText(resources.getString(R.string.ac1));
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    @Override
    public void onItemClicked(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }

        // The float cast avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25. If the
        // file size is 0, the division yields NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        final int currentProgress =
                (int) ((((float) downloadItem.getDownloadedBytes()) / downloadItem.getFileSize()) * 100);
        progressBar.setProgress(currentProgress);
        progressText.setText(currentProgress + "%");
    }

    @Override
    public void onItemLongPressed(DownloadItem downloadItem) {

        if (downloadItem != null) {
            // Task type 2 only shows a toast: the overlay is not hidden and nothing is saved.
            if (downloadItem.getTaskType() == 2) {
                ToastUtils.makeToast(presenter.getActivity2(), resources.getString(R.string.abz), Toast.LENGTH_SHORT);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.VISIBLE);

                statusText.setText(resources.getString(R.string.ac2));
                // The overlay is hidden 1000 ms later through callback, after the retry state has
                // been shown.
                handler.sendEmptyMessageDelayed(hideMessageWhat, 1000);
                // The presenter saves the file to the gallery on a background task.
                presenter.onItemSelected(downloadItem);
            }
        }
    }

    @Override
    public void onCancelled() {
        ToastUtils.makeToast(presenter.getActivity2(), presenter.getActivity2().getResources().getString(R.string
                .aby), Toast.LENGTH_SHORT);
        // Hides the overlay immediately without waiting for the delayed message.
        progressContainer.setVisibility(View.GONE);
    }

    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case hideMessageWhat:
                    progressContainer.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    };

}
