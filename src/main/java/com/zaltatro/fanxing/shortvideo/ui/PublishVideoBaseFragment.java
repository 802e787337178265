/*
 * Base fragment for the publish screen's top bar. It wires the back, save-to-phone, save-draft and
 * publish buttons to a RecordActivityView controller that the host injects through setRecordView,
 * and it shows an UploadView overlay on request. Most TopicController callbacks here do nothing
 * and isPublishAllowed returns false, so subclasses override them. While the fragment exists the
 * window is forced out of fullscreen, and onDestroy switches it back to fullscreen. Each action
 * other than back runs only when ClickDelayHelper allows the click, and it first sends a tracking
 * event synchronously.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class PublishVideoBaseFragment extends DelegateFragment implements View.OnClickListener, TopicController {
    /**
     * Null until setRecordView is called; onClick dereferences it, so it must be set before any
     * button can be tapped.
     */
    private RecordActivityView controller;
    private RecordPanel overlayController;
    private View firstActionView;
    private View secondActionView;
    private View thirdActionView;

    public RecordActivityView getController() {
        return controller;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBar();
        StatusBarUtils.setupStatusBar(getActivity());
        applyWindowFlags(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        applyWindowFlags(true);
    }

    /**
     * true clears FLAG_FORCE_NOT_FULLSCREEN and adds FLAG_FULLSCREEN; false only adds
     * FLAG_FORCE_NOT_FULLSCREEN and leaves any fullscreen flag as it is.
     */
    private void applyWindowFlags(boolean enter) {
        if (enter) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void initBar() {
        // Needs getView() to be non-null, which is why it runs from onViewCreated.
        StatusBarUtils.adjustStatusBarView(getActivity(), ViewUtils.findView(getView(), R.id.au7));
        View actionBar = getView().findViewById(R.id.au6);
        View backView = ViewUtils.findView(actionBar, R.id.ke);

        firstActionView = ViewUtils.findView(actionBar, R.id.nq);
        secondActionView = ViewUtils.findView(actionBar, R.id.np);
        thirdActionView = ViewUtils.findView(actionBar, R.id.nr);
        // The action bar itself also gets this listener, but its id matches no case in onClick, so
        // a tap on the bar does nothing.
        ViewUtils.setOnClickListener(this, new View[]{actionBar, backView, thirdActionView, secondActionView, firstActionView});
    }

    @Override
    public void setRecordView(final RecordActivityView controller) {
        this.controller = controller;
    }

    @Override
    public RecordPanel showUploadView() {
        // The overlay is built once and reused, and its R.id.akc edit view is hidden only at
        // creation. R.id.au6 must be a FrameLayout or the cast throws.
        if (overlayController == null) {
            overlayController = new UploadView((FrameLayout) getView().findViewById(R.id.au6));
            View overlay = overlayController.getView();
            View vEdit = overlay.findViewById(R.id.akc);
            vEdit.setVisibility(View.GONE);
        }
        overlayController.show();
        return overlayController;
    }

    @Override
    public void hideSoftInput() {
        ViewUtils.hideSoftInput(getView());
    }

    public void onExtraAction() {
    }

    @Override
    public String getVideoTitle() {
        return null;
    }

    @Override
    public void setTopicName(String topicName) {

    }

    @Override
    public void refreshCover() {

    }

    @Override
    public void refreshLandmark() {
    }

    public void onEditCancelled() {
    }

    /**
     * Defaults to false, so publishing depends on the student auth dialog unless a subclass
     * returns true.
     */
    protected boolean isPublishAllowed(RecordSession recordSession) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ke:
                getController().onBackPressed();
                break;
            case R.id.nr:
                //跳转发布页
                if (ClickDelayHelper.allowQuickClick()
                        && (isPublishAllowed(getController().getRecordSession())
                        || !AppNavigator.showStudentAuthDialog((Context) getActivity(), 13))) {
                    BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13540));
                    getController().requestPublish();
                }
                break;
            case R.id.np:
                //存草稿
                if (ClickDelayHelper.allowQuickClick()) {
                    BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13539));
                    getController().saveDraftAndExit(true);
                }
                break;
            case R.id.nq:
                //保存到手机
                if (ClickDelayHelper.allowQuickClick()) {
                    BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13541));
                    getController().saveToPhone();
                }
                break;
            // R.id.k5 is not among the views registered in initBar, so this case runs only if a
            // subclass sets this fragment as that view's listener.
            case R.id.k5:
                //封面
                if (ClickDelayHelper.allowQuickClick()) {
                    BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13536));
                    getController().openCoverEditor();
                }
                break;
        }
    }

    @Override
    protected boolean filterRecordFo() {
        return true;
    }
}
