/*
 * Shows an image-captcha dialog before an SMS code is sent and hands the typed answer, with the
 * captcha key, to the callback. show builds the dialog once and loads a fresh image each time it
 * runs, and tapping the image loads another. The key always comes from the last image loaded, and
 * the loading flag keeps one image request in flight. Submitting leaves the dialog open; the
 * caller closes it through onCodeSent or dismiss.
 */
package com.zaltatro.collegeshortvideo.coremodule.login.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.user.ImgVerifyCodeProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * Image captcha asked for before an SMS code is sent. The dialog loads a captcha image; the code
 * the user types goes to the callback together with the captcha's key.
 */
public class LoginVerifyHelper implements View.OnClickListener {

    public interface LoginCodeCallback {
        void onVerifyCodeReceived(String verifyCode, String verifyKey);
    }

    /**
     * Captcha type sent with each image request.
     */
    private static final int CODE_TYPE = 0;

    private final Activity activity;
    private final LoginCodeCallback callback;
    private Dialog dialog;
    private EditText codeEdit;
    private ImageView codeImage;
    private ImgVerifyCodeProtocol protocol;
    /**
     * The last captcha fetched. Its key goes out with the typed answer, so it is replaced on every
     * load.
     */
    private ImgVerifyCode imgVerifyCode;
    private boolean loading;

    public LoginVerifyHelper(Activity activity, LoginCodeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        // A finishing activity cannot show a dialog, so nothing happens then.
        if (activity == null || activity.isFinishing()) return;
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
        // Every show loads a new image, so a reopened dialog does not offer an old captcha.
        requestImage();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The SMS code went out: the captcha has done its work.
     */
    public void onCodeSent() {
        dismiss();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.d4);
        View view = LayoutInflater.from(activity).inflate(R.layout.fb, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            // A fixed width of 275 dp, converted to pixels for the screen density; the height
            // follows the content.
            wl.width = AndroidUtils.dpToPx(activity, 275.0f);
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        dialog.setContentView(view);
        dialog.setCancelable(true);
        codeEdit = (EditText) view.findViewById(R.id.a1r);
        codeImage = (ImageView) view.findViewById(R.id.a1q);
        codeImage.setOnClickListener(this);
        view.findViewById(R.id.a1t).setOnClickListener(this);
        view.findViewById(R.id.a1s).setOnClickListener(this);
        // Clears the typed answer on close, so a reopened dialog starts empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                codeEdit.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // a1q is the image: a tap fetches a new captcha.
        if (id == R.id.a1q) {
            requestImage();
        } else if (id == R.id.a1s) {
            dismiss();
        } else if (id == R.id.a1t) {
            // On a1t an empty answer only shows a toast. If no captcha has loaded yet, a load
            // starts instead of sending.
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入验证码");
                return;
            }
            if (imgVerifyCode == null) {
                requestImage();
                return;
            }
            if (callback != null) {
                callback.onVerifyCodeReceived(code, imgVerifyCode.mVerifyKey);
            }
        }
    }

    private void requestImage() {
        // Taps during a running load are dropped, not queued.
        if (loading) return;
        loading = true;
        if (protocol == null) {
            protocol = new ImgVerifyCodeProtocol();
        }
        protocol.fetchImgVerifyCode("SmsCheckCode", CODE_TYPE, new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode data) {
                loading = false;
                // Stored even while the activity is finishing, so the key stays current.
                imgVerifyCode = data;
                if (!activity.isFinishing() && codeImage != null) {
                    if (data.mVerifyCode != null) {
                        codeImage.setImageBitmap(data.mVerifyCode);
                    }
                    // A new image makes the old answer useless, so it is cleared.
                    codeEdit.setText("");
                }
            }

            @Override
            public void onError(int codeType) {
                loading = false;
                if (!activity.isFinishing()) {
                    ToastUtils.showShort("获取验证码失败，点击图片重试");
                }
            }

            @Override
            public void onNetworkUnavailable() {
                loading = false;
                // Unlike onError, this toast is shown without a finishing check.
                ToastUtils.showShort("当前没有网络,请检查网络设置");
            }
        });
    }
}
