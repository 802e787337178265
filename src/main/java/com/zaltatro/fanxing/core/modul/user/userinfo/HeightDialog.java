/*
 * Offers a height wheel from 120 to 220 in steps of one, which is 101 entries, and keeps the last
 * chosen entry as a string. setHeight stores and preselects a value and falls back to 165 when
 * given an empty one, so callers should use it before showing the dialog.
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

public class HeightDialog extends BaseBottomDialog {
    private PickerView heightPicker;
    private TextView hintView;
    private String height;

    public HeightDialog(Context context) {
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
        for (int i = 120; i <= 220; i++) {
            value.add(String.valueOf(i));
        }

        heightPicker = view.findViewById(R.id.b2l);
        heightPicker.setData(value);
        heightPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                height = text;
            }
        });
        hintView = view.findViewById(R.id.b2m);
        hintView.setText("");
    }

    /**
     * A null argument throws NullPointerException on the first line.
     */
    public void setHeight(String value) {
        value = value.replace("","");
        value = TextUtils.isEmpty(value) ? "165" : value;
        height = value;
        heightPicker.setSelected(value);
    }

    /**
     * The concatenation turns a field that was never set into the text null instead of returning
     * null.
     */
    public String getHeight() {
        return (height+"");
    }
}
