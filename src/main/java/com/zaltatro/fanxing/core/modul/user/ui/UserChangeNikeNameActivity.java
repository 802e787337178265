/*
 * Edits the nickname: the save button checks the input against three rules in order and, if all
 * pass, posts the raw string on EventBus and closes; otherwise it shows the message of the first
 * rule that fails.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import de.greenrobot.event.EventBus;

/**
 * 修改昵称 Activity
 */
public class UserChangeNikeNameActivity extends BaseUIActivity implements View.OnClickListener {

    private FXInputEditText nicknameInput;//昵称输入框
    private Button saveButton;//保存按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_);
        setTitle("修改昵称");
        setDisplayHomeAsUpEnabled(true);

        nicknameInput = (FXInputEditText) findViewById(R.id.anl);
        saveButton = (Button) findViewById(R.id.wm);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wm:
                String newNikeName = nicknameInput.getText();
                if (validateNickname(newNikeName)) {
                    // The new name is posted as a plain String event, so it reaches subscribers to
                    // String events; nothing is stored here.
                    EventBus.getDefault().post(newNikeName);
                    this.finish();
                }
                break;
        }
    }

    /***
     * 校验昵称输入
     */
    private boolean validateNickname(String nickname) {
        boolean validated = true;
        int errorStr = 0;
        ValidateBean<Integer>[] validates = new ValidateBean[3];
        validates[0] = new ValidateBean<Integer>("isEmpty", R.string.yn, nickname);
        // Length rule with bounds 3 and 15.
        validates[1] = new ValidateBean<Integer>(false, "validateLength", R.string.yp,
                nickname, 3, 15);
        validates[2] = new ValidateBean<Integer>(false, "chineseAndLetterAndNumber",
                R.string.yq, nickname);
        for (ValidateBean<Integer> v : validates) {
            // A rule fails when StringValidate.validate returns true; the loop stops there and
            // keeps that rule's tag for the toast. Rule order decides the message, so an empty
            // name reports the empty-check message, not the length one.
            validated = !StringValidate.validate(v);
            if (!validated) {
                errorStr = v.tag;
                break;
            }
        }
        if (!validated) {
            ToastUtils.makeText(getActivity(), errorStr);
        }
        return validated;
    }
}
