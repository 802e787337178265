/*
 * Shows a floating upload-progress card inside a FrameLayout and drives it from numeric step codes
 * that describe a recorded video's trip through merging, watermarking, uploading and publishing.
 * onEvent may be called from any thread; it records the step and posts it to a main-looper
 * Handler, where handleMessage routes it to a handler that updates the bar, texts and thumbnail.
 * The overall percentage is the sum of per-step parts in partProgress, each scaled by
 * progressWeights, and show() resets it. Failures open a two-button dialog that can queue the
 * session again, open login or save a draft. Success turns the card into a share list and posts a
 * CodeLabel event.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.publish.PublishConstants;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.adapter.ShareItemAdapter;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.model.CodeLabel;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.MediaUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 全局上传进度View
 */
public class UploadView implements GLSurfaceView.Renderer, RecordPanel {

    /**
     * Receives onHide from both GL surface callbacks, on the GL thread that calls them; it is
     * null-checked before each use.
     */
    private RecordPanel.HideCallback surfaceListener;
    private FrameLayout container;
    /**
     * True from attachView until the runnable posted by hide() runs; onEvent drops every event
     * while it is false.
     */
    private AtomicBoolean isShowing;
    /**
     * Bound to the main looper, so event handling, delayed dismissal and hide all run on the UI
     * thread in posting order, and one removeCallbacksAndMessages(null) call clears all of them.
     */
    private Handler handler;
    /**
     * Called with onDismiss at the end of initRunnable, whichever renderer branch ran.
     */
    private RecordPanel.DismissCallback listener;
    private RecyclerView recyclerView;
    private ShareItemAdapter adapter;

    private View progressLayout, footerView, rootView, hintView;
    private RoundProgressBar progressBar;
    private TextView progressText, statusText, titleText;
    private ImageView statusIcon, thumbView, closeButton;
    /**
     * Created by setupRenderers or initRunnable when saveToLocal is set, and destroyed in
     * scanWatermark when step 1025 or 1026 arrives.
     */
    private MvPreviewRenderer watermarkHelper;
    /**
     * Created when multiShowMode is set; released on the error steps routed through
     * releaseMergeHelper and on step 1793.
     */
    private CostarRenderer mergeHelper;
    /**
     * Written by onEvent on the caller's thread before the UI work is posted, so canContinue sees
     * the newest step even while its handler is still queued.
     */
    private int currentStep;
    // share of the total progress each step contributes, in percent
    private SparseIntArray progressWeights = new SparseIntArray() {
        {
            // Keys are the step codes whose handlers read them. The weights add up to 45+22+30+2+1
            // = 100, so all five parts at 100% give a full bar.
            put(4, 45);
            put(1024, 22);
            put(64, 30);
            put(128, 2);
            put(256, 1);
        }
    };
    /**
     * Holds at most one dialog; showErrorDialog closes the previous one before it builds a new
     * one.
     */
    private Dialog errorDialog;
    /**
     * Kept so attachView can restore the card after handlePublishSucceed swaps in the
     * R.drawable.kc background.
     */
    private Drawable defaultBackground;
    private boolean surfaceCreated = false;
    /**
     * Holds each step's weighted, rounded share of the total, keyed by step code; cleared in
     * attachView so a new upload starts at 0.
     */
    private SparseIntArray partProgress = new SparseIntArray();
    private AtomicBoolean multiShowMode = new AtomicBoolean(false);
    private AtomicBoolean saveToLocal = new AtomicBoolean(false);

    /**
     * The layout is inflated with no parent so that attachView can add it later with its own
     * LayoutParams. The container's context must be an Activity, because bindViews casts it for
     * the share adapter.
     */
    public UploadView(FrameLayout mRootLayout) {
        this.container = mRootLayout;
        isShowing = new AtomicBoolean(false);
        handler = new Handler(Looper.getMainLooper());
        bindViews(LayoutInflater.from(mRootLayout.getContext()).inflate(R.layout.kr, null, false));
    }

    /**
     * Caches every child view once; later handlers only toggle their visibility and content, so
     * these references stay valid across show/hide cycles.
     */
    private void bindViews(View view) {
        rootView = view;
        defaultBackground = view.getBackground();
        progressLayout = view.findViewById(R.id.akd);
        footerView = view.findViewById(R.id.akf);
        progressBar = (RoundProgressBar) view.findViewById(R.id.akh);
        progressText = (TextView) view.findViewById(R.id.aki);
        statusText = (TextView) view.findViewById(R.id.akk);
        statusIcon = (ImageView) view.findViewById(R.id.akj);
        statusIcon.setColorFilter(Color.WHITE);
        hintView = view.findViewById(R.id.akl);
        titleText = (TextView) view.findViewById(R.id.akm);
        thumbView = (ImageView) view.findViewById(R.id.ake);
        closeButton = (ImageView) view.findViewById(R.id.ako);
        // The close button stays hidden during upload and appears only on the success screen;
        // attachView hides it again.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.akn);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Throws ClassCastException if the container was created with a non-Activity context.
        adapter = new ShareItemAdapter((Activity) view.getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                              @Override
                              public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                  // Adds a 12dp gap to the right of every share item, the last one
                                  // included.
                                  outRect.set(0, 0, AndroidUtils.dip2px(view.getContext(), 12.0f), 0);
                              }
                          }
        );
    }

    @Override
    public boolean canContinue() {
        // Reads the last step recorded by onEvent, not the attached state that isShowing reports.
        // It is true for any odd step (bit 1) or any step with bit 64 set, e.g. 65 or 66.
        FxLogger.debug("IUploadView", "current status enable ? :" + ((currentStep & 1) == 1) + ",step = " + currentStep);
        return (currentStep & 1) == 1 || (currentStep & 64) == 64;
    }

    @Override
    public boolean isShowing() {
        return isShowing.get();
    }

    /**
     * Events that arrive before show() or after hide() has run are dropped, error steps included,
     * so no dialog is shown for them.
     */
    @Override
    public void onEvent(final int step, final int progress, final Bundle bundle) {
        if (!isShowing.get()) return;

        FxLogger.debug("IUploadView", "update Status step:" + step + " progress:" + progress + " bundle:" + bundle);
        this.currentStep = step;
        // Posting keeps all view access on the main thread and keeps the events in the order they
        // arrived.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(step, progress, bundle);
            }
        });
    }

    /**
     * Step codes act as bit sets. Base steps (4, 8, 16, 32, 64, 128, 256, 1024, 1792) add 1 for a
     * finished or special case and 2 for an error; for example 66 = 64 + 2 goes to the error path
     * and 65 = 64 + 1 goes to retryUpload. Codes not listed fall through to default and change
     * nothing.
     */
    private void handleMessage(int step, int progress, Bundle bundle) {
        FxLogger.debug("IUploadView", "handleMsg step:" + step + " progress:" + progress);
        switch (step) {
            case 4:
            // 1792 shares the merging UI, but its progress is stored under key 1792, separate from
            // step 4.
            case 1792:
                handleMerging(step, progress, bundle);
                break;
            case 5:
                handleIgnored(step, progress, bundle);
                break;
            case 6:
            case 10:
            case 18:
            case 34:
            case 66:
            case 130:
            case 258:
            case 770:
            case 1282:
            case 1538:
            case 1794:
                // The merge renderer is released before the dialog is built. Step 512 below shows
                // the dialog without releasing it.
                releaseMergeHelper(step, progress, bundle);
                showErrorDialog(step, progress, bundle);
                break;
            case 8:
                handleProgressUpdate(step, progress, bundle);
                break;
            case 9:
                handleThumbnail(step, progress, bundle);
                break;
            case 16:
                showSimpleProgress(step, progress, bundle);
                break;
            case 17:
                handlePending(step, progress, bundle);
                break;
            case 33:
                handleWaiting(step, progress, bundle);
                break;
            case 64:
                handleUploadingMp4(step, progress, bundle);
                break;
            case 65:
                retryUpload(step, progress, bundle);
                break;
            case 128:
                handleUploadingThumb(step, progress, bundle);
                break;
            case 129:
                handleNoop(step, progress, bundle);
                break;
            case 256:
                handlePublishing(step, progress, bundle);
                break;
            case 257:
                handlePublishSucceed(step, progress, bundle);
                break;
            case 512:
                showErrorDialog(step, progress, bundle);
                break;
            case 1024:
                handleWaterMark(step, progress, bundle);
                break;
            case 1025:
            // 1026, although it is 1024 plus 2, is treated like 1025 and only scans the
            // watermarked file; it does not open the error dialog.
            case 1026:
                scanWatermark(bundle);
                break;
            case 1793:
                handleMergeCostarSucceed(step, progress, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Sums parts that are already weighted and rounded. For example, merging at 50 gives round(45
     * * 0.01 * 50) = round(22.5) = 23, and watermark at 100 adds 22, for a total of 45.
     */
    private int calculateTotalProgress() {
        int mCurProgress = 0;
        int mPartsCount = partProgress.size();
        for (int i = 0; i < mPartsCount; ++i) {
            mCurProgress += partProgress.valueAt(i);
        }
        return mCurProgress;
    }

    /**
     * put replaces the earlier value for the same step, so repeated progress reports for one step
     * overwrite its share and do not pile up.
     */
    private void setPartProgress(int partStep, float partProgress) {
        this.partProgress.put(partStep, Math.round(partProgress));
    }

    /**
     * Always scales by the step-4 weight of 45 but stores the result under the incoming step, so a
     * 1792 report adds a second part of up to 45.
     */
    private void handleMerging(int step, int progress, Bundle bundle) {
        float p = progressWeights.get(4) * 0.01f * progress;
        setPartProgress(step, p);
        int mCurProgress = calculateTotalProgress();
        FxLogger.debug("IUploadView", "mergingEffect: mCurProgress=" + mCurProgress);
        progressBar.setProgress(mCurProgress);
        progressText.setText(mCurProgress + "%");
        // With a null bundle only the number is updated; with a bundle the card also switches to
        // the merging layout and loads a thumbnail.
        if (bundle != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(mCurProgress + "%");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.a6d);
            statusIcon.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);
            // Uses the in-memory "thum_bitmap" first; otherwise it loads the file at
            // "gifLocalPath" through the SDK image loader, with R.drawable.a2g as placeholder.
            // That key must then be present.
            Bitmap bitmap = bundle.getParcelable("thum_bitmap");
            if (bitmap != null) {
                thumbView.setImageBitmap(bitmap);
            } else {
                SdkFacade.getImageLoader().displayImage(Uri.fromFile(
                        new File(bundle.getString("gifLocalPath"))).toString(), thumbView,
                        R.drawable.a2g);
            }
        }
    }

    /**
     * Always stores under key 1024 with the 22% weight, whatever step value was passed.
     */
    private void handleWaterMark(int step, int progress, Bundle bundle) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        float p = progressWeights.get(1024) * 0.01f * progress;
        setPartProgress(1024, p);
        int mCurProgress = calculateTotalProgress();
        FxLogger.debug("IUploadView", "makingWaterMark: mCurProgress= " + mCurProgress);
        progressBar.setProgress(mCurProgress);
        progressText.setText(mCurProgress + "%");
        // Shows the same status string, a76, that handleProgressUpdate uses.
        progressText.setText(mCurProgress + "%");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.a76);
        statusIcon.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Step 8 ignores the progress argument and shows the bar's current value again, so the
     * percentage text stays where the last weighted update left it.
     */
    private void handleProgressUpdate(int step, int progress, Bundle bundle) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progressBar.getProgress() + "%");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.a76);
        statusIcon.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Step 16 only makes the progress widgets visible; the bar value and texts stay as earlier
     * steps set them.
     */
    private void showSimpleProgress(final int step, final int progress, final Bundle bundle) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Also runs for step 65 through retryUpload, so a retry's progress overwrites the key-64 share
     * and is not added to it.
     */
    private void handleUploadingMp4(int step, int progress, Bundle bundle) {
        float p = progressWeights.get(64) * 0.01f * progress;
        setPartProgress(64, p);
        int mCurProgress = calculateTotalProgress();
        FxLogger.debug("IUploadView", "uploadingMp4: mCurProgress= " + mCurProgress);
        progressBar.setProgress(mCurProgress);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(mCurProgress + "%");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.a7l);
        statusIcon.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * The thumbnail upload adds at most 2 to the total.
     */
    private void handleUploadingThumb(int step, int progress, Bundle bundle) {
        float p = progressWeights.get(128) * 0.01f * progress;
        setPartProgress(128, p);
        int mCurProgress = calculateTotalProgress();
        FxLogger.debug("IUploadView", "uploadingThum: mCurProgress = " + mCurProgress);
        progressBar.setProgress(mCurProgress);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(mCurProgress + "%");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.a7l);
        statusIcon.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * While publishing, the percentage text is hidden and the status icon is shown next to string
     * a7m.
     */
    private void handlePublishing(int step, int progress, Bundle bundle) {
        float p = progressWeights.get(256) * 0.01f * progress;
        setPartProgress(256, p);
        int mCurProgress = calculateTotalProgress();
        FxLogger.debug("IUploadView", "publishing: mCurProgress = " + mCurProgress);
        progressBar.setProgress(mCurProgress);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.a7m);
        statusIcon.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Step 5 makes no UI change, but canContinue still reports true for it because the step is
     * odd.
     */
    private void handleIgnored(int step, int progress, Bundle bundle) {
    }

    /**
     * Only releases the renderer; the field keeps its reference until the next setupRenderers or
     * initRunnable replaces it.
     */
    private void releaseMergeHelper(int step, int progress, Bundle bundle) {
        if (mergeHelper != null)
            mergeHelper.release();
    }

    /**
     * Step 1793 releases the costar renderer and leaves the progress display unchanged.
     */
    private void handleMergeCostarSucceed(int step, int progress, Bundle bundle) {
        FxLogger.debug("IUploadView", "mergeCostarSucceed");
        if (mergeHelper != null)
            mergeHelper.release();
    }

    /**
     * The watermark renderer is destroyed first, even when the bundle or path is missing. With a
     * non-empty "watermarkLocalPath", the file is added to the media store and announced through a
     * scanner broadcast.
     */
    private void scanWatermark(Bundle bundle) {
        if (watermarkHelper != null) watermarkHelper.destroy();
        if (bundle != null) {
            final String path = bundle.getString("watermarkLocalPath");
            if (!TextUtils.isEmpty(path)) {
                // The media-store insert and broadcast run through TaskRunner.runAsync; both
                // callbacks ignore the result.
                TaskRunner.runAsync(new Task() {

                    @Override
                    public Object call() {
                        return notifyGallery();
                    }

                    public Void notifyGallery() {
                        // Uses the container's context, passing the current time as the timestamp.
                        MediaUtil.insertVideo(container.getContext(), path, System.currentTimeMillis(), 200L);
                        File file = new File(path);
                        Uri uri = Uri.fromFile(file);
                        container.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return null;
                    }
                }, new TaskCallback<Void>() {

                    @Override
                    public void onResult(Void param) {
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
            }
        }
    }

    /**
     * Step 9 dereferences the bundle directly, so unlike handleMerging it needs a non-null bundle.
     */
    private void handleThumbnail(int step, int progress, Bundle bundle) {
        progressLayout.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        Bitmap bitmap = bundle.getParcelable("thum_bitmap");
        if (bitmap != null) {
            thumbView.setImageBitmap(bitmap);
        } else {
            SdkFacade.getImageLoader().displayImage(Uri.fromFile(
                    new File(bundle.getString("gifLocalPath"))).toString(), thumbView,
                    R.drawable.a2g);
        }
    }

    /**
     * Steps 17 and 33 change nothing here, though canContinue still returns true for 17 and 33
     * because they are odd.
     */
    private void handlePending(int step, int progress, Bundle bundle) {
    }

    private void handleWaiting(int step, int progress, Bundle bundle) {
    }

    /**
     * Step 65 is shown exactly like an MP4 upload update.
     */
    private void retryUpload(int step, int progress, Bundle bundle) {
        handleUploadingMp4(step, progress, bundle);
    }

    /**
     * Picks the dialog message from the code. For example, 0 or 404 gives a7b, 80002 gives a72,
     * 1100005 gives a7d, and a missing code (Integer.MIN_VALUE from showErrorDialog) falls to
     * default a75.
     */
    private String getErrorMessage(int errorCode) {
        String msg;
        if (errorCode == 0
                || (400 <= errorCode && errorCode < 600)) {
            msg = container.getContext().getString(R.string.a7b);
        } else {
            switch (errorCode) {
                case 7:
                case 1100001:
                case 1100005:
                    msg = container.getContext().getString(R.string.a7d);
                    break;
                case 80001:
                case 80002:
                case 80003:
                case 80004:
                    msg = container.getContext().getString(R.string.a72);
                    break;
                case 80016:
                    msg = container.getContext().getString(R.string.a7k);
                    break;
                case 100000:
                    msg = container.getContext().getString(R.string.a7a);
                    break;
                case 100001:
                    msg = container.getContext().getString(R.string.a77);
                    break;
                default:
                    msg = container.getContext().getString(R.string.a75);
                    break;
            }
        }
        return msg;
    }

    /**
     * Codes 7, 1100001 and 1100005 get title a7j; they are the same set that
     * createErrorDialogListener sends to the login page.
     */
    private String getErrorTitle(int errorCode) {
        String title;
        if (errorCode == 1100001
                || errorCode == 7
                || errorCode == 1100005) {
            title = container.getContext().getString(R.string.a7j);
        } else {
            title = container.getContext().getString(R.string.a7u);
        }
        return title;
    }

    /**
     * Returns the same hint string for every code.
     */
    private String getErrorHint(int code) {
        return container.getContext().getString(R.string.a6n);
    }

    /**
     * Both variants save a draft and hide on the negative button. The positive button opens login
     * for codes 7, 1100001 and 1100005 and submits the bundle's session again for any other code.
     */
    private DialogUtils.DialogButtonListener createErrorDialogListener(final Bundle bundle, int errorCode) {
        DialogUtils.DialogButtonListener buttonListener;
        if (errorCode == 1100001
                || errorCode == 7
                || errorCode == 1100005) {
            buttonListener = new DialogUtils.DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    AppNavigator.openLoginPage(container.getContext());
                    // Clears the static MainFrameActivity.sessionLoaded flag after starting the
                    // login page.
                    MainFrameActivity.sessionLoaded = false;
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    SessionManager.getInstance().saveDraft(true, null);
                    dialog.dismiss();
                    hide();
                }
            };
        } else {
            buttonListener = new DialogUtils.DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    // The bundle is captured by the listener; without a "session" entry only the
                    // PublishConstants event is posted.
                    RecordSession session = bundle.getParcelable("session");
                    if (null != session) {
                        FxLogger.debug("IUploadView", "reupload session :" + session);
                        VideoUploader.getInstance().addSession(session, true);
                    }
                    EventBus.getDefault().post(new PublishConstants());
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    SessionManager.getInstance().saveDraft(true, null);
                    dialog.dismiss();
                    hide();
                }
            };
        }
        return buttonListener;
    }

    /**
     * The order is: report the failing step, mark the uploader done, close any old dialog, then
     * build the new one from the bundle, which must be non-null. The card is hidden last, while
     * the dialog stays on screen because it is not part of rootView.
     */
    private void showErrorDialog(int status, int progress, Bundle bundle) {
        reportFailure(status);
        VideoUploader.getInstance().onUploadCompleted();
        dismissErrorDialog();
        int errorCode = bundle.getInt("errorCode", Integer.MIN_VALUE);
        errorDialog = DialogUtils.showTwoMessageDialog(container.getContext(), null,
                getErrorMessage(errorCode), "问题反馈>", container.getContext().getResources().getColor(R.color.rs),
                getErrorHint(errorCode), getErrorTitle(errorCode), true,
                container.getContext().getResources().getColor(R.color.ao),
                container.getContext().getResources().getColor(R.color.rs),
                createErrorDialogListener(bundle, errorCode),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the feedback page only when ClickDelayHelper.allowClick() returns
                        // true, so quick repeated taps are filtered by that helper.
                        if(ClickDelayHelper.allowClick()) {
                            AppNavigator.openFeedback(container.getContext());
                        }
                    }
                });
        // Only the dialog buttons close it; touching outside does nothing.
        errorDialog.setCanceledOnTouchOutside(false);
        hide();
    }

    /**
     * Sends the step code as a string in svar1, for example "66" for an MP4 upload error.
     */
    private void reportFailure(int status){
        ItemStatEvent event = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13599);
        event.setFromOrigin("Handle by client.");
        event.setSvar1Value(Integer.toString(status));
        BiController.getInstance().track(event);
    }

    /**
     * The reference is cleared only if the dialog was showing and dismiss() did not throw; any
     * exception is printed and the reference kept.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
                errorDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleNoop(int step, int progress, Bundle bundle) {
    }

    /**
     * Step 257. A bundle "status" of 1 shows title a7f and the share list and keeps the card up
     * until the user taps it. Any other value shows a7g, hides the list and hides the card after
     * 5000 ms.
     */
    private void handlePublishSucceed(int step, int progress, Bundle bundle) {
        // Stores the raw 100 under key 256 rather than a weighted value, so the logged total can
        // go past 100; the bar is set to the constant 100 further down.
        setPartProgress(256, 100f);
        FxLogger.debug("IUploadView", "publishSucceed: progress=" + calculateTotalProgress());
        final int mCurProgress = 100;
        boolean status = 1 == bundle.getInt("status");
        if (!status) dismissDelayed(5000);
        titleText.setText(status ? R.string.a7f : R.string.a7g);
        recyclerView.setVisibility(status ? View.VISIBLE : View.GONE);
        // Session 0 is read before clearAllSession below, because clearing removes it.
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        int pkActivityId = 0;
        if (session != null) {
            // Share data needs a current user and the bundle's "id" and "gif" values; without a
            // user the list is shown with whatever the adapter already holds.
            if (adapter != null && UserSession.getCurrentUser() != null && bundle != null) {
                adapter.shareVideo(UserSession.getCurrentUser().getNickName(),
                        UserSession.getCurrentUser().getSchool(), session.getVideoTitle(),
                        session.getTopicInfo() == null ? null : session.getTopicInfo()
                                .getTopic_title(), bundle.getString("id"), bundle.getString("gif"));
            }
            if (session.getPKEntity() != null) pkActivityId = session.getPKEntity().getActivity_id();
            // The PK activity id is taken from the session's PK entity and then replaced by 10
            // when the source is "h5". It stays 0 when there is no session.
            if ("h5".equals(session.getSource())) pkActivityId = 10;
        }
        SessionManager.getInstance().clearAllSession();
        VideoUploader.getInstance().onUploadCompleted();
        // A tap anywhere on the success card cancels the pending delayed hide, then hides the card
        // at once.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every pending callback on this view's handler before hiding.
                handler.removeCallbacksAndMessages(null);
                hide();
            }
        });
        // Replaces the default background for the success screen; attachView restores
        // defaultBackground on the next show.
        rootView.setBackgroundResource(R.drawable.kc);
        footerView.setVisibility(View.GONE);
        progressBar.setProgress(mCurProgress);
        closeButton.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        CodeLabel event = new CodeLabel();
        event.code = pkActivityId;
        event.label = session != null ? session.getSource() : null;
        EventBus.getDefault().post(event);

    }

    /**
     * A negative delay is clamped to 0. The posted hide is cancelled by the success card's tap
     * listener, which clears the handler queue.
     */
    private void dismissDelayed(int delayMillis) {
        if (delayMillis < 0) delayMillis = 0;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hide();
            }
        }, delayMillis);
    }

    @Override
    public void hide() {
        FxLogger.debug("IUploadView", "dismissUploadView");
        // Posted to the main looper so hide() can be called from any thread. It also resets both
        // mode flags, so setMultiShowMode and setSaveToLocal must be called again before the next
        // setupRenderers().
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The share adapter is released before the view is removed.
                if (adapter != null) {
                    adapter.release();
                }
                container.removeView(rootView);
                multiShowMode.lazySet(false);
                saveToLocal.lazySet(false);
                // isShowing is cleared last, so events posted between the hide() call and this
                // runnable are still handled.
                isShowing.lazySet(false);
            }
        });
    }

    /**
     * Unlike hide(), this touches views directly and so must be called on the main thread.
     */
    @Override
    public void show() {
        attachView();
    }

    /**
     * Removes any saved draft of session 0 for the current user, then resets progress, footer,
     * close button, click listener and background left over from an earlier success screen before
     * adding the card again.
     */
    private void attachView() {
        FxLogger.debug("IUploadView", "showUploadView");
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        if (session != null) {
            VideoDraft mDraft = new VideoDraft();
            mDraft.setSession(session);
            mDraft.setUserId(UserSession.getUserId());
            DraftManager.getInstance().removeDraft(mDraft);
        }
        ViewParent parent = rootView.getParent();
        // Detaching first avoids the IllegalStateException that addView throws for a child that
        // already has a parent.
        if (parent != null) ((ViewGroup) parent).removeView(rootView);
        partProgress.clear();
        progressBar.setProgress(0);
        footerView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        rootView.setOnClickListener(null);
        rootView.setBackgroundDrawable(defaultBackground);

        // Set before addView, so events from the uploader are accepted from this point on.
        isShowing.lazySet(true);
        // The card is 83dp tall and full width minus 10dp on each side, placed just below the
        // status bar.
        int height = AndroidUtils.dip2px(rootView.getContext(), 83.0f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.topMargin = AndroidUtils.getStatusBarHeight(container.getContext());
        params.leftMargin = AndroidUtils.dip2px(container.getContext(), 10.0f);
        params.rightMargin = AndroidUtils.dip2px(container.getContext(), 10.0f);
        container.addView(rootView, params);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        FxLogger.debug("IUploadView", "onSurfaceCreated");
        surfaceCreated = true;
        if (surfaceListener != null) surfaceListener.onHide();
    }

    /**
     * Runs on the GL thread, like onSurfaceCreated, so the listener's onHide also runs there.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        FxLogger.debug("IUploadView", "onSurfaceChanged");
        if (surfaceListener != null) surfaceListener.onHide();
    }

    /**
     * Nothing is drawn; each frame only writes a log line.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        FxLogger.debug("IUploadView", "onDrawFrame");
    }

    @Override
    public void setMultiShowMode(boolean enable) {
        // Read by setupRenderers() and initRunnable to decide whether the costar renderer is needed.
        multiShowMode.lazySet(enable);
    }

    public boolean isMultiShowMode() {
        return multiShowMode.get();
    }

    public boolean isSaveToLocal() {
        return saveToLocal.get();
    }

    /**
     * Returns the same view instance on every show/hide cycle.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setSaveToLocal(boolean enable) {
        // Read by setupRenderers() and initRunnable to decide whether the watermark renderer is needed.
        this.saveToLocal.lazySet(enable);
    }

    @Override
    public void setupRenderers() {
        FxLogger.debug("IUploadView", "setupSurfaceView: " + (Looper.myLooper() == Looper.getMainLooper()));
        // Which renderers are created depends on flags set earlier through setMultiShowMode and
        // setSaveToLocal. The log line records whether this runs on the main thread.
        if (isMultiShowMode()) {
            mergeHelper = new CostarRenderer(container);
        }
        if (isSaveToLocal()) {
            watermarkHelper = new MvPreviewRenderer(container);
        }
    }

    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMultiShowMode()) {
                // Multi-show mode takes precedence over saving locally. Renderers are created only
                // if setupRenderers() did not already create them, and the listener is notified
                // afterwards in either case.
                if (mergeHelper == null) mergeHelper = new CostarRenderer(container);
                // initialize() is called only on the costar renderer; the watermark branch only
                // creates its renderer.
                mergeHelper.initialize();
            } else if (isSaveToLocal()) {
                if (watermarkHelper == null) watermarkHelper = new MvPreviewRenderer(container);
            }
            if (listener != null) listener.onDismiss();
        }
    };
}
