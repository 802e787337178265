/*
 * Shows a school picker limited to the schools named in the fragment arguments. Above those
 * schools it puts an "all works" entry and, when the session has a school, the user's own school.
 * onCreate reads the allowed names and the preselected school from the arguments. filterSchools
 * narrows the loaded list and prepends the extra entries, and onDataLoaded then sets the letter
 * index and scrolls to the preselected school. Picking any entry posts a UserEvent and closes the
 * activity.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.ui.CityPickerPopup;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateSchoolFragment;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolFragment extends UpdateSchoolFragment implements
        CityPickerPopup.OnCitySelectedListener {

    //<editor-fold desc="Fields">

    public static String selectedCollegeKey = "SELECTED_COLLEGE";
    public static String allInCollegeKey = "ALL_IN_COLLEGE";
    /**
     * This label is both the display name of the top entry and a marker that is turned into an
     * empty school string when chosen.
     */
    public static String allWorksLabel = "全部作品";

    private ImageView iconView;
    private TextView titleView2;

    private List<String> schoolNames;
    private String selectedSchool;

    //</editor-fold>


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSchools();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
    }

    private void initViews(View v) {
        ViewUtils.findView(v, R.id.b33).setVisibility(View.GONE);
        iconView = (ImageView) ViewUtils.findView(v, R.id.b31);
        titleView2 = (TextView) ViewUtils.findView(v, R.id.b1j);
        iconView.setImageResource(R.drawable.tn);
        titleView2.setText("参赛学校");
    }

    private void loadSchools() {
        // getArguments() must be non-null, so the fragment has to be created with both argument
        // keys.
        selectedSchool = getArguments().getString(selectedCollegeKey);
        // 增加比赛的学校数据
        List<SchoolEntity> schoolEntityList = getArguments().getParcelableArrayList(allInCollegeKey);
        if (schoolEntityList != null) {
            schoolNames = new ArrayList<>(schoolEntityList.size());
            for (SchoolEntity schoolEntity : schoolEntityList) {
                schoolNames.add(schoolEntity.school);
            }
        } else {
            // A missing list gives an empty name list, so filterSchools keeps only the added
            // entries and its contains call does not fail on null.
            schoolNames = new ArrayList<>(2);
        }
    }


    @Override
    protected boolean isSchoolExcluded(SchoolEntity item) {
        // Choosing the "all works" entry sends an empty school, and any other entry sends its own
        // name. The method returns true after the activity is finished.
        String school = allWorksLabel.equals(item.school) ? "" : item.school;
        EventBus.getDefault().post(new UserEvent(8, school));
        getActivity().finish();
        return true;
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // Posting to the view queue lets this run after layout, so the last visible position is
        // real.
        letterListView.post(new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked")
                ArrayList<SchoolEntity> data = (ArrayList<SchoolEntity>) schoolAdapter.getDataList();
                // the letter index is only shown when the list does not fit on screen
                final boolean visible = layoutManager.findLastVisibleItemPosition() + 1 < data.size();
                // For example, with 20 entries and item 11 last on screen, 12 < 20, so the index
                // is shown.
                if(visible) {
                    ViewUtils.showView(letterListView);
                } else {
                    ViewUtils.hideView(letterListView);
                }

                if(!TextUtils.isEmpty(selectedSchool)) {
                    // Only the first match with a non-empty pyKey is used, and it is placed 200dp
                    // below the top.
                    for(int i = 0; i < data.size(); i++) {
                        if(data.get(i).school.equals(selectedSchool) && !TextUtils.isEmpty(data.get(i).pyKey)) {
                            layoutManager.scrollToPositionWithOffset(i, AndroidUtils.dip2px(FxApplication.appContext, 200.0F));
                            break;
                        }
                    }

                }
            }
        });
    }

    @Override
    protected List<SchoolEntity> filterSchools(List<SchoolEntity> schools) {
        // Schools keep their incoming order. A school is kept only if its name is in the argument
        // list.
        List<SchoolEntity> schoolEntities = new ArrayList<>(schoolNames.size() + 2);
        for (SchoolEntity item : schools) {
            if (schoolNames.contains(item.school)) {
                schoolEntities.add(item);
            }
        }

        if (TextUtils.isEmpty(UserSession.getSchool())) {
            schoolEntities.add(0, loadSchoolsJson());
            schoolAdapter.setSelectedSchool(allWorksLabel);
        } else {
            schoolEntities.add(0, createMySchoolEntity());
            // Both entries are inserted at 0, so "all works" ends first and the user's school
            // second. The highlight then goes to the preselected school.
            schoolEntities.add(0, loadSchoolsJson());
            schoolAdapter.setSelectedSchool(selectedSchool);
        }
        return schoolEntities;
    }


    private SchoolEntity loadSchoolsJson() {
        return new SchoolEntity(allWorksLabel, "", "$");
    }

    private SchoolEntity createMySchoolEntity() {
        return new SchoolEntity(UserSession.getSchool(), "我的学校", "$");
    }
}
