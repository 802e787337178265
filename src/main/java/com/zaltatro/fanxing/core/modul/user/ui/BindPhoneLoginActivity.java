/*
 * Collects a phone number and an SMS code to finish a login whose account and password come from
 * the previous screen, then returns RESULT_OK and closes. Each edit to either input re-checks
 * whether the login button may be enabled. The code button asks VerifyCodeProtocol2 to send a
 * code; certain failure codes open a LoginVerifyHelper dialog, whose result calls sendVerifyCode
 * again with a verification code and key. After a successful send, the code button is disabled
 * while a main-thread Handler counts down from 60 seconds. The sendingCode and loggingIn flags
 * keep at most one send and one login in flight at a time.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.verify.LoginVerifyHelper;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class BindPhoneLoginActivity extends BaseUIActivity implements View.OnClickListener, LoginVerifyHelper.LoginCodeCallback {

    /**
     * phone follows the input as typed and may hold an invalid number.
     */
    private String account, passwd, phone;                      // 前2个由上一个页面传入，后1个是用户输入的
    private FXInputEditText phoneInput, verifyCodeInput;
    private Button getCodeButton, loginButton;
    private LoginVerifyHelper verifyHelper;
    private PopupWindow verifyPopup;
    private VerifyCodeProtocol2 smsCodeProtocol;
    /**
     * Each flag is set before its request starts and cleared in that request's callbacks, but only
     * while the activity is not finishing, so repeated taps do not start parallel requests.
     */
    private boolean sendingCode, loggingIn;
    /**
     * Seconds left before the code can be requested again; it is decremented once per tick by
     * countdownTask and set back to 60 only when the button is re-enabled.
     */
    private int countdownSeconds = 60;
    /**
     * Created on the first countdown and bound to the main looper so the tick can update the
     * button; onDestroy removes any pending tick.
     */
    private Handler handler;
    private Runnable countdownTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e9);
        setDisplayHomeAsUpEnabled(true);

        // 前一个页面需要传递过来账号和密码
        account = getIntent().getStringExtra("account");
        passwd = getIntent().getStringExtra("passwd");

        // finish() only schedules the close, so the view setup below still runs when an extra is
        // missing.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwd)) {
            showToastShort("数据异常，请返回重新输入账号密码");
            finish();
        }

        TextView titleIncaseOfQuatingTextView = new TextView(this);
        titleIncaseOfQuatingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleIncaseOfQuatingTextView.setTextColor(getResources().getColor(R.color.pb));
        titleIncaseOfQuatingTextView.setPadding(0, 0, 30, 0);
        titleIncaseOfQuatingTextView.setText("遇到问题");

        titleIncaseOfQuatingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        setTopRightView(titleIncaseOfQuatingTextView);

        phoneInput = findView(R.id.wz);
        verifyCodeInput = findView(R.id.x1);
        getCodeButton = findView(R.id.x3);
        loginButton = findView(R.id.x4);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The raw text is stored in phone even when invalid; login is enabled only when it
                // is exactly 11 digits and the code field is non-empty, and every other case
                // disables the button.
                boolean enableLogin = false;
                phone = text;

                if (isValidPhone(text)) {
                    if (!TextUtils.isEmpty(verifyCodeInput.getText())) {
                        loginButton.setEnabled(true);
                        enableLogin = true;
                    }
                }

                if (!enableLogin) {
                    loginButton.setEnabled(false);
                }
            }
        });

        verifyCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Same rule as the phone listener but read from the phone field, so the button
                // follows whichever field changed last.
                if (!TextUtils.isEmpty(text) && isValidPhone(phoneInput.getText())) {
                    loginButton.setEnabled(true);
                } else if (loginButton.isEnabled()) {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(com.zaltatro.collegeshortvideo.R.anim.a1, com.zaltatro.collegeshortvideo.R.anim.a0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.zaltatro.collegeshortvideo.R.anim.z, com.zaltatro.collegeshortvideo.R.anim.a2);
    }

    @Override
    protected void onDestroy() {
        // handler stays null if no countdown ever started, so there is nothing to remove.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return false;
    }

    public void onClick(View v) {
        int vid = v.getId();

        // A tap sends a plain request with no verification code or key; the verified resend comes
        // only from onVerifyCodeReceived.
        if (vid == R.id.x3) {
            sendVerifyCode(null, null);
        } else if (vid == R.id.x4){
            login();
        }
    }

    /**
     * true resets the counter to 60 and restores the idle label; false shows the remaining seconds
     * and schedules the first tick.
     */
    private void setCodeButtonState(boolean isEnable) {
        if (getCodeButton != null) {
            if (isEnable) {
                countdownSeconds = 60;
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.bx));
            } else {
                getCodeButton.setEnabled(false);
                getCodeButton.setText("重新获取" + countdownSeconds + "s");
                getCodeButton.setTextColor(getResources().getColor(R.color.bs));
                startCountdown();
            }
        }
    }

    private void startCountdown() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Trace: the label starts at 60s, ticks show 59s down to 1s, and the 60th tick
                    // brings the counter to 0 and re-enables the button.
                    countdownSeconds--;

                    if (countdownSeconds > 0) {
                        getCodeButton.setText("重新获取" + countdownSeconds + "s");
                        handler.postDelayed(this, 1000);
                    } else {
                        setCodeButtonState(true);
                    }
                }
            };
        }

        // Each call posts one tick one second later; the task reposts itself until the counter
        // reaches zero.
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * verifyCode and verifyKey are null for a plain send and hold the human-check result on a
     * resend; an invalid phone only shows a toast, and a call while a send is running does
     * nothing.
     */
    private void sendVerifyCode(String verifyCode, String verifyKey) {
        if (!isValidPhone(phone)) {
            showToastShort("请输入有效的手机号");
        } else {
            if (smsCodeProtocol == null) {
                smsCodeProtocol = new VerifyCodeProtocol2(this);
            }

            if (!sendingCode) {
                sendingCode = true;

                smsCodeProtocol.sendCode(phone, 2, verifyCode, verifyKey, new VerifyCodeProtocol2.SendCodeCallback() {
                    @Override
                    public void onSendSuccess(int count, int businessid) {
                        // Results that arrive after the activity starts finishing are ignored
                        // entirely.
                        if (!isFinishing()) {
                            sendingCode = false;
                            showToastShort("验证码已发送");
                            // The waiting popup is closed and the helper told the code went out
                            // before the countdown starts.
                            dismissVerifyPopup();

                            if (verifyHelper != null) {
                                verifyHelper.onCodeSent();
                            }

                            setCodeButtonState(false);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (!isFinishing()) {
                            sendingCode = false;

                            // Falls back to a generic message when the server gives none.
                            String msg = TextUtils.isEmpty(errorMsg) ? "发送验证码失败" : errorMsg;
                            showToastShort(msg);

                            // 这些错误码需要先完成人机验证
                            if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                                showVerifyHelper();
                            }

                            // The waiting popup is dismissed on every failure, even when the
                            // helper dialog is shown again.
                            dismissVerifyPopup();
                        }
                    }

                    @Override
                    public void onNotLoggedIn() {
                        if (!isFinishing()) {
                            sendingCode = false;
                            showToastShort(com.zaltatro.collegeshortvideo.R.string.aa9);
                            dismissVerifyPopup();
                        }
                    }
                });
            }
        }
    }

    private boolean isValidPhone(String str) {
        // matches() must cover the whole string, so a space, a 10-digit or a 12-digit value all
        // fail.
        return !TextUtils.isEmpty(str) && str.matches("^\\d{11}$");
    }

    private void login() {
        if (loggingIn) return;

        // Only the code is checked here; the phone is the last text typed, which the button state
        // keeps valid.
        String verifyCode = verifyCodeInput.getText();

        if (TextUtils.isEmpty(verifyCode)) {
            showToastShort("请输入短信验证码");
        } else {
            loggingIn = true;
            updateLoginButton(loggingIn);
            // Sends the stored account and password with the phone and code; on success RESULT_OK
            // tells the caller the binding finished.
            UserHelper.loginByPasswordAndMobile(this, account, passwd, null, null, phone, verifyCode, new LoginListener() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (!isFinishing()) {
                        loggingIn = false;
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(int code, String error, String auth) {
                    if (!isFinishing()) {
                        loggingIn = false;
                        String str = TextUtils.isEmpty(error) ? "登录失败" : error;
                        showToastShort(str);
                        updateLoginButton(loggingIn);
                    }
                }

                @Override
                public void onCancel() {
                    if (!isFinishing()) {
                        loggingIn = false;
                        showToastShort(com.zaltatro.collegeshortvideo.R.string.aa9);
                        updateLoginButton(loggingIn);
                    }
                }
            });
        }
    }

    /**
     * While logging in, the button shows a busy label and is disabled; afterwards the label is
     * restored but the button is re-enabled only if both fields still pass, otherwise it stays
     * disabled.
     */
    private void updateLoginButton(boolean isLogining) {
        if (isLogining) {
            loginButton.setText("绑定中...");
            loginButton.setEnabled(false);
        } else {
            loginButton.setText("确定");

            if (isValidPhone(phoneInput.getText()) && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                loginButton.setEnabled(true);
            }
        }
    }

    /**
     * The helper is created on first use with this activity as its LoginCodeCallback; later calls
     * show it again only if it is hidden.
     */
    private void showVerifyHelper() {
        if (verifyHelper == null) {
            verifyHelper = new LoginVerifyHelper(this, this);
            verifyHelper.show();
        } else if (!verifyHelper.isShowing()) {
            verifyHelper.show();
        }
    }

    @Override
    public void onVerifyCodeReceived(String verifyCode, String verifyKey) {
        // Both values must be non-empty; the resend starts, and a popup is shown over the helper
        // dialog until a send callback dismisses it.
        if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
            sendVerifyCode(verifyCode, verifyKey);
            showVerifyPopup();
        }
    }

    private void showVerifyPopup() {
        // Shown only while the helper is visible; the popup is built once and takes no focus or
        // touches.
        if (verifyHelper != null && verifyHelper.isShowing()) {
            if (verifyPopup == null) {
                verifyPopup = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                verifyPopup.setContentView(View.inflate(this, R.layout.dx, null));
                verifyPopup.setFocusable(false);
                verifyPopup.setTouchable(false);
                verifyPopup.setOutsideTouchable(false);
                verifyPopup.setBackgroundDrawable(new BitmapDrawable());
            }

            Dialog dialog  = verifyHelper.getDialog();

            if (dialog != null) {
                // The popup is anchored at the bottom of the dialog's decor view with a y offset
                // of minus 20dp.
                verifyPopup.showAtLocation(dialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -AndroidUtils.dpToPx(this, 20));
            }
        }
    }

    private void dismissVerifyPopup() {
        if (verifyPopup != null && verifyPopup.isShowing()) {
            verifyPopup.dismiss();
        }
    }
}
