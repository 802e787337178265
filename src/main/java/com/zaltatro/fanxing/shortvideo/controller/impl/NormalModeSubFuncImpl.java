/*
 * Drives the camera recording screen in its normal mode: it finds the views in the inflated
 * layout, wires their clicks to the shared RecordController and keeps their visibility in step
 * with the recording session. attachView must run first, since onSessionInit, refreshView and the
 * click handlers use the fields it fills without null checks. refreshView is the one place that
 * derives every control's visibility from session and controller state, and it runs after
 * lifecycle starts, time-limit changes and the reverse-mask animation. Most clicks forward to the
 * controller, for example startRecord, switchMode or switchCamera, after a ClickDelayHelper check
 * that drops rapid repeats.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.player.liveplayer.hardware.NotSupportDecoderException;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.AnimationHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.adapter.BeautyPagerAdapter;
import com.zaltatro.fanxing.shortvideo.adapter.TimeLimitAdapter;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.TimeLimitConfig;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecorderMenuItem;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.SvAutoLocateHorizontalView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

/**
 * 视频录制UI
 */
public class NormalModeSubFuncImpl extends BaseController implements ViewPager.OnPageChangeListener, View.OnClickListener, Animation.AnimationListener, RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private View menuButton;
    private View panelView;
    private View secondaryPanel;
    private View musicButton;
    private View tabSwitchButton;
    private ImageView speedToggleButton;
    private View tabMusicButton;
    private View cameraPanel;
    private TimeLimitAdapter limitAdapter;
    private SvAutoLocateHorizontalView locateView;
    private View effectButton;
    private View toolbar;
    private View recordButton;
    private RecordingLayout recordingLayout;
    private TextView tipText;
    private ViewPager pager;
    private ImageView backButton;
    private ImageView deleteButton;
    private ImageView saveButton;
    private ImageView audioCoverView;
    private RadioGroup speedGroup;
    /**
     * Radio button id last applied as the record speed; onCheckedChanged compares against it so a
     * stat event is sent only when the choice really changes.
     */
    private int lastCheckedId;
    private CheckBox djCheckBox, lyricCheckBox, accompanyCheckBox;
    private View propButton;
    private RecorderMenuItem menuItem;
    private View maskView;
    /**
     * Loaded once in attachView with this class as its listener; its end callback re-attaches the
     * click listeners that showReverseMask removes.
     */
    private AnimationSet maskAnimation;
    private RecordProgressView progressView;
    private SvFocusingEfficiencyView focusingView;
    private View toolsView;
    private GLSurfaceView surfaceView;
    /**
     * Held so onDestroy can dismiss the exit confirmation if it is still open when the screen is
     * torn down.
     */
    private Dialog exitDialog;
    /**
     * Opened in private mode from the SDK application context each time an instance is
     * constructed.
     */
    private SharedPreferences reversePrefs = SdkFacade.getApplication().getSharedPreferences("fx_record_reverse", Context.MODE_PRIVATE);

    public NormalModeSubFuncImpl(RecordController controller) {
        super(controller);
    }

    /**
     * Wires the click, page and checked-change listeners and seeds controls from controller state.
     * It must follow attachView, because every field here is dereferenced without a check. The
     * direct onCheckedChanged call pushes the preselected speed to the controller; since
     * attachView already stored that same id in lastCheckedId, no speed stat event is sent for it.
     */
    @Override
    public void onSessionInit() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        speedToggleButton.setOnClickListener(this);

        tabSwitchButton.setClickable(true);
        tabSwitchButton.setOnClickListener(this);
        menuItem.setClickable(true);
        menuItem.setOnClickListener(this);
        tabMusicButton.setClickable(true);
        tabMusicButton.setOnClickListener(this);
        recordButton.setClickable(true);
        recordButton.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        propButton.setOnClickListener(this);
        rootView.findViewById(R.id.ai4).setOnClickListener(this);
        effectButton.setOnClickListener(this);
        accompanyCheckBox.setOnClickListener(this);
        // The pager's pages come from the filter panel and it opens on the selected filter, so a
        // page index is the filter index that onPageSelected passes to setFilter.
        pager.setAdapter(new BeautyPagerAdapter(getController().getFilterPanel(), getController()
                .getContext()));
        pager.setCurrentItem(getController().getFilterPanel().getSelectedIndex());
        pager.setOnPageChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        onCheckedChanged(speedGroup, speedGroup.getCheckedRadioButtonId());
        setupTimeLimit();
        focusingView.setVisibility(View.VISIBLE);
        recordingLayout.requestFocus();
    }

    /**
     * Fills the horizontal duration picker from the controller's limits and keeps the progress
     * bar's min and max in step with the chosen limit. A selection is accepted only if the session
     * has not already recorded more than that limit's maximum; otherwise the picker scrolls back
     * to the stored index and a toast is shown. For example, with 20000 ms recorded, a limit whose
     * max is 15000 ms is refused, while one with max 60000 ms is stored and the view refreshed.
     */
    private void setupTimeLimit() {
        final TimeLimitConfig limitProvider = getController();
        limitAdapter = new TimeLimitAdapter();
        limitAdapter.setData(limitProvider.getLimits());
        int mCurrentLocateIndex = limitProvider.getCurrentLimit();
        locateView.setInitPos(mCurrentLocateIndex);
        locateView.setItemCount(5);
        locateView.setAdapter(limitAdapter);
        limitAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FxLogger.debug("ISubFunc", "onItemClick: " + position);
                // A tap only scrolls the picker; the limit itself is applied only in the position
                // listener below.
                locateView.scrollToPosition(position);
            }
        });
        progressView.setMinDuration(limitProvider.getMinLimit());
        progressView.setMaxMls(limitProvider.getMaxLimit());
        locateView.setOnSelectedPositionChangedListener(new SvAutoLocateHorizontalView.SelectPositionListener() {
            @Override
            public void onPositionSelected(int pos) {
                FxLogger.debug("ISubFunc", "selectedPositionChanged: " + pos);
                // Read again on each selection, so the rollback target is the index currently
                // stored in the controller rather than the one seen at setup.
                int mCurrentLocateIndex = limitProvider.getCurrentLimit();
                SvRecordTimeLimit limit = (SvRecordTimeLimit) limitAdapter.getItem(pos);
                if (limit != null) {
                    RecordSession session = getController().getSession();
                    // With no item at pos or no session the selection is ignored: nothing is
                    // stored and the picker is not scrolled back.
                    if (session != null) {
                        boolean overMaxLimit = session.getRecordedDuration() > limit.getMaxMs();
                        if (overMaxLimit) {
                            locateView.scrollToPosition(mCurrentLocateIndex);
                            ToastUtils.makeText(getController().getContext(), "当前录制时长已超出选择的最大录制时长");
                        } else {
                            // The limit is stored before the index, and the progress bar then
                            // reads the new min and max back from the provider.
                            limitProvider.setLimit(limit);
                            mCurrentLocateIndex = pos;
                            limitProvider.setCurrentLimit(mCurrentLocateIndex);
                            progressView.setMinDuration(limitProvider.getMinLimit());
                            progressView.setMaxMls(limitProvider.getMaxLimit());
                            refreshView();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebinds the progress bar to whatever session the controller holds now and enables the menu
     * item only while isSaving() is true.
     */
    @Override
    public void onResume() {
        progressView.setSession(getController().getSession());
        menuItem.setEnable(getController().isSaving());
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
        refreshView();
    }

    @Override
    public void onStop() {
    }

    /**
     * Shows the panels through onShown; its null checks cover only the pager and panel, while the
     * refreshView it calls needs every view bound.
     */
    @Override
    public void onCreate() {
        onShown();
    }

    /**
     * Dismisses a still-open exit dialog before hiding the panels, so the dialog is not left
     * showing after the screen goes away.
     */
    @Override
    public void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        onHidden();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Looks up every view this controller drives in the given root and must run before the other
     * callbacks. It also inflates the GL surface from its ViewStub and hands it to the controller,
     * gives the focusing view a listener that forwards taps to the controller's focus, and starts
     * the menu item disabled and gone. The speed row follows the stored preference.
     */
    @Override
    public void attachView(View mRoot) {
        rootView = mRoot;
        menuButton = mRoot.findViewById(R.id.al7);
        // The feedback button is hidden for devices on the model whitelist; refreshView repeats
        // this check whenever recording is idle.
        if (ShortVideoConfig.getInstance().isInModelWhitelist()) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
        }
        ViewStub surfaceViewStub = (ViewStub) mRoot.findViewById(R.id.akz);
        locateView = (SvAutoLocateHorizontalView) mRoot.findViewById(R.id.nt);
        panelView = mRoot.findViewById(R.id.al4);
        secondaryPanel = mRoot.findViewById(R.id.ns);
        toolbar = mRoot.findViewById(R.id.al8);
        progressView = (RecordProgressView) mRoot.findViewById(R.id.alv);
        backButton = (ImageView) mRoot.findViewById(R.id.al6);
        tabSwitchButton = mRoot.findViewById(R.id.ala);
        musicButton = mRoot.findViewById(R.id.ai8);
        speedToggleButton = (ImageView) mRoot.findViewById(R.id.al9);
        accompanyCheckBox = (CheckBox) mRoot.findViewById(R.id.ai9);
        effectButton = rootView.findViewById(R.id.alu);
        audioCoverView = (ImageView) mRoot.findViewById(R.id.ai6);
        tabMusicButton = mRoot.findViewById(R.id.alc);
        tipText = (TextView) mRoot.findViewById(R.id.al5);
        recordButton = mRoot.findViewById(R.id.al_);

        // A ViewStub can be inflated only once, so a second attachView on the same root would fail
        // here.
        surfaceView = (GLSurfaceView) surfaceViewStub.inflate();
        getController().bindSurface(surfaceView);

        pager = (ViewPager) mRoot.findViewById(R.id.al0);
        recordingLayout = (RecordingLayout) mRoot.findViewById(R.id.al3);
        deleteButton = (ImageView) mRoot.findViewById(R.id.alq);
        saveButton = (ImageView) mRoot.findViewById(R.id.alt);
        speedGroup = (RadioGroup) mRoot.findViewById(R.id.alg);
        // Captured before onSessionInit replays the checked id, which keeps that replay from being
        // reported as a user change.
        lastCheckedId = speedGroup.getCheckedRadioButtonId();
        djCheckBox = (CheckBox) mRoot.findViewById(R.id.alb);
        lyricCheckBox = (CheckBox) mRoot.findViewById(R.id.ald);
        propButton = mRoot.findViewById(R.id.als);
        menuItem = (RecorderMenuItem) mRoot.findViewById(R.id.ale);
        maskView = mRoot.findViewById(R.id.alw);
        djCheckBox.setOnClickListener(this);
        lyricCheckBox.setOnClickListener(this);
        // Cast to AnimationSet, so the animation resource must have a set at its root.
        maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.a8);
        maskAnimation.setAnimationListener(this);
        menuItem.setEnable(false);
        menuItem.setVisibility(View.GONE);
        cameraPanel = mRoot.findViewById(R.id.ai3);
        toolsView = rootView.findViewById(R.id.alh);
        focusingView = (SvFocusingEfficiencyView) mRoot.findViewById(R.id.al1);

        // Fills the session only when the progress bar has none, leaving an existing binding
        // untouched.
        if (progressView.getSession() == null) {
            progressView.setSession(getController().getSession());
        }
        focusingView.setPager(pager, new SvFocusingEfficiencyView.FocusListener() {
            @Override
            public boolean onFocus(Rect rect, PointF point) {
                // Focus is applied only when getController() is non-null, isMuted() is false and a point is
                // given. The return value tells the focusing view whether the tap was handled.
                boolean result = getController() != null && !getController().isMuted() && point != null;
                if (result) {
                    getController().onFocus(point);
                }
                return result;
            }
        });

        // Both branches hide the DJ checkbox; when isFlashOn() is true the session's DJ state is
        // still applied through handleDjAudio.
        if (getController().isFlashOn()) {
            djCheckBox.setVisibility(View.GONE);
            handleDjAudio(getController().getSession().isAddDJAudio());
        } else {
            djCheckBox.setVisibility(View.GONE);
        }
        setSpeedVisible(isRecordSpeedEnabled());
    }

    /**
     * Speed row visibility is stored under KEY_RECORD_SPEED and defaults to shown when nothing is
     * stored.
     */
    private boolean isRecordSpeedEnabled() {
        return PrefsStore.getBool("KEY_RECORD_SPEED", true);
    }


    /**
     * Re-enables the record button and restores the save listener that onDisable removed.
     */
    @Override
    public void onEnable() {
        super.onEnable();
        recordButton.setEnabled(true);
        saveButton.setOnClickListener(this);
    }

    /**
     * Blocks the record button and detaches the save listener, so taps on save do nothing until
     * onEnable runs.
     */
    @Override
    public void onDisable() {
        super.onDisable();
        recordButton.setEnabled(false);
        saveButton.setOnClickListener(null);
    }

    /**
     * Shows the filter pager and animates in the main panel and recording area, then refreshes
     * every control; the pager and panel checks skip those steps when the views are unbound.
     */
    public void onShown() {
        if (pager != null) {
            pager.setVisibility(View.VISIBLE);
        }
        if (panelView != null) {
            AnimationHelper.showView(FxApplication.appContext, panelView, R.anim.l);
            AnimationHelper.showView(FxApplication.appContext, recordingLayout,
                    R.anim.l);
        }

        refreshView();
    }

    /**
     * Mirror of onShown that also hides the secondary panel; unlike onShown it does not call
     * refreshView.
     */
    public void onHidden() {
        if (pager != null) {
            pager.setVisibility(View.GONE);
        }
        if (panelView != null) {
            AnimationHelper.hideView(FxApplication.appContext, panelView, R.anim.m);
            AnimationHelper.hideView(FxApplication.appContext, secondaryPanel, R.anim.m);
            AnimationHelper.hideView(FxApplication.appContext, recordingLayout,
                    R.anim.m);
        }
    }


    /**
     * Mode id of this sub-function; refreshView compares it with the callback's state to decide
     * whether to redraw the progress bar.
     */
    public int getMode() {
        return 0;
    }

    /**
     * Moves the pager only when the index differs; a null pager, before attachView, is ignored.
     */
    @Override
    public void setPage(int index) {
        if (pager == null) {
            return;
        }
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index);
        }
    }


    /**
     * True only when the session has at least one recorded segment; a null list counts as none.
     * The session itself must be non-null.
     */
    private boolean hasFileSegments() {
        return getController().getSession().getFileSegments() != null && !getController().getSession().getFileSegments().isEmpty();
    }

    /**
     * Recomputes all control visibility from three facts: whether segments exist, whether
     * recording is active and whether the session has music. Save and delete appear only with
     * segments while idle; effect and prop appear only without segments while idle. During
     * recording the side panels, back, menu and speed row are hidden and the toolbar becomes
     * invisible so it keeps its space. The camera panel is hidden whenever segments exist, even
     * when idle.
     */
    public void refreshView() {
        RecordSession session = getController().getSession();
        if (session.isMultiShowMode()) {
            // In multi-show mode the session's own limit replaces the progress maximum set from
            // the time-limit picker.
            if (progressView.getMaxMls() != session.getMultiShowRecordLimit()) {
                progressView.setMaxMls((int) session.getMultiShowRecordLimit());
            }
        }

        //save 和 delete 按钮显示
        if (hasFileSegments() && !getController().isRecording()) {
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            effectButton.setVisibility(View.GONE);
            propButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            if (!getController().isRecording()) {
                effectButton.setVisibility(View.VISIBLE);
                propButton.setVisibility(View.VISIBLE);
            } else {
                effectButton.setVisibility(View.GONE);
                propButton.setVisibility(View.GONE);
            }
        }

        // A missing callback counts as state 0, which equals getMode(), so the progress bar is
        // still redrawn.
        int formerControllerState = getController().getCallback() == null ? 0 : getController().getCallback().getState();

        // 仅在当前模式或状态 3 时重绘进度条
        if (progressView != null) {
            if (formerControllerState == getMode() || formerControllerState == 3) {
                progressView.invalidate();
            }
        }

        FxLogger.debug("ISubFunc", "isRecording " + getController().isRecording());
        if (!getController().isRecording()) {// 没有录制
            backButton.setVisibility(View.VISIBLE);
            cameraPanel.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            // The speed row returns to its stored preference rather than always showing, so a
            // collapsed row stays collapsed after recording stops.
            setSpeedVisible(isRecordSpeedEnabled());
            if (ShortVideoConfig.getInstance().isInModelWhitelist()) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
            recordingLayout.stopRecording();
            secondaryPanel.setVisibility(View.VISIBLE);
        } else {// 录制中
            secondaryPanel.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            cameraPanel.setVisibility(View.GONE);
            speedGroup.setVisibility(View.GONE);
            toolbar.setVisibility(View.INVISIBLE);
        }

        if (hasFileSegments()) {
            cameraPanel.setVisibility(View.GONE);
        }

        // Displayed time is capped at the controller's max limit: with 65000 ms recorded and a max
        // of 60000 ms, 60000 is shown.
        long currTime = session.getRecordedDuration() > getController().getMaxLimit() ? getController().getMaxLimit() : session.getRecordedDuration();
        recordingLayout.updateTime(currTime);

        // 音效相关按钮的显示
        if (session.hasMusic()) {
            audioCoverView.setVisibility(View.VISIBLE);
            SdkFacade.getImageLoader().displayImage(session.getAudioCover(), audioCoverView,
                    R.drawable.a6h);
            musicButton.setVisibility(View.VISIBLE);
            lyricCheckBox.setVisibility(session.hasLyric() ? View.VISIBLE : View.GONE);
            accompanyCheckBox.setVisibility(session.hasAccompany() ? View.VISIBLE
                    : View.GONE);
        } else {
            audioCoverView.setVisibility(View.GONE);
            musicButton.setVisibility(View.GONE);
            lyricCheckBox.setVisibility(View.GONE);
            accompanyCheckBox.setVisibility(View.GONE);
        }
        // Menu item enablement follows isSaving(), matching showReverseMask, which acts only while
        // saving.
        menuItem.setEnable(getController().isSaving());
    }

    /**
     * Called only from the recording-area click, after onClick's canRecord or isCapturing gate has
     * passed.
     */
    private void toggleRecording() {
        if (getController() != null) {
            // Only the case where isRecording() is false and canRecord() is true starts the recording
            // animation. Every other state releases and stops it. May throw
            // NotSupportDecoderException, which onClick catches.
            if (!getController().isRecording() && getController().canRecord()) {
                getController().startRecord();
                recordingLayout.startRecording();
            } else {
                getController().stopRecord();
                recordingLayout.stopRecording();
            }
        }
    }

    /**
     * Keeps the speed row and its toggle icon in step; the icon uses one drawable for the shown
     * state and another for the hidden one.
     */
    private void setSpeedVisible(boolean show) {
        speedGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        speedToggleButton.setImageResource(show ? R.drawable.u3 : R.drawable.u2);
    }

    /**
     * Dispatches every click by view id. Most branches require ClickDelayHelper.allowClick() first
     * so rapid repeats are dropped; the accompaniment, DJ and lyric checkboxes and the recording
     * area skip that check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ala) {
            if (ClickDelayHelper.allowClick()) {
                StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_tab_switch_click");
                BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13528));
                getController().switchCamera();
            }
        } else if (v.getId() == R.id.ai9) {
            // A CheckBox toggles itself before its click listener runs, so isChecked() is already
            // the new state; setCheckBoxState then updates the label to match.
            getController().setAccompanyOpen(accompanyCheckBox.isChecked());
            setCheckBoxState(accompanyCheckBox, accompanyCheckBox.isChecked());
        } else if (v.getId() == R.id.al9) {
            if (ClickDelayHelper.allowClick()) {
                // Flips the stored preference and applies it at once, so later
                // isRecordSpeedEnabled reads and refreshView agree with it.
                boolean show = !isRecordSpeedEnabled();
                PrefsStore.putBool("KEY_RECORD_SPEED", show);
                setSpeedVisible(show);
            }
        } else if (v.getId() == R.id.alu) {
            if (ClickDelayHelper.allowClick()) {
                BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13534));
                getController().openLocalVideos();
            }
        } else if (v.getId() == R.id.ai4) {
            if (ClickDelayHelper.allowClick()) {
                BiController.getInstance().dispatch(TrackEvent.event13531);
                getController().selectMusic();
            }
        } else if (v.getId() == R.id.ai8) {
            if (ClickDelayHelper.allowClick()) {
                getController().switchMode(2);
            }
        } else if (v.getId() == R.id.alc) {
            if (ClickDelayHelper.allowClick()) {
                getController().switchMode(1);
            }
        } else if (v.getId() == R.id.alt) {
            if (ClickDelayHelper.allowClick()) {
                // Saving is refused with a toast while the recorded duration is below the minimum:
                // with a 3000 ms minimum, 2500 ms is refused and 3000 ms goes on to pause().
                if (getController().getSession().getRecordedDuration() < getController().getMinLimit()) {
                    ToastUtils.makeText(getController().getContext(), "视频太短，多点内容更精彩");

                } else {
                    StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_tab_save_click");
                    getController().pause();
                }
            }
        } else if (v.getId() == R.id.al_) {
            if (ClickDelayHelper.allowClick()) {
                BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13527));
                // The record button does anything only when canRecord() is true. Otherwise it shows
                // a toast.
                if (!getController().canRecord()) {
                    ToastUtils.makeText(getController().getContext(), "暂不可录");
                } else {
                    getController().switchMode(3);
                }
            }
        } else if (v.getId() == R.id.alq) {
            if (ClickDelayHelper.allowClick()) {
                StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_tab_delete_click");
                getController().setRecording(false);
            }
        } else if (v.getId() == R.id.al6) {
            if (ClickDelayHelper.allowClick()) {
                // With no session or no segments, leaving needs no confirmation: the session is
                // cleared with its draft kept and the activity finishes.
                if (getController().getSession() == null
                        || getController().getSession().getFileSegments() == null
                        || getController().getSession().getFileSegments().isEmpty()) {
                    StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_back_click");
                    SessionManager.getInstance().clearSessionKeepDraft();
                    ((Activity) getController().getContext()).finish();
                } else {
                    // 编辑过录制片段，弹出提示
                    if (SessionManager.getInstance().isFromDraft()) {
                        // Segments loaded from a draft leave without a prompt, since
                        // clearSessionKeepDraft keeps the draft.
                        SessionManager.getInstance().clearSessionKeepDraft();
                        StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_back_click");
                        ((Activity) getController().getContext()).finish();
                    } else {
                        // Fresh segments need confirmation: only the positive button clears the
                        // session and finishes, the negative one just closes the dialog. The
                        // dialog is kept in exitDialog for onDestroy.
                        exitDialog = DialogUtils.showHighlightConfirmDialog(getController().getContext(), null, getController().getContext().getString(R.string.a6m), "退出", getController().getContext().getString(R.string.a6_), false, true, new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                dialog.dismiss();
                                StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_back_click");
                                SessionManager.getInstance().clearSessionKeepDraft();
                                ((Activity) getController().getContext()).finish();
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        } else if (v.getId() == R.id.al3) {
            // Before toggling, a tap on the recording area is accepted in only two cases: when
            // canRecord() is true, or when isCapturing() is true, which calls pause() first. In
            // every other case the tap shows a toast and returns without toggling.
            if (!getController().canRecord()) {
                if (!getController().isCapturing()) {
                    ToastUtils.makeText(getController().getContext(), "暂不可录");
                    return;
                } else {
                    getController().pause();
                }
            }
            // A NotSupportDecoderException from startRecord or stopRecord ends the screen: a long
            // toast, whose text depends on AndroidUtils.isEmui(), is shown and the activity
            // finishes.
            try {
                toggleRecording();
            } catch (NotSupportDecoderException e) {
                if (DebugLog.debug) e.printStackTrace();
                if (DebugLog.debug && e.isCodecException())
                    DebugLog.infoTag("ISubFunc", "isCodecException");
                if (AndroidUtils.isEmui()) {
                    ToastUtils.showLong("暂不支持华为部分型号的拍摄功能，敬请谅解!");
                } else {
                    ToastUtils.showLong("暂不支持拍摄功能，敬请谅解!");
                }
                ((Activity) getController().getContext()).finish();
            }

        } else if (v.getId() == R.id.als) {
            if (ClickDelayHelper.allowClick()) {
                // If isRecording() is true, stopRecord() is called before the prop page is opened.
                if (getController().isRecording()) {
                    getController().stopRecord();
                }
                BiController.getInstance().trackSync(new ItemStatEvent(getController().getContext(), TrackEvent.event13532));
                StatEvents.reportEvent(getController().getContext(), "fx3_shortvideo_record_tab_prop_click");
                getController().switchMode(4);
            }
        } else if (v.getId() == R.id.ale) {
            if (ClickDelayHelper.allowClick()) {
                // Acts only while saving and when a last segment exists; otherwise the tap does
                // nothing.
                showReverseMask();
            }
        } else if (v.getId() == R.id.alb) {
            // Passes the checkbox's new state to handleDjAudio, which may force it back to
            // unchecked.
            handleDjAudio(djCheckBox.isChecked());
        } else if (v.getId() == R.id.ald) {
            // Sets the controller's lyric flag first, then writes the same value into the session
            // and the checkbox label.
            getController().setLyricShown(lyricCheckBox.isChecked());
            setLyricShown(lyricCheckBox.isChecked());
        } else if (v.getId() == R.id.al7 && ClickDelayHelper.allowClick()) {
            // allowClick() sits in the condition after the id test, so it is consulted only for
            // this button; a blocked click falls through and does nothing.
            AppNavigator.openFeedback(getController().getContext());
        }
    }

    /**
     * Highlights the last recorded segment on the progress bar with an animated strip while
     * saving. Most click listeners are removed first and onAnimationEnd re-attaches them. The
     * strip spans from the last segment's start x to the last divider x: with start 120 and
     * divider 300, the left margin is 120 and the width 180 pixels, at a height of 10 dp. Its
     * color depends on whether the segment is reversed.
     */
    private void showReverseMask() {
        if (getController().isSaving()) {
            RecordFileSegment segment = getController().getRecordFileSegment();
            if (segment != null) {
                backButton.setOnClickListener(null);
                musicButton.setOnClickListener(null);
                tabSwitchButton.setOnClickListener(null);
                djCheckBox.setOnClickListener(null);
                menuItem.setOnClickListener(null);
                tabMusicButton.setOnClickListener(null);
                recordButton.setOnClickListener(null);
                deleteButton.setOnClickListener(null);
                saveButton.setOnClickListener(null);
                propButton.setOnClickListener(null);
                // Clears any running mask animation so the new run starts from its first frame.
                maskView.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
                lp.setMargins((int) progressView.getLastSegmentStartX(), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                lp.width = (int) (progressView.getLastDivX() - progressView.getLastSegmentStartX());
                lp.height = AndroidUtils.dpToPx(maskView.getContext(), 10.0F);
                FxLogger.debug("ISubFunc", "mask width:" + lp.width + " h:" + lp.height + " leftMargin:" + lp.leftMargin);
                maskView.setBackgroundColor(segment.isReversed() ? maskView.getResources().getColor(R.color.of) : maskView.getResources().getColor(R.color.s1));
                maskView.setLayoutParams(lp);
                maskView.setVisibility(View.VISIBLE);
                maskView.startAnimation(maskAnimation);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (tabMusicButton != null) {
        }
    }

    /**
     * Swiping to a page applies that filter, shows its name in the tip and tells module 1 to move
     * to the same page, keeping the two in step.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabMusicButton != null) {
            BiController.getInstance().dispatch(TrackEvent.event13530);
            tipText.setText(getController().getFilterPanel().getName(position));
            getController().setFilter(position);
            getController().getModule(1).setPage(position);
        }
    }

    /**
     * The tip is visible while the pager is dragging or settling and hides once it is idle.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (tabMusicButton != null) {
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each speed radio id to the value passed to setSpeed, one of 0 to 4, and reports the
     * choice as a stat event only when it differs from lastCheckedId. An unmatched id sets no
     * speed and, if it differs, reports a null value.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String speed = null;
        if (checkedId == R.id.alj) {
            getController().setSpeed(4);
            speed = String.valueOf(4);
        } else if (checkedId == R.id.alk) {
            getController().setSpeed(3);
            speed = String.valueOf(3);
        } else if (checkedId == R.id.ali) {
            getController().setSpeed(0);
            speed = String.valueOf(0);
        } else if (checkedId == R.id.alm) {
            getController().setSpeed(2);
            speed = String.valueOf(2);
        } else if (checkedId == R.id.aln) {
            getController().setSpeed(1);
            speed = String.valueOf(1);
        }
        if (lastCheckedId != checkedId) {
            StatEvents.reportEventWithValue(getController().getContext(), "fx3_shortvideo_record_tab_speed_click", speed);
        }
        lastCheckedId = checkedId;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }

    @Override
    public void onAnimationStart(Animation animation) {


    }

    /**
     * Ends the reverse mask: refreshes the controls, hides the strip and redraws the progress bar,
     * then re-attaches the listeners showReverseMask removed and shows a toast with a custom
     * layout at the top center.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        refreshView();
        maskView.setVisibility(View.GONE);
        progressView.invalidate();
        maskView.clearAnimation();

        backButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        tabSwitchButton.setOnClickListener(this);
        menuItem.setOnClickListener(this);
        tabMusicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        propButton.setOnClickListener(this);
        djCheckBox.setOnClickListener(this);

        final Toast toast = new Toast(getController().getContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(View.inflate(getController().getContext(), R.layout.k6, null));
        toast.show();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    /**
     * Syncs checkboxes from session or controller state for message codes 18, 22 and 21; other
     * codes are ignored. Code 21 also makes the lyric checkbox visible before setting it.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 18) {
            setCheckBoxState(djCheckBox, getController().getSession().isAddDJAudio());
        } else if (msg.what == 22) {
            setCheckBoxState(accompanyCheckBox, getController().getSession().isOpenAccompany());
        } else if (msg.what == 21) {
            lyricCheckBox.setVisibility(View.VISIBLE);
            setLyricShown(getController().isLyricShown());
        }
    }

    /**
     * Accompaniment and DJ audio exclude each other: while accompaniment is open the DJ box is
     * forced off, with a centered toast only when the user asked to turn it on. Otherwise the
     * request goes to setMirror, and the box shows the requested state only if that call returns
     * true.
     */
    private void handleDjAudio(boolean isOpen) {
        if (getController().getSession().isOpenAccompany()) {
            setCheckBoxState(djCheckBox, false);
            if (isOpen) {
                ToastUtils.makeTextWithGravity(getController().getContext(), "音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
            }
        } else if (getController() != null) {
            boolean flag = getController().setMirror(isOpen);
            if (flag) {
                setCheckBoxState(djCheckBox, isOpen);
            } else {
                setCheckBoxState(djCheckBox, false);
            }
        }
    }

    /**
     * Writes the lyric flag into the session and updates the checkbox; it does not set the
     * controller's lyric flag, which the click path sets separately.
     */
    private void setLyricShown(boolean isOpen) {
        if (getController() != null) {
            getController().getSession().setShowLyric(isOpen);
            setCheckBoxState(lyricCheckBox, isOpen);
        }
    }

    /**
     * Sets the checked state and picks the on or off label for the DJ, accompaniment or lyric
     * checkbox by its id; any other id only changes the check.
     */
    private void setCheckBoxState(CheckBox view, boolean on) {
        int id = view.getId();
        view.setChecked(on);
        if (id == R.id.alb) {
            view.setText(on ? (R.string.ad0) : (R.string.acz));
        } else if (id == R.id.ai9) {
            view.setText(on ? (R.string.acy) : (R.string.acx));
        } else if (id == R.id.ald) {
            view.setText(on ? (R.string.ad3) : (R.string.ad2));
        }
    }

}
