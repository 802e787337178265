/*
 * Collects a user report made of free text, a report type picked from a three-column grid and any
 * photos the user adds, then sends it. Picked photos live in photoInfoList, which refreshPhotoList
 * hands to the adapter and counts on screen. Submitting first calls uploadPhotos: if every photo
 * already has upload status 1, the comma-joined URLs go straight to submitWithImages. Otherwise
 * uploads start, pendingUploadCount tracks them, and the last upload callback reaches
 * syncPhotoUrls, which submits only if all of them succeeded. submitWithImages checks the text and
 * type, and sendReport either finishes at once for source 1 or posts through ReportProtocol.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoPickHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.adapter.ReportTypeAdapter;
import com.zaltatro.fanxing.modul.setting.util.ImagePathResolver;
import com.zaltatro.fanxing.modul.setting.upload.PhotoUploadHelper;
import com.zaltatro.fanxing.modul.setting.protocol.ReportProtocol;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DKUserReportActivity extends BaseUIActivity implements View.OnClickListener {

    private EditText contentEditText;
    private Button submitButton;
    private TextView contentCounter, photoCountText;
    private RecyclerView photoRecyclerView;
    private FeedbackPhotoAdapter photoAdapter;
    /**
     * Shown as the "/" suffix beside the live character counter; readIntentArgs sets it to 200
     * again before initViews reads it.
     */
    private int maxContentLength = 200;
    // 来源
    private int fromSource;
    /**
     * Sent with the report by ReportProtocol; taken from the KEY_VIDEO_ID extra and null when that
     * extra is absent.
     */
    private String videoId;
    /**
     * Created in onCreate; onActivityResult forwards request-16 results to it, and its listener
     * stores the picked image.
     */
    private PhotoPickHelper photoPicker;
    /**
     * Created lazily by showLoading and then reused, so repeated calls only change the text of the
     * one dialog.
     */
    private Dialog loadingDialog;
    private ReportTypeAdapter reportTypeAdapter;
    // 已选图片列表
    private List<FeedbackPhotoInfo> photoInfoList = new ArrayList<>();
    // 选中的图片索引
    private int selectedPhotoIndex = 0;
    // 等待上传个数
    private int pendingUploadCount = 0;
    // PhotoItem 高度
    private int photoItemHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk);
        setDisplayHomeAsUpEnabled(true);
        // Extras are read before initViews, which renders maxContentLength into the "/200" label.
        readIntentArgs();
        initViews();
        // With the list still empty this sets the count text to 0, which also gives it the empty
        // colour through its watcher.
        refreshPhotoList();
        photoPicker = new PhotoPickHelper(this);
        photoPicker.setListener(new PhotoPickHelper.ImagePickListener() {
            @Override
            public void onImageReady(Bitmap bm, Uri data) {
                hideKeyboard();
                // A pick fails only when there is neither a usable bitmap nor a Uri; a recycled
                // bitmap that still has a Uri is kept, and uploadPhotos then uploads it by
                // resolved path.
                if ((bm == null || bm.isRecycled()) && data == null) {
                    ToastUtils.makeText(getActivity(), "选择图片失败");
                    return;
                }
                // selectedPhotoIndex is the slot last tapped: an index inside the list replaces
                // that photo, while a larger one appends, e.g. position 2 with 2 photos adds a
                // third. A negative index drops the pick, though the list is still refreshed.
                if (selectedPhotoIndex >= 0) {
                    if (selectedPhotoIndex >= 0 && selectedPhotoIndex < photoInfoList.size()) {
                        photoInfoList.set(selectedPhotoIndex, new FeedbackPhotoInfo(data, bm));
                    } else {
                        photoInfoList.add(new FeedbackPhotoInfo(data, bm));
                    }
                }
                refreshPhotoList();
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
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
        // Hides the keyboard only while the swipe offset lies between 0.5 and 0.6 of a page, so it
        // goes away midway through the gesture; abs lets either direction count.
        float offset = Math.abs(positionOffset);
        if (offset > 0.5f && offset < 0.6f) {
            hideKeyboard();
        }
    }

    /**
     * Clears the edit text's focus as well as hiding the keyboard, so the field no longer holds
     * focus afterwards.
     */
    private void hideKeyboard() {
        if (contentEditText != null) {
            contentEditText.clearFocus();
        }
        AndroidUtils.hideKeyboardForFocus(getActivity());
    }

    private void readIntentArgs() {
        Intent intent = getIntent();
        // -1 when the extra is missing; sendReport treats only the value 1 differently.
        fromSource = intent.getIntExtra("KEY_FROM_SOURCE", -1);
        videoId = intent.getStringExtra("KEY_VIDEO_ID");
        maxContentLength = 200;
    }

    private void initViews() {
        InterceptLayout resizeLinearLayout = (InterceptLayout) findView(R.id.th);
        // Any ACTION_DOWN outside the edit text hides the keyboard; returning false lets the touch
        // carry on to the child views.
        resizeLinearLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            @Override
            public boolean onIntercept(MotionEvent evt) {
                if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isTouchInsideView(evt.getRawX(), evt.getRawY(), contentEditText)) {
                        AndroidUtils.hideKeyboardForFocus(getActivity());
                    }
                }
                return false;
            }
        });
        contentEditText = (EditText) findView(R.id.tj);
        contentCounter = (TextView) findView(R.id.tk);
        TextView contentMaxLength = (TextView) findView(R.id.tl);
        contentMaxLength.setText("/" + maxContentLength); // 设置最大长度
        photoCountText = (TextView) findView(R.id.to); // 上传图片个数
        submitButton = (Button) findView(R.id.ts);
        submitButton.setOnClickListener(this);
        // 举报类型
        RecyclerView reportTypeRV = (RecyclerView) findView(R.id.v7);
        reportTypeRV.setLayoutManager(new FixGridLayoutManager(getActivity(), 3));
        reportTypeRV.setHasFixedSize(true);
        reportTypeAdapter = new ReportTypeAdapter();
        reportTypeRV.setAdapter(reportTypeAdapter);
        // 图片列表 LinearPagerLayoutManager
        photoRecyclerView = (RecyclerView) findView(R.id.tn);
        // Width left for four photo tiles: screen width minus three 8dp gaps and two 15dp margins.
        // E.g. 1080px at density 3 gives 1080 - 72 - 90 = 918, so each item is 229px and the list
        // is one item tall.
        int imgHeight = AndroidUtils.getDisplayWidth(getActivity()) -
                AndroidUtils.dpToPx(getActivity(), 8.0f) * 3 -
                AndroidUtils.dpToPx(getActivity(), 15.0f) * 2;
        photoItemHeight = (int) (imgHeight / 4f);
        photoRecyclerView.getLayoutParams().height = photoItemHeight;
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity(),
                0, false));
        photoAdapter = new FeedbackPhotoAdapter(getActivity());
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnPhotoActionListener(new FeedbackPhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(FeedbackPhotoInfo info, int position) {
                hideKeyboard();
                // A photo marked for retry restarts uploading of every photo not yet at status 1
                // instead of opening the picker; when the last upload finishes, syncPhotoUrls goes
                // on to submit the report.
                if (info != null && info.isRetry()) {
                    showLoading("正在上传图片");
                    boolean photoUploadFinish = uploadPhotos();
                    if (!photoUploadFinish) {
                        if (pendingUploadCount == 0) {
                            dismissLoading();
                            ToastUtils.makeText(getActivity(), "有图片上传失败了");
                        } else {
                            showLoading("正在上传图片");
                        }
                    }
                } else {
                    // Remembers the tapped slot so onImageReady can choose between replace and
                    // append; request code 16 is the one onActivityResult routes to photoPicker.
                    selectedPhotoIndex = position;
                    AppNavigator.openPhotoSelect(getActivity(), 16, TakingUserImageUtil.newImagePath());
                }
            }

            @Override
            public void onPhotoDelete(FeedbackPhotoInfo info, int position) {
                // A position outside the list removes nothing but still refreshes it.
                selectedPhotoIndex = position;
                if (selectedPhotoIndex >= 0 && selectedPhotoIndex < photoInfoList.size()) {
                    photoInfoList.remove(selectedPhotoIndex);
                }
                refreshPhotoList();
            }
        });
        // 绑定监听
        bindTextWatchers();
        contentEditText.setFocusable(true);
        contentEditText.requestFocus();
        AndroidUtils.showSoftInput(getActivity(), contentEditText);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included; a null
     * view counts as outside.
     */
    private boolean isTouchInsideView(float evX, float evY, View childView) {
        boolean isInside = false;
        if (childView != null) {
            int[] location = new int[2];
            childView.getLocationOnScreen(location);
            isInside = evX >= location[0] && evX <= location[0] + childView.getWidth()
                    && evY >= location[1] && evY <= location[1]+ childView.getHeight();
        }
        return isInside;
    }

    private void bindTextWatchers() {
        // 文本监听
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text, so input made only of spaces shows 0 and gets the empty
                // colour.
                String content = s.toString().trim();
                int txtCount = content.length();
                if (txtCount == 0) {
                    contentCounter.setTextColor(getResources().getColor(R.color.rh));
                } else {
                    contentCounter.setTextColor(getResources().getColor(R.color.b0));
                }
                contentCounter.setText(String.valueOf(txtCount));
            }
        });

        // 图片个数
        photoCountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs each time refreshPhotoList rewrites the count; text that does not parse as
                // a number falls back to 0 and gets the empty colour.
                String content = s.toString().trim();
                int count = 0;
                try {
                    count = Integer.valueOf(content);
                } catch (NumberFormatException e) {
                    // ignore
                }
                if (count == 0) {
                    photoCountText.setTextColor(getResources().getColor(R.color.pe));
                } else {
                    photoCountText.setTextColor(getResources().getColor(R.color.b0));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ts:
                submitReport();
                break;
        }
    }

    private void refreshPhotoList() {
        // count text
        int size = photoInfoList.size();
        // Setting this text fires the photo-count watcher, which picks the colour.
        photoCountText.setText(String.valueOf(size));

        photoAdapter.setData(photoInfoList);
    }

    private void submitReport() {
        String content = contentEditText.getText().toString().trim();
        // submitWithImages repeats this check, which also covers the path that starts from
        // syncPhotoUrls.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeText(this, R.string.a03);
            return;
        }
        // 显示加载中
        showLoading("");
        // 检查图片是否已全部上传
        boolean photoUploadFinish = uploadPhotos();
        // false with pendingUploadCount 0 means no upload could start, e.g. a photo with no bitmap
        // and an unresolvable Uri; with uploads pending, submitting is left to syncPhotoUrls.
        if (!photoUploadFinish) {
            if (pendingUploadCount == 0) {
                dismissLoading();
                ToastUtils.makeText(getActivity(), "有图片上传失败了");
            } else {
                showLoading("正在上传图片");
            }
            return;
        }
        // 提交图片
        // 图片地址(用逗号分隔，多张图片 )
        StringBuilder imgs = new StringBuilder();
        // Reached only when every photo has status 1; e.g. two photos give "url1,url2", and no
        // photos give an empty string.
        for (int i = 0; i < photoInfoList.size(); i++) {
            FeedbackPhotoInfo info = photoInfoList.get(i);
            if (info != null) {
                if (!TextUtils.isEmpty(imgs.toString())) {
                    imgs.append(",");
                }
                imgs.append(info.getPhotoUrl());
            }
        }
        submitWithImages(imgs.toString());
    }

    /**
     * Returns true only when the list is empty or every non-null photo already has status 1.
     * Otherwise it starts one PhotoUploadHelper per remaining photo and counts each started upload
     * in pendingUploadCount, which is reset to 0 at the start of each call; photos that cannot be
     * uploaded get status 0 and are not counted.
     */
    private boolean uploadPhotos() {
        boolean isUploadFinish = true;
        pendingUploadCount = 0;
        int size = photoInfoList.size();
        if (size == 0) {
            return isUploadFinish;
        }
        for (int i = 0; i < size; i++) {
            final FeedbackPhotoInfo photoInfo = photoInfoList.get(i);
            // Photos at status 1 are skipped, so a retry resends only failed or newly added ones.
            if (photoInfo == null || photoInfo.getUploadStatus() == 1) {
                continue;
            }
            // 上传中
            isUploadFinish = false;
            // The upload id is the list index i. The callbacks update the captured photoInfo
            // instead of looking it up by index, because the list may shrink while uploads are in
            // flight.
            final PhotoUploadHelper uploadHelper = new PhotoUploadHelper(i,
                            getActivity(), new PhotoUploadHelper.UploadCallback() {
                        // Each callback decrements before syncPhotoUrls tests for zero, so only
                        // the last upload to finish goes on to the submit step.
                        @Override
                        public void onUploadSuccess(int id, String name, String absPath,
                                                    long fileSize) {
                            pendingUploadCount--;
                            photoInfo.setUploadStatus(1);
                            photoInfo.setPhotoUrl(absPath);
                            syncPhotoUrls();
                        }

                        @Override
                        public void onUploadFailed(int id, Integer errorCode, String errorMessage) {
                            pendingUploadCount--;
                            photoInfo.setUploadStatus(0);
                            syncPhotoUrls();
                        }
                    });
            // A live bitmap is used first; otherwise the Uri is resolved to a file path, and an
            // empty path marks the photo failed without starting an upload.
            if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()) {
                pendingUploadCount++;
                uploadHelper.uploadBitmap(photoInfo.getBitmap());
            } else if (photoInfo.getLocalUri() != null) {
                String path = ImagePathResolver.resolve(getActivity(), photoInfo.getLocalUri());
                if (TextUtils.isEmpty(path)) {
                    photoInfo.setUploadStatus(0);
                } else {
                    pendingUploadCount++;
                    uploadHelper.uploadPath(path);
                }
            } else {
                photoInfo.setUploadStatus(0);
            }
        }
        // Hands the list to the adapter again after upload statuses changed.
        if (!isUploadFinish) {
            refreshPhotoList();
        }
        return isUploadFinish;
    }

    /**
     * Acts only after the last pending upload reports and while the activity is still valid. It
     * joins URLs like submitReport but stops at the first photo not at status 1 and clears the
     * buffer, so one failure, e.g. uploaded, failed, uploaded, gives an empty string and the
     * failure toast instead of a partial submit.
     */
    private void syncPhotoUrls() {
        StringBuffer imgs = new StringBuffer();
        if (pendingUploadCount == 0 && !isInvalid()) {
            refreshPhotoList();
            for (int i = 0; i < photoInfoList.size(); i++) {
                FeedbackPhotoInfo info = photoInfoList.get(i);
                if (info != null) {
                    if (!TextUtils.isEmpty(imgs.toString())) {
                        imgs.append(",");
                    }
                    if (info.getUploadStatus() == 1) {
                        imgs.append(info.getPhotoUrl());
                    } else {
                        imgs.setLength(0);
                        break;
                    }
                }
            }
            String content = imgs.toString();
            if (TextUtils.isEmpty(content)) {
                hideKeyboard();
                dismissLoading();
                ToastUtils.makeText(getActivity(), "有图片上传失败了");
                return;
            }
            submitWithImages(content);
        }
    }

    /**
     * Last checks before sending: trimmed text must not be empty and a report type must be chosen,
     * -1 meaning none. The reporter id stays 0 when nobody is logged in.
     */
    private void submitWithImages(String imgs) {
        showLoading("正在提交...");
        hideKeyboard();
        long repUserId = 0;
        if (UserSession.isLoggedIn()) {
            repUserId = UserSession.getKugouId();
        }
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            dismissLoading();
            ToastUtils.makeText(this, R.string.a03);
            return;
        }
        int reportType = reportTypeAdapter.getSelectedType();
        if (reportType == -1) {
            dismissLoading();
            ToastUtils.makeText(this, "请选择举报类型");
            return;
        }
        sendReport(repUserId, content, imgs, reportType);
    }

    private void sendReport(long kugouId, String content, String imgs, int reportType) {
        // Source 1 reports success and closes without a network request; every other source,
        // including the -1 default, posts through ReportProtocol.
        if (fromSource == 1) {
            if (!isInvalid()) {
                dismissLoading();
                ToastUtils.makeText(getActivity(), "举报成功");
                getActivity().finish();
            }
        } else {
            ReportProtocol reportProtocol = new ReportProtocol(getActivity());
            reportProtocol.send(kugouId, videoId, content, imgs, reportTypeAdapter.getSelectedType(),
                    new HttpProtocol.ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // isInvalid skips UI work if the activity is no longer usable when the
                            // response arrives.
                            if (!isInvalid()) {
                                dismissLoading();
                                ToastUtils.makeText(getActivity(), "举报成功");
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (!isInvalid()) {
                                dismissLoading();
                                ToastUtils.makeText(getActivity(), R.string.aa9);
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            if (!isInvalid()) {
                                dismissLoading();
                                // Falls back to a generic retry message when the server sends no
                                // message.
                                String s1 = TextUtils.isEmpty(errorMessage) ? "发送举报信息失败，请重试！" : errorMessage;
                                ToastUtils.makeText(getActivity(), s1);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 16, the code used to open the photo picker, is forwarded.
        if (requestCode == 16) {
            if (photoPicker != null) {
                photoPicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showLoading(String tips) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (loadingDialog != null) {
            TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.a3a);
            // An empty tip keeps the dialog's previous text, so showLoading("") leaves whatever
            // was last shown.
            if (!TextUtils.isEmpty(tips)) {
                titleTxtv.setText(tips);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Does nothing before the dialog is first created; onDestroy calls it so the dialog goes away
     * with the activity.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
