/*
 * Shows label categories so the user can choose tags, preselects the current user's labels, and
 * saves the choice along one of two paths set by the host activity. In a CompleteUserInfoActivity,
 * which also supplies the FacadeHost callback and the requireLabel flag, the bottom button hands
 * the labels to the host as events 3 and 5, and selections are tracked. In an
 * SVCommonFragmentActivity a top-right text replaces the button and submits through
 * UserInfoSubmitter, whose success callback posts a Marker on EventBus. Categories arrive as the
 * "label_data" parcelable list argument.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Marker;
import com.zaltatro.collegeshortvideo.module.widget.SVRadiusHalfButton;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.modul.user.adapter.LabelAdapter;
import com.zaltatro.fanxing.core.modul.user.helper.UserInfoSubmitter;
import com.zaltatro.fanxing.core.modul.user.entity.LabelCategoryEntity;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserLabelFragment extends BaseFragment implements View.OnClickListener, UserInfoSubmitter.SubmitCallback {

    RecyclerView labelRecyclerView;
    LabelAdapter labelAdapter;
    SVRadiusHalfButton saveButton;
    private List<LabelCategoryEntity> labelData;
    private FacadeHost callback;

    private UserInfoSubmitter labelPresenter;
    private boolean hasShown = false;

    /**
     * When set, at least one label must be chosen: the save button is disabled while none are
     * selected, and onClick refuses an empty list.
     */
    private boolean requireLabel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // callback is non-null only under CompleteUserInfoActivity, which is cast to FacadeHost;
        // the tracking calls and the bottom-button save both depend on it.
        if (getActivity() instanceof CompleteUserInfoActivity) {
            callback = (FacadeHost) getActivity();
            requireLabel = ((CompleteUserInfoActivity)getActivity()).isInfoComplete();
        }
        if (getArguments() != null) {
            labelData = getArguments().getParcelableArrayList("label_data");
        }

        labelPresenter = new UserInfoSubmitter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Under SVCommonFragmentActivity, saving goes through the top-right text and the bottom
        // button is hidden; initViews must run first because it assigns saveButton.
        if (getActivity() instanceof SVCommonFragmentActivity) {

            TextView rightText = new TextView(getContext());
            rightText.setText("保存");
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getContext(), 15.0f));
            rightText.setTextColor(getContext().getResources().getColor(R.color.pb));
            rightText.setGravity(Gravity.CENTER);
            rightText.setPadding(AndroidUtils.dpToPx(getContext(), 10.0f), 0, AndroidUtils.dpToPx(getContext(), 15.0f), 0);
            ((BaseUIActivity) getActivity()).setTopRightView(rightText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current selection is submitted unless ClickUtils.isFastClick returns
                    // true for this tap.
                    if (!ClickUtils.isFastClick()) {
                        labelPresenter.setLabels(labelAdapter.getSelectedLabels());
                        labelPresenter.submit();
                    }
                }
            });
            ((SVCommonFragmentActivity) getActivity()).setTopRightView(rightText);
            ((SVCommonFragmentActivity) getActivity()).setDisplayHomeAsUpEnabled(true);

            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager shows the first page before the fragment is attached, so the title waits
            // for onResume, as BaseFragment's own visibility work does.
            Runnable title = new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().setTitle(R.string.a94);
                }
            };
            if (!waitUntilOnResume("title", title)) {
                title.run();
            }

            // hasShown makes the page-view event fire at most once per fragment instance, and only
            // when callback is set; the flag is set even when callback is null.
            if (!hasShown) {
                hasShown = true;
                if (callback != null) {
                    BiController.getInstance().dispatch(TrackEvent.event14169);
                }
            }
        }
    }

    private void initViews(View view) {
        labelRecyclerView = ViewUtils.findView(view, R.id.ja);
        labelRecyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity()));
        // The adapter is created inline and kept in labelAdapter; each selection change reports a
        // newly selected label's name when callback is set, then re-checks the save button.
        labelRecyclerView.setAdapter(labelAdapter = new LabelAdapter(getActivity(), new LabelAdapter.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(View view, boolean selected, UserLabelEntity label) {
                if (selected && callback != null) {
                    ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event14170);
                    task.setSvar1Value(label.getName());
                    BiController.getInstance().trackSync(task);
                }
                updateSaveButton();
            }
        }));
        // The user's existing labels are marked selected before the categories are set.
        if (UserSession.getCurrentUser() != null) {
            labelAdapter.setSelectedLabels(UserSession.getCurrentUser().getLabels());
        }
        labelAdapter.setCategories(labelData);
        saveButton = ViewUtils.findView(view, R.id.r8);
        saveButton.setOnClickListener(this);
        saveButton.setPressedAlpha(0.3f);

        // Sets the initial enabled state from the preselected labels.
        updateSaveButton();
    }

    private void updateSaveButton() {
        if (requireLabel) {
            // Without requireLabel, the enabled state is never changed here.
            saveButton.setEnabled(!labelAdapter.getSelectedLabels().isEmpty());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.r8 && callback != null) {

            ArrayList<UserLabelEntity> result = labelAdapter.getSelectedLabels();
            // Repeats the requireLabel check and shows a toast instead of saving.
            if (result.isEmpty() && requireLabel) {
                ToastUtils.makeToast(getActivity(), "至少选择一个标签哦～");
                return;
            }

            // The labels go to the host under "hobby_list" as event 3, then event 5 follows with
            // no data; what both codes do is up to the FacadeHost.
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("hobby_list", result);
            callback.dispatchEvent(3, bundle);

            callback.dispatchEvent(5, null);
        }
    }

    @Override
    protected String getPageName() {
        return "自我定义";
    }

    @Override
    public void onSubmitSuccess() {
        EventBus.getDefault().post(new Marker());
    }
}
