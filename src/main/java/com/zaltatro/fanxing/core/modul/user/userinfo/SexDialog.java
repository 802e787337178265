/*
 * Shows one wheel with two entries and records the entry the user last selects. setSex stores and
 * preselects a value. getSex returns that value or the latest wheel choice, and stays empty if
 * neither happened.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.content.Context;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.wheel.PickerView;

import java.util.ArrayList;
import java.util.List;

public class SexDialog extends BaseBottomDialog {
    private PickerView sexPicker;

    private String sex = "";

    public SexDialog(Context context) {
        super(context, R.style.cf);
        setTitle("");
    }

    @Override
    protected View getBodyView() {
        return createBodyView();
    }

    protected View createBodyView() {
        View bodyView = getLayoutInflater().inflate(R.layout.q_, null);
        initPicker(bodyView);
        return bodyView;
    }

    private void initPicker(View view) {
        List<String> sexList = new ArrayList<>();
        sexList.add("");//0
        sexList.add("");//1

        sexPicker = view.findViewById(R.id.b2s);
        sexPicker.setData(sexList);
        sexPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                sex = text;
            }
        });
    }

    /**
     * The value is stored as given, whatever the picker does with it, so getSex returns it until
     * the user scrolls.
     */
    public void setSex(String sex) {
        this.sex = sex;
        sexPicker.setSelected(sex);
    }

    public String getSex() {
        return sex;
    }
}
