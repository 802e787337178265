/*
 * Edits one profile field, chosen by an integer type read from the fragment arguments: 6 edits a
 * signature, 1 a nickname, 4 a college and 24 an invite code. setupInputByType shows either the
 * single-line or the signature input, applies a length limit and prefills the current value, or
 * for the invite code a segment taken from the clipboard. A Save button placed in the host
 * activity's top bar validates the text and hands it to submitValue. That shows a loading dialog
 * and sends the value through the matching protocol with an UpdateCallback, which on success posts
 * a UserEvent on EventBus and finishes the activity, and otherwise hides the dialog and shows a
 * toast.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.InvitedCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoUpdateProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

/**
 * 个人资料编辑界面
 * 包括：昵称，学校，院系，签名，邀请码
 */
public class UpdateNickNameFragment extends BaseFragment {

    /**
     * inputEdit serves nickname, college and invite code; signatureEdit is used only for type 6.
     */
    private EditText inputEdit, signatureEdit;
    private View inputLayout, signatureLayout;
    private TextView countText;

    private int from = 0;
    /**
     * Selects the field, using the same codes as the switch in submitValue; with the default 0 no
     * input is configured and Save does nothing.
     */
    private int type = 0;
    /**
     * Current value of the field, used to prefill the input.
     */
    private String value = "";
    /**
     * Created lazily by showLoading and reused for later submits.
     */
    private Dialog loadingDialog;

    /**
     * Invalid when null, empty, whitespace-only, or when any character falls outside
     * U+4E00–U+9FA5, ASCII letters, digits, hyphen and underscore. For example, "小明_01" passes,
     * while "ab c" fails because of the space.
     */
    public static boolean isInvalidNickName(String nickName) {
        return TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickName.trim())
                || !nickName.matches("^[\\u4E00-\\u9FA5a-zA-Z0-9\\-_]+$");
    }

    /**
     * Writes the same three keys that onCreate reads back; a null intent is ignored.
     */
    public static void putEditExtras(Intent intent, int from, int type, String value) {
        if (intent != null) {
            intent.putExtra("KEY_EXTRA_FROM", from);
            intent.putExtra("KEY_EXTRA_VALUE", value);
            intent.putExtra("KEY_EXTRA_TYPE", type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this throws; missing keys fall back to type 0
        // and an empty value.
        from = getArguments().getInt("KEY_EXTRA_FROM", 0);
        type = getArguments().getInt("KEY_EXTRA_TYPE", 0);
        value = getArguments().getString("KEY_EXTRA_VALUE", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.q4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addSaveButton();

        inputEdit = (EditText) findView(view, R.id.b2b);
        inputLayout = findView(view, R.id.b2a);
        signatureEdit = (EditText) findView(view, R.id.b2e);
        countText = (TextView) findView(view, R.id.ji);
        signatureLayout = findView(view, R.id.b2d);

        // This button clears only the single-line input.
        findViewAndClick(view, R.id.b2c, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputEdit.setText("");
            }
        });

        setupInputByType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a dialog still showing from a pending request so it does not outlive the fragment.
        dismissLoading();
    }

    private void setupInputByType() {
        if (type == 6) {
            inputLayout.setVisibility(View.GONE);
            signatureLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(value)) {
                signatureEdit.setHint("编辑您的个性签名，60字以内");
            } else {
                signatureEdit.setText(value);
                // Puts the caret at the end, capped at 60; a 75-character value places it at 60.
                signatureEdit.setSelection(value.length() >= 60 ? 60 : value.length());
                countText.setText(String.valueOf(value.length()) + "/60");
            }

            signatureEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every change while the length is 60 or more, so each keystroke at
                    // the limit shows the toast again.
                    if (s.length() >= 60) {
                        ToastUtils.makeText(getContext(), "最多可输入60个字");
                    }
                    // Counter reads as length over 60, for example "23/60".
                    countText.setText(String.valueOf(s.length()) + "/60");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else if (type == 1) {
            inputLayout.setVisibility(View.VISIBLE);
            signatureLayout.setVisibility(View.GONE);
            InputFilter[] nickNameFilter = new InputFilter[]{new InputFilter.LengthFilter(12)};
            // The LengthFilter also applies to setText, so a longer prefilled value is cut to 12
            // characters.
            inputEdit.setFilters(nickNameFilter);

            if (TextUtils.isEmpty(value)) {
                inputEdit.setHint("编辑您的昵称");
            } else {
                inputEdit.setText(value);
                // Matches the filtered length: a 15-character value is cut to 12 and the caret
                // lands at 12.
                inputEdit.setSelection(value.length() < 12 ? value.length() : 12);
            }
        } else if (type == 4) {
            inputLayout.setVisibility(View.VISIBLE);
            signatureLayout.setVisibility(View.GONE);
            InputFilter[] collegeFilter = new InputFilter[]{new InputFilter.LengthFilter(16)};
            inputEdit.setFilters(collegeFilter);

            if (TextUtils.isEmpty(value)) {
                inputEdit.setHint("编辑您所在的学院");
            } else {
                inputEdit.setText(value);
                // Same as the nickname case with a 16-character cap; a 20-character value becomes
                // 16 with the caret at 16.
                inputEdit.setSelection(value.length() >= 16 ? 16 : value.length());
            }
        } else if (type == 24) {
            inputLayout.setVisibility(View.VISIBLE);
            signatureLayout.setVisibility(View.GONE);
            InputFilter[] invitedCodelLength = new InputFilter[]{new InputFilter.LengthFilter(6)};
            inputEdit.setFilters(invitedCodelLength);

            // 从剪贴板读取邀请码
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Each step guards a missing clipboard, an empty clip and a first item with no text,
            // such as a non-text item, and leaves the input empty in those cases.
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence charSequence = clipData.getItemAt(0).getText();
                    if (charSequence != null) {
                        String text = charSequence.toString();
                        String invitedCode = InvitedCodeProtocol.pickValidSegment(text, true);
                        // Whatever pickValidSegment returns is passed through the 6-character
                        // filter on the way in.
                        inputEdit.setText(invitedCode);
                    }
                }
            }
        }
    }

    /**
     * The host activity must be a BaseUIActivity, because the cast that places the button would
     * fail otherwise.
     */
    public void addSaveButton() {
        TextView textView = new TextView(getContext());
        textView.setText("保存");
        // The size is given in pixels, taken from dpToPx.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.dpToPx(getContext(), 15.0F));
        textView.setTextColor(getContext().getResources().getColor(R.color.pb));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtils.dpToPx(getContext(), 10.0F), 0, AndroidUtils.dpToPx(getContext(), 15.0F), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((BaseUIActivity) getActivity()).setTopRightView(textView, params);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The signature is submitted without any check, so an empty one is sent too.
                if (type == 6) {
                    submitValue(type, signatureEdit.getText().toString());
                } else if (type == 1) {
                    String nickName = inputEdit.getText().toString();
                    // Empty is checked first so it gets its own message, and isInvalidNickName
                    // then catches every remaining bad character.
                    if (TextUtils.isEmpty(nickName)) {
                        ToastUtils.makeText(getContext(), "请输入您的昵称");
                    } else if (isInvalidNickName(nickName)) {
                        ToastUtils.makeText(getContext(), "昵称只支持中文、英文、数字、以及-_两个符号");
                    } else {
                        submitValue(type, nickName.trim());
                    }

                } else if (type == 4) {
                    // Only emptiness is checked, so whitespace-only text is still submitted.
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        ToastUtils.makeText(getContext(), "请输入您的学院");
                    } else {
                        submitValue(type, inputEdit.getText().toString());
                    }
                } else if (type == 24) {
                    // Types 2, 3 and 5 have cases in submitValue but no branch here, so Save does
                    // nothing for them.
                    submitValue(type, inputEdit.getText().toString());
                }
            }
        });
    }

    private void submitValue(int type, String value) {
        // The dialog is shown before the request; each path that ends without a callback must
        // dismiss it, as the network check below does.
        showLoading();
        UserInfoUpdateProtocol protocol = new UserInfoUpdateProtocol(getContext());
        // The callback keeps the type and the submitted value, so the UserEvent carries the
        // trimmed nickname rather than the raw text.
        UpdateCallback callback = new UpdateCallback(type, value);
        switch (type) {
            case 6:
                protocol.updateSign(value, callback);
                break;

            case 1:
                protocol.updateNickName(value, callback);
                break;

            case 4:
                protocol.updateCollege(value, callback);
                break;

            case 2:
                protocol.updateGrade(value, callback);
                break;

            case 3:
                protocol.updateHighSchool(value, callback);
                break;

            case 5:
                protocol.updateUniversity(value, callback);
                break;

            case 24:
                // Only the invite code is checked for connectivity before sending; without a
                // network the toast is shown and no request is made.
                if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
                    ToastUtils.makeLongText(getActivity(), R.string.g4);
                    dismissLoading();
                } else {
                    InvitedCodeProtocol invitedCodeProtocol = new InvitedCodeProtocol(getContext());
                    invitedCodeProtocol.submitInvitedCode(value, callback);
                }
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getContext());
        }
        // createLoadingDialog may return null, and isShowing prevents showing the same dialog
        // twice during back-to-back submits.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Dismissing a dialog that is not showing has no effect, so this can run from the
        // callbacks and from onDestroy.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An inner class that reaches the fragment's dialog and mToast; each handler works only when
     * isHostInvalid() returns false.
     */
    class UpdateCallback extends HttpProtocol.ResponseCallback {
        private int type;
        private String value;

        public UpdateCallback(int type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public void onSuccess(String result) {
            if (!isHostInvalid()) {
                dismissLoading();
                // Subscribers receive the field code and new value, and the host activity is then
                // closed.
                EventBus.getDefault().post(new UserEvent(type, value));
                getActivity().finish();
            }
        }

        @Override
        public void onNetworkError() {
            if (!isHostInvalid()) {
                dismissLoading();
                // The toast is kept in mToast.
                mToast = ToastUtils.makeLongText(getActivity(), R.string.g4);
            }
        }

        @Override
        public void onFail(Integer errorCode, String error) {
            if (!isHostInvalid()) {
                dismissLoading();
                if (TextUtils.isEmpty(error)) {
                    // Stands in when the server sends no message.
                    error = "修改失败";
                }
                if (type == 24) {
                    // For invite codes, every failure shows this fixed message, whatever error or
                    // code came back.
                    error = "邀请码错误，请核对后填写";
                }
                mToast = ToastUtils.makeLongText(getActivity(), error);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "修改昵称";
    }
}
