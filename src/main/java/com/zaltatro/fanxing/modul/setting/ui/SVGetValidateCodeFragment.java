/*
 * Confirms the user's current phone number with an SMS code, then hands off to the phone-binding
 * page. The number arrives as the KEY_USER_PHONE argument, and the send button requests a code.
 * When the server answers with one of three listed error codes, an image verification dialog
 * collects a code and key, and the request is repeated with them. A successful send starts a
 * countdown on CountdownHandler, which keeps the send button disabled and rewrites its label each
 * second, and registers an SMS reader that fills the input. Submitting checks the code with the
 * server; on success it starts SVCommonFragmentActivity hosting SVBindPhoneFragment and finishes
 * this page.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.verify.LoginVerifyHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.SmsCodeReader;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.lang.ref.WeakReference;

public class SVGetValidateCodeFragment extends BaseFragment implements View.OnClickListener {
    private SmsCodeReader validator;
    private String phoneNumber;
    private FXInputEditText codeInput;
    /**
     * Seconds left on the resend countdown; message 2 decrements it and message 0 resets it to 30
     * when the countdown ends.
     */
    private int countdownSeconds = 30;
    /**
     * Also used to post hideLoading work to the main thread, and passed to the SMS reader when it
     * registers.
     */
    private CountdownHandler timerHandler;
    private TextView hintText;
    private Button sendCodeButton;
    private Button submitButton;
    private LoginVerifyHelper verifyCodeDialog; //这里通过图形验证码验证之后，拿到的verifyKey调用sendSmsCodeWithVerify方法(被调用的方法里会开启倒计时)
    private PopupWindow loadingPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hosted by SVCommonFragmentActivity, the arguments are its intent extras, so the
        // number comes from the caller's intent. An empty value shows a toast and finishes the
        // host.
        phoneNumber = getArguments().getString("KEY_USER_PHONE", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.makeText(getContext(), "数据有错误，将关闭页面");
            getActivity().finish();
        }
        validator = new SmsCodeReader(getActivity());
        // Created in onCreate on the main thread, so its messages and posted runnables run there.
        timerHandler = new CountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.o_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintText = (TextView) findView(view, R.id.aw8);
        codeInput = (FXInputEditText) findView(view, R.id.aw9);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        sendCodeButton = (Button) findViewAndClick(view, R.id.aw_, this);
        findViewAndClick(view, R.id.aw7, this);
        submitButton = (Button) findViewAndClick(view, R.id.awa, this);
        // Submit is enabled whenever the input holds at least one character and disabled again
        // when it is cleared.
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0)
                    submitButton.setEnabled(false);
                else {
                    submitButton.setEnabled(true);
                }
            }
        });
        codeInput.getEditText().setPadding(0, 0, 0, 0);
        setHintTexts();
    }

    private void setHintTexts() {
        hintText.setText(R.string.acc);
        submitButton.setText(R.string.act);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when ClickDelayHelper.allowClick() returns true.
        if (ClickDelayHelper.allowClick()) {
            switch (v.getId()) {
                // The aw7 view only hides the soft keyboard.
                case R.id.aw7:
                    AndroidUtils.hideKeyboardForFocus(getActivity());
                    break;
                case R.id.aw_:
                    String phone = phoneNumber;
                    if (validator.checkPhoneNumber(phone)) {
                        // The first attempt carries no image verification, so the code and key
                        // stay null until the dialog supplies them.
                        sendSmsCodeWithVerify(phone, null, null);//发送验证码
                    }
                    break;

                case R.id.awa:
                    submitValidateCode();
                    break;

            }
        }
    }

    // 提交校验码
    private void submitValidateCode() {
        AndroidUtils.hideKeyboardForFocus(getActivity());
        String phone = phoneNumber;
        // Trimmed so that spaces around the typed code are not sent.
        String validateCode = codeInput.getText().trim();
        if (validator.checkPhoneNumber(phone) && validator.checkCodeNotEmpty(validateCode)) {
            sendSmsCode(phone, validateCode);//校验手机号和验证码
        }
    }

    /**
     * Sends the typed code to the server for checking against the number. Success opens the
     * binding page. Any other outcome hides the loading popup and shows a toast, falling back to a
     * fixed message when the server message is empty.
     */
    private void sendSmsCode(final String phoneNumber, final String validCode) {
        showLoading();
        VerifyCodeProtocol2 mKugouSendMobileCodeProtocol = new VerifyCodeProtocol2(getContext());
        mKugouSendMobileCodeProtocol.checkCode(phoneNumber, 4, validCode, new VerifyCodeProtocol2.CheckCodeCallback() {
            @Override
            public void onSuccess() {
                if (!isHostInvalid()) {
                    hideLoading();
                    openChangePhonePage(6, "更换手机号", phoneNumber, validCode);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isHostInvalid()) {
                    hideLoading();
                    msg = TextUtils.isEmpty(msg) ? "验证手机号失败" : msg;
                    ToastUtils.makeText(getActivity(), msg);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (!isHostInvalid()) {
                    hideLoading();
                    ToastUtils.makeText(getActivity(), R.string.iu);
                }
            }
        });
    }

    /**
     * Passes the old number and its verified code to SVBindPhoneFragment as extras, which
     * SVCommonFragmentActivity forwards as fragment arguments. This page then reports RESULT_OK
     * and finishes, so it is not left under the binding page.
     */
    private void openChangePhonePage(int type, String title, String phoneNumber, String valiCode) {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", type);
        intent.putExtra("KEY_OLD_PHONE_NUMBER", phoneNumber);
        intent.putExtra("KEY_OLD_VALIDATE_CODE", valiCode);
        startActivity(intent);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Requests an SMS code. verifyCode and verifyKey are null on the first try and come from the
     * image dialog on a retry.
     */
    private void sendSmsCodeWithVerify(final String phoneNumber, final String verifyCode, final String verifyKey) {
        showLoading();
        VerifyCodeProtocol2 sendMobileCodeProtocol = new VerifyCodeProtocol2(getContext());
        sendMobileCodeProtocol.sendCode(phoneNumber, 4, verifyCode, verifyKey, new VerifyCodeProtocol2.SendCodeCallback() {

            // Guards every callback, since the response can arrive after the user has left the
            // page.
            private boolean isActivityGone() {
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onSendSuccess(int status, int errcode) {
                if (isActivityGone()) {
                    return;
                }

                hideLoading();
                dismissVerifyCodeDialog();
                ToastUtils.makeText(getActivity(), R.string.ado);

                // Each successful send registers the listener again; a received code is written
                // straight into the input.
                validator.registerObserver(timerHandler, new SmsCodeReader.SmsCodeListener() {

                    @Override
                    public void onCodeReceived(String smsCode) {
                        if (codeInput != null) {
                            codeInput.setText(smsCode);
                        }
                    }
                });

                // Disabled here and again by message 1, so a second send cannot start before the
                // countdown ends.
                sendCodeButton.setEnabled(false);
                timerHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int errcode, String msg) {
                if (isActivityGone()) {
                    return;
                }

                msg = TextUtils.isEmpty(msg) ? "发送验证码失败" : msg;
                ToastUtils.makeTextWithGravity(getActivity(), msg, Gravity.CENTER);
                // Only these three error codes open the image verification dialog; any other
                // failure just shows the message.
                if (errcode == 30709 || errcode == 20021 || errcode == 20020) {
                    showVerifyCodeDialog(phoneNumber);
                }
                hideLoading();
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }

                hideLoading();
                ToastUtils.makeText(getActivity(), R.string.iu);
            }
        });
    }


    /**
     * The dialog is built once, and its callback keeps the number passed on that first call. Later
     * calls only show it again if it is hidden. An empty code or key from the dialog sends
     * nothing.
     */
    private void showVerifyCodeDialog(final String phoneNumber2) {
        if (verifyCodeDialog == null) {
            verifyCodeDialog = new LoginVerifyHelper(getActivity(), new LoginVerifyHelper.LoginCodeCallback() {
                @Override
                public void onVerifyCodeReceived(String verifyCode, String verifyKey) {
                    if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(verifyKey)) {
                        return;
                    }
                    sendSmsCodeWithVerify(phoneNumber2, verifyCode, verifyKey);
                    showLoading();
                }
            });
            verifyCodeDialog.show();
        } else if (!verifyCodeDialog.isShowing()) {
            verifyCodeDialog.show();
        }
    }

    private void dismissVerifyCodeDialog() {
        if (verifyCodeDialog != null) {
            verifyCodeDialog.dismiss();
        }
    }

    /**
     * Static, with a weak reference, so pending delayed messages do not keep the fragment alive.
     * Each message is dropped once the fragment is gone or its activity is finishing.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<SVGetValidateCodeFragment> fragmentRef;

        public CountdownHandler(SVGetValidateCodeFragment mFragment) {
            fragmentRef = new WeakReference<SVGetValidateCodeFragment>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SVGetValidateCodeFragment mFragment = fragmentRef.get();
            if (mFragment == null || mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
                return;
            }

            // Message flow: 1 starts the countdown, 2 ticks once per second, -1 updates the label
            // and 0 ends it. Trace from 30: the first tick runs at once and shows 29s, and later
            // ticks follow every 1000 ms. The tick that reaches 0 queues -1 and then 0, so the
            // label briefly reads 0s before 0 restores the button text and resets the count to 30.
            // This happens about 29 seconds after the start.
            switch (msg.what) {
                case 0:
                    // 倒计时结束
                    mFragment.sendCodeButton.setEnabled(true);
                    mFragment.countdownSeconds = 30;
                    mFragment.sendCodeButton.setText(mFragment.getResources().getString(R.string.zk));
                    break;
                case 1:
                    // 开始倒计时30秒
                    mFragment.sendCodeButton.setEnabled(false);
                    // Pending ticks are removed before the first one is posted, so a repeated
                    // start does not run two tick chains at once.
                    mFragment.timerHandler.removeMessages(2);
                    mFragment.timerHandler.sendEmptyMessage(2);
                    break;

                case 2:
                    // 倒计时的逻辑
                    mFragment.countdownSeconds--;
                    mFragment.timerHandler.sendEmptyMessage(-1);
                    if (mFragment.countdownSeconds <= 0) {
                        mFragment.timerHandler.sendEmptyMessage(0);
                    } else {
                        // For the same reason, only one delayed tick stays queued at a time.
                        mFragment.timerHandler.removeMessages(2);
                        mFragment.timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;

                case -1:
                    // 倒计时定时器提示更新界面
                    String str = mFragment.getResources().getString(R.string.zm);
                    mFragment.sendCodeButton.setText(str + mFragment.countdownSeconds + "s");
                    break;
            }
        }
    }

    /**
     * The popup is created once and is neither focusable nor touchable. It is shown centered over
     * the fragment's view only when that view exists and the popup is not already showing.
     */
    private void showLoading() {
        if (loadingPopup == null) {
            loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.dx, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!loadingPopup.isShowing() && getView() != null) {
            loadingPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }


    private void hideLoading() {
        // Does nothing if the popup was never created or is not showing. The code check answers
        // on the protocol's thread, so the popup goes on the main thread.
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
            }
        });
    }

}
