/*
 * Collects the profile data a new user must complete (avatar, nickname, gender, school and, when
 * offered, an invited code) and passes it to the hosting activity, which must implement
 * FacadeHost. Views are filled from UserSession in initViews, and text watchers keep the submit
 * button enabled only while both nickname and school are non-empty. Nothing is saved here: an
 * avatar picked through PhotoSelectActivity goes out as event 1, each invited-code edit of three
 * or more characters goes out as event 6, and submit sends event 2 with name, gender and school
 * followed by event 4. School changes come back through UserInfoChangeEvent of type 7.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.collegeshortvideo.module.widget.SVRadiusHalfButton;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.event.UserInfoChangeEvent;
import com.zaltatro.fanxing.core.protocol.user.InvitedCodeProtocol;
import com.zaltatro.shortvideo.common.imageloader.BitmapImageDrawable;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;

public class CompleteUserInfoFragment extends BaseFragment implements View.OnClickListener
{
    ImageView avatarView;
    EditText nicknameEdit;
    RadioGroup genderGroup;
    TextView schoolText;
    EditText invitedCodeEdit;
    SVRadiusHalfButton submitButton;
    TextView submitText;
    private Uri avatarUri;
    private String avatarPath;
    /**
     * Read from the "extra_key_boolean" argument in onCreate; it also chooses the submit label in
     * refreshSubmitState.
     */
    private boolean finishOnSave = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so without them the flag stays false.
        if (getArguments() != null)
        {
            finishOnSave = getArguments().getBoolean("extra_key_boolean", false);
        }
        // The saved mark is set on the host as soon as the fragment is created with the flag, not
        // after submit, and only when the host is a CompleteUserInfoActivity.
        if (getActivity() instanceof CompleteUserInfoActivity && finishOnSave)
        {
            ((CompleteUserInfoActivity) getActivity()).markProfileSaved();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ah, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Keeps event14010 to one dispatch per fragment instance, however often the page becomes
     * visible again.
     */
    private boolean visibilityLogged = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
{
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // The pager shows the first page before the fragment is attached, so the title waits
            // for onResume, as BaseFragment's own visibility work does.
            Runnable title = new Runnable()
            {
                @Override
                public void run()
                {
                    getBaseActivity().setTitle(R.string.a95);
                }
            };
            // When waitUntilOnResume returns false, the title is set at once.
            if (!waitUntilOnResume("title", title))
            {
                title.run();
            }
            if (!visibilityLogged)
            {
                visibilityLogged = true;
                BiController.getInstance().dispatch(TrackEvent.event14010);
            }
        }
    }


    private void initViews(View view)
    {
        avatarView = (ImageView) ViewUtils.findView(view, R.id.h0);
        Glide.with(this).load(UserSession.getKugouAvatarUrl()).apply(RequestOptions.placeholderOf(R.drawable.aa0)).into(avatarView);
        nicknameEdit = (EditText) ViewUtils.findView(view, R.id.h1);
        nicknameEdit.setText(UserSession.getKugouNickname());
        // The cursor goes to the end of the prefilled nickname, capped at 12 so it matches the
        // length limit enforced in the nickname watcher.
        nicknameEdit.setSelection(nicknameEdit.length() >= 12 ? 12 : nicknameEdit.length());
        schoolText = (TextView) ViewUtils.findView(view, R.id.h5);
        schoolText.setText(UserSession.getCurrentUser() == null ? "" : UserSession.getCurrentUser().getSchool());
        genderGroup = (RadioGroup) ViewUtils.findView(view, R.id.h2);
        if (UserSession.getCurrentUser() != null)
        {
            int sex = UserSession.getCurrentUser().getSex();
            // Only sex values 0 and 1 pre-check a button, and the submit handler maps the same two
            // ids back to 0 and 1; any other value leaves the group unchecked, which submits as 2.
            if (sex == 0)
            {
                genderGroup.check(R.id.h4);
            }
            else if (sex == 1)
            {
                genderGroup.check(R.id.h3);
            }
        }
        TextView envelopeLayout = (TextView)  ViewUtils.findView(view, R.id.h_);
        View invitedCodeLayout = ViewUtils.findView(view, R.id.h6);
        invitedCodeEdit = (EditText) ViewUtils.findView(view, R.id.h7);
        // Fires on every edit once three characters are present, so typing a 6-character code
        // dispatches event 6 four times, at lengths 3, 4, 5 and 6. This watcher is attached before
        // the prefill below, so a prefilled code of three or more characters is sent right away.
        invitedCodeEdit.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() >= 3)
                {
                    sendInvitedCode();
                }
            }
        });
        // The invited-code row is offered only when the session has no invited code yet and the
        // spread-school activity status is 0. Otherwise both the row and the description text are
        // hidden.
        if (TextUtils.isEmpty(UserSession.getInvitedCode()) && (SpreadSchoolProtocol.getActivityStatus() == 0))
        {
            invitedCodeLayout.setVisibility(View.VISIBLE);

            // The filter is installed before the prefill, so an H5 value or clipboard text longer
            // than 6 characters is cut to its first 6.
            invitedCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            // Prefill the invited code from the H5 value, otherwise from the clipboard
            if (!TextUtils.isEmpty(UserSession.getH5InvitedCode()))
            {
                invitedCodeEdit.setText(UserSession.getH5InvitedCode());
            }
            else
            {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0)
                    {
                        // Only the first clip item is read. InvitedCodeProtocol.pickValidSegment
                        // extracts the code from the clipboard text.
                        CharSequence clipText = clipData.getItemAt(0).getText();
                        if (clipText != null)
                        {
                            String text = clipText.toString();
                            invitedCodeEdit.setText(InvitedCodeProtocol.pickValidSegment(text, true));
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(SpreadSchoolProtocol.getDescription()))
            {
                envelopeLayout.setVisibility(View.GONE);
            }
            else
            {
                envelopeLayout.setText(SpreadSchoolProtocol.getDescription());
                envelopeLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            invitedCodeLayout.setVisibility(View.GONE);
            envelopeLayout.setVisibility(View.GONE);
        }

        submitButton = (SVRadiusHalfButton) ViewUtils.findView(view, R.id.h8);
        submitButton.setPressedAlpha(0.3f);

        // This watcher and the school watcher call refreshSubmitState, which reads submitText, so
        // no text may change between adding them and assigning submitText below. The earlier
        // setText calls run before either watcher exists.
        nicknameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Nicknames are limited to 12 characters
                if (!TextUtils.isEmpty(s) && s.length() > 12)
                {
                    // Calling setText here re-enters this watcher with exactly 12 characters,
                    // which passes the check and stops the loop. For example, pasting a
                    // 15-character name keeps the first 12 with the cursor at 12.
                    nicknameEdit.setText(s.subSequence(0, 12));
                    nicknameEdit.setSelection(nicknameEdit.length() < 12 ? nicknameEdit.length() : 12);
                }
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        schoolText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        avatarView.setOnClickListener(this);
        schoolText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitText = (TextView) view.findViewById(R.id.h9);
        // Sets the initial enabled state and label, since the prefills ran before the watchers
        // were attached.
        refreshSubmitState();
    }

    /**
     * Enabled only when both fields hold text, so an empty nickname or school disables submit. The
     * label depends only on finishOnSave: "完成" for the finishing flow, "下一步" otherwise.
     */
    private void refreshSubmitState()
    {
        submitButton.setEnabled(!TextUtils.isEmpty(nicknameEdit.getText())
                && !TextUtils.isEmpty(schoolText.getText()));
        submitText.setText(finishOnSave ? "完成" : "下一步");
    }

    public void onEventMainThread(UserInfoChangeEvent event)
    {
        // Only type 7 carries a school name. Setting it fires the school watcher, which
        // re-evaluates the submit button.
        if (event.type == 7)
        {
            schoolText.setText(event.text);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.h0:
                // Each branch is guarded by ClickUtils.isFastClick, so quick repeated taps don't
                // open two pickers or submit twice.
                if (!ClickUtils.isFastClick())
                {
                    Intent intent = PhotoSelectActivity.createIntent(getActivity(), false,
                            TakingUserImageUtil.defaultCropOptions(getActivity()));
                    // Request code 16 is matched in onActivityResult, together with result code
                    // 17.
                    startActivityForResult(intent, 16);
                }
                break;
            case R.id.h5:
                if (!ClickUtils.isFastClick())
                {
                    Bundle outBundle = new Bundle();
                    // The current school is passed as the "default" list only when one is set.
                    // City and province are sent empty.
                    if (!TextUtils.isEmpty(schoolText.getText()))
                    {
                        ArrayList<String> college = new ArrayList<>();
                        college.add(schoolText.getText().toString());
                        outBundle.putStringArrayList("default", college);
                    }
                    outBundle.putString(UpdateSchoolFragment.cityArgKey, "");
                    outBundle.putString(UpdateSchoolFragment.provinceArgKey, "");
                    outBundle.putBoolean("from_user_info", true);

                    SVFragContainerActivity.startFragContainerWithTitle(getActivity(), UpdateSchoolFragment.class,
                            "大学", outBundle);
                }
                break;
            case R.id.h8:
                if (!ClickUtils.isFastClick())
                {
                    StringBuilder sb = new StringBuilder();
                    String school = schoolText.getText().toString();
                    sb.append(school);
                    // Gender defaults to 2 when no radio button is checked.
                    int gender = 2;
                    if (genderGroup.getCheckedRadioButtonId() == R.id.h4)
                    {
                        gender = 0;
                        sb.append("/").append("女");
                    }
                    else if (genderGroup.getCheckedRadioButtonId() == R.id.h3)
                    {
                        gender = 1;
                        sb.append("/").append("男");
                    }
                    else
                    {
                        sb.append("/").append("未知");
                    }
                    String name = nicknameEdit.getText().toString();
                    sb.append("/").append(name);
                    // Checked again even though the button is disabled without both values,
                    // because the button state is only refreshed by the watchers.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(school))
                    {
                        ToastUtils.makeText(getActivity(), "缺少昵称或学校信息");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", name);
                    bundle.putInt("user_gender", gender);
                    bundle.putString("user_school", school);
                    ((FacadeHost) getActivity()).dispatchEvent(2, bundle);
                    ((FacadeHost) getActivity()).dispatchEvent(4, null);
                }
                break;
        }
    }

    /**
     * Sends the field's current text as "invited_code", even when it is shorter than 6 characters.
     */
    private void sendInvitedCode()
    {
        Bundle bundle = new Bundle();
        bundle.putString("invited_code", invitedCodeEdit.getText().toString());
        ((FacadeHost) getActivity()).dispatchEvent(6, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the request code is 16 and the result code is 17.
        if (requestCode == 16 && resultCode == 17)
        {
            handleAvatarResult(data);
        }
    }

    private void handleAvatarResult(Intent data)
    {
        if (data != null)
        {
            String action = data.getAction();
            Bitmap bm = null;
            // The temp path is set before either branch, so event 1 always carries it. Only the
            // inline-data branch writes a bitmap to it.
            avatarPath = StoragePaths.fanxingAlbumDir + ".head_tmp.jpg";
            // Any action other than "inline-data" is parsed as the image URI and stored in
            // avatarUri. If loading fails, the error is logged and bm stays null.
            if (TextUtils.isEmpty(action) || !"inline-data".equals(action))
            {
                avatarUri = Uri.parse(action);
                try
                {
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), avatarUri);
                }
                catch (Exception e)
                {
                    FxLogger.info("CompleteUserInfoFragment", e.getMessage());
                }
            }
            else
            {
                // For inline data, the bitmap comes from the "data" extra and is saved as JPEG at
                // quality 100. avatarUri is left at its previous value.
                bm = (Bitmap) data.getExtras().get("data");
                BitmapUtil.saveBitmap(bm, avatarPath, Bitmap.CompressFormat.JPEG, 100);
            }

            avatarView.setImageDrawable(new BitmapImageDrawable(getResources(), bm));
            Bundle bundle = new Bundle();
            bundle.putParcelable("avatar_uri", avatarUri);
            bundle.putString("avatar_path", avatarPath);
            ((FacadeHost) getActivity()).dispatchEvent(1, bundle);
        }
    }

    @Override
    protected String getPageName()
    {
        return "完善资料";
    }
}
