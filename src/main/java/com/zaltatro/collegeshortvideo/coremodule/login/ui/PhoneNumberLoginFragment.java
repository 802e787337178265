/*
 * Logs in by phone number in two steps: sendCode asks the SMS protocol for a code, then login
 * hands the phone and code to UserHelper and finishes the activity on success. The sendingCode and
 * loggingIn flags keep at most one request of each kind in flight, and a main-thread handler
 * counts the resend button down. When a send fails with one of the listed error codes, a
 * LoginVerifyHelper dialog opens. Its answer returns through onVerifyCodeReceived and calls
 * sendCode again with the captcha code and key. Each callback checks isGone before it touches
 * views or the activity.
 */
package com.zaltatro.collegeshortvideo.coremodule.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.verify.LoginVerifyHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;

/**
 * 手机号登录: the user asks for an SMS code for the phone number and logs in with it. When the
 * server wants a human check first, the image captcha is asked for and the code sent again.
 */
public class PhoneNumberLoginFragment extends BaseFragment implements View.OnClickListener,
        LoginVerifyHelper.LoginCodeCallback {

    /**
     * SMS business id of a login by phone number.
     */
    private static final int BUSINESS_LOGIN = 5;
    /**
     * Seconds the get-code button stays disabled after a code was sent.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button loginButton;

    private VerifyCodeProtocol2 smsCodeProtocol;
    private LoginVerifyHelper verifyHelper;
    /**
     * True while a send request is out. Each of its three callbacks clears it before the isGone
     * check, so a request that ends after the view is gone still frees it.
     */
    private boolean sendingCode;
    private boolean loggingIn;
    /**
     * Reset to COUNTDOWN_SECONDS both when a countdown starts and when it ends.
     */
    private int countdown = COUNTDOWN_SECONDS;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once a second on the main looper. Starting from 60, the first tick shows 59 s, and the
     * 60th tick reaches 0 and restores the button instead of posting again.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                getCodeButton.setText("重新获取" + countdown + "s");
                handler.postDelayed(this, 1000);
            } else {
                resetCodeButton();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_phone_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneInput = (EditText) view.findViewById(R.id.phone_login_phone);
        codeInput = (EditText) view.findViewById(R.id.phone_login_code);
        getCodeButton = (Button) view.findViewById(R.id.phone_login_get_code);
        loginButton = (Button) view.findViewById(R.id.phone_login_button);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // One watcher serves both fields, because the login button depends on both.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        };
        phoneInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
        // Sets the button's first state before any text is typed.
        updateLoginButton();
    }

    @Override
    public void onDestroyView() {
        // Drops the pending tick, which would otherwise set text on the button of a view that is
        // gone.
        handler.removeCallbacks(countdownTask);
        // The captcha dialog is closed together with the view.
        if (verifyHelper != null) {
            verifyHelper.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone_login_get_code) {
            // A plain request, without captcha values.
            sendCode(null, null);
        } else if (id == R.id.phone_login_button) {
            login();
        }
    }

    @Override
    public void onVerifyCodeReceived(String verifyCode, String verifyKey) {
        // Only a complete code and key pair triggers a resend; otherwise the dialog is left as it
        // is.
        if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
            sendCode(verifyCode, verifyKey);
        }
    }

    /**
     * Eleven ASCII digits.
     */
    static boolean isValidPhone(String phone) {
        // matches tests the whole string, so "13800000000" passes while "138-0000-0000" or a
        // twelve-digit number fails.
        return !TextUtils.isEmpty(phone) && phone.matches("^\\d{11}$");
    }

    private String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    private void updateLoginButton() {
        // Guards calls made before the button has been looked up.
        if (loginButton == null) return;
        // Enabled only when no login is running, the phone is valid and a code was typed.
        loginButton.setEnabled(!loggingIn && isValidPhone(getPhone())
                && !TextUtils.isEmpty(codeInput.getText().toString().trim()));
    }

    private boolean isGone() {
        // Any of these means the page can no longer take toasts or view changes, so the callbacks
        // return early.
        return getActivity() == null || getActivity().isFinishing() || getView() == null;
    }

    /**
     * verifyCode and verifyKey are null for a plain request and set when it is sent again after
     * the image captcha.
     */
    private void sendCode(String verifyCode, String verifyKey) {
        final String phone = getPhone();
        if (!isValidPhone(phone)) {
            ToastUtils.showShort("请输入有效的手机号");
            return;
        }
        // The phone check runs first, so a bad number gets its toast even while a request is
        // pending.
        if (sendingCode) return;
        sendingCode = true;
        // Created once and reused for later sends, including captcha resends.
        if (smsCodeProtocol == null) {
            smsCodeProtocol = new VerifyCodeProtocol2(getActivity());
        }
        smsCodeProtocol.sendCode(phone, BUSINESS_LOGIN, verifyCode, verifyKey, new VerifyCodeProtocol2.SendCodeCallback() {
            @Override
            public void onSendSuccess(int count, int businessId) {
                sendingCode = false;
                if (isGone()) return;
                ToastUtils.showShort("验证码已发送");
                // After a captcha resend this closes the dialog; on a plain send the helper may
                // still be null.
                if (verifyHelper != null) {
                    verifyHelper.onCodeSent();
                }
                startCountdown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                sendingCode = false;
                if (isGone()) return;
                ToastUtils.showShort(TextUtils.isEmpty(errorMsg) ? "发送验证码失败" : errorMsg);
                // 这些错误码需要先完成人机验证
                if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                    showVerifyHelper();
                }
            }

            @Override
            public void onNotLoggedIn() {
                // Handled as a plain failure, with no captcha step.
                sendingCode = false;
                if (isGone()) return;
                ToastUtils.showShort("发送验证码失败");
            }
        });
    }

    private void showVerifyHelper() {
        if (verifyHelper == null) {
            verifyHelper = new LoginVerifyHelper(getActivity(), this);
        }
        // Not shown again while it is up, so a failure during a captcha resend leaves the open
        // dialog and its image in place.
        if (!verifyHelper.isShowing()) {
            verifyHelper.show();
        }
    }

    private void startCountdown() {
        countdown = COUNTDOWN_SECONDS;
        getCodeButton.setEnabled(false);
        getCodeButton.setText("重新获取" + countdown + "s");
        // Removing first keeps a single tick chain when a new code is sent before the last
        // countdown ended.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    private void resetCodeButton() {
        countdown = COUNTDOWN_SECONDS;
        getCodeButton.setEnabled(true);
        getCodeButton.setText("获取验证码");
    }

    private void login() {
        // Repeated taps during a login are ignored.
        if (loggingIn) return;
        String phone = getPhone();
        String code = codeInput.getText().toString().trim();
        if (!isValidPhone(phone)) {
            ToastUtils.showShort("请输入有效的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入短信验证码");
            return;
        }
        // Set before updateLoginButton so the button is disabled for the length of the request.
        loggingIn = true;
        loginButton.setText("登录中...");
        updateLoginButton();
        UserHelper.loginByMobileCode(getActivity(), phone, code, new LoginListener() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loggingIn = false;
                if (isGone()) return;
                // Records the login way in preferences before the activity closes.
                PrefsUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                getActivity().finish();
            }

            @Override
            public void onError(int code, String error, String extra) {
                loggingIn = false;
                if (isGone()) return;
                ToastUtils.showShort(TextUtils.isEmpty(error) ? "登录失败" : error);
                // Restores the label that was switched to the in-progress text when the request
                // began.
                loginButton.setText("登录");
                updateLoginButton();
            }

            @Override
            public void onCancel() {
                loggingIn = false;
                if (isGone()) return;
                loginButton.setText("登录");
                updateLoginButton();
            }
        });
    }
}
