/*
 * Offers a weight wheel from 30 to 100, which is 71 entries, using the same layout and view ids as
 * the height dialog, and keeps the last chosen entry as a string. setWeight stores and preselects
 * a value and falls back to 45 when given an empty one.
 */
package com.zaltatro.fanxing.core.modul.user.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.wheel.PickerView;

import java.util.ArrayList;
import java.util.List;

public class WeightDialog extends BaseBottomDialog {
    private PickerView weightPicker;
    private TextView hintView;
    private String weight;

    public WeightDialog(Context context) {
        super(context, R.style.cf);
        setTitle("");
    }

    @Override
    protected View getBodyView() {
        return createBodyView();
    }

    protected View createBodyView() {
        View bodyView = getLayoutInflater().inflate(R.layout.q7, null);
        initPicker(bodyView);
        return bodyView;
    }

    private void initPicker(View view) {
        List<String> value = new ArrayList<>();
        for (int i = 30; i <= 100; i++) {
            value.add(String.valueOf(i));
        }

        weightPicker = view.findViewById(R.id.b2l);
        weightPicker.setData(value);
        weightPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                weight = text;
            }
        });
        hintView = view.findViewById(R.id.b2m);
        hintView.setText("");
    }

    /**
     * A null argument throws NullPointerException on the first line.
     */
    public void setWeight(String value) {
        value = value.replace("","");
        value = TextUtils.isEmpty(value) ? "45" : value;
        weight = value;
        weightPicker.setSelected(value);
    }

    /**
     * The concatenation turns a field that was never set into the text null instead of returning
     * null.
     */
    public String getWeight() {
        return (weight+"");
    }
}
