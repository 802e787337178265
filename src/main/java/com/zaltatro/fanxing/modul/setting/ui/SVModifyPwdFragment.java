/*
 * Lets the user set a new password by entering it twice. Two check boxes toggle masking on their
 * input fields through one shared listener. On submit, validatePasswords runs an ordered list of
 * rules and returns the message of the first one that fails. If all rules pass and both entries
 * match, the MD5 of the trimmed new password goes to UserHelper.changePassword, and success
 * returns to SettingMainActivity.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ButtonUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Util;

public class SVModifyPwdFragment extends BaseFragment implements View.OnClickListener {
    private FXInputEditText newPwdInput;
    private FXInputEditText confirmPwdInput;
    private Button submitButton;
    /**
     * Checked shows the text as typed and unchecked masks it; the box id picks which of the two
     * fields changes.
     */
    CompoundButton.OnCheckedChangeListener visibilityToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TransformationMethod method = isChecked ? HideReturnsTransformationMethod
                    .getInstance() : PasswordTransformationMethod
                    .getInstance();
            switch (buttonView.getId()) {
                case R.id.azc:
                    newPwdInput.getEditText().setTransformationMethod(method);
                    break;

                case R.id.azg:
                    confirmPwdInput.getEditText().setTransformationMethod(method);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newPwdInput = (FXInputEditText) findView(view, R.id.aza);
        confirmPwdInput = (FXInputEditText) findView(view, R.id.aze);
        CheckBox mNewCheckBox = (CheckBox) findView(view, R.id.azc);
        CheckBox mConfirmCheckBox = (CheckBox) findView(view, R.id.azg);
        submitButton = (Button) findView(view, R.id.azh);
        mNewCheckBox.setOnCheckedChangeListener(visibilityToggleListener);
        mConfirmCheckBox.setOnCheckedChangeListener(visibilityToggleListener);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.azh:
                PositionCount<Boolean, Integer> sv = validatePasswords();
                // A valid pair whose entries differ shows z6, and a valid matching pair is
                // submitted. Otherwise the message id from the first failed rule is shown. The
                // comparison uses the untrimmed text.
                if (sv.first && !TextUtils.equals(newPwdInput.getText(), confirmPwdInput.getText())) {
                    ToastUtils.makeLongText(getActivity(), R.string.z6);
                } else if (sv.first) {
                    ButtonUtils.disableTemporarily(submitButton, 1000);
                    onModifySuccess();
                } else {
                    ToastUtils.makeText(getActivity(), sv.second);
                }
                break;
        }
    }

    /**
     * Returns (true, 0) when no rule trips. Otherwise it returns (false, tag of the first rule for
     * which StringValidate.validate returns true), and later rules are not evaluated. The order
     * decides which message wins: every new-password rule comes before the confirm rules, so an
     * empty new password reports zv even if the confirm field is also empty. Only the new password
     * goes to validateLength, with 6 and 16.
     */
    public PositionCount<Boolean, Integer> validatePasswords() {
        boolean valid = true;
        int strResId = 0;
        String pwd = newPwdInput.getText();
        String mPwdConfirm = confirmPwdInput.getText();
        @SuppressWarnings("unchecked") ValidateBean<Integer>[] validates = new ValidateBean[]{
                new ValidateBean<Integer>("isEmpty", R.string.zv,
                        new Object[]{pwd}),
                new ValidateBean<Integer>(false, "validateLength",
                        R.string.yt, new Object[]{pwd, 6, 16}),
                new ValidateBean<Integer>(false, "lettersAndNumbers",
                        R.string.yr, new Object[]{pwd}),
                new ValidateBean<Integer>("isEmpty", R.string.ys,
                        new Object[]{mPwdConfirm}),
                new ValidateBean<Integer>(false, "lettersAndNumbers",
                        R.string.yr, new Object[]{mPwdConfirm})};
        for (ValidateBean<Integer> v : validates) {
            if (StringValidate.validate(v)) {
                strResId = v.tag;
                valid = false;
                break;
            }
        }
        return new PositionCount<Boolean, Integer>(valid, strResId);
    }

    // 修改成功 -- an account without a password sets one as a change from the empty password
    private void onModifySuccess() {
        // The old password is "" and the new one is the MD5 of the trimmed input; the user id
        // comes from UserSession.
        UserHelper.changePassword(getContext(), UserSession.getKugouId(), "",
                Md5Util.md5(newPwdInput.getText().trim()), new UserHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                // Both callbacks do nothing once isHostInvalid() reports the host gone.
                if (isHostInvalid())
                    return;
                ToastUtils.makeLongText(getActivity(), R.string.a2e);
                Intent intent = new Intent(getActivity(), SettingMainActivity.class);
                // With CLEAR_TOP, an existing SettingMainActivity in the task is brought forward
                // and the activities above it are closed; this one also finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFail(String errorMsg) {
                if (isHostInvalid())
                    return;
                // Shows the server message when there is one, otherwise the a2d string.
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.makeLongText(getActivity(), R.string.a2d);
                } else {
                    ToastUtils.makeLongText(getActivity(), errorMsg);
                }
            }
        });
    }
}
