/*
 * Edits the logged-in user's profile on one screen: it fills the views from a profile entity
 * passed in the launching intent and routes each tap to a picker dialog, another editing screen, a
 * web page or the photo picker. Picker results come back through the UserInfoListener callbacks
 * into updateProfileField, which sends one field to the server with a ProfileUpdateCallback that
 * remembers which view to refresh. Edits finished on other screens arrive as UserEvent and
 * UserLabelResult objects in the onEventMainThread methods. An avatar pick comes back through
 * onActivityResult, is resolved to a local file and uploaded. All requests share one lazily
 * created loading dialog, and the city and province key fields are kept for the school editor.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Marker;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.collegeshortvideo.widget.DynamicGridLayout;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserLabelResult;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader2;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserInfoDialogs;
import com.zaltatro.fanxing.core.monitor.RuntimeMonitor;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserPhotoUploadProtocol;
import com.zaltatro.fanxing.core.widget.circle.imageview.CircleImage;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.LoaderBitmapDrawable;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener, avatar upload listener and dialog listener, so taps, upload
 * results and picker choices all end in methods of this class.
 */
public class UpdateUserInfoActivity extends BaseUIActivity implements View.OnClickListener, ImageUploader2.UploadListener, UserInfoDialogs.UserInfoListener
{
    private CircleImage avatarView;
    private TextView nickNameView;
    private TextView fanxingIdView;
    private TextView sexView;
    private TextView cityView;
    private TextView signView;
    private TextView schoolView;
    private TextView collegeView;
    private TextView middleSchoolView;

    /**
     * Last known city and province key: seeded from userInfo, replaced only after a successful
     * school update, and passed to the school editor so it opens with that place.
     */
    private String city;
    private String provinceKey;


    /**
     * Maps the shown sex labels to the codes sent to the server. onCreate fills it with two
     * entries, the female label to 0 and the male label to 1, matching initViews, where
     * userInfo.sex 0 shows the female label and any other value shows the male one.
     */
    private final Map<String, Integer> sexCodeMap = new HashMap<String, Integer>(2);
    /**
     * One loading dialog, created lazily by showProgress and reused by every request; a request
     * that finishes calls dismissProgress on this same instance.
     */
    private Dialog loadingDialog;


    /**
     * Profile read from the intent extra userinfo; when it is absent, initViews leaves every field
     * blank and registers no click handler, so onClick never reads a null userInfo.
     */
    private SVMineHomeEntity userInfo;
    private TextView gradeView;
    private TextView birthdayView;
    private TextView heightView;
    private TextView weightView;
    private String avatarFilePath;
    private DynamicGridLayout labelsLayout;
    private TextView noLabelView;
    /**
     * Shows the sex, grade, location, birthday, height and weight pickers; each choice returns
     * through one of the UserInfoListener methods of this class.
     */
    private UserInfoDialogs profilePresenter;


    /**
     * Field codes used by updateProfileField and ProfileUpdateCallback to choose both the server
     * call and the view to refresh. They are numbered apart from the UserEvent.type values handled
     * in onEventMainThread, where 3 means grade and 7 means school.
     */
    private final int sexType = 2;
    private final int gradeType = 3;
    private final int locationType = 4;
    private final int birthdayType = 5;
    private final int heightType = 6;
    private final int weightType = 7;
    private TextView inviteCodeView;

    @Override
    protected void onDestroy() {
        // profilePresenter is still null when onCreate finished early for a logged-out user, so
        // the check avoids a null call here.
        if (profilePresenter != null)
        {
            profilePresenter.dismissDialogs();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a login the screen shows a toast and finishes; the return skips the layout,
        // views and presenter setup.
        if(!UserSession.isLoggedIn()){
            ToastUtils.makeText(getActivity(), "请先登录");
            finish();
            return;
        }
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lj);


        userInfo = getIntent().getParcelableExtra("userinfo");
        // Filled before any picker can exist, so getSexCode already has both labels when
        // onSexChanged first fires.
        sexCodeMap.put("女", 0);
        sexCodeMap.put("男", 1);
        initViews();
        // Created after initViews; the click handlers only reach profilePresenter when tapped, by
        // which time it is set.
        profilePresenter = new UserInfoDialogs(this);
        profilePresenter.setListener(this);
    }


    @Override
    public void onUpdateUserInfo(int type) {
        super.onUpdateUserInfo(type);
    }

    private void initViews()
    {
        avatarView = findView(R.id.aot);
        nickNameView = (TextView) findView(R.id.aov);
        fanxingIdView = (TextView) findView(R.id.aox);
        sexView = (TextView) findView(R.id.apa);
        cityView = (TextView) findView(R.id.aoz);

        signView = findView(R.id.apl);
        schoolView = findView(R.id.ap2);
        collegeView = findView(R.id.ap6);
        gradeView = findView(R.id.ap4);
        middleSchoolView = findView(R.id.ap8);

        avatarView.setEnableBorder(false);

        birthdayView = findView(R.id.apc);
        heightView = findView(R.id.ape);
        weightView = findView(R.id.apg);

        labelsLayout = findView(R.id.api);
        noLabelView = findView(R.id.apj);

        inviteCodeView = findView(R.id.apn);

        // Filling the fields and registering all click handlers both depend on userInfo being
        // present.
        if (userInfo != null)
        {
            nickNameView.setText(TextUtils.isEmpty(userInfo.nick_name) ? "" : userInfo.nick_name);
            // Shows the session's numeric id, or blank when it is zero or negative.
            fanxingIdView.setText(UserSession.getKugouId() > 0 ? String.valueOf(UserSession.getKugouId()) : "");
            sexView.setText(userInfo.sex == 0 ? "女" : "男");
            city = userInfo.city;
            provinceKey = userInfo.provinceKey;
            cityView.setText(TextUtils.isEmpty(userInfo.city) ? "" : userInfo.city);
            signView.setText(TextUtils.isEmpty(userInfo.sign) ? "" : userInfo.sign);
            // Student status 2 locks the school section: the school, grade and college are joined
            // into one line with single spaces, e.g. school S, grade G and college C show "S G C",
            // while an empty grade leaves "S  C" with two spaces. The trailing drawable of the
            // school view is removed and the other school rows are hidden.
            if (userInfo.studentStatus == 2) {
                findView(R.id.ap0).setVisibility(View.GONE);
                schoolView.setText(String.format(Locale.getDefault(), "%s %s %s", TextUtils.isEmpty(userInfo.school) ? "" : userInfo.school,
                        TextUtils.isEmpty(userInfo.grade) ? "" : userInfo.grade,
                        TextUtils.isEmpty(userInfo.colleage) ? "" : userInfo.colleage));
                schoolView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                findView(R.id.ap3).setVisibility(View.GONE);
                findView(R.id.ap5).setVisibility(View.GONE);
                findView(R.id.ap7).setVisibility(View.GONE);
                findView(R.id.ap9).setVisibility(View.GONE);
            } else {
                // Any other student status shows each school field in its own row, blank when the
                // entity has no value.
                schoolView.setText(TextUtils.isEmpty(userInfo.school) ? "" : userInfo.school);
                collegeView.setText(TextUtils.isEmpty(userInfo.colleage) ? "" : userInfo.colleage);
                gradeView.setText(TextUtils.isEmpty(userInfo.grade) ? "" : userInfo.grade);
                middleSchoolView.setText(TextUtils.isEmpty(userInfo.middleSchool) ? "" : userInfo.middleSchool);
            }
            SdkFacade.getImageLoader().displayImage(CdnUrl.resolveUrl(userInfo.img), avatarView, R.drawable.aa0);

            birthdayView.setText(TextUtils.isEmpty(userInfo.birthday)? "" : userInfo.birthday);
            heightView.setText(TextUtils.isEmpty(userInfo.height)? "" : userInfo.height);
            weightView.setText(TextUtils.isEmpty(userInfo.weight)? "" : userInfo.weight);

            // The invite-code row is visible only while SpreadSchoolProtocol.getActivityStatus()
            // returns 0.
            findView(R.id.apm).setVisibility(SpreadSchoolProtocol.getActivityStatus() == 0 ? View.VISIBLE : View.GONE);
            inviteCodeView.setText(UserSession.getInvitedCode());
            // A trailing drawable is shown only while no invite code is set, which is also the
            // only case in which onClick opens the invite-code editor.
            if (!TextUtils.isEmpty(UserSession.getInvitedCode())){
                inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }else{
                inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.a8s,0);
            }
            showLabels(userInfo.labels);

            // Each of these seventeen ids is handled by one branch of onClick.
            findViewAndClick(R.id.aoy, this);
            findViewAndClick(R.id.aor, this);
            findViewAndClick(R.id.ap_, this);
            findViewAndClick(R.id.aou, this);
            findViewAndClick(R.id.ap1, this);
            findViewAndClick(R.id.ap3, this);
            findViewAndClick(R.id.ap5, this);
            findViewAndClick(R.id.ap7, this);
            findViewAndClick(R.id.apk, this);
            findViewAndClick(R.id.apo, this);
            findViewAndClick(R.id.apq, this);
            findViewAndClick(R.id.apb, this);
            findViewAndClick(R.id.apd, this);
            findViewAndClick(R.id.apf, this);
            findViewAndClick(R.id.aph, this);
            findViewAndClick(R.id.apm, this);
            findViewAndClick(R.id.ap9, this);
        }
    }

    /**
     * Rebuilds the label chips from scratch on every call, so a repeat call never adds duplicates.
     * A null or empty list hides the grid and shows the no-label text instead.
     */
    private void showLabels(List<UserLabelEntity> labels) {
        labelsLayout.removeAllViews();
        if (labels == null || labels.isEmpty()) {
            labelsLayout.setVisibility(View.GONE);
            noLabelView.setVisibility(View.VISIBLE);
        } else {
            labelsLayout.setVisibility(View.VISIBLE);
            noLabelView.setVisibility(View.GONE);
            // A single LayoutParams instance, 18dp tall with a 5dp right margin, is shared by
            // every chip added below.
            DynamicGridLayout.LayoutParams lp =
                    new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(getApplicationContext(), 18));
            lp.rightMargin = AndroidUtils.dpToPx(getApplicationContext(), 5);

            // 7dp of horizontal padding on each side of a chip's text; vertical padding is zero
            // because the chip height is fixed by the layout params.
            int padding = AndroidUtils.dpToPx(getApplicationContext(), 7);
            for (UserLabelEntity label : labels) {
                TextView tv = new TextView(getApplicationContext());
                tv.setBackgroundResource(R.drawable.b_);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv.setTextColor(getResources().getColor(R.color.pj));
                tv.setText(label.getName());
                tv.setPadding(padding, 0, padding, 0);
                labelsLayout.addView(tv, lp);
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        // Dispatches on view id. Twelve of the seventeen branches skip their action when
        // ClickUtils.isFastClick() returns true, and several refuse edits for verified users with
        // a toast.
        final int i = v.getId();
        if (i == R.id.aor) {
            if (!ClickUtils.isFastClick()) {
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13544));
                Intent intent = PhotoSelectActivity.createIntent(getActivity(), false, TakingUserImageUtil.defaultCropOptions(this));
                // Request code 0x10 is what onActivityResult checks, together with result code
                // 0x11, before handling the picked image.
                startActivityForResult(intent, 0x10);
            }

        }else if(i == R.id.aoy){

            // The location picker is opened with empty strings rather than the current city; the
            // choice returns through onLocationChanged.
            profilePresenter.showLocationPicker("","");

        }else if(i == R.id.ap_){
            BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13546));
            // The shown sex label is handed to the dialog, and the chosen label returns through
            // onSexChanged.
            profilePresenter.showSexDialog(sexView.getText().toString());

        }else if(i == R.id.aou){
            if (!ClickUtils.isFastClick()) {
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13545));
                Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "昵称");
                // Editor extras take 1 and a field number: 1 nickname here, 4 college, 5 high
                // school, 6 signature and 24 invite code. onEventMainThread uses the same numbers
                // as UserEvent.type to pick the view to refresh.
                UpdateNickNameFragment.putEditExtras(intent,1,1,nickNameView.getText().toString());
                startActivity(intent);
            }

        }else if(i == R.id.ap1){
            BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13547));
            // School cannot be changed by a verified student (studentStatus 2) or a verified
            // master (masterStatus 2). Otherwise the editor gets the current school text, city and
            // province key, and a UserEvent of type 7 is what drives updateSchool.
            if (userInfo.studentStatus == 2) {
                ToastUtils.makeText(getActivity(), "已认证学生身份，不能修改此项");
            } else if (userInfo.masterStatus == 2){
                ToastUtils.makeText(getActivity(), "已认证达人身份，不能修改此项");
            } else if (!ClickUtils.isFastClick()) {
                Bundle bundle = new Bundle();
                ArrayList<String> l = new ArrayList<>();
                l.add(schoolView.getText().toString());
                bundle.putStringArrayList("default", l);
                bundle.putString(UpdateSchoolFragment.cityArgKey, city);
                bundle.putString(UpdateSchoolFragment.provinceArgKey, provinceKey);
                bundle.putBoolean("from_user_info", true);
                SVFragContainerActivity.startFragContainerWithTitle(getActivity(), UpdateSchoolFragment.class, "大学", bundle);
            }

        }else if(i == R.id.ap3){
            BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13549));
            // Grade follows the same two status checks as school; when both pass, the grade picker
            // opens and its choice returns through onGradeChanged.
            if (userInfo.studentStatus == 2) {
                ToastUtils.makeText(getActivity(), "已认证学生身份，不能修改此项");
            } else if (userInfo.masterStatus == 2){
                ToastUtils.makeText(getActivity(), "已认证达人身份，不能修改此项");
            } else {
                profilePresenter.showGradeDialog(gradeView.getText().toString());
            }
            
        }else if(i == R.id.ap5){
            // College checks only studentStatus, not masterStatus.
            if (userInfo.studentStatus == 2) {
                ToastUtils.makeText(getActivity(), "已认证学生身份，不能修改此项");
            } else if (!ClickUtils.isFastClick()) {
                Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "学院");
                UpdateNickNameFragment.putEditExtras(intent, 1, 4, collegeView.getText().toString());
                startActivity(intent);
            }

        }else if(i == R.id.ap7){
            // The high-school editor opens with no status check and no fast-click guard.
            Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "高中");
            UpdateNickNameFragment.putEditExtras(intent, 1, 5, middleSchoolView.getText().toString());
            startActivity(intent);
            
        }else if(i == R.id.apk){
            if (!ClickUtils.isFastClick()) {
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13548));
                Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "签名");
                UpdateNickNameFragment.putEditExtras(intent,1,6,signView.getText().toString());
                startActivity(intent);
            }
            
        }else if(i == R.id.apo){

            // Opens the student verification page in the in-app web view, passing the title and
            // address under the bundle keys web_title and web_url.
            Intent intent = new Intent(getActivity(), KGFlexoWebActivity.class);
            Bundle bun = new Bundle();
            bun.putString("web_title", "在校学生认证");
            bun.putString("web_url", "http://www2.campusvideo.example/apps/studentAccount/html/upload.html");
            intent.putExtras(bun);
            startActivity(intent);

        }else if(i == R.id.apq){
            // Master verification is refused when masterStatus is 1 or 2. It then requires school
            // text, read from the view rather than userInfo.school, so a school set earlier on
            // this screen counts.
            if (userInfo.masterStatus == 1 || userInfo.masterStatus == 2) {
                ToastUtils.makeText(getActivity(), "已认证达人身份");
            } else if (TextUtils.isEmpty(schoolView.getText().toString())) {
                ToastUtils.makeText(getActivity(), "请先完善大学信息");
            } else if (!ClickUtils.isFastClick()){
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13552));
                Intent intent = new Intent(this, DaRenIndentifyActivity.class);
                startActivity(intent);
            }
            
        }else if(i == R.id.apb){
            if (!ClickUtils.isFastClick()) {
                profilePresenter.showBirthdayDialog(birthdayView.getText().toString());
            }

        }else if(i == R.id.apd){
            if (!ClickUtils.isFastClick()) {
                profilePresenter.showHeightDialog(heightView.getText().toString());
            }
            
        }else if(i == R.id.apf){
            if (!ClickUtils.isFastClick()) {
                profilePresenter.showWeightDialog(weightView.getText().toString());
            }
            
        }else if(i == R.id.aph){
            if (!ClickUtils.isFastClick()) {
                // The progress dialog stays up until the categories load. The label editor opens
                // only for a non-empty category list and receives a copy of that list as the
                // label_data extra.
                showProgress();
                LabelCategoryProtocol.loadCategories(this, new LabelCategoryProtocol.LabelListCallback() {

                    @Override
                    public void onLoaded() {
                        dismissProgress();
                        if (LabelCategoryProtocol.getCategories().isEmpty()) {
                            ToastUtils.makeText(UpdateUserInfoActivity.this, "获取用户标签出错，请稍后再试");
                        } else {
                            Intent intent =
                                    SVCommonFragmentActivity.newIntent(UpdateUserInfoActivity.this, UpdateUserLabelFragment.class.getName(),
                                            getString(R.string.a94));
                            intent.putExtra("label_data", new ArrayList<>(LabelCategoryProtocol.getCategories()));
                            startActivity(intent);
                        }
                    }
                });
            }
            
        }else if(i == R.id.apm){
            if (!ClickUtils.isFastClick()) {
                // Opens the invite-code editor only while no code is stored; once a code exists,
                // the tap does nothing.
                if (TextUtils.isEmpty(UserSession.getInvitedCode())) {
                    Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "邀请码");
                    UpdateNickNameFragment.putEditExtras(intent,1,24,"");
                    startActivity(intent);
                }
            }

        }else if(i == R.id.ap9){
            if (!ClickUtils.isFastClick()) {
                AppNavigator.openStudentAuthWeb(this);
            }
        }
    }

    @Override
    public void onLocationChanged(String loc) {
        // Unlike the other picker callbacks, the city is shown before the request is sent;
        // ProfileUpdateCallback sets the same text again on success.
        cityView.setText(loc);
        updateProfileField(locationType, loc);
    }

    @Override
    public void onSexChanged(String sex) {
        // Each picker result becomes one server request through updateProfileField; the matching
        // view changes only when the request succeeds.
        updateProfileField(sexType, sex);
    }

    @Override
    public void onGradeChanged(String grade) {
        updateProfileField(gradeType, grade);
    }

    @Override
    public void onBirthdayChanged(String birthday) {
        updateProfileField(birthdayType, birthday);
    }

    @Override
    public void onHeightChanged(String cm) {
        updateProfileField(heightType, cm);
    }

    @Override
    public void onWeightChanged(String kg) {
        updateProfileField(weightType, kg);
    }

    /**
     * 修改成功后事件传递
     */
    public void onEventMainThread(UserEvent event)
    {
        // Every non-null event shows the success toast, then type picks the view to refresh. Type
        // 7 starts a server request through updateSchool, which shows its own toast if it
        // succeeds. Afterwards the stored profile is saved and a Marker event is posted.
        if (event != null)
        {
            ToastUtils.makeLongText(getActivity(), "修改成功");
            if(event.type == 1){
                nickNameView.setText(event.content);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("昵称"));
            }else if(event.type == 6){
                signView.setText(event.content);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13551));
            }else if(event.type == 2){
                schoolView.setText(event.content);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("学校"));
            }else if(event.type == 4){
                collegeView.setText(event.content);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("学院"));
            }else if(event.type == 5){
                middleSchoolView.setText(event.content);
            }else if (event.type == 3){
                gradeView.setText(event.content);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("年级"));
            }else if (event.type == 7){//更新大学
                // The event carries province key and city as well as the school name, because the
                // server call sends all three together.
                updateSchool(event.provinceKey, event.city, event.content);
            }else if (event.type == 24){//更新邀请码
                inviteCodeView.setText(event.content);
                // Stored in UserSession as well as shown, because initViews and onClick read the
                // code from the session.
                UserSession.setInvitedCode(event.content);
                if (!TextUtils.isEmpty(event.content)){
                inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }
            UserHelper.saveUserInfo(getActivity(), null);
            EventBus.getDefault().post(new Marker());
        }
    }

    public void onEventMainThread(UserLabelResult event) {
        if (event != null) {
            // The tracking event is sent only for a non-empty list, but a null or empty list still
            // clears the chips and is stored on the current user.
            List<UserLabelEntity> result = event.labels;
            if (result != null && !result.isEmpty()) {
                BiController.getInstance().dispatch(TrackEvent.event14166);
            }
            showLabels(result);
            UserSession.getCurrentUser().setLabels(result);
        }
    }

    private int getSexCode(String strSex)
    {
        // Unknown text, null included, maps to 0, the same code as the female label.
        int sex = 0;
        if (sexCodeMap.containsKey(strSex))
        {
            sex = sexCodeMap.get(strSex);
        }
        return sex;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0x10 with result code 0x11 is handled; a cancelled picker or any other
        // result is ignored.
        if (requestCode == 0x10 && resultCode == 0x11)
        {
            handleImageResult(data);
        }
    }

    private void handleImageResult(Intent data)
    {

        if (data != null)
        {
            // The picker reports the image through the intent action. The value inline-data means
            // a bitmap in the extras under data; any other action is parsed as a URI.
            String action = data.getAction();
            Bitmap bm = null;
            Uri uri = null;
            // Fixed file name in the album folder, so each inline pick overwrites the previous
            // temporary image.
            String saveFilePath = StoragePaths.fanxingAlbumDir + ".head_tmp.jpg";
            if (!TextUtils.isEmpty(action) && "inline-data".equals(action))
            {
                Bundle extras = data.getExtras();
                bm = (Bitmap) extras.get("data");
                // Saved at JPEG quality 100 so that an inline bitmap also has a file that can be
                // uploaded.
                BitmapUtil.saveBitmap(bm, saveFilePath, Bitmap.CompressFormat.JPEG, 100);

            }
            else
            {
                uri = Uri.parse(action);
                try
                {
                    // A failed load is only logged and leaves bm null; the upload below still uses
                    // the path resolved from the URI.
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                }
                catch (Exception e)
                {
                    FxLogger.error("UpdateUserInfoActivity", e.getMessage());
                }
            }
            // Final copy so the upload callback can show the picked bitmap on success.
            final Bitmap newLogo = bm;
            showProgress();
            UserPhotoUploadProtocol uploadUserAvatarProtocol = new UserPhotoUploadProtocol(getActivity());
            String filePath;
            // A URI pick uploads the file the URI points to; an inline pick uploads the temporary
            // file written above.
            if (uri != null)
            {
                filePath = getFilePathFromUri(getActivity(), uri);
            }
            else
            {
                filePath = saveFilePath;
            }
            // Uploads only when a file exists at the resolved path; otherwise the progress dialog
            // is closed and the failure toast shown.
            if (FileUtils2.isFileExist(filePath))
            {
                // The extension is the text after the last dot, e.g. photo.jpeg gives jpeg. A path
                // with no dot gives the whole path, since lastIndexOf returns -1 and substring
                // then starts at 0.
                String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
                uploadUserAvatarProtocol.uploadPhoto(filePath, ext, new HttpProtocol.ResponseCallback()
                {

                    @Override
                    public void onSuccess(String data)
                    {
                        dismissProgress();
                        // Shows the local bitmap directly instead of loading the new avatar back
                        // from the server.
                        avatarView.setImageDrawable(new LoaderBitmapDrawable(getResources(), newLogo));
                        EventBus.getDefault().post(new Marker());
                        ToastUtils.makeLongText(UpdateUserInfoActivity.this, "修改头像成功");

                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage)
                    {
                        dismissProgress();
                        ToastUtils.makeLongText(UpdateUserInfoActivity.this, "修改头像失败");
                    }

                    @Override
                    public void onNetworkError()
                    {
                        dismissProgress();
                        ToastUtils.makeLongText(getActivity(), "网络未连接");
                    }
                });
            }
            else
            {
                dismissProgress();
                ToastUtils.makeLongText(this, "修改头像失败");
            }

        }
    }


    @Override
    public void onSuccess(String url, String filePath, long bitmap)
    {
        // Keeps the local path reported by the image uploader for the avatar it just sent.
        avatarFilePath = filePath;
    }

    @Override
    public void onError(Integer errorCode, String errorMessage)
    {
        // mToast keeps the shown toast in the inherited field, as the other toasts in this class
        // do.
        mToast = ToastUtils.makeLongText(this, "修改头像失败");
    }

    private void updateProfileField(int type, String value)
    {
        // A fresh protocol and callback are made per call, so every request carries its own type
        // and value. Every caller passes one of the six field codes.
        UserInfoUpdateProtocol protocol = new UserInfoUpdateProtocol(this);
        showProgress();
        ProfileUpdateCallback response = new ProfileUpdateCallback();
        if (type == locationType)
        {
            response.setPendingUpdate(type, value);
            protocol.updateCity(value, response);
        }
        else if (type == sexType)
        {
            // Sex is the only field converted before sending: the server gets the numeric code,
            // while the callback keeps the label to show, e.g. the male label is sent as 1.
            int sex = getSexCode(value);
            response.setPendingUpdate(type, value);
            protocol.updateSex(sex, response);
        }
        else if (type == gradeType)
        {
            response.setPendingUpdate(type, value);
            protocol.updateGrade(value, response);
        }else if (type == birthdayType) {
            response.setPendingUpdate(type, value);
            protocol.updateBirthday(value, response);
        }else if (type == heightType) {
            response.setPendingUpdate(type, value);
            protocol.updateHeight(value, response);
        }else if (type == weightType) {
            response.setPendingUpdate(type, value);
            protocol.updateWeight(value, response);
        }
    }

    /**
     * Sends province key, city and school in one request. Only on success are the stored city and
     * province key replaced and the school text updated; a failure leaves all three unchanged.
     */
    private void updateSchool(final String provinceKey, final String city, final String university) {
        showProgress();
        UserInfoUpdateProtocol protocol = new UserInfoUpdateProtocol(getActivity());
        protocol.updateLocation(provinceKey, city, university, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String jsontStr) {
                dismissProgress();
                ToastUtils.makeLongText(getActivity(), "修改成功");
                // Qualified with the outer this because the parameters shadow the fields of the
                // same names; a bare assignment would only copy each parameter onto itself.
                UpdateUserInfoActivity.this.city = city;
                UpdateUserInfoActivity.this.provinceKey = provinceKey;
                schoolView.setText(university);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13553));
                EventBus.getDefault().post(new Marker());
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                ToastUtils.makeLongText(getActivity(), "网络未连接");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                dismissProgress();
                ToastUtils.makeLongText(getActivity(), "修改失败");
            }
        });
    }

    private void showProgress() {
        // Creates the dialog once and shows it only when it is hidden, so back-to-back requests
        // never stack dialogs. The second null check covers a null result from
        // createLoadingDialog, which is tried again on the next call.
        if (loadingDialog == null)
        {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }

    private void dismissProgress() {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inner class so it can reach this screen's views and dismissProgress. startTime is taken when
     * the callback is built, right before the request is sent, so the failure report carries the
     * elapsed time of the request.
     */
    private class ProfileUpdateCallback extends HttpProtocol.ResponseCallback {
        final long startTime = System.currentTimeMillis();

        private int updateType;
        private String updateValue;

        //更新类型，以便拉取数据成功后的更新
        public void setPendingUpdate(int type, String value) {
            // Must be called before the request is sent, since onSuccess reads both values to
            // choose and fill the view.
            updateType = type;
            updateValue = value;
        }

        @Override
        public void onSuccess(String response) {
            // Each handler returns before touching views or the dialog when isInvalid() reports
            // true.
            if (isInvalid()) {
                return;
            }
            dismissProgress();
            // Location, sex and grade only update their view; birthday, height and weight also
            // send a tracking event naming the field.
            if (updateType == locationType)
            {
                cityView.setText(updateValue);
            }
            else if (updateType == sexType)
            {
                sexView.setText(updateValue);
            }
            else if (updateType == gradeType)
            {
                gradeView.setText(updateValue);
            }else if (updateType == birthdayType)
            {
                birthdayView.setText(updateValue);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("生日"));
            }else if (updateType == heightType)
            {
                heightView.setText(updateValue);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("身高"));
            }else if (updateType == weightType)
            {
                weightView.setText(updateValue);
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14167).setSvar1Value("体重"));
            }
            // Saves the stored profile and posts a Marker, as onEventMainThread does after edits
            // made on other screens.
            UserHelper.saveUserInfo(getActivity(), null);
            mToast = ToastUtils.makeLongText(getApplicationContext(), "修改成功");
            EventBus.getDefault().post(new Marker());
        }

        @Override
        public void onNetworkError() {
            if (isInvalid()) {
                return;
            }
            dismissProgress();
            mToast = ToastUtils.makeLongText(getApplicationContext(), R.string.g4);
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if (isInvalid()) {
                return;
            }
            dismissProgress();
            // The profile is saved on failure too, and the toast uses string g4, as in
            // onNetworkError.
            UserHelper.saveUserInfo(getActivity(), null);
            // The fallback text only feeds the monitor report below, so a failure without a
            // message is still reported with one.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = "修改失败";
            }
            mToast = ToastUtils.makeLongText(getApplicationContext(), R.string.g4);
            // Reports the error code, message and elapsed milliseconds, e.g. a failure 350 ms
            // after the callback was built reports 350.
            RuntimeMonitor.report(60009, 0, System.currentTimeMillis() - startTime,
                    errorCode, errorMessage);
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        // On KitKat and later, document URIs are understood as well as plain content and file
        // URIs; older versions send every URI straight to a content query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getFilePathFromDocumentUri(context, uri);
        } else {
            return getFilePathPreKitKat(context, uri);
        }
    }

    private static String getFilePathPreKitKat(Context context, Uri uri) {
        return queryFilePath(context, uri, null, null);
    }

    @SuppressLint("NewApi")
    private static String getFilePathFromDocumentUri(Context context, Uri uri) {
        // Media documents have ids like image:42, and the part after the colon, 42, is matched
        // against _ID in external images. Downloads documents need a numeric id appended to the
        // public downloads URI. Document URIs from any other provider give null.
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Android 4.4+ Photos
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = { id };
                filePath = queryFilePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Android 4.4+ Downloads; a document id that is not a number gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = queryFilePath(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs are queried directly for the data column, and file URIs already
            // hold the path.
            filePath = queryFilePath(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the data column of the first row only; no row, a null cursor or an exception all
        // give null, and any cursor that was opened is closed in finally.
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // the path stays null when the query fails
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private static boolean isMediaDocument(Uri uri) {
        // Matches on the authority alone, which is how a media-provider document URI is told apart
        // from one from another provider.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        // Same authority test for the downloads provider; only its documents take the numeric-id
        // lookup above.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    @Override
    protected String getPageName() {
        return "用户资料修改";
    }

}
