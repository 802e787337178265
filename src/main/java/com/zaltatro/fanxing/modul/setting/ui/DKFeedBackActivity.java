/*
 * A feedback screen where the user types a message and a contact and can attach photos. Picked
 * images land in photoInfos, either replacing the slot at currentPhotoIndex or being appended, and
 * refreshPhotos pushes that list to the adapter and the count label. On submit, photos not yet
 * uploaded first get an upload authorization and are then uploaded, each outstanding upload
 * counted in pendingUploadCount. When that count falls back to zero, the uploaded file names are
 * joined with "|" and sent along with the text. Upload callbacks, photo clicks and deletions all
 * share the same list and counters on the main activity state.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoPickHelper;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.FeedbackProtocol;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.util.ImagePathResolver;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicAuthLoader;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DK意见反馈页面
 * <p/>
 */
public class DKFeedBackActivity extends BaseUIActivity implements View.OnClickListener {

    private EditText contentEditText;
    private EditText contactEditText;

    private ImageView addPhotoView;
    private TextView textCounter;
    private TextView photoCountView;

    private Button submitButton;
    private RecyclerView photoList;

    /**
     * Source passed in by createIntent; read in readIntentExtras, with -1 when absent.
     */
    private int fromSource;
    private int feedbackType;
    /**
     * Only drives the "/140" label in initViews; the text watcher counts characters but does not
     * cut them.
     */
    private int maxLength = 140;
    private FeedbackPhotoAdapter photoAdapter;
    private PhotoPickHelper photoPicker;
    private Dialog loadingDialog;
    /**
     * Ordered attachments shown by photoAdapter; an entry's upload status 1 marks it as uploaded,
     * and its photo URL is later joined into the request.
     */
    private List<FeedbackPhotoInfo> photoInfos = new ArrayList<>();
    /**
     * Slot the next picked image goes to: a value inside the list replaces that entry, one at or
     * past the end appends, a negative one drops the image.
     */
    private int currentPhotoIndex = 0;
    /**
     * Uploads started but not yet answered; incremented in uploadPhotos and decremented exactly
     * once per terminal callback of uploadPhoto.
     */
    private int pendingUploadCount = 0;
    private int imageSize = 0;

    /**
     * Always sets feedback type 1, so callers choose only the source.
     */
    public static Intent createIntent(Context context, int from) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", from);
        intent.putExtra("KEY_FEEDBACK_TYPE", 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d9);
        setDisplayHomeAsUpEnabled(true);
        // Must run before initViews, which prints maxLength into the limit label.
        readIntentExtras();
        initViews();
        // Needs photoAdapter and photoCountView, so it must follow initViews.
        refreshPhotos();
        photoPicker = new PhotoPickHelper(DKFeedBackActivity.this);
        photoPicker.setListener(new PhotoPickHelper.ImagePickListener() {
            @Override
            public void onImageReady(Bitmap bm, Uri data) {
                hideKeyboard();
                // Only fails when there is neither a usable bitmap nor a Uri; a Uri alone is
                // enough, because uploadPhotos resolves it to a file later.
                if ((bm == null || bm.isRecycled()) && data == null) {
                    ToastUtils.makeText(getActivity(), "选择图片失败");
                    return;
                }
                // Example: with two photos, index 1 replaces the second, while index 2 (or any
                // larger) appends a third.
                if (currentPhotoIndex >= 0) {
                    if (currentPhotoIndex >= 0 && currentPhotoIndex < photoInfos.size()) {
                        photoInfos.set(currentPhotoIndex, new FeedbackPhotoInfo(data, bm));
                    } else {
                        photoInfos.add(new FeedbackPhotoInfo(data, bm));
                    }
                }
                refreshPhotos();
            }
        });
    }


    @Override
    public void onBackPressed() {
        AndroidUtils.hideKeyboardForFocus(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
        float offset = Math.abs(positionOffset);
        // Fires only while the page offset is between 0.5 and 0.6, so small drags leave the
        // keyboard open and a full swipe closes it.
        if (offset > 0.5f && offset < 0.6f) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Guards calls made before initViews has found the views; both edit texts are assigned
        // there together.
        if (contentEditText != null) {
            contentEditText.clearFocus();
            contactEditText.clearFocus();
        }
        AndroidUtils.hideKeyboardForFocus(getActivity());
    }

    private void readIntentExtras() {
        feedbackType = getIntent().getIntExtra("KEY_FEEDBACK_TYPE", 1);
        fromSource = getIntent().getIntExtra("KEY_FROM_SOURCE", -1);
        maxLength = 140;
    }

    private void initViews() {
        InterceptLayout resizeLinearLayout = (InterceptLayout) findView(R.id.th);
        resizeLinearLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            @Override
            public boolean onIntercept(MotionEvent ev) {
                // A touch going down outside both edit texts closes the keyboard; returning false
                // lets the event still reach the children.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isPointInView(ev.getRawX(), ev.getRawY(), contentEditText) && !isPointInView(ev.getRawX(), ev.getRawY(), contactEditText)) {
                        AndroidUtils.hideKeyboardForFocus(getActivity());
                    }
                }
                return false;
            }
        });
        contentEditText = (EditText) findView(R.id.tj);
        textCounter = (TextView) findView(R.id.tk);
        TextView contentMaxLength = (TextView) findView(R.id.tl);
        contentMaxLength.setText("/" + maxLength);
        addPhotoView = (ImageView) findView(R.id.tr);
        contactEditText = (EditText) findView(R.id.tq);
        photoCountView = (TextView) findView(R.id.to);
        submitButton = (Button) findView(R.id.ts);
        submitButton.setOnClickListener(this);
        photoList = (RecyclerView) findView(R.id.tn);
        // Screen width minus three 8dp gaps and two 15dp margins, split four ways so four
        // thumbnails fit in a row; e.g. 1080px with 8dp=24px and 15dp=45px gives (1080-72-90)/4 =
        // 229px.
        int imgHeight = AndroidUtils.getDisplayWidth(getActivity()) - AndroidUtils.dpToPx(getActivity(), 8.0f) * 3 - AndroidUtils.dpToPx(getActivity(), 15.0f) * 2;
        imageSize = (int) (imgHeight / 4.0F);
        photoList.getLayoutParams().height = imageSize;
        photoList.setHasFixedSize(true);
        photoList.setLayoutManager(new LinearPagerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new FeedbackPhotoAdapter(getActivity());
        photoList.setAdapter(photoAdapter);
        photoAdapter.setOnPhotoActionListener(new FeedbackPhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(FeedbackPhotoInfo info, int position) {
                hideKeyboard();
                // Remembered so the picked image replaces this slot; request code 16 is the one
                // onActivityResult forwards to the picker.
                currentPhotoIndex = position;
                AppNavigator.openPhotoSelect(getActivity(), 16, TakingUserImageUtil.newImagePath());
            }

            @Override
            public void onPhotoDelete(FeedbackPhotoInfo info, int position) {
                // Also resets the target slot, so a later pick replaces whatever moved into this
                // position or appends if it was the last.
                currentPhotoIndex = position;
                if (currentPhotoIndex >= 0 && currentPhotoIndex < photoInfos.size()) {
                    photoInfos.remove(currentPhotoIndex);
                }
                refreshPhotos();
            }
        });
        addContentWatcher();
        AndroidUtils.showSoftInput(getActivity(), contentEditText);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen origin; edges count as inside, and
     * a null view is never hit.
     */
    private boolean isPointInView(float evX, float evY, View childView) {
        boolean inside = false;
        if (childView != null) {
            int[] location = new int[2];
            childView.getLocationOnScreen(location);
            if (evX >= location[0] && evX <= location[0] + childView.getWidth() && evY >= location[1]
                    && evY <= location[1] + childView.getHeight()) {
                inside = true;
            }
        }
        return inside;
    }

    private void addContentWatcher() {
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so leading and trailing spaces are not counted.
                String content = s.toString().trim();
                int txtCount = content.length();
                textCounter.setText(String.valueOf(txtCount));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ts:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void refreshPhotos() {
        int size = photoInfos.size();
        photoCountView.setText(String.valueOf(size));
        photoAdapter.setData(photoInfos);
    }

    /**
     * The same checks run again in submitWithPhotos, since the text can change while photo uploads
     * run.
     */
    private void submitFeedback() {
        String content = contentEditText.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeText(this, R.string.j0);
            return;
        }
        String contact = contactEditText.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.makeText(this, "请输入您的手机/QQ/邮箱");
            return;
        }
        showLoading("");
        boolean photoUploadFinish = uploadPhotos();
        if (!photoUploadFinish) {
            // False with nothing pending means every unfinished photo was skipped for lack of a
            // readable bitmap, Uri or path, so no callback will arrive to finish the job.
            if (pendingUploadCount == 0) {
                hideLoading();
                ToastUtils.makeText(getActivity(), "有图片上传失败了");
            } else {
                showLoading("正在上传图片");
            }
        } else {
            // Everything already uploaded: non-null entries are joined like "a|b|c" and sent
            // directly.
            StringBuilder imgs = new StringBuilder();
            for (int i = 0; i < photoInfos.size(); i++) {
                FeedbackPhotoInfo info = photoInfos.get(i);
                if (info != null) {
                    if (!TextUtils.isEmpty(imgs.toString())) {
                        imgs.append("|");
                    }
                    imgs.append(info.getPhotoUrl());
                }
            }
            submitWithPhotos(imgs.toString());
        }
    }

    /**
     * 对尚未上传成功的图片发起上传
     *
     * @return true：没有图片或图片全部已上传成功；false：有图片未上传成功
     */
    private boolean uploadPhotos() {
        // Uploaded entries (status 1) are skipped; the rest start an upload from their bitmap if
        // it is still alive, otherwise from the file their Uri resolves to.
        boolean isUploadFinish = true;
        // Reset per submit so only uploads started in this pass are counted.
        pendingUploadCount = 0;
        int size = photoInfos.size();
        if (size == 0) {
            return isUploadFinish;
        }
        for (int i = 0; i < size; i++) {
            FeedbackPhotoInfo photoInfo = photoInfos.get(i);
            if (photoInfo == null || photoInfo.getUploadStatus() == 1) {
                continue;
            }
            isUploadFinish = false;
            Bitmap bitmap = null;
            if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()) {
                // Counted before uploadPhoto so each callback has a matching increment to take
                // back.
                pendingUploadCount++;
                bitmap = photoInfo.getBitmap();
            } else if (photoInfo.getLocalUri() == null) {
                // No source left: marked not uploaded and not counted as pending.
                photoInfo.setUploadStatus(0);
                continue;
            } else {
                String path = ImagePathResolver.resolve(getActivity(), photoInfo.getLocalUri());
                if (TextUtils.isEmpty(path)) {
                    photoInfo.setUploadStatus(0);
                    continue;
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                    // A file that cannot be decoded is skipped without a status change and without
                    // counting.
                    if (bitmap == null)
                        continue;
                    pendingUploadCount++;
                }
            }
            uploadPhoto(bitmap, i, photoInfo);
        }
        if (!isUploadFinish) {
            // Shows the status changes made above in the adapter.
            refreshPhotos();
        }
        return isUploadFinish;
    }

    /**
     * Two asynchronous stages, an authorization request and then the upload; every outcome except
     * an invalid activity decrements pendingUploadCount once and calls onAllPhotosUploaded.
     */
    private void uploadPhoto(final Bitmap bitmap, final int position, final FeedbackPhotoInfo info) {
        MusicAuthLoader helper = new MusicAuthLoader(getActivity());
        final Dialog dialog = DialogUtils.createTipsDialogFromRes(getActivity(), R.string.ws);
        helper.requestAuthorization(false, 1, "schoolimg", new MusicAuthLoader.Callback() {
            @Override
            public void onSuccess(String authorization) {
                final ImageUploader albumCoverUploadHelper = new ImageUploader(getActivity(), position);
                albumCoverUploadHelper.upload(authorization, bitmap, false, new ImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String bucket, String fileName, String etag) {
                        if (isInvalid()) {
                            return;
                        }
                        // Returning early above leaves the count untouched, so callbacks arriving
                        // after the page is gone do nothing.
                        pendingUploadCount--;
                        // The list may have shrunk through deletion while the upload ran, so the
                        // photo itself is updated rather than the one now at its position.
                        info.setUploadStatus(1);
                        info.setPhotoUrl(fileName);
                        onAllPhotosUploaded();
                    }

                    @Override
                    public void onFailure(Integer errorCode, String errorMessage) {
                        if (isInvalid()) {
                            return;
                        }
                        pendingUploadCount--;
                        // Failed photos keep no URL from this attempt, so onAllPhotosUploaded
                        // leaves them out and a later submit retries them.
                        info.setUploadStatus(0);
                        onAllPhotosUploaded();
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                dialog.dismiss();
                // Error code -1 selects the string resource; any other code gets the generic
                // authorization message. The toast shows before the invalid check.
                ToastUtils.makeText(getActivity(), errorCode == -1 ? getString(R.string.bj) : "获取授权失败");
                if (isInvalid()) {
                    return;
                }
                // The authorization failure still counts down, so the remaining uploads can
                // complete the batch.
                pendingUploadCount--;
                onAllPhotosUploaded();
            }
        });
    }

    /**
     * Acts only on the callback that brings the count to zero. Photos without a URL are dropped;
     * e.g. uploads a, failed b, c give "a|c". If none succeeded, nothing is sent.
     */
    private void onAllPhotosUploaded() {
        StringBuilder imgs = new StringBuilder();
        if (pendingUploadCount == 0) {
            refreshPhotos();
            for (int i = 0; i < photoInfos.size(); i++) {
                FeedbackPhotoInfo info = photoInfos.get(i);
                if (info != null && !TextUtils.isEmpty(info.getPhotoUrl())) {
                    if (i != 0 && !TextUtils.isEmpty(imgs.toString())) {
                        imgs.append("|");
                    }
                    imgs.append(info.getPhotoUrl());
                }
            }
            if (TextUtils.isEmpty(imgs.toString())) {
                hideKeyboard();
                hideLoading();
                ToastUtils.makeText(getActivity(), "图片上传失败");
            } else {
                submitWithPhotos(imgs.toString());
            }
        }
    }

    /**
     * Re-validates the fields at send time, as they may have been edited while uploads ran.
     */
    private void submitWithPhotos(String imgs) {
        showLoading("正在提交...");
        hideKeyboard();
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            hideLoading();
            ToastUtils.makeText(this, R.string.j0);
            return;
        }
        String contact = contactEditText.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            hideLoading();
            ToastUtils.makeText(this, "请输入您的手机/QQ/邮箱");
            return;
        }
        sendFeedback(content, contact, imgs);
    }

    private void sendFeedback(String content, String contact, String imgs) {
        FeedbackProtocol feedbackProtocol = new FeedbackProtocol(getActivity());
        // Arguments go in the order contact, content, images.
        feedbackProtocol.submitFeedback(contact, content, imgs, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (isInvalid()) {
                    return;
                }
                hideLoading();
                ToastUtils.makeText(getActivity(), "发送反馈成功");
                // Only success closes the page; failures leave the form filled.
                getActivity().finish();
            }

            @Override
            public void onNetworkError() {
                if (isInvalid()) {
                    return;
                }
                hideLoading();
                // Network errors and server failures show the same message; uploaded photos keep
                // status 1, so a retry sends them without uploading again.
                ToastUtils.makeText(getActivity(), R.string.g4);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isInvalid()) {
                    return;
                }
                hideLoading();
                ToastUtils.makeText(getActivity(), R.string.g4);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16, the one used to open photo selection, goes to the picker.
        if (requestCode == 16 && photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One dialog is created lazily and reused; calling again only swaps the title, and an empty
     * tip keeps the previous title.
     */
    private void showLoading(String tips) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (loadingDialog != null) {
            TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.a3a);
            if (!TextUtils.isEmpty(tips)) {
                titleTxtv.setText(tips);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Also called from onDestroy so the dialog does not outlive the activity.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected String getPageName() {
        return "意见反馈";
    }
}
