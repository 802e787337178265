/*
 * Shows the publish screen for a recorded short video and keeps its fields in step with the
 * controller's RecordSession, which both this fragment and the controller read and write. Once the
 * view exists, the views are bound and then filled from the session: cover, activity label, topic,
 * landmark and title. Title edits pass through a length filter and a watcher that writes each
 * change back into the session. The cover is loaded off the UI thread and shown through a
 * callback. Clicks on the cover, school, rank and background views become controller calls.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.CoverBitmapUtils;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class PublishVideoFragment extends PublishVideoBaseFragment implements View.OnClickListener, TopicController {

    private ImageView coverImage;
    private EditText titleInput;
    private TextView titleCounter;
    private TextView landmarkText;
    private TextView topicText;
    private View activityLayout;
    private TextView activityText;
    private View rankLayout;
    private View schoolLayout;
    private String schoolName;// 学校名称

    // Limits the title to 30 characters
    private InputFilter lengthFilter = new InputFilter() {
        // keep is how many of the new characters still fit: 30 minus the text that survives the
        // edit. For example, with 28 characters in dest, nothing replaced and 5 typed, keep = 30 -
        // (28 - 0) = 2, so a toast is shown and only the first 2 characters go in. Returning null
        // accepts the input unchanged, and returning "" rejects all of it.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int keep = 30 - (dest.length() - (dend - dstart));
            if (keep < end - start) {
                ToastUtils.makeTextWithGravity(getController().getContext(), R.string.a8c, Gravity.CENTER);
            }
            return keep <= 0 ? "" : keep >= end - start ? null : source.subSequence(start, start + keep);
        }
    };
    /**
     * Runs after each edit, including the setText in restoreTitle, so the counter and the session
     * title match the field.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (titleCounter != null && titleInput != null) {
                // With the filter capping input at 30, this toast fires whenever an edit leaves
                // the text at the cap, even after a deletion that still leaves 30 characters.
                if (s.toString().length() >= 30) {
                    ToastUtils.makeTextForResource(getController().getContext(), R.string.a8c, 17);
                }
                // The length is formatted through %s, so 12 characters gives "12/30".
                titleCounter.setText(String.format("%s/30", (s == null ? 0 : s.length())));
                getController().getRecordSession().setVideoTitle(titleInput.getText().toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because every step in initBar reads the bound views.
        bindViews();
        initBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher is detached so it no longer writes into the session after this fragment is
        // gone.
        titleInput.removeTextChangedListener(titleWatcher);
        AndroidUtils.hideSoftInput(getController().getContext(), titleInput);
    }

    /**
     * Both onExtraAction and onEditCancelled write activityText, so when a session holds both a PK
     * entity and a BG rank entity the second one's name is shown. restoreTitle runs last; its
     * setText fires the watcher, which updates the counter and writes the same title back to the
     * session.
     */
    private void initBar() {
        refreshCover();
        onExtraAction();
        onEditCancelled();
        refreshTopic();
        refreshLandmark();
        restoreTitle();
    }

    private void refreshTopic() {
        if (getController().getRecordSession() != null) {
            RecordSession session = getController().getRecordSession();
            // A topic is shown only when it has a non-empty id. Otherwise topicText keeps its
            // layout text.
            if (session.getTopicInfo() != null && !TextUtils.isEmpty(session.getTopicInfo().getTopic_id())) {
                setTopicName(session.getTopicInfo().getTopic_title());
            }
        }
    }

    private void restoreTitle() {
        if (getController().getRecordSession() != null) {
            titleInput.setText(getController().getRecordSession().getVideoTitle());
        }
    }

    @Override
    protected boolean filterRecordFo() {
        return true;
    }

    private void bindViews() {
        // The views are looked up inside the au6 container, which is also a click target, so
        // tapping the background hides the keyboard.
        View content = getView().findViewById(R.id.au6);
        coverImage = (ImageView) ViewUtils.findView(content, R.id.k5);
        titleInput = (EditText) ViewUtils.findView(content, R.id.k7);
        titleCounter = (TextView) ViewUtils.findView(content, R.id.k6);

        landmarkText = (TextView) ViewUtils.findView(content, R.id.k9);
        topicText = (TextView) ViewUtils.findView(content, R.id.ka);
        activityLayout = ViewUtils.findView(content, R.id.kb);
        activityText = (TextView) ViewUtils.findView(content, R.id.kc);
        rankLayout = ViewUtils.findView(content, R.id.k_);
        schoolLayout = ViewUtils.findView(content, R.id.k8);

        coverImage.setBackgroundDrawable(BgIconDrawable.createWithColor("#262840", R.drawable.r0, 1f));
        titleInput.addTextChangedListener(titleWatcher);
        // setFilters replaces any filters already set on the field, leaving lengthFilter as the
        // only one.
        titleInput.setFilters(new InputFilter[] {
            lengthFilter
        });

        // All five views send their clicks to onClick below.
        ViewUtils.setOnClickListeners(this, content, coverImage, titleInput, rankLayout, schoolLayout);
    }

    @Override
    public void setTopicName(String mTopic) {
        if (topicText != null) {
            // An empty or null topic shows the placeholder text instead.
            if (TextUtils.isEmpty(mTopic)) {
                topicText.setText("选择话题");
            } else {
                topicText.setText(mTopic);
            }
        }
    }

    @Override
    public String getVideoTitle() {
        return titleInput.getText().toString();
    }

    @Override
    public void hideSoftInput() {
        AndroidUtils.hideSoftInput(getController().getContext(), titleInput);
        ViewUtils.clearFocus(getView());
    }

    @Override
    public void refreshCover() {
        final RecordSession session = getController().getRecordSession();
        if (session != null) {
            // Any start time at or below zero, such as -5, is reset to 0, so the snapshot is taken
            // at the start of the video.
            if (session.getWebpCoverStartMls() <= 0) {
                session.setWebpCoverStartMls(0);
            }
            TaskRunner.runAsync(new Task<Bitmap>() {
                @Override
                public Bitmap call() {
                    return loadCoverBitmap();
                }

                public Bitmap loadCoverBitmap() {
                    // The session is read again when the task runs, so the values used are those
                    // current at that moment, not when refreshCover was called.
                    RecordSession session = getController().getRecordSession();
                    String filePath = session.getVideoCover();
                    // Grabs one frame from the merged video at the cover time, cast to int
                    // milliseconds, and writes it to the cover path. The file is then decoded if
                    // it exists.
                    VideoProcessor.snapshotVideo(session.getMergePath(), filePath, (int) session.getWebpCoverStartMls());
                    Bitmap bp = null;
                    if (FileUtils2.isFileExist(filePath)) {
                        bp = SplashBitmapUtil.decodeSampledBitmap(filePath, -1, -1);
                    }
                    // Scaling is skipped when decoding failed or produced a recycled bitmap, and
                    // bp is then returned as null.
                    if (bp != null && !bp.isRecycled()) {
                        int size = AndroidUtils.dpToPx(getController().getContext(), 80.0F);
                        bp = CoverBitmapUtils.scaleBitmap(bp, size);
                    }
                    return bp;
                }
            }, new TaskCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bp) {
                    RecordSession session = getController().getRecordSession();
                    // Text watermarks from the session are drawn for the cover time. The image
                    // view is updated only when this gives a usable bitmap.
                    Bitmap result = SplashBitmapUtil.drawWatermarks(bp, session.getTextWMs(), session.getWebpCoverStartMls());
                    if (result != null && !result.isRecycled()) {
                        coverImage.setImageBitmap(result);
                    }
                }

                @Override
                public void onEmpty() {
                }
            });
        }
    }

    @Override
    public void onExtraAction() {
        if (getController().getRecordSession() != null) {
            PKItemEntity pkEntity = getController().getRecordSession().getPKEntity();
            // Without a PK entity, activityLayout keeps its layout visibility.
            if (pkEntity != null) {
                activityLayout.setVisibility(View.VISIBLE);
                activityText.setText(pkEntity.getActivity_name());
            }
        }
    }

    @Override
    public void onEditCancelled() {
        if (getController().getRecordSession() != null) {
            BGRankItemEntity bgRankItemEntity = getController().getRecordSession().getBGRankEntity();
            if (bgRankItemEntity != null) {
                activityLayout.setVisibility(View.VISIBLE);
                activityText.setText(bgRankItemEntity.getActivity_name());
            }
        }
    }

    @Override
    public void refreshLandmark() {
        if (getController().getRecordSession() != null) {
            LandMarkEntity landMarkEntity = getController().getRecordSession().getLandMarkEntity();
            if (landMarkEntity != null) {
                // The school is taken from the landmark only while schoolName is empty, so the
                // first non-empty value is kept for later landmark refreshes.
                if (TextUtils.isEmpty(schoolName)) {
                    schoolName = landMarkEntity.getSchool();
                }
                landmarkText.setText(landMarkEntity.getLandmark_name());
            } else {
                // With no landmark in the session, the placeholder text is shown.
                landmarkText.setText("选择地标");
            }
        }
    }

    @Override
    public boolean isPublishAllowed(RecordSession session) {
        // true when the user came from an H5 match, or when the session's PK activity id equals
        // 10. Any non-empty session source then forces false. For example, PK id 10 with an empty
        // source gives true, but the same session with a source gives false.
        boolean superActivity = UserSession.isFromH5Match()
                || (session != null && session.getPKEntity() != null && session.getPKEntity().getActivity_id() == 10);
        if (session != null && !TextUtils.isEmpty(session.getSource())) {
            superActivity = false;
        }
        // The result is logged only in debug builds.
        if (DebugLog.debug) {
            DebugLog.infoTag("IRealPublishView", "superActivity:" + superActivity);
        }
        return superActivity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.k5:
                // ClickDelayHelper limits rapid repeated taps. An allowed tap records a tracking
                // event before opening the cover editor.
                if (ClickDelayHelper.allowQuickClick()) {
                    BiController.getInstance().trackSync(
                            new ItemStatEvent(getController().getContext(), TrackEvent.event13536));
                    getController().openCoverEditor();
                }
                break;
            case R.id.k8:
                // With no school from a landmark, a logged-in user's own school is used and kept.
                // Otherwise schoolName may still be null or empty when passed on.
                if (TextUtils.isEmpty(schoolName) && UserSession.isLoggedIn() && UserSession.getCurrentUser() != null) {
                    schoolName = UserSession.getCurrentUser().getSchool();
                }
                getController().selectLandmark(schoolName);
                break;
            case R.id.k_:
                // The rank view opens topic selection and hides the keyboard, if the tap passes
                // the delay check.
                if (ClickDelayHelper.allowQuickClick()) {
                    getController().selectTopic();
                    AndroidUtils.hideSoftInput(getController().getContext(), titleInput);
                }
                break;
            case R.id.au6:
                AndroidUtils.hideSoftInput(getController().getContext(), titleInput);
                break;
        }
    }
}
