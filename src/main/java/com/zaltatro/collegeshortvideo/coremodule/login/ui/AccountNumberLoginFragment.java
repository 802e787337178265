/*
 * Runs an account-and-password login screen: text fields, a drop-down of recently used accounts,
 * password masking, and a loading dialog around an asynchronous login call. A stored account fills
 * the password box with the first 16 characters of its saved MD5 hash as a placeholder, and
 * login() decides from that prefix whether to send the stored hash or hash the typed text. Server
 * error codes route to a password-error dialog, an image verify-code dialog, a popup verify
 * activity or a bind-phone screen. The last two come back through onActivityResult, which can call
 * login() again. The isLoggingIn and isRequestingVerifyCode flags stop requests from overlapping.
 */
package com.zaltatro.collegeshortvideo.coremodule.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.adapter.RecentUserAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.fanxing.core.modul.user.helper.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.user.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.MobileLoginProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which covers the main layout's buttons and those inside
 * the verify-code dialog. All listeners run on the UI thread and share the fields below.
 */
public class AccountNumberLoginFragment extends BaseFragment implements View.OnClickListener {

    private FXInputEditText accountInput;//用户名输入框
    private EditText passwordInput;//密码输入框
    private ImageView clearPasswordIcon;//清除密码输入内容icon
    private CheckBox showPasswordCheck;//显示密码的check box
    private View loginButton;//登录按钮

    /**
     * Starts GONE and is shown or hidden only by toggleAccountList and hideAccountList, which also
     * flip the arrow icon to match.
     */
    private View accountListLayout;//用户名列表布局
    private ListView accountListView;//用户名列表
    /**
     * Created lazily on the first open of the list, then reused with setData on later opens.
     */
    private RecentUserAdapter accountAdapter;
    /**
     * Reloaded from RecentUserStore by hasRecentUsers during view setup. It stays null when the
     * store returns null.
     */
    private List<RecentUserInfo> recentUsers;

    /**
     * Created once on first use and kept, so showing and dismissing it repeatedly reuses the same
     * dialog.
     */
    private Dialog loadingDialog;// 登录等待框
    private Dialog forgetPasswordDialog;//忘记密码
    /**
     * Built on the first showVerifyCodeDialog call. Its view's verifyCodeImage and verifyCodeInput
     * stay null until then, so code that touches them checks for null.
     */
    private Dialog verifyCodeDialog;//验证码

    //验证码相关
    private ImageView verifyCodeImage;
    /**
     * Null until the verify dialog has been built. When not empty, login() sends its text as the
     * verify code.
     */
    private EditText verifyCodeInput;
    /**
     * The last code returned by requestVerifyCode. It supplies the verify key and, after the popup
     * verify activity, a ticket. resetVerifyCode sets it back to null, so the next login sends an
     * empty key.
     */
    private ImgVerifyCode imgVerifyCode;
    private ImgVerifyCodeProtocol verifyCodeRequest;

    /**
     * Request codes that tell onActivityResult which started activity is returning: the bind-phone
     * screen or the popup verify activity.
     */
    private final int bindPhoneRequestCode = 100;
    private final int verifyRequestCode = 101;

    /**
     * Full saved hash for the account picked from history. login() compares the password box
     * against its first 16 characters, and it stays "" when no account was filled.
     */
    private String savedMd5Password = "";//保存历史帐号的密码
    /**
     * Set true whenever the fields are filled from a stored account, and false when
     * fillLastAccount finds none.
     */
    private boolean hasSavedAccount = false;// 是否有保存的账号

    /**
     * True from login() until one of the login callbacks runs. While it is set, onClick ignores
     * every tap and login() returns at once.
     */
    private boolean isLoggingIn = false;
    /**
     * Stops a second verify-code fetch from starting while one is still pending. Every fetch
     * callback clears it.
     */
    private boolean isRequestingVerifyCode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run before fillLastAccount because fillLastAccount writes into the views
        // it looks up. initViews also loads recentUsers through initAccountList, so
        // fillLastAccount reuses that list instead of reading the store again.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        fillLastAccount();
    }

    /**
     * Looks up the views and wires the focus, text and click listeners that keep the clear icon,
     * the show-password box and the login button's enabled state in step with the fields.
     */
    private void initViews(View view){
        findViewAndClick(view, R.id.auv, this);
        accountInput = (FXInputEditText) findView(view, R.id.auz);
        passwordInput = (EditText) findView(view, R.id.av4);
        clearPasswordIcon = (ImageView) findView(view, R.id.av5);//密码框清除icon
        showPasswordCheck = (CheckBox) findView(view, R.id.av6);//密码框后的显示密码的check box
        loginButton = findView(view, R.id.av_);//登录按钮
        // Sets the placeholder Space to a fixed 90 dp height, converted to pixels for the current
        // screen density.
        Space mSeizeSpace = (Space) findView(view, R.id.auw);
        mSeizeSpace.getLayoutParams().height = AndroidUtils.dpToPx(getContext(), 90.0F);//占位用

        //输入焦点改变
        accountInput.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Gaining focus on the account field shows its clear icon only when it has text,
                // and closes the account drop-down.
                if (hasFocus){
                    String numberStr = accountInput.getText();
                    if (!TextUtils.isEmpty(numberStr)){
                        accountInput.setShowClearIcon(true);
                    }
                    hideAccountList();
                }
            }
        });

        //最大长度64
        passwordInput.setFilters(FXInputEditText.createInputFilters(false, 64));

        //清除输入框
        accountInput.setClearIconOnClickedListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                passwordInput.setText("");//密码输入框也清除
            }
        });

        //文字改变回调
        accountInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // Any change to the account empties the password. A typed password or a
                // stored-hash placeholder never carries over to a different account. The button is
                // enabled only when both fields have text: an empty account disables it, while a
                // non-empty account enables it only if the password is non-empty.
                passwordInput.setText("");
                if (s.length() == 0){
                    loginButton.setEnabled(false);
                }else{
                    if (passwordInput.getText().length() > 0){
                        loginButton.setEnabled(true);
                    }
                }
            }
        });

        //密码框焦点改变的回调
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon and show-password box appear only while the password field has
                // focus and text, and are hidden when it loses focus.
                if (hasFocus){
                    hideAccountList();//隐藏用户名列表
                    String pwdStr = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(pwdStr)){
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                        showPasswordCheck.setVisibility(View.VISIBLE);
                    }
                }else{
                    clearPasswordIcon.setVisibility(View.GONE);
                    showPasswordCheck.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drives the login button from the password text. Empty text disables the button
                // and hides the clear icon, and any text enables the button.
                if (s.length() == 0){
                    clearPasswordIcon.setVisibility(View.GONE);
                    showPasswordCheck.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(false);
                }else{
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    showPasswordCheck.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //清除密码框
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        //密码显示
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text, unchecked restores password masking. The cursor is
                // moved back to the end, because changing the input type can reset the selection.
                passwordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        accountInput.getEditText().setPadding(0,0,0,0);//去掉输入框内边距

        // Routes the forgot-password entry and the login button to this fragment's onClick.
        findViewAndClick(view, R.id.ava, this);
        findViewAndClick(view, R.id.av_, this);

        initAccountList(view);
    }

    //读取最近的账号
    private void fillLastAccount(){
        // Shows the first stored account. Its username goes in the account field first, so any
        // clearing of the password caused by the account change happens before the password box is
        // filled.
        if(recentUsers == null) {
            recentUsers = RecentUserStore.loadRecentUsers();
        }
        if(recentUsers != null) {
            RecentUserInfo userInfo = recentUsers.get(0);
            accountInput.setText(userInfo.getUsername());
            // A saved hash longer than 16 characters shows only its first 16 as the password,
            // never the full hash. For example, a 32-character hash shows its first half, and a
            // shorter or empty hash leaves the box blank.
            if(!TextUtils.isEmpty(userInfo.getMd5Password()) && userInfo.getMd5Password().length() > 16) {
                passwordInput.setText(userInfo.getMd5Password().substring(0, 16));
            }else{
                passwordInput.setText("");
            }
            // Keeps the full hash so login() can submit it unchanged when the placeholder is left
            // untouched.
            savedMd5Password = userInfo.getMd5Password();
            hasSavedAccount = true;
            // Starts with the clear icon and show-password box hidden, so the user is not offered
            // a reveal of the placeholder.
            clearPasswordIcon.setVisibility(View.GONE);
            showPasswordCheck.setVisibility(View.GONE);
        } else {
            hasSavedAccount = false;
        }
    }


    //初始化用户名列表
    private void initAccountList(View view){
        accountListLayout = findView(view, R.id.av1);
        // The drop-down arrow is shown and wired only when the store returns a list. Tapping it
        // hides the keyboard before the list opens.
        accountListLayout.setVisibility(View.GONE);
        accountListView = (ListView) findView(view, R.id.av2);

        if(hasRecentUsers()) {//调此方法刷新RecentUsers列表
            accountInput.setShowArrowIcon(true);
            accountInput.getArrowIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideKeyboardForFocus(getActivity());
                    toggleAccountList();
                }
            });
        }else{
            accountInput.setShowArrowIcon(false);
        }
    }

    /**
     * Reloads recentUsers from the store as a side effect and returns true for any non-null
     * result.
     */
    private boolean hasRecentUsers() {
        recentUsers = RecentUserStore.loadRecentUsers();
        if(recentUsers != null) {
            return true;
        } else {
            return false;
        }
    }

    private void hideAccountList(){
        if (accountListLayout != null){
            // The arrow is flipped only when the list was actually visible, so the icon cannot
            // drift out of step with the list.
            if (accountListLayout.getVisibility() == View.VISIBLE){
                accountListLayout.setVisibility(View.GONE);
                accountInput.toggleArrowIcon();//箭头指示状态翻转
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops every tap while a login is in flight. ClickDelayHelper then discards taps that
        // come too soon after the previous one.
        if(isLoggingIn) {
            return;
        }

        if(!ClickDelayHelper.allowShortClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.auv:
                AndroidUtils.hideKeyboardForFocus(getActivity());
                break;
            case R.id.av_:
                checkInputAndLogin();//调用登录逻辑
                break;
            // Tries the in-app retrieve-password screen first. If starting it throws anything, it
            // falls back to a generic ACTION_VIEW intent for a web page.
            case R.id.ava:
                try {
                    startActivity(new Intent(getActivity(), RetrievepwdActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://m.account-help.example/forget.php?act=html&view=0"));
                    startActivity(intent);
                }
                break;
            // Tapping the verify image asks for a new code of type 0, the same type the dialog
            // first loads.
            case R.id.a1q://更换验证码
                requestVerifyCode(0);
                break;
            case R.id.a1s://取消验证码
                resetVerifyCode();
                break;
            case R.id.a1t://弹出验证码之后的登录按钮
                // The verify dialog's confirm button needs a non-empty code before it retries
                // login(). An empty field only shows a toast.
                if (TextUtils.isEmpty(verifyCodeInput.getText().toString())){
                    ToastUtils.makeToast(getActivity(), getString(R.string.a9r), Toast.LENGTH_SHORT);
                }else{
                    login();
                    showLoadingDialog();
                }
                break;
        }
    }

    /**
     * Opens or closes the recent-account drop-down and always flips the arrow icon afterwards.
     * Opening sizes the list and takes focus for the list layout.
     */
    private void toggleAccountList(){
        if (accountListLayout.getVisibility() != View.VISIBLE){

            if(recentUsers==null) {
                recentUsers = RecentUserStore.loadRecentUsers();
            }

            // The adapter and both listeners are created only once. Later opens just hand the
            // current recentUsers to the existing adapter.
            if(accountAdapter==null) {
                accountAdapter = new RecentUserAdapter(getContext(), recentUsers);
                accountAdapter.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!ClickDelayHelper.allowClick()) {
                            return;
                        }

                        // Each row's delete view carries its RecentUserInfo as the tag. Deleting
                        // removes the account from the persistent store and from the adapter.
                        RecentUserInfo info = (RecentUserInfo)v.getTag();
                        RecentUserStore.removeRecentUser(info.getUsername());

                        // If the deleted account is the one in the field, the account, password
                        // and verify code are cleared, so a hash of a removed account is never
                        // left behind.
                        if(info.getUsername().equals(accountInput.getText())) {
                            accountInput.setText("");
                            passwordInput.setText("");
                            if(verifyCodeInput != null) {
                                verifyCodeInput.setText("");
                            }
                        }
                        accountAdapter.removeItem(info);
                        // When the last account is removed, the list closes and the arrow
                        // disappears. Otherwise the list is refreshed and resized to the remaining
                        // count.
                        if(accountAdapter.getCount() == 0) {
                            accountListLayout.setVisibility(View.GONE);
                            accountInput.setShowArrowIcon(false);
                            passwordInput.setText("");
                            accountInput.setText("");
                            if(verifyCodeInput != null) {
                                verifyCodeInput.setText("");
                            }
                        } else {
                            accountAdapter.notifyDataSetChanged();
                            updateAccountListHeight();
                        }
                        ToastUtils.makeText(getContext(), "删除成功");
                        StatEvents.reportEvent(getContext(), "fx_del_account_by_myself");
                    }
                });
                accountListView.setAdapter(accountAdapter);
                accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(!ClickDelayHelper.allowClick()) {
                            return;
                        }

                        if(accountAdapter != null) {
                            RecentUserInfo info = accountAdapter.getItem(position);
                            accountInput.setText(info.getUsername());
                            // Picking a row fills the username and, for a hash longer than 16
                            // characters, the 16-character placeholder. savedMd5Password is
                            // updated so login() can recognise that placeholder.
                            if(!TextUtils.isEmpty(info.getMd5Password()) && info.getMd5Password().length() > 16) {
                                passwordInput.setText(info.getMd5Password().substring(0, 16));
                            }
                            savedMd5Password = info.getMd5Password();
                            //点击用户名列表某个item后，应该自动填充密码且隐藏用户名列表并显示清除icon，check box相关
                            accountListLayout.setVisibility(View.GONE);
                            hasSavedAccount = true;
                            accountInput.toggleArrowIcon();
                            clearPasswordIcon.setVisibility(View.GONE);
                            // Forces masking back on, hides the reveal controls and the account
                            // clear icon, and closes the list. The placeholder is never shown in
                            // plain text.
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            showPasswordCheck.setVisibility(View.GONE);
                            accountInput.setShowClearIcon(false);
                        }
                    }
                });
             }else{
                accountAdapter.setData(recentUsers);
            }
            updateAccountListHeight();
            accountListLayout.setVisibility(View.VISIBLE);
            accountListLayout.requestFocus();
        }else{
            accountListLayout.setVisibility(View.GONE);
        }
        accountInput.toggleArrowIcon();//箭头指示状态翻转
    }

    private void updateAccountListHeight(){
        ViewGroup.LayoutParams params = accountListLayout.getLayoutParams();
        int count = accountAdapter.getCount();
        if(accountAdapter != null && count > 0) {
            float itemHeight = getResources().getDimension(R.dimen.em);
            // Caps the visible height at two rows. Five accounts give 2 × the item dimension, one
            // account gives 1 × the dimension, and an empty list sets the height to 0.
            count = count > 2 ? 2 : count;
            params.height = (int) (count * itemHeight);
        }else {
            params.height = 0;
        }
        accountListLayout.setLayoutParams(params);
    }

    /**
     * Validates the fields, then logs in and hides the keyboard. On failure it toasts the string
     * resource picked by validateInput.
     */
    private void checkInputAndLogin() {
        PositionCount<Boolean, Integer> validation = validateInput(); //账号和密码的非空校验
        if (validation.first.booleanValue()) {
            login();
            AndroidUtils.hideKeyboardForFocus(getActivity());
        } else {
            ToastUtils.makeText(this.getContext(), validation.second.intValue());
        }
    }

    /**
     * Returns a pair of (valid, string resource id). The account is checked first, so when both
     * fields are empty only the account message is returned. The id is 0 when the input is valid.
     */
    private PositionCount<Boolean, Integer> validateInput() {
        boolean valid = true;
        int messageRes = 0;
        String number = accountInput.getText();

        if (TextUtils.isEmpty(number)) {
            valid = false;
            messageRes = R.string.yx;
        } else {
            String pwdStr = passwordInput.getText().toString();
            if (TextUtils.isEmpty(pwdStr)) {
                valid = false;
                messageRes = R.string.yu;
            }
        }
        return new PositionCount<Boolean, Integer>(Boolean.valueOf(valid), Integer.valueOf(messageRes));
    }

    /**
     * Builds the login request from the current fields. It sets isLoggingIn before any network
     * work, so repeated taps are ignored until a callback clears the flag.
     */
    private void login() {
        if(isLoggingIn) {
            return;
        }
        isLoggingIn = true;
        String account = accountInput.getText().trim();
        String pwd = passwordInput.getText().toString().trim();
        String pwdMd5;
        // An unchanged placeholder is exactly 16 characters and a prefix of the saved hash, so the
        // stored hash is sent. Any edit changes the prefix or the length, so the typed text is
        // hashed instead. For example, adding one character makes the length 17, and the text is
        // MD5-hashed.
        if(savedMd5Password.startsWith(pwd) && pwd.length() == 16) {
            pwdMd5 = savedMd5Password;//密码没有改动，提交之前存储的值
        } else {
            pwdMd5 = Md5Util.md5(pwd);//密码有改动过，提交md5后的密码
        }

        showLoadingDialog();
        String verifyCode = "";
        if (verifyCodeInput != null){
            verifyCode = verifyCodeInput.getText().toString();
        }
        // The verify key comes from the last fetched code. With no code fetched, or after
        // resetVerifyCode, both key and code are sent as empty strings.
        String verifyKey = imgVerifyCode == null ? "" : imgVerifyCode.mVerifyKey;

        // When the user typed no code, the ticket set by the popup verify result is sent in its
        // place.
        if (TextUtils.isEmpty(verifyCode)) {
            if (imgVerifyCode != null) {
                verifyCode = imgVerifyCode.getTicket();
            }
        }

        doLoginRequest(account, pwdMd5, verifyCode, verifyKey);
    }

    /**
     * Sends the login and handles its three outcomes. Each callback first returns if the activity
     * is gone, then clears isLoggingIn so the user can try again.
     */
    private void doLoginRequest(final String account, final String pwdMd5, final String verifyCode, String verifyKey) {
        UserHelper.loginByPassword(getContext(), account, pwdMd5, verifyCode, verifyKey, new LoginListener() {
            @Override
            public void onSuccess(LoginResult state) {
                if(isActivityGone()) {
                    return;
                }

                // Records in preferences that this login used the account screen.
                PrefsUtil.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");

                isLoggingIn = false;
                // Saves the account with the exact hash that was sent, so the next visit can
                // prefill the 16-character placeholder for it.
                RecentUserStore.saveRecentUser(account, pwdMd5);

                // The phone-binding check runs only when the request carried a verify code or
                // ticket. A negative bind status means it is unknown, so it is fetched, and
                // fetchBindStatus dismisses the dialog and finishes the activity itself.
                if(!TextUtils.isEmpty(verifyCode)) {
                    int bindStatus = UserSession.getBindStatus();
                    if(bindStatus < 0) {
                        fetchBindStatus();
                        return;
                    }
                    // A status of 0 opens the bind-phone screen before the login activity
                    // finishes.
                    if(bindStatus == 0) {
                        AppNavigator.openBindPhoneDrag(getActivity(), "绑定手机", 7, "");
                    }
                }
                dismissLoadingDialog();
                getActivity().finish();
            }

            @Override
            public void onError(int code, String msg, String extra) {
                if(isActivityGone()) {
                    return;
                }

                isLoggingIn = false;

                // Uses a default string resource when the server sends no message, so the toast in
                // the last branch is never empty.
                if(TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.rj);
                }

                // This code shows the password-error dialog and throws away any verify code in
                // use.
                if (code == 30702) {
                    showPasswordErrorDialog();
                    resetVerifyCode();
                } else {
                    // These two codes request a new code of type 0 and clear the typed code,
                    // without reopening the dialog.
                    if (code == 20021 || code == 20020) {
                        requestVerifyCode(0);
                        if(verifyCodeInput!=null){
                            verifyCodeInput.setText("");
                        }
                    } else if (code == 30701 || code == 30709) {
                        showVerifyCodeDialog();
                    } else if (code == 30791) {
                        requestVerifyCode(3);
                    } else if (code == 30798) {
                        startBindPhone(getActivity(), "绑定手机", 8, account, pwdMd5);
                    } else {
                        ToastUtils.makeToast(getActivity(), msg, Toast.LENGTH_SHORT);
                        resetVerifyCode();
                    }
                }
                // The loading dialog is dismissed on every error path, including the ones that
                // open another dialog or screen.
                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                if(isActivityGone()) {
                    return;
                }

                isLoggingIn = false;
                ToastUtils.makeToast(getActivity(), getString(R.string.ge), Toast.LENGTH_SHORT);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Opens the bind-phone fragment inside the common fragment activity, passing the title,
     * source, account and hash as extras. It starts for result under bindPhoneRequestCode.
     */
    private void startBindPhone(FragmentActivity activity, String title, int source, String account, String pwdMd5) {
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", source);
        intent.putExtra("KEY_USER_ACCOUNT", account);
        intent.putExtra("KEY_USER_PWDMD", pwdMd5);
        startActivityForResult(intent, bindPhoneRequestCode);
    }

    /**
     * Fetches the bind state with the current session's id and token. Success and error both
     * dismiss the loading dialog and finish the activity, so the login screen always closes after
     * a successful login.
     */
    private void fetchBindStatus() {
        MobileLoginProtocol loginProtocol = new MobileLoginProtocol(getContext());
        loginProtocol.requestBindInfo(UserSession.getKugouId(), UserSession.getToken(), new MobileLoginProtocol.MobileCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if(isActivityGone()) {
                    return;
                }

                dismissLoadingDialog();
                // Only a bindmobile value of 1 counts as bound. A missing key reads as 0, so it
                // stores 0 and opens the bind-phone screen.
                if (data.optInt("bindmobile") == 1) {
                    UserSession.setBindStatus(1);
                } else {
                    UserSession.setBindStatus(0);
                    AppNavigator.openBindPhoneDrag(getActivity(), "绑定手机", 7, "");
                }
                getActivity().finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(isActivityGone()) {
                    return;
                }

                dismissLoadingDialog();
                getActivity().finish();
            }
        });
    }

    private void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = DialogUtils.showTipsDialog(getActivity(), "登录中...", false);
            // Cannot be cancelled by the back key or an outside touch, so it stays up until a
            // callback dismisses it.
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(false);
        }
        // Calling this twice in a row shows the dialog only once.
        if (!this.loadingDialog.isShowing()){
            this.loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    //密码错误的提示弹框
    private void showPasswordErrorDialog() {
        // A persisted flag, true by default, picks which dialog appears. The first wrong password
        // ever shows a simple OK dialog and sets the flag to false, and every later one offers the
        // forgot-password flow.
        boolean isFirstError = (Boolean) PrefsUtil.get(getContext(), "key_is_first_pass_error", true);
        //密码第一次错误的提示dialog
        if (isFirstError) {
            // OK clears the password. After 100 ms it focuses the field and opens the soft
            // keyboard, giving the dialog time to close first.
            Dialog dialog = DialogUtils.showOkDialog(getActivity(), null, "密码错误,请重新输入", "确定", new DialogUtils.DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    if (passwordInput != null) {
                        passwordInput.setText("");
                        passwordInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordInput.requestFocus();
                                AndroidUtils.showSoftInput(getActivity(), passwordInput);
                            }
                        },100);
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                }
            });

            ((Button) dialog.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.rs));
            //首次错误提示框的标志置为false
            PrefsUtil.put(getContext(), "key_is_first_pass_error", Boolean.valueOf(false));
        } else {
            //第二次起,密码错误提示框
            if (forgetPasswordDialog == null) {
                // The confirm dialog is built once and kept. Later errors only call show() on it.
                // Its positive button uses the same activity-then-web-page fallback as the
                // forgot-password entry.
                forgetPasswordDialog = DialogUtils.showConfirmDialog(getActivity(), null, "密码错误,是否忘记密码？", "忘记密码", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        try {
                            startActivity(new Intent(getActivity(), RetrievepwdActivity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://m.account-help.example/forget.php?act=html&view=0"));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        if (passwordInput != null) {
                            passwordInput.setText("");
                            passwordInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passwordInput.requestFocus();
                                    AndroidUtils.showSoftInput(getActivity(), passwordInput);
                                }
                            },100);
                        }
                    }
                });
                ((Button) forgetPasswordDialog.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(R.color.rs));
            } else {
                forgetPasswordDialog.show();
            }
        }
    }

    /**
     * True when the fragment is detached or its activity is finishing. Every asynchronous callback
     * checks it before touching views or the activity.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    private void showVerifyCodeDialog() {
        // The first call inflates the dialog view and routes its image, cancel and confirm buttons
        // to onClick. It hides one view in the built dialog. Later calls only reshow the kept
        // dialog.
        if (this.verifyCodeDialog == null) {
            View verifyCodeView = LayoutInflater.from(getActivity()).inflate(R.layout.fb, null);
            this.verifyCodeImage = (ImageView) verifyCodeView.findViewById(R.id.a1q);
            this.verifyCodeInput = (EditText) verifyCodeView.findViewById(R.id.a1r);
            findViewAndClick(verifyCodeView, R.id.a1s, this);//取消按钮
            findViewAndClick(verifyCodeView, R.id.a1t, this);//确定按钮
            this.verifyCodeImage.setOnClickListener(this);
            this.verifyCodeDialog = DialogUtils.showViewOkCancelDialog(getActivity(), verifyCodeView, null, null, null);
            this.verifyCodeDialog.findViewById(R.id.yp).setVisibility(View.GONE);
        }else{
            this.verifyCodeDialog.show();
        }
        // Each opening clears the typed code and fetches a new type-0 code. The keyboard opens 100
        // ms later, once the dialog is on screen.
        this.verifyCodeInput.setText("");
        requestVerifyCode(0);
        this.verifyCodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftInput(getActivity(), verifyCodeInput);
            }
        }, 100);
    }

    /**
     * Closes the verify dialog if it is showing, clears the typed code and hides the keyboard.
     */
    private void resetVerifyCode() {
        if ((this.verifyCodeDialog != null) && (this.verifyCodeDialog.isShowing())) {
            this.verifyCodeDialog.dismiss();
        }
        if (this.verifyCodeInput != null) {
            this.verifyCodeInput.setText("");
        }
        // Dropping the code object means the next login sends an empty verify key and no ticket.
        imgVerifyCode = null;
        AndroidUtils.hideKeyboardForFocus(getActivity());
    }

    private void requestVerifyCode(int codeType) {
        // The protocol object is created once and reused for every fetch.
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new ImgVerifyCodeProtocol();
        }
        // A fetch already in flight makes this call a no-op. The code type of the dropped call is
        // not kept.
        if(isRequestingVerifyCode) {
            return;
        }
        isRequestingVerifyCode = true;
        verifyCodeRequest.fetchImgVerifyCode("LoginCheckCode", codeType,new ImgVerifyCodeProtocol.ImgVerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode code) {
                isRequestingVerifyCode = false;
                if (!isActivityGone()) {
                    AccountNumberLoginFragment.this.imgVerifyCode = code;
                    // A non-empty URL means verification happens in the popup activity, started
                    // for result under verifyRequestCode. Otherwise, a bitmap is shown in the
                    // dialog image if that view exists.
                    if (!TextUtils.isEmpty(code.mUrl)) {
                        Intent intent = new Intent(getActivity(), KgVerifyPopupActivity.class);
                        intent.putExtra("jsurl", code.mUrl);
                        startActivityForResult(intent, verifyRequestCode);
                    } else if ((code.mVerifyCode != null) && (verifyCodeImage != null)) {
                        verifyCodeImage.setImageBitmap(code.mVerifyCode);
                        verifyCodeInput.setText("");
                    }
                }
            }

            @Override
            public void onError(int codeType) {
                isRequestingVerifyCode = false;
                // A failed type-0 fetch puts a fallback drawable into the image so the dialog is
                // not left blank. Other types show nothing.
                if (!isActivityGone() && (codeType == 0) && (verifyCodeImage != null)) {
                    verifyCodeImage.setImageResource(R.drawable.z1);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                isRequestingVerifyCode = false;
                if (!isActivityGone()) {
                    ToastUtils.makeToast(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Handles results from the bind-phone screen and the popup verify activity. Results that are
     * not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TraceLog.log("AccountNumberLoginFragment", "onActivityResult requestCode=" + requestCode);
        if(isActivityGone()) {
            return;
        }

        // A successful bind closes the login activity.
        if(requestCode==bindPhoneRequestCode && resultCode==Activity.RESULT_OK) {
            getActivity().finish();
        } else if (requestCode == verifyRequestCode && resultCode == Activity.RESULT_OK) {
            // A successful verification stores the returned ticket on the current code object, if
            // both exist. It then retries login(), which sends the ticket when no code was typed.
            ThirdVerifyInfo verifyInfo = (ThirdVerifyInfo) data.getParcelableExtra("result");
            if (verifyInfo != null && imgVerifyCode != null) {
                imgVerifyCode.setTicket(verifyInfo.ticket);
            }
            login();
        }
    }

    /**
     * Returns the page name this screen reports to the base fragment.
     */
    @Override
    protected String getPageName() {
        return "账号登录";
    }
}
