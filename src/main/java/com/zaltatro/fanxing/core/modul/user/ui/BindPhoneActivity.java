/*
 * Lets a signed-in user bind a phone number by entering an SMS code and a new password. The send
 * button requests an SMS code through VerifyCodeProtocol2. If the server asks for image
 * verification, a dialog fetches an image code through ImgVerifyCodeProtocol and resends the
 * request with the typed text and the image's key. A successful send registers SmsCodeReader to
 * fill in the code and starts a 60-second countdown on CountdownHandler. Submit checks the phone,
 * code and password, hashes the password with MD5, and binds either directly or with the session
 * token, depending on the partner id. State shared across callbacks includes countdownSeconds,
 * verifyCodeLoading and imgVerifyCode.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ActivityCleaner;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.core.modul.user.helper.SmsCodeReader;
import com.zaltatro.fanxing.core.protocol.user.MobileLoginProtocol;
import com.zaltatro.fanxing.core.protocol.user.VerifyCodeProtocol2;
import com.zaltatro.fanxing.core.protocol.user.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Key of the intent extra that onCreate reads into sourceType, which falls back to -1 when the
     * extra is absent.
     */
    public static String extraKey = "";
    private ImageView clearPasswordIcon;
    private FXInputEditText codeEdit;
    private boolean fromChatAlert;
    private boolean fromZmAuth;
    private Handler handler;
    /**
     * The last fetched image code; its key is sent along with the typed text when the SMS request
     * is resent.
     */
    private ImgVerifyCode imgVerifyCode;
    private ImgVerifyCodeProtocol imgVerifyProtocol;
    private FXInputEditText passwordEdit;
    private FXInputEditText phoneEdit;
    private int sourceType;
    private Button submitButton;
    private SmsCodeReader smsCodeManager;
    private PopupWindow tipPopup;
    private Dialog verifyDialog;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeImage;
    /**
     * True while an image-code fetch is in flight; each of the fetch's three callbacks clears it
     * so that a later fetch can start.
     */
    private boolean verifyCodeLoading;
    private Button sendCodeButton;
    /**
     * Seconds left before the send button works again; set to 60 in onCreate and by the handler's
     * reset message, and lowered by each tick.
     */
    private int countdownSeconds;
    /**
     * Read from the "audio_source" extra; a value of 0 adds a skip button and turns sliding off.
     */
    private int audioSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the counter and source type have their defaults before any
        // view work runs.
        this.countdownSeconds = 60;
        this.sourceType = -1;
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.e_);
        this.smsCodeManager = new SmsCodeReader(getActivity());
        // Read before initViews because initViews decides from it whether to add the skip button.
        this.audioSource = getIntent().getIntExtra("audio_source", -1);
        initViews();
        this.fromChatAlert = getIntent().getBooleanExtra("is_from_chat_alert", false);
        this.fromZmAuth = getIntent().getBooleanExtra("is_from_zmauth_source", false);
        this.sourceType = getIntent().getIntExtra(extraKey, -1);
    }

    private void initViews() {
        // Created first because a successful send posts to this handler and also registers the SMS
        // reader on it.
        this.handler = new CountdownHandler(this);
        this.phoneEdit = (FXInputEditText) findViewById(R.id.x5);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, which gives the phone and code fields a
        // numeric keyboard.
        this.phoneEdit.getEditText().setInputType(2);
        this.codeEdit = (FXInputEditText) findViewById(R.id.x7);
        this.codeEdit.getEditText().setInputType(2);
        this.sendCodeButton = (Button) findViewAndClick(R.id.x9, this);
        this.clearPasswordIcon = (ImageView) findViewAndClick(R.id.xc, this);
        findViewAndClick(R.id.wy, this);
        this.submitButton = (Button) findViewAndClick(R.id.xe, this);
        this.passwordEdit = (FXInputEditText) findViewById(R.id.x_);
        ((CheckBox) findViewById(R.id.xb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box shows the password as plain text; the cursor is then moved to the
                // end because changing the mode can move it.
                BindPhoneActivity.this.passwordEdit.setPassword(!isChecked);
                BindPhoneActivity.this.passwordEdit.setSelection(BindPhoneActivity.this.passwordEdit.getText().length());
            }
        });
        // Partner accounts see an extra view here; onClick uses the same check to choose token
        // binding.
        if (UserSession.getPartnerId() != 0) {
            findViewById(R.id.xd).setVisibility(View.VISIBLE);
        }
        // Each of the three field listeners disables submit when its own field becomes empty, and
        // enables it only when all three fields have text. For example, with code "1234" and
        // password "abc123" already entered, typing the first phone digit enables submit.
        this.phoneEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                    return;
                }
                if (BindPhoneActivity.this.codeEdit.getText().length() > 0 && BindPhoneActivity.this.passwordEdit.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        this.codeEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                    return;
                }
                if (BindPhoneActivity.this.passwordEdit.getText().length() > 0 && BindPhoneActivity.this.phoneEdit.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        // Besides gating submit, this listener shows the clear icon whenever the password field
        // has text.
        this.passwordEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                    BindPhoneActivity.this.clearPasswordIcon.setVisibility(View.GONE);
                    return;
                }
                BindPhoneActivity.this.clearPasswordIcon.setVisibility(View.VISIBLE);
                if (BindPhoneActivity.this.codeEdit.getText().length() > 0 && BindPhoneActivity.this.phoneEdit.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        // Together with the text listener, this keeps the clear icon visible only while the
        // password field is focused and not empty.
        this.passwordEdit.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (!hasFocus) {
                    BindPhoneActivity.this.clearPasswordIcon.setVisibility(View.GONE);
                } else if (BindPhoneActivity.this.passwordEdit.getText().length() > 0) {
                    BindPhoneActivity.this.clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        this.phoneEdit.getEditText().setPadding(0, 0, 0, 0);
        this.codeEdit.getEditText().setPadding(0, 0, 0, 0);
        this.passwordEdit.getEditText().setPadding(0, 0, 0, 0);
        // A source of 0 adds a "skip" text at the top right that just closes the screen, and turns
        // off swipe-to-close.
        if (this.audioSource == 0) {
            setSlidingEnabled(false);
            TextView view = new TextView(this);
            view.setTextSize(1, 16.0f);
            view.setTextColor(getResources().getColor(R.color.c3));
            view.setText("跳过");
            int pAdding15 = AndroidUtils.dpToPx(this, 15.0f);
            int pAdding10 = AndroidUtils.dpToPx(this, 10.0f);
            view.setPadding(pAdding15, pAdding10, pAdding15, pAdding10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gravity 16 is Gravity.CENTER_VERTICAL, which centres the skip text vertically in the
            // title bar.
            params.gravity = 16;
            setTopRightView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindPhoneActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the SMS observer that a successful send registered; the null check covers a
        // destroy that happens before onCreate finished.
        if (this.smsCodeManager != null) {
            this.smsCodeManager.unregisterObserver();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickDelayHelper rejects are dropped, so a fast double tap cannot send two
        // requests.
        if (ClickDelayHelper.allowClick()) {
            String phone;
            String code;
            String password;
            switch (v.getId()) {
                case R.id.wy:
                    AndroidUtils.hideKeyboardForFocus(getActivity());
                    return;
                case R.id.x9:
                    phone = this.phoneEdit.getText().trim();
                    // The first request goes out with an empty image code and key; if the server
                    // answers 30709, the image dialog opens and the request is resent from there.
                    if (this.smsCodeManager.checkPhoneNumber(phone)) {
                        sendMobileCode("", "");
                        return;
                    }
                    return;
                case R.id.xc:
                    this.passwordEdit.setText("");
                    return;
                case R.id.xe:
                    AndroidUtils.hideKeyboardForFocus(getActivity());
                    // Submit checks run in order: phone, then a non-empty code, then the password;
                    // the first failure stops the submit.
                    phone = this.phoneEdit.getText().trim();
                    code = this.codeEdit.getText().trim();
                    password = this.passwordEdit.getText().trim();
                    if (!this.smsCodeManager.checkPhoneNumber(phone)) {
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.makeText(this, R.string.zo);
                        return;
                    } else if (checkPasswordValid()) {
                        if (UserSession.getPartnerId() == 0) {
                            // The password is sent as an MD5 hash, and the session's long id is
                            // narrowed to int because the protocol takes an int.
                            bindPhone((int) UserSession.getKugouId(), Md5Util.md5(password), phone, code);
                            return;
                        } else {
                            bindPhoneWithToken((int) UserSession.getKugouId(), Md5Util.md5(password), phone, code, UserSession.getToken());
                            return;
                        }
                    } else {
                        return;
                    }
                // a1q is the image inside the verify dialog, so tapping it fetches a fresh image
                // code.
                case R.id.a1q:
                    requestVerifyCode();
                    return;
                default:
                    return;
            }
        }
    }

    private void bindPhone(int userId, String password, String mobile, String smsCode) {
        new MobileLoginProtocol(getActivity()).updateLoginMobile(userId, password, mobile, smsCode, new MobileLoginProtocol.MobileCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                String msg;
                // The server's message is shown when it has one; otherwise getErrorMessage maps
                // the code to a local string.
                if (TextUtils.isEmpty(errorMsg)) {
                    msg = BindPhoneActivity.this.getErrorMessage(errorCode);
                } else {
                    msg = errorMsg;
                }
                ToastUtils.makeText(BindPhoneActivity.this.getActivity(), msg);
            }
        });
    }

    private void bindPhoneWithToken(final int userId, final String password, final String mobile, final String smsCode, String loginToken) {
        new MobileLoginProtocol(getActivity()).updateLoginMobileYk(userId, password, mobile, smsCode, loginToken, new MobileLoginProtocol.MobileCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                String msg = errorMsg;
                // With 30733 and no message, the text comes from string ek, the same one
                // getErrorMessage uses for 30733. Codes 30740 and -1 retry through bindPhone
                // without the token, so bindPhone's handler reports the outcome. Any other code
                // shows the server text as given.
                if (30733 == errorCode && TextUtils.isEmpty(errorMsg)) {
                    msg = BindPhoneActivity.this.getString(R.string.ek);
                } else if (30740 == errorCode) {
                    // Fall back to binding without the token
                    BindPhoneActivity.this.bindPhone(userId, password, mobile, smsCode);
                    return;
                } else if (-1 == errorCode) {
                    BindPhoneActivity.this.bindPhone(userId, password, mobile, smsCode);
                    return;
                }
                ToastUtils.makeText(BindPhoneActivity.this.getActivity(), msg);
            }
        });
    }

    /**
     * The checks run in order: empty gives toast zv, a length outside 6 to 16 gives zu, and any
     * character other than a letter or digit gives zu. For example, "abc12" fails on length and
     * "abc_1234" fails on the underscore. Spaces fail the character check, so trimming in onClick
     * never changes an accepted password.
     */
    private boolean checkPasswordValid() {
        boolean result = true;
        String password = this.passwordEdit.getText();
        if (password.length() == 0) {
            ActivityCleaner.showToast(this, R.string.zv);
            result = false;
        } else if (password.length() < 6 || password.length() > 16) {
            ActivityCleaner.showToast(this, R.string.zu);
            result = false;
        } else if (!isPasswordValid(password)) {
            ActivityCleaner.showToast(this, R.string.zu);
            result = false;
        }
        return result;
    }

    /**
     * Returns true for an empty string because the loop never runs, which is why
     * checkPasswordValid tests for emptiness first.
     */
    public static boolean isPasswordValid(String password) {
        boolean ret = true;
        for (int i = 0; i < password.length(); i++) {
            Character c = Character.valueOf(password.charAt(i));
            if (!isDigitChar(c) && !isLetterChar(c)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static boolean isDigitChar(Character chr) {
        // Character.isDigit also accepts non-ASCII Unicode digits, while isLetterChar accepts only
        // ASCII letters.
        return Character.isDigit(chr.charValue());
    }

    public static boolean isLetterChar(Character chr) {
        if (chr.charValue() >= 'a' && chr.charValue() <= 'z') {
            return true;
        }
        if (chr.charValue() >= 'A' && chr.charValue() <= 'Z') {
            return true;
        }
        return false;
    }

    private String getErrorMessage(int errorCode) {
        // Codes not matched below keep this default text.
        String msg = "绑定失败";
        if (30733 == errorCode) {
            msg = getString(R.string.ek);
        } else if (30730 == errorCode) {
            msg = getString(R.string.el);
        } else if (-1 == errorCode) {
            msg = getResources().getString(R.string.eo);
        }
        return msg;
    }

    private void showVerifyDialog() {
        // A new image is fetched only when the dialog goes from hidden to shown; calling this
        // while it is already visible only reopens the keyboard.
        if (this.verifyDialog == null) {
            createVerifyDialog();
            this.verifyDialog.show();
            requestVerifyCode();
        } else if (!this.verifyDialog.isShowing()) {
            this.verifyDialog.show();
            requestVerifyCode();
        }
        if (this.verifyCodeEdit != null) {
            // Waits 100 ms so the dialog window exists before the soft keyboard is requested for
            // its input.
            this.verifyCodeEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.showSoftInput(BindPhoneActivity.this.getActivity(), BindPhoneActivity.this.verifyCodeEdit);
                }
            }, 100);
        }
    }

    private void dismissVerifyDialog() {
        if (this.verifyDialog != null && this.verifyDialog.isShowing()) {
            this.verifyDialog.dismiss();
        }
    }

    private void createVerifyDialog() {
        // Built once and then reused, so the listeners and the view fields set below stay tied to
        // one dialog.
        this.verifyDialog = new Dialog(this, R.style.d4);
        View view = LayoutInflater.from(this).inflate(R.layout.fb, null);
        Window window = this.verifyDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.gt);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            // The dialog is fixed at 275 dp wide, with a height that wraps its content.
            wl.width = AndroidUtils.dpToPx(this, 275.0f);
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        this.verifyDialog.setContentView(view);
        this.verifyDialog.setCancelable(true);
        this.verifyCodeEdit = (EditText) view.findViewById(R.id.a1r);
        this.verifyCodeImage = (ImageView) view.findViewById(R.id.a1q);
        this.verifyCodeImage.setOnClickListener(this);
        view.findViewById(R.id.a1t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input shows a centred toast and sends nothing.
                if (TextUtils.isEmpty(BindPhoneActivity.this.verifyCodeEdit.getText())) {
                    ToastUtils.makeTextWithGravity(BindPhoneActivity.this.getActivity(), "请输入验证码", Gravity.CENTER);
                    return;
                }
                // Uses the key of the last fetched image, or an empty key if no image has arrived
                // yet.
                BindPhoneActivity.this.sendMobileCode(BindPhoneActivity.this.verifyCodeEdit.getText().toString(), BindPhoneActivity.this.imgVerifyCode != null ? BindPhoneActivity.this.imgVerifyCode.mVerifyKey : "");
                // The tip stays up while the request is pending; each send callback hides it.
                BindPhoneActivity.this.showTip();
            }
        });
        view.findViewById(R.id.a1s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.verifyDialog.dismiss();
            }
        });
        this.verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the typed code on every dismiss so that a reopened dialog starts empty.
                BindPhoneActivity.this.verifyCodeEdit.setText("");
            }
        });
    }

    private void requestVerifyCode() {
        if (this.imgVerifyProtocol == null) {
            this.imgVerifyProtocol = new ImgVerifyCodeProtocol();
        }
        // A tap made while a fetch is running is ignored rather than queued.
        if (!this.verifyCodeLoading) {
            this.verifyCodeLoading = true;
            this.imgVerifyProtocol.fetchImgVerifyCode("SmsCheckCode", 0, new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
                @Override
                public void onSuccess(ImgVerifyCode code) {
                    BindPhoneActivity.this.verifyCodeLoading = false;
                    // The code is stored even when the screen is finishing, but the image and the
                    // input are touched only while the activity is alive.
                    BindPhoneActivity.this.imgVerifyCode = code;
                    if (!BindPhoneActivity.this.isFinishing() && BindPhoneActivity.this.verifyCodeImage != null) {
                        BindPhoneActivity.this.verifyCodeImage.setImageBitmap(code.mVerifyCode);
                        BindPhoneActivity.this.verifyCodeEdit.setText("");
                    }
                }

                @Override
                public void onError(int codeType) {
                    BindPhoneActivity.this.verifyCodeLoading = false;
                    if (!BindPhoneActivity.this.isFinishing() && BindPhoneActivity.this.verifyCodeImage != null) {
                        BindPhoneActivity.this.verifyCodeImage.setImageResource(R.drawable.z1);
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    BindPhoneActivity.this.verifyCodeLoading = false;
                    if (!BindPhoneActivity.this.isFinishing()) {
                        ToastUtils.makeTextWithGravity(BindPhoneActivity.this.getActivity(), "请检查你的网络", Gravity.CENTER);
                    }
                }
            });
        }
    }

    private void sendMobileCode(String verify_code, String verify_key) {
        String username;
        UserInfo user = UserSession.getCurrentUser();
        VerifyCodeProtocol2 sendMobileCodeProtocol = new VerifyCodeProtocol2(getActivity());
        String phone = this.phoneEdit.getText().trim();
        if (user != null) {
            username = user.getUserName();
        } else {
            username = "";
        }
        // The username falls back to an empty string when no user is in the session.
        sendMobileCodeProtocol.sendCode(phone, 2, verify_code, verify_key, username, new VerifyCodeProtocol2.SendCodeCallback() {
            @Override
            public void onSendSuccess(int count, int businessId) {
                // On each successful send the reader is registered with the handler, and a
                // received code is written into the code field.
                BindPhoneActivity.this.smsCodeManager.registerObserver(BindPhoneActivity.this.handler, new SmsCodeReader.SmsCodeListener() {
                    @Override
                    public void onCodeReceived(String code) {
                        if (BindPhoneActivity.this.codeEdit != null) {
                            BindPhoneActivity.this.codeEdit.setText(code);
                        }
                    }
                });
                BindPhoneActivity.this.sendCodeButton.setClickable(false);
                BindPhoneActivity.this.sendCodeButton.setTextColor(BindPhoneActivity.this.getResources().getColor(R.color.bs));
                // Message 1 starts the countdown; the button is already made unclickable just
                // above.
                BindPhoneActivity.this.handler.sendEmptyMessage(1);
                BindPhoneActivity.this.dismissVerifyDialog();
                BindPhoneActivity.this.hideTip();
            }

            @Override
            public void onFailure(int error_code, String err_msg) {
                // Results that arrive after the screen has closed are ignored.
                if (BindPhoneActivity.this.getActivity() != null && !BindPhoneActivity.this.isFinishing()) {
                    if (error_code == 30709) {
                        // An image verification code is required first
                        BindPhoneActivity.this.showVerifyDialog();
                    } else if (error_code == 20021 || error_code == 20020) {
                        BindPhoneActivity.this.requestVerifyCode();
                        if (BindPhoneActivity.this.verifyCodeEdit != null) {
                            BindPhoneActivity.this.verifyCodeEdit.setText("");
                        }
                    } else {
                        BindPhoneActivity.this.dismissVerifyDialog();
                        ToastUtils.makeTextWithGravity(BindPhoneActivity.this.getActivity(), err_msg, Gravity.CENTER);
                    }
                    BindPhoneActivity.this.hideTip();
                }
            }

            @Override
            public void onNotLoggedIn() {
                ToastUtils.makeText(BindPhoneActivity.this.getActivity(), R.string.ge);
                BindPhoneActivity.this.hideTip();
            }
        });
    }

    private void showTip() {
        if (this.tipPopup == null) {
            // -2 is LayoutParams.WRAP_CONTENT. The popup is neither focusable nor touchable, so
            // the dialog underneath keeps input.
            this.tipPopup = new PopupWindow(-2, -2);
            this.tipPopup.setContentView(View.inflate(getActivity(), R.layout.dx, null));
            this.tipPopup.setFocusable(false);
            this.tipPopup.setTouchable(false);
            this.tipPopup.setOutsideTouchable(false);
            this.tipPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown only once the verify dialog's window exists, anchored to its decor view at the
        // bottom with a 20 dp offset.
        if (this.tipPopup != null && !this.tipPopup.isShowing() && this.verifyDialog != null && this.verifyDialog.getWindow() != null) {
            this.tipPopup.showAtLocation(this.verifyDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -AndroidUtils.dpToPx(getActivity(), 20.0f));
        }
    }

    private void hideTip() {
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
    }

    // Drives the resend countdown: -1 updates the label, 0 resets, 1 starts, 2 ticks once per second
    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, checked below together with isFinishing, stops queued delayed ticks
         * from using a closed activity.
         */
        WeakReference<BindPhoneActivity> activityRef;

        public CountdownHandler(BindPhoneActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneActivity mActivity = this.activityRef.get();
            if (mActivity != null && !mActivity.isFinishing()) {
                switch (msg.what) {
                    case -1:
                        // The label is string zm followed by the remaining seconds and "s".
                        mActivity.sendCodeButton.setText(mActivity.getResources().getString(R.string.zm) + mActivity.countdownSeconds + "s");
                        return;
                    case 0:
                        mActivity.sendCodeButton.setClickable(true);
                        mActivity.countdownSeconds = 60;
                        mActivity.sendCodeButton.setTextColor(mActivity.getResources().getColor(R.color.bm));
                        mActivity.sendCodeButton.setText(mActivity.getResources().getString(R.string.zk));
                        return;
                    case 1:
                        mActivity.sendCodeButton.setClickable(false);
                        mActivity.sendCodeButton.setTextColor(mActivity.getResources().getColor(R.color.bs));
                        // Pending ticks are removed before a new one is sent, so starting twice
                        // cannot run two tick chains at double speed.
                        mActivity.handler.removeMessages(2);
                        mActivity.handler.sendEmptyMessage(2);
                        return;
                    case 2:
                        // Starting from 60, the first tick runs at once and shows 59, and later
                        // ticks follow every 1000 ms. The tick that takes the count below zero
                        // queues the reset after the label update, so the reset text replaces the
                        // label and the counter returns to 60.
                        mActivity.countdownSeconds--;
                        mActivity.handler.sendEmptyMessage(-1);
                        if (mActivity.countdownSeconds < 0) {
                            mActivity.handler.sendEmptyMessage(0);
                            return;
                        } else {
                            mActivity.handler.removeMessages(2);
                            mActivity.handler.sendEmptyMessageDelayed(2, 1000);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}
