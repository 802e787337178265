/*
 * Runs a phone-number screen in one of eight modes picked by the KEY_FROM_SOURCE argument: binding
 * a phone, re-verifying a bound phone, changing the bound phone, optional binding with a skip
 * button, and binding while logging in with account and password. onCreate reads the mode and its
 * extras, and updateModeUi turns the mode into a business type, hint text, submit label and
 * password-row visibility. The send-code button goes through sendMobileCode, which can fall back
 * to a captcha dialog; on success it starts an SMS observer that fills the code field and a
 * FragmentHandler countdown on the button. submit sends each mode to its own request method, and
 * bind and change results meet in onBindSuccess. fromSource and businessType are set before any
 * request and read by every later step.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.coremodule.login.verify.LoginVerifyHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.modul.user.model.PhoneRequest;
import com.zaltatro.fanxing.core.modul.user.helper.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.core.protocol.user.MobileChangeProtocol;
import com.zaltatro.fanxing.core.protocol.user.MobileLoginProtocol;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Acts as its own click listener: initViews passes this to findViewAndClick, so the send-code and
 * submit buttons arrive in onClick.
 */
public class SVBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private Button sendCodeButton;
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private FXInputEditText passwordInput;
    private FragmentHandler handler;
    private PopupWindow loadingPopup;
    /**
     * FragmentHandler decrements this once per tick. The first countdown starts from 60, and
     * MSG_SEND_CODE_PREPAREING sets it to 30, so every later send counts down from 30.
     */
    private int countdownSeconds = 60; // 验证码发送冷却时间，单位：秒
    private LoginVerifyHelper captchaDialog;

    /**
     * Checks the phone and code inputs before each request. After a successful send it also
     * watches incoming SMS, until onDestroy unregisters it.
     */
    private SmsCodeReader smsReceiver;

    private Button submitButton;

    private View passwordLayout;
    private View passwordDivider;
    /**
     * The mode, 1 to 8, which is 1 when no arguments are given. updateModeUi, submit,
     * autoSendCode, setupTopBar, onBindSuccess and verifyMobileCode each branch on it.
     */
    private int fromSource = 1;
    private String phoneNumber;
    /**
     * Set only in mode 6 from the previous step's extras and passed to changeMobile with the new
     * phone and code. Both stay empty in every other mode.
     */
    private String oldPhone = "";
    private String oldValidateCode = "";

    /**
     * Filled only in mode 8 and passed unchanged to loginByPasswordAndMobile. The password arrives
     * already hashed, so it is not hashed again.
     */
    private String account;
    private String passwordMd5;

    /**
     * Blocks bindAndLogin from starting a second login while one is pending. Each of the three
     * listener callbacks clears it, but only while the host is still valid.
     */
    private boolean submitting = false;

    private TextView hintView;

    /**
     * Sent with every code request and code check. updateModeUi sets it to 2 for the binding modes
     * and to 4 for modes 3 and 5. It stays 0 only if the mode matches no case.
     */
    private int businessType;

    /**
     * Reads the mode and its extras, then builds the SMS reader and the handler. The handler must
     * exist before any loading popup is dismissed or any countdown message is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSource = bundle.getInt("KEY_FROM_SOURCE", 1);
            if (fromSource == 8) {
                account = bundle.getString("KEY_USER_ACCOUNT");
                passwordMd5 = bundle.getString("KEY_USER_PWDMD");
                // Modes 8 and 6 need both of their extras. finish() only asks for the activity to
                // close, so the rest of onCreate still runs after the toast.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwordMd5)) {
                    ToastUtils.makeText(getContext(), "数据异常，请返回重新输入账号密码");
                    getActivity().finish();
                }
            } else if (fromSource == 5) {
                phoneNumber = bundle.getString("KEY_USER_PHONE");
            } else if (fromSource == 6) {
                oldPhone = bundle.getString("KEY_OLD_PHONE_NUMBER");
                oldValidateCode = bundle.getString("KEY_OLD_VALIDATE_CODE");
                if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(oldValidateCode)) {
                    ToastUtils.makeText(getContext(), "数据异常，请返回重新输入账号密码");
                    getActivity().finish();
                }
            }

        }
        // In mode 7 setupTopBar casts the host to BaseUIActivity, so this fragment must be hosted
        // by that activity type.
        setupTopBar();

        // Both are created here, before onViewCreated, because autoSendCode in initViews uses
        // smsReceiver, and the send callbacks post to handler.
        smsReceiver = new SmsCodeReader(getActivity());
        handler = new FragmentHandler(this);
    }

    /**
     * Recolours the top bar and its title bar only in the skippable mode 7. Other modes keep the
     * host's colours.
     */
    private void setupTopBar() {
        if (fromSource == 7) {
            ((BaseUIActivity) getActivity()).getTopBar().setBackgroundResource(R.color.s7);
            ((BaseUIActivity) getActivity()).getTopBar().getTitleBar().setBackgroundResource(R.color.s7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops SMS watching when the fragment goes away, so no further codes are written into a
        // destroyed view.
        if (smsReceiver != null) {
            smsReceiver.unregisterObserver();
        }
    }

    /**
     * Finds the views, wires clicks and listeners, then applies the mode. This must run after
     * onCreate, because updateModeUi reads fromSource and the extras that onCreate stored.
     */
    private void initViews(View view) {
        hintView = (TextView) findView(view, R.id.avc);
        phoneInput = (FXInputEditText) findView(view, R.id.avd);
        codeInput = (FXInputEditText) findView(view, R.id.ave);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        sendCodeButton = (Button) findViewAndClick(view, R.id.x9, this);
        findViewAndClick(view, R.id.avb, this);

        submitButton = (Button) findViewAndClick(view, R.id.avj, this);

        // Together with the code-field listener, this keeps submit enabled only while both fields
        // are non-empty. For example, phone "138" and an empty code leave it disabled, and typing
        // "1" into the code enables it. The starting state comes from the layout.
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String str) {
                if (str.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (codeInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String str) {
                if (str.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (phoneInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });

        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        codeInput.getEditText().setPadding(0, 0, 0, 0);
        passwordInput = (FXInputEditText) findView(view, R.id.avg);
        CheckBox pwdViewMode = (CheckBox) findView(view, R.id.avh);
        // Checked shows the password as plain text and unchecked masks it again. Only the
        // transformation changes, so the typed text is kept.
        pwdViewMode.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.getEditText().setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.getEditText().setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
            }
        });

        passwordLayout = findView(view, R.id.avf);
        passwordDivider = findView(view, R.id.avi);

        // The order matters. updateModeUi sets businessType and, in mode 5, fills phoneInput from
        // phoneNumber, and autoSendCode reads both.
        updateModeUi();
        autoSendCode();
    }

    /**
     * Resets businessType to 0, then fills in hint, label and type for the mode. A mode outside 1
     * to 8 ends with type 0, a hidden hint and the label "完成".
     */
    private void updateModeUi() {
        String hintTitle = "";
        String finisBtnTitle = "完成";
        businessType = 0;
        switch (fromSource) {
            case 1: {
                // The password row becomes visible only when a partner id is non-zero. Otherwise
                // it keeps the layout's own visibility, and submit then binds with an empty
                // password.
                if (UserSession.getPartnerId() != 0 || UserSession.getBindPhonePartnerId() != 0) {// 第三方登录需要密码
                    passwordLayout.setVisibility(View.VISIBLE);
                    passwordDivider.setVisibility(View.VISIBLE);
                }
                businessType = 2;
                finisBtnTitle = getResources().getString(R.string.ac3);
                break;
            }
            case 2: {
                if (UserSession.getPartnerId() != 0 || UserSession.getBindPhonePartnerId() != 0) {// 第三方登录需要密码
                    passwordLayout.setVisibility(View.VISIBLE);
                    passwordDivider.setVisibility(View.VISIBLE);
                    finisBtnTitle = getResources().getString(R.string.ac3);
                } else {
                    finisBtnTitle = getResources().getString(R.string.act);
                    hintTitle = getResources().getString(R.string.ac_);
                }
                businessType = 2;
                break;
            }
            case 3: {
                hintTitle = getResources().getString(R.string.aca);
                businessType = 4;
                finisBtnTitle = getResources().getString(R.string.act);
                break;
            }
            case 4: {
                hintTitle = getResources().getString(R.string.acd);
                businessType = 2;
                finisBtnTitle = getResources().getString(R.string.act);
                break;
            }
            case 5: {
                // 校验已绑定的手机号，手机号不可编辑
                hintTitle = getResources().getString(R.string.ace);
                // Mode 5 shows the phone from the extras as fixed, right-aligned text with no
                // clear icon and an edit field that cannot be changed.
                phoneInput.setShowClearIcon(false);
                phoneInput.setText(phoneNumber);
                phoneInput.getEditText().setEnabled(false);
                phoneInput.getEditText().setTextColor(getResources().getColor(R.color.rh));
                phoneInput.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                businessType = 4;
                finisBtnTitle = getResources().getString(R.string.act);
                break;
            }
            case 6: {
                // 更换绑定手机
                businessType = 2;
                finisBtnTitle = getResources().getString(R.string.ac3);
                hintTitle = getResources().getString(R.string.acb);
                break;
            }
            case 7: {
                // 可跳过的绑定手机
                businessType = 2;
                finisBtnTitle = getResources().getString(R.string.abr);
                hintTitle = getResources().getString(R.string.ac5);
                // Mode 7 adds a "跳过" view to the top bar. That view closes the screen without
                // binding.
                addSkipButton();
                break;
            }
            case 8: {
                // 账号密码登录时绑定手机
                finisBtnTitle = getResources().getString(R.string.ac3);
                businessType = 2;
                hintTitle = getResources().getString(R.string.ac8);
                break;
            }
        }
        // An empty hint hides the hint view entirely, so modes 1 and 8 and the partner branch of
        // mode 2 show no hint line.
        if (!TextUtils.isEmpty(hintTitle)) {
            hintView.setText(hintTitle);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        submitButton.setText(finisBtnTitle);
    }

    /**
     * The skip view has 15dp horizontal and 10dp vertical padding, converted to pixels. It is
     * placed through the core BaseUIActivity's setTopRightView, so the host must be that type here
     * as well.
     */
    private void addSkipButton() {
        TextView rightView = new TextView(getContext());
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        rightView.setTextColor(getResources().getColor(R.color.s3));
        rightView.setText("跳过");
        int ph = AndroidUtils.dpToPx(getContext(), 15f);
        int pv = AndroidUtils.dpToPx(getContext(), 10f);
        rightView.setPadding(ph, pv, ph, pv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        ((com.zaltatro.fanxing.core.common.base.BaseUIActivity) getActivity()).setTopRightView(rightView, lp);

        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // ClickDelayHelper can reject a click as too close to the previous one, so fast double
        // taps do not send two codes or two submits.
        if (!ClickDelayHelper.allowClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.wy: {
                AndroidUtils.hideKeyboardForFocus(getActivity());
                break;
            }
            case R.id.x9: {
                String mobile = phoneInput.getText().trim();
                // A code is requested only when checkPhoneNumber accepts the trimmed input.
                // businessType comes from updateModeUi.
                if (smsReceiver.checkPhoneNumber(mobile)) {
                    sendMobileCode(mobile, businessType, null, null);
                }
                break;
            }
            case R.id.avj: {
                submit();
            }
            break;
        }

    }

    /**
     * Only mode 5 sends a code without a tap, to the phone that updateModeUi put into phoneInput
     * from the extras.
     */
    private void autoSendCode() {
        if (fromSource == 5) { // 自动向bundle中传入的手机号发送验证码
            String mobile = phoneInput.getText().trim();
            if (smsReceiver.checkPhoneNumber(mobile)) {
                sendMobileCode(mobile, businessType, null, null);
            }
        }
    }

    /**
     * Runs three validators in order: empty, length between 6 and 16, and letters and numbers. The
     * first one for which StringValidate.validate returns true is treated as the failure, and its
     * string resource becomes the second value. For example, an empty password gives (false,
     * R.string.yh), and a password that trips none of them gives (true, 0).
     */
    public PositionCount<Boolean, Integer> validatePassword(String password) {
        boolean check = true;
        int tips = 0;
        ValidateBean<Integer>[] validates = new ValidateBean[]{
                new ValidateBean<Integer>("isEmpty", R.string.yh, password),
                new ValidateBean<Integer>(false, "validateLength", R.string.yt, password, 6, 16),
                new ValidateBean<Integer>(false, "lettersAndNumbers", R.string.yr, password)};
        for (ValidateBean<Integer> validateBean : validates) {
            if (StringValidate.validate(validateBean)) {
                tips = validateBean.tag;
                check = false;
                break;
            }
        }
        return new PositionCount<Boolean, Integer>(check, tips);
    }

    /**
     * Both the phone check and the non-empty code check must pass before any mode branch runs.
     * Mode 8 reads and checks the fields again inside bindAndLogin.
     */
    private void submit() {
        AndroidUtils.hideKeyboardForFocus(getActivity());
        final String phone = phoneInput.getText().trim();
        String mobileCode = codeInput.getText().trim();
        if (smsReceiver.checkPhoneNumber(phone)
                && smsReceiver.checkCodeNotEmpty(mobileCode)) {
            switch (fromSource) {
                case 1:
                case 2: {
                    // With no partner ids the phone is bound without a password. Otherwise the
                    // password row is required, and it is validated and MD5-hashed before the
                    // token bind.
                    if (UserSession.getPartnerId() == 0
                            && UserSession.getBindPhonePartnerId() == 0) {
                        // 直接绑定，不需要密码
                        bindMobile((int) UserSession.getKugouId(), "", phone, mobileCode);
                    } else {
                        String password = passwordInput.getText().trim();
                        PositionCount<Boolean, Integer> result = validatePassword(password);
                        if (!result.first) {
                            // On failure, result.second holds a string resource id, so the toast
                            // shows that validator's message.
                            ToastUtils.makeText(getActivity(), result.second);
                        } else {
                            bindMobileWithToken((int) UserSession.getKugouId(), Md5Util.md5(password),
                                    phone, mobileCode, UserSession.getToken());
                        }
                    }
                    break;
                }
                case 4: {
                    bindMobile((int) UserSession.getKugouId(), "", phone, mobileCode);
                    break;
                }
                case 3:
                // Modes 3 and 5 only check the code against the phone and bind nothing. The next
                // screen depends on the mode.
                case 5: { // 已绑定手机，验证绑定手机号是否能收到验证码
                    verifyMobileCode(phone, mobileCode);
                    break;
                }
                case 6: { // 换绑手机
                    // Mode 6 sends the old phone and old code kept from onCreate together with the
                    // new pair.
                    changeMobile((int) UserSession.getKugouId(), oldPhone, phone, oldValidateCode, mobileCode);
                    break;
                }
                case 7: {
                    bindMobile((int) UserSession.getKugouId(), "", phone, mobileCode);
                    break;
                }
                case 8: {
                    bindAndLogin();
                    break;
                }
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号码
     */
    private void sendMobileCode(String phone, int businessType, String verifyCode, String verifyKey) {
        // Shows the loading popup, then requests the code, sending an empty user name when no user
        // is logged in. verifyCode and verifyKey are null on a first try and are filled only when
        // the captcha dialog calls this method again.
        showLoadingDialog();
        UserInfo currentUser = UserSession.getCurrentUser();
        VerifyCodeProtocol2 sendMobileCodeProtocol = new VerifyCodeProtocol2(getActivity());
        sendMobileCodeProtocol.sendCode(phone, businessType, verifyCode, verifyKey,
                currentUser != null ? currentUser.getUserName() : "", new VerifyCodeProtocol2.SendCodeCallback() {

                    @Override
                    public void onSendSuccess(int count, int businessId) {
                        ToastUtils.makeTextWithGravity(FxApplication.appContext,
                                R.string.ado, Gravity.CENTER);
                        // Each successful send registers the observer again. Any code it reads
                        // from an SMS goes straight into codeInput, and the null check covers a
                        // view that is already gone.
                        smsReceiver.registerObserver(handler, new SmsCodeReader.SmsCodeListener() {

                            @Override
                            public void onCodeReceived(String code) {
                                if (codeInput != null) {
                                    codeInput.setText(code);
                                }
                            }
                        });
                        sendCodeButton.setEnabled(false);
                        // MSG_SEND_CODE_SUCCESS starts the countdown that keeps the button
                        // disabled until MSG_SEND_CODE_PREPAREING enables it again.
                        handler.sendEmptyMessage(MSG_SEND_CODE_SUCCESS);
                        dismissLoadingDialog();
                        dismissCaptchaDialog();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // No toast is shown once the host activity is gone or finishing.
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        String errMsg = TextUtils.isEmpty(errorMsg) ? "发送验证码失败" : errorMsg;
                        ToastUtils.makeTextWithGravity(getActivity(), errMsg, Gravity.CENTER);
                        // These three codes open the captcha dialog, whose result sends the code
                        // again with a captcha. Any other code only shows the message.
                        if (code == 30709 || code == 20021 || code == 20020) {
                            showCaptchaDialog(phone, businessType);
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNotLoggedIn() {
                        ToastUtils.makeText(getActivity(), R.string.ge);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 验证手机
     */
    private void verifyMobileCode(String mobile, String code) {
        // Checks the code with the current businessType. On success, mode 3 opens set-password,
        // and any other mode, in practice 5, opens change-password. Each callback does nothing
        // once isHostInvalid reports the host gone.
        showLoadingDialog();

        VerifyCodeProtocol2 mKugouSendMobileCodeProtocol = new VerifyCodeProtocol2(getContext());
        mKugouSendMobileCodeProtocol.checkCode(mobile, businessType, code, new VerifyCodeProtocol2.CheckCodeCallback() {
            @Override
            public void onSuccess() {
                if (!isHostInvalid()) {
                    dismissLoadingDialog();
                    if (fromSource == 3) {
                        AppNavigator.openSetPassword(getActivity());
                    } else {
                        AppNavigator.openChangePassword(getActivity());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!isHostInvalid()) {
                    dismissLoadingDialog();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.makeText(getActivity(), errorMsg);
                    } else {
                        ToastUtils.makeText(getActivity(), R.string.io);
                    }
                }

            }

            @Override
            public void onNotLoggedIn() {
                if (!isHostInvalid()) {
                    dismissLoadingDialog();
                    ToastUtils.makeText(getActivity(), R.string.iu);
                }
            }

        });
    }

    /**
     * The dialog is created once and then reused. Its callback keeps the phone and businessType
     * from the first call, and later calls only show it again if it is hidden.
     */
    private void showCaptchaDialog(final String phone, final int businessType) {
        if (captchaDialog == null) {
            captchaDialog = new LoginVerifyHelper(getActivity(), new LoginVerifyHelper.LoginCodeCallback() {
                @Override
                public void onVerifyCodeReceived(String verifyCode, String verifyKey) {
                    // Both captcha values must be non-empty to send again. The extra
                    // showLoadingDialog does nothing while sendMobileCode's popup is still
                    // showing.
                    if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
                        sendMobileCode(phone, businessType, verifyCode, verifyKey);
                        showLoadingDialog();
                    }

                }
            });
            captchaDialog.show();
        } else {
            if (!captchaDialog.isShowing()) {
                captchaDialog.show();
            }
        }
    }

    private void dismissCaptchaDialog() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    /**
     * Binds without showing the loading popup. On success onBindSuccess decides what happens next
     * by mode. On error the server message is preferred, and getBindErrorMessage supplies one when
     * it is empty.
     */
    private void bindMobile(final int kugouId, String md5Password, final String mobile,
                            String mobileCode) {
        MobileChangeProtocol mobileChangeProtocol = new MobileChangeProtocol(getActivity());
        mobileChangeProtocol.updateLoginMobileV2(kugouId, md5Password, mobile, mobileCode,
                new MobileChangeProtocol.MobileChangeCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onBindSuccess(mobile);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        String errMsg = TextUtils.isEmpty(msg) ? getBindErrorMessage(errorCode)
                                : msg;
                        ToastUtils.makeText(getActivity(), errMsg);
                    }
                });
    }

    /**
     * Needs both the old phone's code and the new phone's code. Success is handled in
     * onBindSuccess with the new number.
     */
    private void changeMobile(long kgUid, String oldMobile, final String newMobile, String oldMobileCode,
                              final String newMobileCode) {
        MobileChangeProtocol mobileChangeProtocol = new MobileChangeProtocol(getActivity());
        mobileChangeProtocol.updateOldMobile(kgUid, oldMobile, newMobile, oldMobileCode,
                newMobileCode, new MobileChangeProtocol.MobileChangeCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onBindSuccess(newMobile);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        String errMsg = TextUtils.isEmpty(msg) ? getBindErrorMessage(errorCode)
                                : msg;
                        ToastUtils.makeText(getActivity(), errMsg);
                    }
                });
    }

    /**
     * Each mode ends differently. Mode 2 without partner ids goes on to set-password and stays
     * open. Mode 4 posts the event and opens change-password without finishing. Mode 7 sets the
     * bind status but posts no event. Other modes do nothing here.
     */
    private void onBindSuccess(String mobile) {
        switch (fromSource) {
            case 1: {
                ToastUtils.makeText(getActivity(), R.string.ep);
                // The event and bind status are updated after finish(), which only schedules the
                // close, so both still take effect.
                getActivity().finish();
                postBindEvent(mobile);
                UserSession.setBindStatus(1);
                break;
            }
            case 2: {
                if (UserSession.getPartnerId() == 0
                        && UserSession.getBindPhonePartnerId() == 0) {
                    AppNavigator.openSetPassword(getContext());
                } else {
                    ToastUtils.makeText(getActivity(), R.string.ep);
                    getActivity().finish();
                    postBindEvent(mobile);
                    UserSession.setBindStatus(1);
                }
                break;
            }
            case 4: {
                ToastUtils.makeText(getActivity(), R.string.ep);
                postBindEvent(mobile);
                UserSession.setBindStatus(1);
                AppNavigator.openChangePassword(getContext());
                break;
            }
            case 6: {// 更换绑定手机后返回账号设置页面
                ToastUtils.makeText(getActivity(), R.string.ep);
                Intent intent = new Intent(getActivity(), SettingAdminAccountActivity.class);
                // With CLEAR_TOP, an existing account-settings activity in the task is brought
                // forward and the screens above it are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                postBindEvent(mobile);
                UserSession.setBindStatus(1);
                break;
            }
            case 7: {
                UserSession.setBindStatus(1);
                ToastUtils.makeText(getActivity(), R.string.ep);
                getActivity().finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 带密码和token绑定手机
     */
    private void bindMobileWithToken(final int kugouId, String password, final String mobile,
                                     String mobileCode, String token) {
        // Binds using the session token and the hashed password. Errors 30740 and -1 try again
        // through bindMobile with the same hashed password and show no toast. 30799 and 30733 fall
        // back to R.string.ek when the message is empty, and other errors fall back to "绑定手机失败".
        MobileLoginProtocol mProtocol = new MobileLoginProtocol(getActivity());
        mProtocol.updateLoginMobileYk(kugouId, password, mobile, mobileCode, token,
                new MobileLoginProtocol.MobileCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        onBindSuccess(mobile);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (30799 == errorCode
                                || 30733 == errorCode) {
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.ek);
                            }
                        } else if (30740 == errorCode) {
                            // 失败后改用bindMobile重试
                            bindMobile(kugouId, password, mobile, mobileCode);
                            return;
                        } else if (-1 == errorCode) {
                            bindMobile(kugouId, password, mobile, mobileCode);
                            return;
                        }
                        String errMsg = TextUtils.isEmpty(msg) ? "绑定手机失败" : msg;
                        ToastUtils.makeText(getActivity(), errMsg);

                    }
                });
    }

    /**
     * Posts a PhoneRequest with the new number on the default EventBus, for any subscriber that
     * reacts to a phone being bound.
     */
    private void postBindEvent(String mobile) {
        // 发送绑定手机事件
        EventBus.getDefault().post(new PhoneRequest(mobile));
    }

    /**
     * 用账号密码和手机验证码绑定手机并登录
     */
    private void bindAndLogin() {
        // Logs in with the stored account and hashed password together with the phone and code. On
        // success it records the login way and returns RESULT_OK to the caller.
        if (submitting) {
            return;
        }
        final String mobileCode = codeInput.getText().trim();
        final String mobile = phoneInput.getText().trim();
        if (!smsReceiver.checkPhoneNumber(mobile) || !smsReceiver.checkCodeNotEmpty(mobileCode)) {
            return;
        }

        submitting = true;
        showLoadingDialog();
        UserHelper.loginByPasswordAndMobile(getActivity(), account, passwordMd5, null, null, mobile,
                mobileCode, new LoginListener() {
                    @Override
                    public void onSuccess(LoginResult loginState) {
                        if (!isHostInvalid()) {
                            // Records account login as the last login way before the screen
                            // closes.
                            PrefsUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");

                            dismissLoadingDialog();
                            submitting = false;
                            ToastUtils.makeText(getActivity(), "登录成功");
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int code, String info, String auth) {
                        if (!isHostInvalid()) {
                            dismissLoadingDialog();
                            submitting = false;
                            String s1 = TextUtils.isEmpty(info) ? "登录失败" : info;
                            ToastUtils.makeText(getActivity(), s1);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isHostInvalid()) {
                            dismissLoadingDialog();
                            submitting = false;
                            ToastUtils.makeText(getActivity(), R.string.aa9);
                        }
                    }
                });
    }

    /**
     * Maps error codes to a message: 30733 gives R.string.ek, 30730 gives R.string.el, and -1
     * gives R.string.eo. For example, 30730 returns the el string, and any other code returns
     * "绑定失败".
     */
    private String getBindErrorMessage(int errorCode) {
        String errMsg = "绑定失败";
        if (30733 == errorCode) {
            errMsg = getString(R.string.ek);
        } else if (30730 == errorCode) {
            errMsg = getString(R.string.el);
        } else if (-1 == errorCode) {
            errMsg = getResources().getString(R.string.eo);
        }
        return errMsg;
    }

    // ============================ 弹窗 ============================
    private void showLoadingDialog() {
        // The popup is built on the first call and then reused. It takes no focus or touches, and
        // it shows centred over the activity's decor view. The isShowing check makes repeated
        // calls do nothing while it is up.
        if (loadingPopup == null) {
            loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.dx, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!loadingPopup.isShowing()) {
            loadingPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Dismissal happens later, when handler runs the posted task. handler is created in onCreate,
     * so this must not be called before onCreate has run.
     */
    private void dismissLoadingDialog() {
        // The isShowing check lets every callback call this whether or not the popup is up. The
        // code check answers on the protocol's thread, so the popup goes on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
            }
        });
    }

    // ============================ HANDLER ============================
    private static final int MSG_COUNTDOWN = -1;
    /**
     * The message codes for the send button: -1 redraws the countdown text, 0 makes the button
     * usable again, 1 starts a countdown, and 2 is one tick.
     */
    private static final int MSG_SEND_CODE_PREPAREING = 0;
    private static final int MSG_SEND_CODE_SUCCESS = 1;
    private static final int MSG_COUNTING = 2;

    /**
     * Keeps only a weak reference to the fragment, so delayed ticks do not hold it in memory.
     * Messages are dropped once the fragment is collected or its activity is gone or finishing.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<SVBindPhoneFragment> fragmentRef;

        public FragmentHandler(SVBindPhoneFragment fragment) {
            fragmentRef = new WeakReference<SVBindPhoneFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVBindPhoneFragment mFragment = fragmentRef.get();
            if (mFragment == null || mFragment.getActivity() == null
                    || mFragment.getActivity().isFinishing())
                return;
            switch (msg.what) {
                case MSG_SEND_CODE_PREPAREING: {// 恢复可发送验证码状态
                    mFragment.sendCodeButton.setEnabled(true);
                    // Every countdown after the first starts from 30 instead of the field's
                    // starting 60.
                    mFragment.countdownSeconds = 30;
                    mFragment.sendCodeButton.setText(mFragment.getResources().getString(
                            R.string.zk));
                    break;
                }
                case MSG_SEND_CODE_SUCCESS: {// 发送验证码成功
                    mFragment.sendCodeButton.setEnabled(false);
                    // Removing pending ticks before sending a new one keeps a single tick chain.
                    // Without it, a second send during a countdown would make the count drop twice
                    // per second.
                    mFragment.handler.removeMessages(MSG_COUNTING);
                    mFragment.handler.sendEmptyMessage(MSG_COUNTING);
                    break;
                }
                case MSG_COUNTING: {// 倒数中
                    // Starting at 60, the first tick makes it 59 and shows "…59s", and then one
                    // tick follows every 1000 ms. When the tick reaches 0, "…0s" is shown first
                    // and the reset message then restores the R.string.zk label.
                    mFragment.countdownSeconds--;
                    mFragment.handler.sendEmptyMessage(MSG_COUNTDOWN);
                    if (mFragment.countdownSeconds <= 0) {// 计时结束
                        mFragment.handler.sendEmptyMessage(MSG_SEND_CODE_PREPAREING);
                    } else {
                        mFragment.handler.removeMessages(MSG_COUNTING);
                        mFragment.handler.sendEmptyMessageDelayed(MSG_COUNTING, 1000L);
                    }
                    break;
                }
                case MSG_COUNTDOWN: {// 倒数秒数更新
                    // The label is the R.string.zm text followed by the remaining seconds and "s".
                    mFragment.sendCodeButton.setText(mFragment.getResources().getString(R.string.zm)
                            + mFragment.countdownSeconds
                            + "s");
                    break;
                }
            }

        }
    }
}
