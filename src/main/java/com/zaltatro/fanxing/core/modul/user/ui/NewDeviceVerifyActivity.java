/*
 * Confirms a sign-in from a new device with an SMS code sent to the account's phone; a code is
 * requested as soon as the screen opens. After each successful send, resending is blocked for a
 * 30-second countdown run by a main-looper Handler. When sending fails with certain error codes, a
 * dialog asks for an image code, and that code and its key go with the next send request.
 * Submitting the SMS code signs in through UserHelper and, on success, saves the account and
 * password hash as a recent user. The isSmsSending and isImageCodeLoading flags keep requests of
 * each kind from overlapping.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.helper.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class NewDeviceVerifyActivity extends BaseUIActivity implements View.OnClickListener {
    private String account;
    private String mobile;
    private String passwordMd5;
    private TextView resendView;
    private Button submitButton;
    private EditText smsCodeInput;

    private EditText imageCodeInput;
    private Dialog imageCodeDialog;
    private ImageView imageCodeView;

    /**
     * False from a successful send until the countdown ends, and requestSmsCode does nothing while
     * it is false.
     */
    private boolean canResend = true;
    private static int RESEND_SECONDS = 30;
    private int countdown = RESEND_SECONDS;

    private Handler countdownHandler;
    private Runnable countdownRunnable;
    private ImgVerifyCodeProtocol imageCodeRequest;
    private VerifyCodeProtocol2 smsRequest;
    private PopupWindow tipPopup;
    private ImgVerifyCode imageCode;
    private boolean isImageCodeLoading;
    private boolean isSmsSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ga);
        setDisplayHomeAsUpEnabled(true);
        this.mobile = getIntent().getStringExtra("mobile");
        this.account = getIntent().getStringExtra("account");
        this.passwordMd5 = getIntent().getStringExtra("pwdmd");
        String mobile = this.mobile;
        // A number already containing "*" is shown as it is; otherwise only its last four digits
        // are shown, e.g. "12345678901" shows as "8901".
        if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
            mobile = this.mobile.substring(this.mobile.length() - 4, this.mobile.length());
        }
        ((TextView) findViewById(R.id.a4y)).setText(getString(R.string.vz, new Object[]{mobile}));
        this.resendView = (TextView) findViewAndClick(R.id.a50, this);
        this.submitButton = (Button) findViewAndClick(R.id.a51, this);
        this.smsCodeInput = (EditText) findViewById(R.id.a4z);
        this.smsCodeInput.addTextChangedListener(this.smsCodeWatcher);
        // Sends the first code without an image code or key.
        requestSmsCode(null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // a1q is the image view inside the image-code dialog; tapping it loads a new image.
            case R.id.a1q:
                requestImageCode();
                return;
            case R.id.a50:
                requestSmsCode(null, null);
                return;
            case R.id.a51:
                verifyCode();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending countdown ticks so the runnable does not touch views after destroy.
        if (this.countdownHandler != null) {
            this.countdownHandler.removeCallbacks(this.countdownRunnable);
        }
        dismissImageCodeDialog();
        this.smsCodeInput.removeTextChangedListener(this.smsCodeWatcher);
    }

    private void requestSmsCode(String imageCode, String key) {
        if (this.smsRequest == null) {
            this.smsRequest = new VerifyCodeProtocol2(this);
        }
        // A request is skipped while another is in flight or while the resend countdown is
        // running.
        if (!this.isSmsSending && this.canResend) {
            this.isSmsSending = true;
            this.smsRequest.sendCode(this.mobile, 5, imageCode, key, this.account, new VerifyCodeProtocol2.SendCodeCallback() {
                @Override
                public void onSendSuccess(int msg, int businessid) {
                    NewDeviceVerifyActivity.this.isSmsSending = false;
                    // Set even if the activity is finishing, so no second send starts from a late
                    // callback.
                    NewDeviceVerifyActivity.this.canResend = false;
                    if (!NewDeviceVerifyActivity.this.isFinishing()) {
                        NewDeviceVerifyActivity.this.startResendCountdown();
                        NewDeviceVerifyActivity.this.dismissImageCodeDialog();
                        NewDeviceVerifyActivity.this.hideTipPopup();
                    }
                }

                @Override
                public void onFailure(int errcode, String msg) {
                    NewDeviceVerifyActivity.this.isSmsSending = false;
                    if (!NewDeviceVerifyActivity.this.isFinishing()) {
                        // These error codes are told apart by value only: one opens the image-code
                        // dialog, the other two load a new image and clear the typed entry, and
                        // any other error closes the dialog and shows the server message.
                        if (errcode == 30709) {
                            NewDeviceVerifyActivity.this.showImageCodeDialog();
                        } else if (errcode == 20021 || errcode == 20020) {
                            NewDeviceVerifyActivity.this.requestImageCode();
                            if (NewDeviceVerifyActivity.this.imageCodeInput != null) {
                                NewDeviceVerifyActivity.this.imageCodeInput.setText("");
                            }
                        } else {
                            NewDeviceVerifyActivity.this.dismissImageCodeDialog();
                            ToastUtils.makeTextWithGravity(NewDeviceVerifyActivity.this, msg, Gravity.CENTER);
                        }
                    }
                    // The tip popup is hidden on every failure, whether or not the activity is
                    // finishing.
                    NewDeviceVerifyActivity.this.hideTipPopup();
                }

                @Override
                public void onNotLoggedIn() {
                    NewDeviceVerifyActivity.this.isSmsSending = false;
                    if (!NewDeviceVerifyActivity.this.isFinishing()) {
                        ToastUtils.makeTextWithGravity(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                        NewDeviceVerifyActivity.this.hideTipPopup();
                    }
                }
            });
        }
    }

    private void requestImageCode() {
        if (this.imageCodeRequest == null) {
            this.imageCodeRequest = new ImgVerifyCodeProtocol();
        }
        if (!this.isImageCodeLoading) {
            this.isImageCodeLoading = true;
            // The callback stores the result in imageCode so its mVerifyKey can go with the next
            // SMS send.
            this.imageCodeRequest.fetchImgVerifyCode("SmsCheckCode", 0, new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
                @Override
                public void onSuccess(ImgVerifyCode code) {
                    NewDeviceVerifyActivity.this.isImageCodeLoading = false;
                    NewDeviceVerifyActivity.this.imageCode = code;
                    // Views are only touched if the dialog has been built and the activity is not
                    // finishing.
                    if (!NewDeviceVerifyActivity.this.isFinishing() && NewDeviceVerifyActivity.this.imageCodeView != null) {
                        NewDeviceVerifyActivity.this.imageCodeView.setImageBitmap(code.mVerifyCode);
                        NewDeviceVerifyActivity.this.imageCodeInput.setText("");
                    }
                }

                @Override
                public void onError(int codeType) {
                    NewDeviceVerifyActivity.this.isImageCodeLoading = false;
                    if (!NewDeviceVerifyActivity.this.isFinishing() && NewDeviceVerifyActivity.this.imageCodeView != null) {
                        NewDeviceVerifyActivity.this.imageCodeView.setImageResource(R.drawable.z1);
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    NewDeviceVerifyActivity.this.isImageCodeLoading = false;
                    if (!NewDeviceVerifyActivity.this.isFinishing()) {
                        ToastUtils.makeTextWithGravity(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                    }
                }
            });
        }
    }

    private void verifyCode() {
        // Empty input does nothing; otherwise the button is disabled until a result arrives.
        if (!TextUtils.isEmpty(this.smsCodeInput.getText())) {
            this.submitButton.setEnabled(false);
            UserHelper.loginByMobileCodeNewDevice(this, this.mobile, this.smsCodeInput.getText().toString(), true, new LoginListener() {
                @Override
                public void onSuccess(LoginResult state) {
                    restoreSubmitButton();
                    RecentUserStore.saveRecentUser(NewDeviceVerifyActivity.this.account, NewDeviceVerifyActivity.this.passwordMd5);
                    NewDeviceVerifyActivity.this.finish();
                }

                @Override
                public void onError(int code, String msg, String extra) {
                    restoreSubmitButton();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "验证失败";
                    }
                    ToastUtils.makeText(NewDeviceVerifyActivity.this.getActivity(), msg);
                }

                @Override
                public void onCancel() {
                    restoreSubmitButton();
                }

                private void restoreSubmitButton() {
                    // Re-enables the button only if the field is still non-empty, the same rule
                    // the text watcher keeps.
                    if (!NewDeviceVerifyActivity.this.isFinishing() && !TextUtils.isEmpty(NewDeviceVerifyActivity.this.smsCodeInput.getText())) {
                        NewDeviceVerifyActivity.this.submitButton.setEnabled(true);
                    }
                }
            });
        }
    }

    private void showImageCodeDialog() {
        // The dialog is built once and reused; a new image is requested each time it goes from
        // hidden to shown, but not when it is already showing.
        if (this.imageCodeDialog == null) {
            createImageCodeDialog();
            this.imageCodeDialog.show();
            requestImageCode();
        } else if (!this.imageCodeDialog.isShowing()) {
            this.imageCodeDialog.show();
            requestImageCode();
        }
        if (this.imageCodeInput != null) {
            // The 100 ms delay gives the dialog time to show before the keyboard is asked for on
            // its input field.
            this.imageCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.showSoftInput(getActivity(), NewDeviceVerifyActivity.this.imageCodeInput);
                }
            }, 100);
        }
    }

    private void dismissImageCodeDialog() {
        if (this.imageCodeDialog != null && this.imageCodeDialog.isShowing()) {
            this.imageCodeDialog.dismiss();
        }
    }

    private void createImageCodeDialog() {
        this.imageCodeDialog = new Dialog(this, R.style.d4);
        View child = LayoutInflater.from(this).inflate(R.layout.fb, null);
        Window dlgWin = this.imageCodeDialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gt);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
        // Fixed 275 dp wide, with height fitted to its content.
        dlgLp.width = AndroidUtils.dpToPx(this, 275.0f);
        dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(dlgLp);
        this.imageCodeDialog.setContentView(child);
        this.imageCodeDialog.setCancelable(true);
        this.imageCodeInput = (EditText) child.findViewById(R.id.a1r);
        this.imageCodeView = (ImageView) child.findViewById(R.id.a1q);
        // Routes image taps to onClick, where case a1q loads a new image.
        this.imageCodeView.setOnClickListener(this);
        child.findViewById(R.id.a1t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(NewDeviceVerifyActivity.this.imageCodeInput.getText())) {
                    // Sends the typed image code with the key of the last loaded image, or an
                    // empty key if none has loaded yet, then shows the tip popup while the request
                    // runs.
                    NewDeviceVerifyActivity.this.requestSmsCode(NewDeviceVerifyActivity.this.imageCodeInput.getText().toString(), NewDeviceVerifyActivity.this.imageCode != null ? NewDeviceVerifyActivity.this.imageCode.mVerifyKey : "");
                    NewDeviceVerifyActivity.this.showTipPopup();
                    return;
                }
                ToastUtils.makeTextWithGravity(NewDeviceVerifyActivity.this, "请输入验证码", Gravity.CENTER);
            }
        });
        child.findViewById(R.id.a1s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewDeviceVerifyActivity.this.imageCodeDialog.dismiss();
            }
        });
        this.imageCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing on every dismiss means a reopened dialog starts with an empty entry.
                NewDeviceVerifyActivity.this.imageCodeInput.setText("");
            }
        });
    }

    /**
     * Created as a field initializer, before onCreate attaches it; the submit button is enabled
     * exactly while the SMS code field is non-empty.
     */
    private TextWatcherUtils.SimpleTextWatcher smsCodeWatcher = new TextWatcherUtils.SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                NewDeviceVerifyActivity.this.submitButton.setEnabled(false);
            } else if (!NewDeviceVerifyActivity.this.submitButton.isEnabled()) {
                NewDeviceVerifyActivity.this.submitButton.setEnabled(true);
            }
        }
    };

    private void startResendCountdown() {
        if (this.countdownHandler == null) {
            this.countdownHandler = new Handler(Looper.getMainLooper());
            // The runnable is built once and reused by later countdowns.
            this.countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (NewDeviceVerifyActivity.this.countdown > 0) {
                        // Pre-decrement shows one less than the stored value: starting from 30 it
                        // shows 29 down to 0, one per second, and the next run, with countdown at
                        // 0, enables resend and sets canResend.
                        NewDeviceVerifyActivity.this.resendView.setText(NewDeviceVerifyActivity.this.getString(R.string.a0q, new Object[]{Integer.valueOf(--NewDeviceVerifyActivity.this.countdown)}));
                        NewDeviceVerifyActivity.this.resendView.setEnabled(false);
                        NewDeviceVerifyActivity.this.countdownHandler.postDelayed(this, 1000);
                        return;
                    }
                    NewDeviceVerifyActivity.this.resendView.setText(NewDeviceVerifyActivity.this.getString(R.string.zk));
                    NewDeviceVerifyActivity.this.resendView.setEnabled(true);
                    NewDeviceVerifyActivity.this.canResend = true;
                }
            };
        }
        // Resetting before posting restarts a full 30-second run each time a send succeeds.
        this.countdown = RESEND_SECONDS;
        this.countdownHandler.post(this.countdownRunnable);
    }

    private void showTipPopup() {
        if (this.tipPopup == null) {
            // -2 is WRAP_CONTENT for both sides; the popup takes no focus or touches, so the
            // dialog under it stays usable.
            this.tipPopup = new PopupWindow(-2, -2);
            this.tipPopup.setContentView(View.inflate(getActivity(), R.layout.dx, null));
            this.tipPopup.setFocusable(false);
            this.tipPopup.setTouchable(false);
            this.tipPopup.setOutsideTouchable(false);
            this.tipPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown only once the image-code dialog exists, anchored to the bottom of its window and
        // raised by 20 dp.
        if (this.tipPopup != null && !this.tipPopup.isShowing() && this.imageCodeDialog != null) {
            this.tipPopup.showAtLocation(this.imageCodeDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -AndroidUtils.dpToPx(getActivity(), 20.0f));
        }
    }

    private void hideTipPopup() {
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
    }
}
