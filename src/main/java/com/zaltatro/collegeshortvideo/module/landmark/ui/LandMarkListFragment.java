/*
 * Shows the landmarks of one school so the user can pick one, and returns the pick to the calling
 * activity under the "landmark" key. The arguments give the school and a preselected landmark.
 * After the views are bound, a single school request fills LandMarkAdapter, and the adapter's data
 * observer switches between the list and the empty state. When the signed-in user belongs to that
 * school, a custom row at the top opens LandMarkEditActivity, and any entity it returns is passed
 * straight back as the result. If no user is signed in, the activity finishes before any request
 * is made.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.protocol.SchoolRequest;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LandMarkListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LandMarkListFragment.class.getSimpleName();
    /**
     * onActivityResult acts only on this code, to clear the edit guard and forward the edited
     * landmark.
     */
    private static int REQUEST_CODE_EDIT = 160;//地标页面点击编辑按钮requestCode

    View topBar;
    View backButton;
    View confirmButton;
    RecyclerView recyclerView;
    View emptyView;

    private StatusViewHolder statusHelper;

    LandMarkAdapter adapter;
    private String schoolName;
    private LandMarkEntity selectedLandmark;
    private SchoolRequest dataLoader;

    /**
     * Set while a school request is in flight, so a placeholder retry cannot start a second
     * request; the callback's onFinish clears it.
     */
    private boolean isLoading = false;

    /**
     * 防止编辑按钮重复点击，在onActivityResult返回的时候置false
     */
    private boolean isEditing=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoader = new SchoolRequest(getActivity().getApplicationContext());

        // Both arguments are optional; without a school name the activity is finished below.
        if (getArguments() != null) {
            schoolName = getArguments().getString("extra_school");
            selectedLandmark = getArguments().getParcelable("extra_select_landmark");
        }

        if (TextUtils.isEmpty(schoolName)) {
            ToastUtils.makeText(getActivity(), R.string.bf);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topBar = view.findViewById(R.id.jv);
        backButton = view.findViewById(R.id.jw);
        confirmButton = view.findViewById(R.id.jx);
        confirmButton.setOnClickListener(this);
        emptyView = view.findViewById(R.id.y9);
        recyclerView = (RecyclerView) view.findViewById(R.id.ac);

        // The status helper is attached around the recycler view so that the loading, error,
        // refresh and empty states can replace it. Tapping its placeholder retries the load for
        // the same school.
        statusHelper = new StatusViewHolder(getActivity().getApplicationContext());
        statusHelper.attach(view, recyclerView);
        statusHelper.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLandmarks(schoolName);
            }
        });

        recyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity().getApplicationContext()));
        // Custom landmarks are enabled only when the signed-in user's school equals the school
        // shown; if the user info is missing, userSchool stays null and they are disabled.
        String userSchool = null;
        if (UserSession.isLoggedIn()) {
            if (UserSession.getUserInfo() != null) {
                userSchool = UserSession.getUserInfo().getSchool();
            }
            recyclerView.setAdapter(adapter = new LandMarkAdapter(getActivity().getApplicationContext(), (userSchool != null) && userSchool.equals(schoolName), new LandMarkAdapter.AdapterListener() {
                @Override
                public void onCustomClick() {

                    // Users who are not authenticated students (status 2) get the privilege dialog
                    // instead of the editor.
                    if(UserSession.getStudentStatus() != 2) {
                        AppNavigator.showLandmarkEditPrivilegeDialog(getActivity());
                    }else {
                        if(!isEditing) {
                            isEditing = true;
                            Intent intent = new Intent(getActivity(), LandMarkEditActivity.class);
                            LandMarkEntity landMarkEntity = new LandMarkEntity();//设置默认学校等信息
                            landMarkEntity.setSchool(schoolName);
                            intent.putExtra("landmark_data", landMarkEntity);
                            startActivityForResult(intent, REQUEST_CODE_EDIT);
                        }
                    }

                }

                @Override
                public void onItemClick(int position) {
                    finishWithLandmark(adapter.getItem(position));
                }
            }));
            // Must be set before the first setLandmarks call, because that call uses the selected
            // landmark to decide what to insert, and binding uses it to highlight a row.
            adapter.setSelectedLandmark(selectedLandmark);
            // The observer's onChanged runs on each notifyDataSetChanged from setLandmarks, which
            // keeps the empty state in step with the rows.
            adapter.registerAdapterDataObserver(dataObserver);

            // Makes the top bar as tall as the status bar; the cast requires the top bar's parent
            // to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            params.height = AndroidUtils.getStatusBarHeightFromWindow(mActivity);
            topBar.setLayoutParams(params);

            backButton.setOnClickListener(this);
        } else {
            getActivity().finish();
            return;
        }

        // Reached only for a signed-in user, because the else branch above returns early.
        loadLandmarks(schoolName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_EDIT) {
            // The guard is cleared for any result code, so cancelling the editor lets the custom
            // row open it again.
            isEditing = false;
            if(resultCode == Activity.RESULT_OK && data != null) {
                // A landmark returned from the editor ends the picker at once, with that entity as
                // the result.
                LandMarkEntity entity = data.getParcelableExtra("landmark_data");
                finishWithLandmark(entity);
            }
        }
    }

    /**
     * 完成地标选取时回传地标信息
     */
    private void finishWithLandmark(LandMarkEntity entity) {
        // The entity goes to the caller with RESULT_OK, and the activity finishes right after.
        Intent sendIntent = new Intent();
        sendIntent.putExtra("landmark", entity);
        getActivity().setResult(Activity.RESULT_OK, sendIntent);
        getActivity().finish();
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    /**
     * With the custom row enabled, the count is at least one after a load, so the empty state
     * appears only for users of another school.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            statusHelper.showEmptyState();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            statusHelper.showContent();
        }
    }

    private HttpProtocol.TypedListCallback<LandMarkEntity> loadListener = new HttpProtocol.TypedListCallback<LandMarkEntity>() {
        @Override
        public void onNetworkError() {
            showNetworkError();
        }

        @Override
        public void onFail(Integer errCode, String errMsg) {
            // This error code is handled as an empty result, so the list shows its empty state, or
            // only the custom row, instead of an error.
            if (errCode == 20006) {
                onItems(new ArrayList<LandMarkEntity>());
            } else {
                onLoadError(errCode, errMsg);
            }
        }

        @Override
        public void onItems(List<LandMarkEntity> items) {
            //为每个地标设置当前学校名
            if (items != null) {
                for (LandMarkEntity i : items) {
                    if (!TextUtils.isEmpty(schoolName)) {
                        i.setSchool(schoolName);
                    }
                }
                adapter.setLandmarks(items);
            }
        }

        @Override
        public void onFinish() {
            // Clearing the flag here is what lets a later placeholder tap start a new request.
            isLoading = false;
        }
    };

    /**
     * The code and message are not shown to the user; only the generic error state is displayed.
     */
    private void onLoadError(int errCode, String errMsg) {
        if (statusHelper != null) {
            statusHelper.showErrorState();
        }
    }

    private void showNetworkError() {
        if (statusHelper != null) {
            statusHelper.showRefreshState();
        }
    }

    /**
     * Apart from the log line, calls made while a request is pending do nothing.
     */
    private void loadLandmarks(String school) {
        DebugLog.infoTag(TAG, "pull " + school + " landmark");
        if (!isLoading) {
            statusHelper.showLoading();
            isLoading = true;
            dataLoader.requestSchool(school, loadListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes without setting a result; confirm finishes with RESULT_OK and an intent
        // that carries no landmark.
        switch (v.getId()) {
            case R.id.jw:
                getActivity().finish();
                break;
            case R.id.jx:
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds a reference to dataObserver, so the observer is unregistered here
        // along with cancelling and dropping the school request.
        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }

        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    @Override
    protected String getPageName() {
        return "地标选择页";
    }

    private static class LandMarkHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public LandMarkHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.jy);
        }
    }

    /**
     * Keeps the rows in display order: the optional custom row at index 0, then the preselected
     * landmark if the server list lacks it, then the server list.
     */
    private static final class LandMarkAdapter extends RecyclerView.Adapter<LandMarkHolder> {

        private final Context context;
        private final boolean customEnabled;
        private final AdapterListener listener;
        private List<LandMarkEntity> landmarks = new ArrayList<>();
        private LandMarkEntity selectedLandmark;


        public LandMarkAdapter(Context context, Boolean customEnabled, AdapterListener listener) {
            this.context = context;
            this.customEnabled = customEnabled;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the custom row, which exists only at position 0 and only when custom
            // landmarks are enabled.
            return customEnabled && position == 0 ? 1 : 0;
        }

        void setSelectedLandmark(LandMarkEntity entity) {
            selectedLandmark = entity;
        }

        /**
         * Rebuilds all rows. Example: with custom rows enabled, server list [A, B] and a selected
         * C equal to neither, the rows become [custom, C, A, B]; if C equals A, they become
         * [custom, A, B]. The selected landmark is inserted into the caller's own list, and
         * contains relies on LandMarkEntity.equals.
         */
        void setLandmarks(List<LandMarkEntity> datas) {
            landmarks.clear();

            if (customEnabled) {
                final LandMarkEntity customEntity = new LandMarkEntity();
                customEntity.setLandmark_name(context.getString(R.string.bg));
                landmarks.add(customEntity);
            }

            if (selectedLandmark != null && !datas.contains(selectedLandmark)) {
                datas.add(0, selectedLandmark);
            }

            landmarks.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public LandMarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LandMarkHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.b5, parent, false
                    )
            );
        }

        @Override
        public void onBindViewHolder(LandMarkHolder holder, int position) {

            final TextView nameView = holder.nameView;
            // Colors and listeners are set on every bind because holders are reused. The custom
            // row gets one color and other rows another, and a row whose id matches the selected
            // landmark's id overrides both; that check compares ids, not equals.
            int customHildeColor = context.getResources().getColor(R.color.pj);
            int normalHildeColor = context.getResources().getColor(R.color.pb);
            if (getItemViewType(position) == 1) {
                nameView.setTextColor(customHildeColor);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCustomClick();
                    }
                });
            } else {
                nameView.setTextColor(normalHildeColor);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the clicked view's layout params at click
                        // time. Because the custom row is part of landmarks, that position indexes
                        // getItem directly.
                        listener.onItemClick(
                                ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition()
                        );
                    }
                });
            }
            // 设置当前选中的地标
            if (selectedLandmark != null && landmarks.get(position).getLandmark_id() == selectedLandmark.getLandmark_id()) {
                nameView.setTextColor(context.getResources().getColor(R.color.z));
            }
            nameView.setText(landmarks.get(position).getLandmark_name());
        }

        @Override
        public int getItemCount() {
            return landmarks.size();
        }

        LandMarkEntity getItem(int position) {
            return landmarks.get(position);
        }

        /**
         * The fragment implements this: onCustomClick opens the editor or the privilege dialog,
         * and onItemClick finishes with the tapped landmark.
         */
        static interface AdapterListener {
            void onCustomClick();

            void onItemClick(int position);
        }
    }

}
