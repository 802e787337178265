/*
 * Screen where the signed-in user writes a message of at most 72 characters to a target user and
 * submits it with the current location. Arguments supply the target and wish type, the views show
 * the user's profile from UserSession, and the layout switches on student status between a prompt
 * to authenticate and the user's school, gender and profession details. Submitting checks text and
 * network, shows one loading dialog that also blocks repeat submits, and maps server error codes
 * to toasts; success posts a WishSentEvent, records a tracking event and closes the activity
 * shortly after.
 */
package com.zaltatro.collegeshortvideo.module.wish;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishApplySubmitProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

public class SendWishTipFragment extends DelegateFragment implements View.OnClickListener {
    private View backgroundView;
    private TextView tipView;
    private ImageView avatarBackgroundView;
    private TextView nameText;
    private TextView schoolText;
    private TextView genderText;
    private TextView professionText;
    private ImageView genderIcon;
    private ImageView avatarView;
    private TextView contentInput;
    private TextView counterText;
    private TextView majorText;
    private TextView infoText;
    private TextView actionText;

    /**
     * Read from the fragment arguments in loadArguments; the submit request sends targetUid as a
     * decimal string.
     */
    private long targetUid;
    private String targetMediaId, targetMediaType;
    private String wishType;

    /**
     * Created lazily on the first submit and reused for later ones.
     */
    private WishApplySubmitProtocol wishRequester;
    /**
     * Created on the first submit and re-shown afterwards; while it is showing, submitWish sends
     * nothing, so one request runs at a time.
     */
    private Dialog loadingDialog;

    private final int maxLength = 72;

    // Cuts the input so the whole text never exceeds maxLength characters
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is how many incoming characters fit: the limit minus the text that stays once
            // the replaced range is removed. For example 70 existing characters with nothing
            // selected and 5 typed gives 72 - 70 = 2, so only the first 2 are inserted and the
            // toast appears.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if(keep < (end - start)){
                ToastUtils.showShort(String.format("纸条内容不能多于%d个哦～", maxLength));
            }
            // Returning null accepts the source unchanged, an empty string rejects it when no room
            // is left, and otherwise only the leading keep characters are kept.
            return keep <= 0 ? "" : keep >= (end - start) ? null : source.subSequence(start, start + keep);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(contentInput != null && counterText != null){
                if(s.toString().length() > maxLength){
                    ToastUtils.showShort(String.format("纸条内容不能多于%d个哦～", maxLength));
                }
                // The counter reads current length over the limit, e.g. 15/72, and is refreshed
                // after every edit.
                counterText.setText(String.format("%s/%d", s == null ? 0 : s.length(), maxLength));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b9, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location lookup starts when the fragment is created, giving it time before submitWish
        // reads latitude and longitude.
        LocationHelper.getInstance().startLocation(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        initViews(view);
    }

    private void loadArguments(){
        // getArguments() must be non-null here; missing keys fall back to uid 0, media id "0",
        // media type "2" and an empty wish type.
        targetUid = getArguments().getLong("KEY_TARGET_UID", 0);
        targetMediaId = getArguments().getString("KEY_TARGET_MEDIA_ID", "0");
        targetMediaType = getArguments().getString("KEY_TARGET_MEDIA_TYPE", "2");
        wishType = getArguments().getString("KEY_TARGET_WISH_TYPE", "");
    }

    private void initViews(View view){
        StatusBarUtils.fitStatusBar(getActivity(), ViewUtils.findView(view, R.id.kd));
        backgroundView = ViewUtils.findView(view, R.id.km);
        avatarBackgroundView = (ImageView) ViewUtils.findView(view, R.id.kn);
        infoText = (TextView) ViewUtils.findView(view, R.id.ku);
        actionText = (TextView) ViewUtils.findView(view, R.id.kv);
        nameText = (TextView) ViewUtils.findView(view, R.id.kp);
        avatarView = (ImageView) ViewUtils.findView(view, R.id.kl);
        counterText = (TextView) ViewUtils.findView(view, R.id.ky);
        majorText = (TextView) ViewUtils.findView(view, R.id.kq);
        genderIcon = (ImageView) ViewUtils.findView(view, R.id.ko);
        contentInput = (TextView) ViewUtils.findView(view, R.id.kw);
        schoolText = (TextView) ViewUtils.findView(view, R.id.kr);
        genderText = (TextView) ViewUtils.findView(view, R.id.ks);
        professionText = (TextView) ViewUtils.findView(view, R.id.kt);
        tipView = (TextView) ViewUtils.findView(view, R.id.kf);

        // setMaxEms limits width in ems; the character cap comes from lengthFilter.
        contentInput.setMaxEms(maxLength);
        contentInput.setHint("补充一下自我介绍，或者想对Ta说的话，72字以内。");
        // The watcher updates the counter after each change, while the filter trims text before it
        // is inserted.
        contentInput.addTextChangedListener(textWatcher);
        contentInput.setFilters(new InputFilter[]{lengthFilter});
        nameText.setText(UserSession.getNickName());
        // Sex values 0 and 1 each pick a different end-side drawable; any other value clears it.
        if(UserSession.getSex() == 0){
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.a_2, 0);
        }
        else if(UserSession.getSex() == 1){
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.a__, 0);
        }
        else{
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        ViewUtils.setGone(ViewUtils.findView(view, R.id.kx));
        // kg submits, ke closes the activity, and actionText opens the student authentication
        // page; onClick dispatches by id.
        ViewUtils.setOnClickListener(this, new View[]{ViewUtils.findView(view, R.id.kg), ViewUtils.findView(view, R.id.ke), actionText});
        ViewUtils.setVisible(counterText);

        // Users whose student status is not 2 see the tip, info text and authentication action,
        // and none of the detail fields.
        if(UserSession.getStudentStatus() != 2){
            ViewUtils.setVisible(new View[]{tipView, infoText, actionText});
            ViewUtils.setGone(new View[]{schoolText, genderText, professionText, majorText});
        }
        else{
            ViewUtils.setGone(new View[]{infoText, actionText});
            // Invisible rather than gone, so the tip still keeps its space in the layout.
            ViewUtils.setInvisible(tipView);

            String school = UserSession.getSchool();
            String gender = UserSession.getGender();
            String profession = UserSession.getProfession();

            schoolText.setText(school);
            genderText.setText(gender);
            professionText.setText(profession);

            // majorText is always shown in this branch, while each other detail appears only when
            // its value is non-empty.
            majorText.setVisibility(View.VISIBLE);
            schoolText.setVisibility(!TextUtils.isEmpty(school) ? View.VISIBLE : View.GONE);
            genderText.setVisibility(!TextUtils.isEmpty(gender) ? View.VISIBLE : View.GONE);
            professionText.setVisibility(!TextUtils.isEmpty(profession) ? View.VISIBLE : View.GONE);
        }

        // The icon next to the details is shown only for authenticated students (status 2).
        genderIcon.setVisibility(UserSession.getStudentStatus() != 2 ? View.GONE : View.VISIBLE);

        // Rounded-rectangle background with a fixed color and a 10 dp corner radius converted to
        // pixels.
        backgroundView.setBackgroundDrawable(BorderTransform.createRoundRectDrawable(Color.parseColor("#CC181928"), AndroidUtils.dpToPx(FxApplication.appContext, 10.0f)));
        // The same avatar URL is loaded twice, once into the avatar and once into its background
        // image.
        Glide.with(avatarView.getContext()).load(UserSession.getAvatarUrl()).into(avatarView);
        Glide.with(avatarView.getContext()).load(UserSession.getAvatarUrl()).into(avatarBackgroundView);
    }

    @Override
    protected String getPageName() {
        return "小纸条";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.kv:{
                // Records a tracking event before navigating to the student authentication web
                // page.
                BiController.getInstance().dispatch(TrackEvent.event14162);
                AppNavigator.openStudentAuthWeb(getContext());
                break;
            }
            case R.id.kg:{
                submitWish();
                break;
            }
            case R.id.ke:{
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            }
        }
    }

    private void submitWish() {
        // Null or empty text stops here with a prompt and no request.
        if(contentInput.getText() == null || TextUtils.isEmpty(contentInput.getText().toString())){
            ToastUtils.showShort("不说点啥，很难打动Ta哦！");
        }
        else{
            // Offline submits only show a network message; no dialog is shown and nothing is sent.
            if(!NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())){
                ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
            }
            else{
                // A showing dialog means a request is in flight, so a second tap does nothing.
                if((loadingDialog == null || !loadingDialog.isShowing())){
                    if(wishRequester == null){
                        wishRequester = new WishApplySubmitProtocol(FxApplication.appContext);
                    }

                    // The first submit obtains the dialog from DialogUtils; later submits re-show
                    // the same instance.
                    if(loadingDialog == null){
                        loadingDialog = DialogUtils.showTipsDialog(getActivity(), "发送中", false);
                    }
                    else{
                        loadingDialog.show();
                    }
                    String applyContent = contentInput.getText().toString();
                    // A coordinate of -99999 or NaN is sent as 0; for example a NaN latitude
                    // becomes 0 while a valid longitude passes through unchanged.
                    double lat = LocationHelper.getInstance().getLatitude();
                    double lon = LocationHelper.getInstance().getLongitude();

                    wishRequester.submitApply(Long.toString(targetUid), targetMediaId, targetMediaType, applyContent,
                            (lat == -99999 || Double.isNaN(lat)) ? 0 : lat,
                            (lon == -99999 || Double.isNaN(lon)) ? 0 : lon,
                            new HttpProtocol.EmptyResultCallback() {

                                @Override
                                public void onNetworkError() {
                                    // Network failures reuse onFail with code 404, which matches
                                    // no listed code and so shows the generic retry message.
                                    onFail(404, "网络错误");
                                }

                                @Override
                                public void onFail(Integer errorCode, String errorMessage) {
                                    // Every branch dismisses the loading dialog so the next submit
                                    // can go through and only picks the message; 62010 uses a long
                                    // toast.
                                    if(errorCode == 62002){
                                        loadingDialog.dismiss();
                                        ToastUtils.showShort("重复发送，已经发送过小纸条");
                                    }
                                    else if(errorCode == 62003 || errorCode == 62007){
                                        loadingDialog.dismiss();
                                        ToastUtils.showShort("发送失败，没有找到该心愿");
                                    }
                                    else if(errorCode == 62008){
                                        loadingDialog.dismiss();
                                        ToastUtils.showShort("发送失败，小纸条包含敏感信息");
                                    }
                                    else if(errorCode == 62010){
                                        loadingDialog.dismiss();
                                        ToastUtils.showLong("发送纸条超过限制，认证学生身份可发送更多小纸条");
                                    }
                                    else{
                                        loadingDialog.dismiss();
                                        ToastUtils.showShort("发送失败，请重试");
                                    }
                                }

                                @Override
                                public void onNoData() {
                                    // The dialog is dismissed first, then subscribers get a
                                    // WishSentEvent with the target uid and media id.
                                    loadingDialog.dismiss();
                                    EventBus.getDefault().post(new WishSentEvent(targetUid, targetMediaId));
                                    ToastUtils.showLong("小纸条已被送达到Ta的手里!");
                                    // The activity finishes 200 ms later, after the success toast
                                    // has been shown.
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActivity().finish();
                                        }
                                    }, 200);
                                    // The tracking record carries wishType from the arguments,
                                    // possibly an empty string, and is passed to trackSync.
                                    ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event14161);
                                    task.setSvar1Value(wishType);
                                    BiController.getInstance().trackSync(task);
                                }
                            });
                }
            }
        }
    }
}
