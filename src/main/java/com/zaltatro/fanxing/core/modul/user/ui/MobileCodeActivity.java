/*
 * Drives the SMS-code step of phone login: the screen shows the number, fills the code from an
 * on-screen keypad or from an intercepted SMS, and submits it. A Timer thread posts a tick each
 * second to MessageHandler, which runs on the main thread and updates the resend label from the
 * shared countdownSeconds field. The SMS reader's callbacks, the code check and the keypad all
 * route results through the same handler or the input field. On submit, a register session signs
 * in with the code directly; otherwise the code is checked first, and a passed check re-enters
 * submitCode as a sign-in.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ActivityCleaner;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.keyboard.ui.LandMarkPresenter;
import com.zaltatro.fanxing.modul.keyboard.ui.LandMarkView;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class MobileCodeActivity extends BaseUIActivity implements View.OnClickListener, LandMarkView {
    /**
     * Message codes handled by MessageHandler: countdown tick, sign in after a passed check,
     * re-enable submit after a failed check, and fill in an SMS-delivered code.
     */
    private final static int MSG_WHAT_COUNT = 0x01;
    private final static int MSG_WHAT_LOGIN = 0x02;
    private final static int MSG_WHAT_LOGIN_FAIL = 0x03;
    private final static int MSG_KEY_CODE = 0x04;

    /**
     * Seconds left before resend is allowed; the tick handler decrements it and a successful
     * resend sets it back to 30.
     */
    private int countdownSeconds = 30;

    private String mobileNumber;
    private boolean isRegister;
    private FXInputEditText codeInput;
    private Button confirmButton;
    private TextView resendText;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private SmsCodeReader smsReceiver;
    private Resources resources;
    /**
     * Reused buffer for the countdown label; the tick handler clears it before each use.
     */
    private StringBuilder codeBuilder;
    private VerifyCodeProtocol2 smsRequest;
    private MessageHandler handler;
    private LandMarkPresenter keyboardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before startCountdown because the timer task dereferences the handler
        // created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g7);
        setDisplayHomeAsUpEnabled(true);
        initView();
        setupTopRightView();
        startCountdown();
    }

    private void initView() {
        // Created on the main thread in onCreate, so its messages are handled on the main looper
        // even when sent from the timer thread.
        handler = new MessageHandler(this);
        smsReceiver = new SmsCodeReader(this);
        codeBuilder = new StringBuilder();
        smsReceiver.registerObserver(handler, new SmsCodeReader.SmsCodeListener() {
            @Override
            public void onCodeReceived(String verifyCode) {
                // Codes shorter than 4 characters are ignored, the same minimum that enables the
                // confirm button.
                if (verifyCode.length() >= 4) {
                    Message message = Message.obtain();
                    message.obj = verifyCode;
                    message.what = MSG_KEY_CODE;
                    handler.sendMessage(message);
                }
            }
        });
        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra("key_mobile_number");
        isRegister = intent.getBooleanExtra("key_is_register", false);
        // The keypad presenter reports key presses back through onKeyInput and onKeyDelete, which
        // this activity implements as LandMarkView.
        keyboardHelper = new LandMarkPresenter(findViewById(R.id.th), getActivity());
        keyboardHelper.setListener(this);
        keyboardHelper.show();
        // Numbers of 11 or more digits are grouped 3-4-rest, e.g. "12345678901" shows as "123 4567
        // 8901"; shorter or empty numbers leave the label unchanged.
        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11) {
            ((TextView) findViewById(R.id.a4f))
                    .setText(mobileNumber.substring(0, 3) + " " + mobileNumber.substring(3, 7) + " "
                            + mobileNumber.substring(7, mobileNumber.length()));
        }
        resendText = (TextView) findViewAndClick(R.id.a4g, this);
        // Resend stays disabled until the countdown reaches zero.
        resendText.setEnabled(false);
        codeInput = (FXInputEditText) findViewAndClick(R.id.a4l, this);
        codeInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
            }
        });
        // The field still takes focus and shows a cursor, but typing comes only from the keypad
        // via onKeyInput.
        disableSystemKeyboard(codeInput.getEditText());
        codeInput.getEditText().requestFocus();
        codeInput.getEditText().setCursorVisible(true);
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The button is enabled only while the field holds at least 4 characters.
                if (!TextUtils.isEmpty(text) && text.length() >= 4) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });
        confirmButton = (Button) findViewAndClick(R.id.a4m, this);
        getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatEvents.reportEvent(MobileCodeActivity.this.getActivity(), "fx3_login_smscode_back_click");
                MobileCodeActivity.this.finish();
            }
        });
    }

    private void setupTopRightView() {
        TextView topRightView = new TextView(this);
        topRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        topRightView.setTextColor(getResources().getColor(R.color.pb));
        topRightView.setPadding(0, 0, 30, 0);
        topRightView.setText("遇到问题");
        topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openFeedback(getActivity());
            }
        });
        setTopRightView(topRightView);
    }

    @Override
    public void onKeyInput(String key) {
        // A key equal to the string resource R.string.in closes the keypad instead of being typed.
        if (key.equals(getResources().getString(R.string.in)) && keyboardHelper != null) {
            keyboardHelper.hideKeyboard();
        } else if (codeInput != null) {
            if (TextUtils.isEmpty(codeInput.getText())) {
                codeInput.setText(key);
            } else if (codeInput.getText().length() < 11) {
                codeInput.setText(codeInput.getText() + key);
            }
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    @Override
    public void onKeyDelete() {
        if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
            // Removes the last character, e.g. "1234" becomes "123"; an empty field is left alone.
            codeInput.setText(codeInput.getText().substring(0, codeInput.getText().length() - 1));
        }
    }

    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    MobileCodeActivity.this.handler.sendEmptyMessage(MSG_WHAT_COUNT);
                }
            };
        }
        // Ticks start at once and repeat every 1000 ms on the Timer's own thread until
        // stopCountdown cancels them in onDestroy.
        countdownTimer.schedule(countdownTask, 0L, 1000L);
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops further ticks; ticks already queued are dropped by the
        // handler's finishing check.
        stopCountdown();
        if (smsReceiver != null) {
            smsReceiver.unregisterObserver();
        }
    }

    private void requestSmsCode(String mobileNumber) {
        if (this.smsRequest == null) {
            this.smsRequest = new VerifyCodeProtocol2(this);
        }
        this.smsRequest.sendCode(mobileNumber, 5, null, null, new VerifyCodeProtocol2.SendCodeCallback() {
            private boolean isInactive() {
                // Network callbacks can arrive after the activity closes, so every branch below
                // checks this first.
                return MobileCodeActivity.this.getActivity() == null || MobileCodeActivity.this.getActivity().isFinishing();
            }

            @Override
            public void onSendSuccess(int echo, int businessid) {
                if (!isInactive()) {
                    ToastUtils.makeText(MobileCodeActivity.this.getActivity(), R.string.iy);
                    // The observer is registered again here after a successful send.
                    MobileCodeActivity.this.smsReceiver.registerObserver(handler, new SmsCodeReader.SmsCodeListener() {
                        @Override
                        public void onCodeReceived(String verifyCode) {
                            if (verifyCode.length() >= 4) {
                                Message message = Message.obtain();
                                message.obj = verifyCode;
                                message.what = MSG_KEY_CODE;
                                MobileCodeActivity.this.handler.sendMessage(message);
                            }
                        }
                    });
                    // The send result decides which submit path submitCode takes next.
                    MobileCodeActivity.this.isRegister = businessid == 5;
                    MobileCodeActivity.this.resendText.setEnabled(false);
                    // The timer is still running, so resetting to 30 restarts the label countdown
                    // on its next tick.
                    MobileCodeActivity.this.countdownSeconds = 30;
                }
            }

            @Override
            public void onFailure(int errcode, String msg) {
                if (!isInactive()) {
                    ActivityCleaner.showError(MobileCodeActivity.this.getActivity(), msg);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (!isInactive()) {
                    ToastUtils.makeText(MobileCodeActivity.this.getActivity(), R.string.iu);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a4g:
                StatEvents.reportEvent(getActivity(), "fx3_login_smscode_resend_click");
                requestSmsCode(mobileNumber);
                break;
            // The keypad ids a4h to a4l all just reopen the keypad.
            case R.id.a4h:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.a4i:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.a4j:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.a4k:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.a4l:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.a4m:
                StatEvents.reportEvent(getActivity(), "fx3_login_smscode_close_click");
                submitCode();
                break;
            default:
                break;
        }
    }

    private void submitCode() {
        // Disabled first so a second tap cannot send a duplicate request; every result path
        // re-enables it, except a successful sign-in, which may close the screen.
        confirmButton.setEnabled(false);
        codeBuilder.delete(0, codeBuilder.length());
        final String mobileCode = codeInput.getText();
        if (isRegister) {
            UserHelper.loginByMobileCode(getActivity(), mobileNumber, mobileCode, new LoginListener() {
                @Override
                public void onSuccess(LoginResult state) {
                    // Each login callback returns early when isInvalid() reports true, leaving the
                    // UI untouched.
                    if (isInvalid()) {
                        return;
                    }
                    confirmButton.setEnabled(true);
                    // Records the fast-login value under the last-login-way preference key before
                    // the success events are reported.
                    PrefsUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                    StatEvents.reportEvent(getActivity(), "fx2_login_fast_login_success");
                    StatEvents.reportEvent(getActivity(), "fx3_login_success");
                    ApmDataEnum.APM_FAST_LOGIN_TIME.end();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void onError(int code, String msg, String exception) {
                    if (isInvalid()) {
                        return;
                    }
                    confirmButton.setEnabled(true);
                    ToastUtils.makeText(getActivity(), msg);
                }

                @Override
                public void onCancel() {
                    if (isInvalid()) {
                        return;
                    }
                    confirmButton.setEnabled(true);
                    ToastUtils.makeText(getActivity(), R.string.iu);
                }
            });
        } else {
            if (smsRequest == null) {
                smsRequest = new VerifyCodeProtocol2(this);
            }
            // Check results go through the handler so the follow-up sign-in and button state run
            // on the main thread after the finishing check.
            smsRequest.checkCode(mobileNumber, 1, mobileCode, new VerifyCodeProtocol2.CheckCodeCallback() {
                @Override
                public void onSuccess() {
                    Message message = Message.obtain();
                    message.obj = mobileCode;
                    message.what = MSG_WHAT_LOGIN;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(String msg) {
                    handler.sendEmptyMessage(MSG_WHAT_LOGIN_FAIL);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.makeText(MobileCodeActivity.this.getActivity(), msg);
                    } else {
                        ToastUtils.makeText(MobileCodeActivity.this.getActivity(), R.string.io);
                    }
                }

                @Override
                public void onNotLoggedIn() {
                    handler.sendEmptyMessage(MSG_WHAT_LOGIN_FAIL);
                    ToastUtils.makeText(MobileCodeActivity.this.getActivity(), R.string.iu);
                }
            });
        }
    }


    // Keeps the system keyboard from showing; input comes from the on-screen keypad.
    public void disableSystemKeyboard(EditText editText) {
        // Hides the soft keyboard for the whole window first, then also stops this field from
        // requesting it on focus.
        MobileCodeActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and up use setShowSoftInputOnFocus, API 14 and 15 setSoftInputShownOnFocus, both
        // looked up by reflection; older levels fall back to TYPE_NULL input.
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // Only a missing method falls back to TYPE_NULL; the other failures are just
                // logged, leaving the field's keyboard behaviour unchanged.
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds the activity weakly so queued ticks do not keep a closed activity alive, and ignores
     * all messages once the activity is gone or finishing.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MobileCodeActivity> activityRef;

        public MessageHandler(MobileCodeActivity activity) {
            this.activityRef = new WeakReference<MobileCodeActivity>(activity);
            // Caches the activity's Resources, which the tick branch reads for the resend label.
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MobileCodeActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_WHAT_COUNT:
                        // Post-decrement shows the current value, so the label runs from "(30s)"
                        // down to "(1s)"; the tick after that, at 0, restores the plain label and
                        // enables resend. Later ticks at 0 repeat this until a resend resets the
                        // counter.
                        if (activity.countdownSeconds > 0) {
                            activity.codeBuilder.delete(0, activity.codeBuilder.length());
                            activity.codeBuilder.append(activity.resources.getString(R.string.ip))
                                    .append("(").append(activity.countdownSeconds--).append("s)");
                            activity.resendText.setText(activity.codeBuilder);
                        } else if (activity.countdownSeconds == 0) {
                            activity.resendText.setText(R.string.ip);
                            activity.resendText.setEnabled(true);
                        }
                        break;
                    case MSG_WHAT_LOGIN:
                        // A passed check signs in with the code, as the register branch does;
                        // later submits sign in directly.
                        activity.isRegister = true;
                        activity.submitCode();
                        break;
                    case MSG_WHAT_LOGIN_FAIL:
                        activity.confirmButton.setEnabled(true);
                        break;
                    case MSG_KEY_CODE:
                        String code = (String) msg.obj;
                        if (activity.codeInput != null) {
                            activity.codeInput.setText(code);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
