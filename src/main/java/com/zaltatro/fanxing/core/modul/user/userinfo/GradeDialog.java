/*
 * Offers a single wheel of 21 years counting down from the current year, and keeps the last
 * selected entry as the grade. The list is built while the base constructor asks for the body
 * view. The grade field's empty initial value is applied after that, which causes no harm because
 * the picker only writes the field when the user scrolls. setGrade preselects a value, and
 * getGrade returns either that value or the latest wheel selection.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.content.Context;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.wheel.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GradeDialog extends BaseBottomDialog {
    private PickerView gradePicker;

    private String grade = "";

    public GradeDialog(Context context) {
        super(context, R.style.cf);
        setTitle("");
    }

    @Override
    protected View getBodyView() {
        return createBodyView();
    }

    protected View createBodyView() {
        View bodyView = getLayoutInflater().inflate(R.layout.q9, null);
        initPicker(bodyView);
        return bodyView;
    }

    private void initPicker(View view) {
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        // Sets a floor of 2018 for the newest year, so with an earlier device clock the list still
        // runs from 2018 down to 1998.
        if (currYear < 2018) {
            currYear = 2018;
        }
        // Entries run newest first: with current year 2024 the list is 2024, 2023, down to 2004.
        List<String> sexList = new ArrayList<>();
        sexList.add((currYear) + "");
        sexList.add((currYear - 1) + "");
        sexList.add((currYear - 2) + "");
        sexList.add((currYear - 3) + "");
        sexList.add((currYear - 4) + "");
        sexList.add((currYear - 5) + "");
        sexList.add((currYear - 6) + "");
        sexList.add((currYear - 7) + "");
        sexList.add((currYear - 8) + "");
        sexList.add((currYear - 9) + "");
        sexList.add((currYear - 10) + "");
        sexList.add((currYear - 11) + "");
        sexList.add((currYear - 12) + "");
        sexList.add((currYear - 13) + "");
        sexList.add((currYear - 14) + "");
        sexList.add((currYear - 15) + "");
        sexList.add((currYear - 16) + "");
        sexList.add((currYear - 17) + "");
        sexList.add((currYear - 18) + "");
        sexList.add((currYear - 19) + "");
        sexList.add((currYear - 20) + "");

        gradePicker = view.findViewById(R.id.b2s);
        gradePicker.setData(sexList);
        gradePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                grade = text;
            }
        });
    }

    /**
     * Stores the value directly, so getGrade returns it even if the user never touches the wheel.
     */
    public void setGrade(String grade) {
        this.grade = grade;
        gradePicker.setSelected(grade);
    }

    public String getGrade() {
        return grade;
    }
}
