/*
 * Lets a signed-in user change their password using three masked inputs: old, new and
 * confirmation. Any text change re-checks whether the submit button is enabled, and each checkbox
 * switches its own input between plain and masked display. A submit click runs validateInput
 * first. Only if it passes is the button briefly disabled and submitPasswordChange called. That
 * method checks that the two new entries match, hashes the old and new passwords with MD5 and
 * passes them to UserHelper.changePassword while a loading dialog shows. On success the settings
 * screen is brought back to the top and the host activity finishes.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.zaltatro.fanxing.core.common.utils.ButtonUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Util;

public class SVUpdatePwdFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onViewCreated, where the listeners that read them are also registered, so they
     * are non-null whenever a listener runs.
     */
    private FXInputEditText oldPwdInput, newPwdInput, confirmPwdInput;
    private CheckBox oldPwdToggle, newPwdToggle, confirmPwdToggle;
    private Button submitButton;
    /**
     * Created by showLoading on the first submit and reused afterwards; null until then.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; view lookup and listener wiring happen in onViewCreated.
        return inflater.inflate(R.layout.q5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPwdInput = findView(view, R.id.b2g);
        newPwdInput = findView(view, R.id.aza);
        confirmPwdInput = findView(view, R.id.aze);

        oldPwdToggle = findView(view, R.id.b2i);
        newPwdToggle = findView(view, R.id.azc);
        confirmPwdToggle = findView(view, R.id.azg);
        submitButton = findView(view, R.id.azh);

        // One shared listener serves all three toggles and tells them apart by view id.
        oldPwdToggle.setOnCheckedChangeListener(toggleListener);
        newPwdToggle.setOnCheckedChangeListener(toggleListener);
        confirmPwdToggle.setOnCheckedChangeListener(toggleListener);

        submitButton.setOnClickListener(this);

        // All three inputs share one watcher, so editing any of them recomputes the enabled state
        // from all three.
        oldPwdInput.setOnTextChanged(textWatcher);
        newPwdInput.setOnTextChanged(textWatcher);
        confirmPwdInput.setOnTextChanged(textWatcher);
    }

    FXInputEditText.OnTextChangedListener textWatcher = new FXInputEditText.OnTextChangedListener() {

        @Override
        public void onTextChanged(String s) {
            // Enables the button only when no field is empty. For example, old and new filled but
            // confirmation empty keeps it disabled. Content rules are checked later, in
            // validateInput.
            if (oldPwdInput.getText().length() > 0 &&
                newPwdInput.getText().length() > 0 &&
                confirmPwdInput.getText().length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TransformationMethod method;
            // Checked shows the text as typed, while unchecked masks it again with
            // PasswordTransformationMethod.
            if (isChecked) {
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                method = PasswordTransformationMethod.getInstance();
            }
            // Each toggle id maps to exactly one input; any other id changes nothing.
            switch (buttonView.getId()) {
                case R.id.b2i:
                    oldPwdInput.getEditText().setTransformationMethod(method);
                    break;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.azh:// 确定
                PositionCount<Boolean, Integer> sv = validateInput();
                if (sv.first) {
                    // Blocks further taps for 1000 ms, so one click sends a single change request.
                    ButtonUtils.disableTemporarily(submitButton, 1000L);

                    submitPasswordChange();
                } else {
                    // sv.second holds the string resource id of the first rule that failed.
                    ToastUtils.makeText(getActivity(), sv.second);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the rules in array order and stops at the first one for which StringValidate.validate
     * returns true, returning (false, that rule's tag). If none match, it returns (true, 0).
     * Because of this order, an empty new password shows the R.string.yh message rather than the
     * length message. The length rule for the new password takes the bounds 6 and 16. Whether the
     * new password equals the confirmation is checked in submitPasswordChange, not here.
     */
    public PositionCount<Boolean, Integer> validateInput() {
        String oldpwd = oldPwdInput.getText();
        String pwd = newPwdInput.getText();
        String mPwdConfirm = confirmPwdInput.getText();
        boolean valid = true;
        ValidateBean<Integer>[] validates = new ValidateBean[]{
                new ValidateBean<Integer>("isEmpty", R.string.yi, oldpwd),
                new ValidateBean<Integer>("isEmpty", R.string.yh, pwd),
                new ValidateBean<Integer>(false, "validateLength", R.string.yt, pwd, 6, 16),
                new ValidateBean<Integer>(false, "lettersAndNumbers", R.string.yr, pwd),
                new ValidateBean<Integer>("isEmpty", R.string.ys, mPwdConfirm),
                new ValidateBean<Integer>(false, "lettersAndNumbers", R.string.yr, mPwdConfirm),
        };
        // Stays 0 when every rule passes, paired with valid = true.
        int strResId = 0;
        for (ValidateBean<Integer> v : validates) {
            if (StringValidate.validate(v)) {
                strResId = v.tag;
                valid = false;
                break;
            }
        }
        return new PositionCount<>(valid, strResId);
    }

    /**
     * 提交密码修改
     */
    private void submitPasswordChange() {
        // 输入验证
        String oldpwd = oldPwdInput.getText().trim();
        // The values compared and hashed here are trimmed, while validateInput checked the
        // untrimmed text.
        String pwd = newPwdInput.getText().trim();
        String pwdConfirm = confirmPwdInput.getText().trim();
        // A mismatch stops here with a toast, before any focus change, hashing or network call.
        if (!pwd.equals(pwdConfirm)) {
            ToastUtils.makeLongText(getActivity(), R.string.z6);
            return;
        }
        oldPwdInput.clearFocus();
        newPwdInput.clearFocus();
        confirmPwdInput.clearFocus();
        // Only the MD5 digests of the trimmed passwords are passed on to the request.
        oldpwd = Md5Util.md5(oldpwd);
        pwd = Md5Util.md5(pwd);

        // Each callback path dismisses this dialog, unless the host is already invalid.
        showLoading();
        UserHelper.changePassword(getContext(), UserSession.getKugouId(), oldpwd, pwd, new UserHelper.ResultCallback() {
            @Override
            public void onSuccess() {
                // The reply can arrive after the fragment has left its activity; returning early
                // keeps getActivity() from being used then.
                if (isHostInvalid())
                    return;
                dismissLoading();
                ToastUtils.makeLongText(getActivity(), R.string.a2e);
                Intent intent = new Intent(getActivity(), SettingMainActivity.class);
                // CLEAR_TOP returns to an existing SettingMainActivity in the task and closes the
                // screens above it; finish then closes this host as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFail(String errorMsg) {
                if (isHostInvalid())
                    return;
                // An empty or null message falls back to the generic failure string; any other
                // message is shown as given.
                if ("".equals(errorMsg) || errorMsg == null) {
                    ToastUtils.makeLongText(getActivity(), R.string.a2d);
                } else {
                    ToastUtils.makeLongText(getActivity(), errorMsg);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The first call creates and shows the dialog through DialogUtils; later calls re-show the
        // same instance.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity(), true);
        } else {
            loadingDialog.show();
        }
    }
}
