/*
 * Shows the account's phone binding and password state, and sends taps to the matching bind,
 * change-phone or password page. On creation it starts two independent requests.
 * MobileLoginProtocol asks whether a mobile number is bound and, if so, which one, and
 * CheckUpdateProtocol asks whether a password is set. Their outcomes are kept in bindState and
 * checkState: -1 before a reply, 1 on a usable reply, 0 on failure. A tap acts only when both are
 * 1, and a tap that arrives while binding is unknown is remembered and replayed once the binding
 * request completes. The two onEventMainThread handlers update the display when a phone is bound
 * or unbound.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.PhoneRequest;
import com.zaltatro.fanxing.core.modul.user.event.PhoneUnbindEvent;
import com.zaltatro.fanxing.core.protocol.user.CheckUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.user.MobileLoginProtocol;

import org.json.JSONObject;

public class SettingAdminAccountActivity extends BaseUIActivity implements View.OnClickListener {

    private TextView phoneText;
    private TextView modifyPwdText;
    private TextView bindPhoneText;
    private TextView secondRowText;
    private TextView thirdRowText;

    private Dialog loadingDialog;
    /**
     * Lets only one binding request be in flight at a time; every callback that passes the
     * isInvalid check clears it.
     */
    private boolean isRequestingPhone = false;
    /**
     * The tapped view saved while the binding state was unknown; resumeAfterDialog replays it.
     */
    private View pendingClickView;
    private int bindState = -1;//判断手机号是否绑定接口是否返回成功
    /**
     * The matching in-flight flag for checkPasswordStatus.
     */
    private boolean isCheckingState = false;
    private int checkState = -1;//检查是否设置密码
    private boolean isMobileBound = false;
    private boolean isPasswordSet = false;
    /**
     * The unmasked number, passed to the change-phone and password pages; the text view shows only
     * a masked copy.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q1);
        setTitle(R.string.ad8);
        setDisplayHomeAsUpEnabled(true);

        phoneText = (TextView) findView(R.id.b20);
        modifyPwdText = (TextView) findView(R.id.b22);
        bindPhoneText = (TextView) findView(R.id.b24);
        secondRowText = (TextView) findView(R.id.b26);
        thirdRowText = (TextView) findView(R.id.b28);

        findViewAndClick(R.id.b1z, this);
        findViewAndClick(R.id.b21, this);
        findViewAndClick(R.id.b23, this);
        findViewAndClick(R.id.b25, this);
        findViewAndClick(R.id.b27, this);

        loadAccountState();
    }

    /**
     * Replays the saved click only if three things hold: the loading dialog was showing, which
     * needs a prior tap that stored pendingClickView, and both states are 1. Only the binding
     * callbacks call this. So if the password reply has not yet arrived, the saved tap is not
     * replayed.
     */
    private void resumeAfterDialog() {
        boolean isShow = dismissLoadingDialog();
        if (bindState == 1 && isShow && checkState == 1 && pendingClickView != null) {
            onClick(pendingClickView);
        }
    }

    private void loadAccountState() {
        // Seeds the bind-phone partner id from the session's partner id; a parsable reply in
        // checkPasswordStatus later overwrites it with 0 or 1.
        UserSession.setBindPhonePartnerId(UserSession.getPartnerId());
        checkBindStatus(UserSession.getKugouId(), UserSession.getToken());
        checkPasswordStatus();
    }

    public void onEventMainThread(PhoneRequest event) {
        if (event != null) {
            phoneNumber = event.phoneNumber;
            // Masks the middle four digits of any eleven-digit run, so 12345678901 becomes
            // 123****8901; shorter numbers are shown unchanged.
            phoneText.setText(phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            // A non-zero bind-phone partner id here marks the password as set.
            if (UserSession.getBindPhonePartnerId() != 0) {
                isPasswordSet = true;
                modifyPwdText.setText("修改");
            }
        }
    }

    public void onEventMainThread(PhoneUnbindEvent event) {
        if (event != null) {
            isMobileBound = false;
            phoneText.setText("设置");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b1z:
                // When both states are known, a bound phone opens the change-phone page and an
                // unbound one opens the bind page with type 1. When only the password state is
                // missing, it is requested again.
                if (bindState == 1) {
                    if (checkState == 1) {
                        if (isMobileBound) {
                            openChangePhone();
                        } else {
                            openVerifyPage(1, "绑定手机", "");
                        }
                    } else {
                        checkPasswordStatus();
                        ToastUtils.makeText(getActivity(), "");
                    }
                } else {
                    // Binding unknown or failed: remember the tap, show the dialog and request
                    // again. If a request is already in flight, no second one starts, and its
                    // reply replays the tap.
                    pendingClickView = v;
                    showLoadingDialog("");
                    checkBindStatus(UserSession.getKugouId(), UserSession.getToken());
                }
                break;
            case R.id.b21:
                if (bindState == 1) {
                    if (checkState == 1) {
                        openResultPage();
                    } else {
                        checkPasswordStatus();
                    }
                } else {
                    pendingClickView = v;
                    showLoadingDialog("");
                    checkBindStatus(UserSession.getKugouId(), UserSession.getToken());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Maps the two flags to a page type: 5 for set and bound, 4 for set and unbound, 3 for unset
     * and bound, 2 for unset and unbound. The title depends only on whether a password is set.
     */
    private void openResultPage() {
        String title;
        int resultCode;
        if (isPasswordSet) {
            if (isMobileBound) {
                title = "修改密码";
                resultCode = 5;
            } else {
                title = "修改密码";
                resultCode = 4;
            }
        } else {
            if (isMobileBound) {
                title = "设置密码";
                resultCode =3;
            } else {
                title = "设置密码";
                resultCode = 2;
            }
        }
        openVerifyPage(resultCode, title, phoneNumber);
    }

    private void openChangePhone() {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVPreUpdatePhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "更换手机号");
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        intent.putExtra("KEY_FROM_SOURCE", -1);
        startActivity(intent);
    }

    private void openVerifyPage(int type, String title, String phoneNumber) {
        AppNavigator.openBindPhone(getActivity(), title, type, phoneNumber);
    }

    /**
     * Takes two steps when a number is bound: requestBindInfo, then requestUserInfo to read
     * login_mobile. Each outcome sets bindState (1 on either success path, 0 on any error), clears
     * isRequestingPhone and calls resumeAfterDialog.
     */
    public void checkBindStatus(final long kugouId, final String token) {
        if (!isRequestingPhone) {
            isRequestingPhone = true;

            final MobileLoginProtocol protocol = new MobileLoginProtocol(getActivity());
            protocol.requestBindInfo((int) kugouId, token, new MobileLoginProtocol.MobileCallback() {
                @Override
                public void onSuccess(final JSONObject data) {
                    if (isInvalid()) {
                        return;
                    }
                    // Any value other than 1, including a missing key, takes the unbound branch,
                    // and bindState still becomes 1.
                    if (data.optInt("bindmobile") == 1) {
                        protocol.requestUserInfo((int) kugouId, 1, token, new MobileLoginProtocol.MobileCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                if (isInvalid()) {
                                    return;
                                }
                                isRequestingPhone = false;
                                isMobileBound = true;
                                bindState = 1;
                                String bindMobile = data.optString("login_mobile");
                                phoneNumber = bindMobile;
                                phoneText.setText(bindMobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

                                resumeAfterDialog();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (isInvalid()) {
                                    return;
                                }
                                isRequestingPhone = false;
                                // A failed number lookup leaves binding unknown, so the next tap
                                // requests it again.
                                bindState = 0;
                                phoneText.setText(getResources().getString(R.string.je));

                                resumeAfterDialog();
                            }
                        });
                    } else {
                        isRequestingPhone = false;
                        bindState = 1;
                        isMobileBound = false;
                        phoneText.setText(getResources().getString(R.string.ej));

                        resumeAfterDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (isInvalid()) {
                        return;
                    }
                    isRequestingPhone = false;
                    bindState = 0;
                    phoneText.setText(getResources().getString(R.string.je));

                    resumeAfterDialog();
                }
            });
        }
    }

    /**
     * Parses the reply as an integer: 0 means a password is set, and any other number means none.
     * A non-numeric reply sets checkState to 0, so a later tap retries.
     */
    private void checkPasswordStatus() {
        if (!isCheckingState) {
            isCheckingState = true;

            CheckUpdateProtocol checkUpdateProtocol = new CheckUpdateProtocol(getActivity());
            checkUpdateProtocol.checkUpdate(UserSession.getKugouId(), UserSession.getToken(), new CheckUpdateProtocol.CheckUpdateCallback() {
                @Override
                public void onSuccess(String data) {
                    if (isInvalid()) {
                        return;
                    }
                    isCheckingState = false;
                    try {
                        int i = Integer.parseInt(data);
                        if (i == 0) {
                            UserSession.setBindPhonePartnerId(0);
                            isPasswordSet = true;
                            modifyPwdText.setText("修改");
                        } else {
                            UserSession.setBindPhonePartnerId(1);
                            isPasswordSet = false;
                            modifyPwdText.setText("设置");
                        }
                        checkState = 1;
                    } catch (Exception e) {
                        checkState = 0;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed request leaves checkState at 0, so a later tap on either row calls
                    // checkPasswordStatus again.
                    isCheckingState = false;
                    checkState = 0;
                }
            });
        }
    }

    /**
     * Creates the dialog once and reuses it. A non-empty tip replaces the text in its R.id.a3a
     * view, and show is skipped if the dialog is already visible. The callers here pass an empty
     * tip, so the dialog keeps its own text.
     */
    private void showLoadingDialog(String tips) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (loadingDialog != null) {
            if (!TextUtils.isEmpty(tips)) {
                TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.a3a);
                if (titleTxtv != null) {
                    titleTxtv.setText(tips);
                }
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Returns true only if a visible dialog was closed; resumeAfterDialog uses this to tell a
     * waiting tap apart from the initial load.
     */
    private boolean dismissLoadingDialog() {
        boolean dismissed = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            dismissed = true;
        }
        return dismissed;
    }

}
