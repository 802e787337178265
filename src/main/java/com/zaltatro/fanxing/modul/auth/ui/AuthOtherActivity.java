/*
 * Collects a real-name verification request for a chosen identity type, made of a name, an ID
 * number and uploaded photos, and submits it through RealNameAuthenProtocol. The
 * IdentityTypePicker created in onCreate loads the type list and calls onIdentityTypesLoaded,
 * which applies the first type. Later choices arrive through onIdentityTypeSelected.
 * applyAuthenType switches between a three-photo layout for types 0, 2 and 3 and a two-photo
 * layout for any other type, and clears uploaded photos whenever the type code changes. Images
 * come back through onActivityResult and are uploaded with ImageUploader2, and the returned path
 * is stored in a field chosen by request code. updateSubmitState enables submit only when every
 * field the current layout needs is filled, and a successful submission opens the report screen,
 * sets RESULT_OK and finishes.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.modul.user.helper.DataHelper;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.live.RealNameAuthenProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;
import com.zaltatro.fanxing.modul.auth.verify.IdentityTypePicker;
import com.zaltatro.shortvideo.common.imageloader.ImageDrawable;

import java.util.List;

public class AuthOtherActivity extends BaseUIActivity implements TextWatcher, View.OnClickListener, IdentityTypePicker.OnIdentityTypeListener {

    private IdentityTypePicker identityPicker;
    private TextView identityTypeText;

    private LinearLayout personalPhotoLayout;
    private LinearLayout companyPhotoLayout;
    private TripleImageHolder personalPhotos;
    private DualImageHolder companyPhotos;

    private FXInputEditText nameInput;
    private FXInputEditText idNumberInput;
    private Button submitButton;

    private List<IdentityTypeEntity> identityTypes;
    /**
     * Current identity type code. It holds the int default 0 until a type is applied, so
     * updateSubmitState and the upload callback treat the form as the three-photo layout until
     * then.
     */
    private int authenType;
    /**
     * Upload paths returned by ImageUploader2. Each is null until its photo is uploaded, and
     * resetPhotos sets every one back to null when the type code changes.
     */
    private String frontPhotoPath;

    private String backPhotoPath;

    private String holdingPhotoPath;

    /**
     * Filled only in the two-photo layout. holdingPhotoPath is shared by both layouts, with a
     * different request code in each.
     */
    private String businessPhotoPath;

    private String realName;
    /**
     * Read from the intent, -1 when the extra is absent, and sent unchanged with the submission.
     */
    private long phoneNum;
    private DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.e2);

        // Both inputs report text changes to this activity, so the submit button state is
        // recomputed on every edit of the name or the ID number.
        nameInput = (FXInputEditText) findView(R.id.wd);
        nameInput.getEditText().addTextChangedListener(this);

        findViewAndClick(R.id.wf, this);
        identityTypeText = (TextView) findViewById(R.id.wg);

        idNumberInput = (FXInputEditText) findView(R.id.wi);
        idNumberInput.addTextChangedListener(this);

        submitButton = (Button) findViewAndClick(R.id.wm, this);
        // Starts disabled. Only updateSubmitState turns it on, once all required text and photo
        // paths are present.
        submitButton.setEnabled(false);

        // Constructing the picker starts the type-list request at once. Its results come back to
        // this activity through the OnIdentityTypeListener methods.
        identityPicker = new IdentityTypePicker(this, this);

        realName = getIntent().getStringExtra("realName");

        // Prefills the name from the intent. setText on the input also goes through the text
        // watcher.
        if (!TextUtils.isEmpty(realName)) {
            nameInput.setText(realName);
        }
        phoneNum = getIntent().getLongExtra("phoneNum", -1L);
        dataHelper = new DataHelper();
    }

    @Override
    public void onIdentityTypesLoaded(List<IdentityTypeEntity> IDTypes) {
        identityTypes = IDTypes;

        // Expects a non-empty list and applies its first entry as the initial type.
        applyAuthenType(identityTypes.get(0).getTypeCode());
    }

    @Override
    public void onIdentityTypeSelected(IdentityTypeEntity entity) {
        applyAuthenType(entity.getTypeCode());
    }

    /**
     * Does nothing until the type list has loaded. It sets the label to the name of each entry
     * whose code matches, so the last match wins if codes repeat. It then shows the layout for the
     * code. Example: with the current type 0, picking type 2 keeps the three-photo layout but
     * still clears the photos, because the codes differ.
     */
    private void applyAuthenType(int authenType) {
        if (identityTypes != null) {
            for (IdentityTypeEntity entity : identityTypes) {
                if (entity.getTypeCode() == authenType) {
                    identityTypeText.setText(entity.getTypeName());
                }
            }

            if (authenType == 0 || authenType == 2 || authenType == 3) { // types with the three-photo personal layout
                if (personalPhotoLayout == null) {
                    // A ViewStub can inflate only once. The inflated layout is therefore kept in a
                    // field, and later switches only toggle its visibility.
                    ViewStub viewStub = (ViewStub) findViewById(R.id.wk);
                    viewStub.setLayoutResource(R.layout.e1);
                    personalPhotoLayout = (LinearLayout) viewStub.inflate();
                    personalPhotos = new TripleImageHolder(personalPhotoLayout);
                } else {
                    personalPhotoLayout.setVisibility(View.VISIBLE);
                }
                if (companyPhotoLayout != null) {
                    companyPhotoLayout.setVisibility(View.GONE);
                }
            } else {
                if (companyPhotoLayout == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.wl);
                    viewStub.setLayoutResource(R.layout.e3);
                    companyPhotoLayout = (LinearLayout) viewStub.inflate();
                    companyPhotos = new DualImageHolder(companyPhotoLayout);
                } else {
                    companyPhotoLayout.setVisibility(View.VISIBLE);
                }
                if (personalPhotoLayout != null) {
                    personalPhotoLayout.setVisibility(View.GONE);
                }
            }

            // Compares against the field before it is overwritten. Reselecting the same code keeps
            // the uploaded photos, and so does the first load when the first type's code is 0,
            // because that matches the default.
            if (this.authenType != authenType) {
                resetPhotos();
            }
            this.authenType = authenType;
        }
    }

    /**
     * Clears the image views of whichever holders have been inflated and all four path fields,
     * then disables submit. The user must upload photos again for the new type.
     */
    private void resetPhotos() {
        if (companyPhotos != null) {
            companyPhotos.firstPhoto.setImageDrawable(null);
            companyPhotos.secondPhoto.setImageDrawable(null);
        }

        if (personalPhotos != null) {
            personalPhotos.firstPhoto.setImageDrawable(null);
            personalPhotos.secondPhoto.setImageDrawable(null);
            personalPhotos.thirdPhoto.setImageDrawable(null);
        }

        frontPhotoPath = null;
        backPhotoPath = null;
        holdingPhotoPath = null;
        businessPhotoPath = null;

        submitButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The type row opens the picker, which shows nothing until the type list has loaded. The
        // submit button runs submitAuth.
        switch (v.getId()) {
        case R.id.wf:
            identityPicker.showPicker();
            break;

        case R.id.wm:
            submitAuth();
            break;

        }
    }

    /**
     * Does nothing when no user is logged in. The trimmed name is validated first. The ID number
     * format is checked only for type 0, and other types send the trimmed ID text as typed. Each
     * validator shows its own toast when it fails.
     */
    private void submitAuth() {
        if (UserSession.isLoggedIn()) {
            realName = nameInput.getText().trim();
            if (validateRealName(realName)) {
                if (authenType == 0 && !validateIdNumber(idNumberInput.getText().trim())) {
                    return;
                }
                long kugouId = UserSession.getKugouId();
                String identityNum = idNumberInput.getText().trim();

                RealNameAuthenProtocol protocol = new RealNameAuthenProtocol(this);
                protocol.submitOtherAuthen(kugouId, authenType, identityNum, frontPhotoPath, backPhotoPath, holdingPhotoPath,
                        businessPhotoPath, realName, phoneNum, new HttpProtocol.ResponseCallback() {

                            @Override
                            public void onSuccess(String data) {
                                // Opens the report screen and passes RESULT_OK back to the caller
                                // before this screen closes.
                                AppNavigator.openAuthReport(getActivity(), null, true, 0);
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onNetworkError() {
                                // Routes network errors into onFail with a string resource, so
                                // they show a toast like any other failure.
                                onFail(null, getActivity().getString(R.string.g4));
                            }

                            @Override
                            public void onFail(Integer errorCode, String errorMessage) {
                                // Failures that carry an empty message show nothing.
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastUtils.makeText(getActivity(), errorMessage);
                                }
                            }
                        });
            }
        }
    }

    /**
     * checkIdCard returns an error message, or an empty one for a valid number. A non-empty
     * message is shown as a toast and the method returns false. The checker's specific
     * length-error text is swapped for a string resource before it is shown.
     */
    private boolean validateIdNumber(String id) {
        String errorInfo = dataHelper.checkIdCard(id);
        if (!TextUtils.isEmpty(errorInfo)) {
            if ("身份证号码长度应该为15位或18位".equals(errorInfo)) {
                errorInfo = getString(R.string.e3);
            }
            ToastUtils.makeText(getActivity(), errorInfo);
            return false;
        }

        return true;
    }

    /**
     * Runs the rules in order and stops at the first one for which StringValidate.validate returns
     * true, then shows that rule's message resource taken from tag. The order matters: an empty
     * name reports only the emptiness message, and the length rule with bounds 4 and 16 is checked
     * before the character rule.
     */
    private boolean validateRealName(String realname) {
        boolean flag = true;
        int invalidMsgRid = 0;
        ValidateBean<Integer>[] validates = new ValidateBean[] {
                new ValidateBean<Integer>("isEmpty", R.string.e4, new Object[] { realname }),
                new ValidateBean<Integer>(false, "validateLength", R.string.ed, new Object[] { realname, 4, 16 }),
                new ValidateBean<Integer>(false, "chineseAndLetterAndNumber", R.string.ee, new Object[] { realname }) };
        for (ValidateBean<Integer> v : validates) {
            if (StringValidate.validate(v)) {
                invalidMsgRid = v.tag.intValue();
                flag = false;
                break;
            }
        }
        if (!flag) {
            ToastUtils.makeText(getActivity(), invalidMsgRid);
        }
        return flag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only this watcher callback acts. It re-evaluates the submit button on every change in either
     * input.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    /**
     * Acts only on result code 17. When the action is "inline-data", the image arrives as a bitmap
     * under the "data" extra. Otherwise the action string is parsed as a content URI and loaded
     * through MediaStore. If that load throws, the error is logged and bm stays null.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 17) {
            if (data != null) {
                String action = data.getAction();
                Bitmap bm = null;
                if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                    bm = (Bitmap) data.getExtras().get("data");
                } else {
                    Uri uri = Uri.parse(action);
                    try {
                        bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    } catch (Exception e) {
                        FxLogger.info("AuthOtherActivity", e.getMessage());
                    }
                }
                // These are final copies so that the anonymous upload listener can capture them.
                final Bitmap newImg = bm;
                final ImageDrawable drawable = new ImageDrawable(getResources(), newImg);
                ImageUploader2 uploadHelper = new ImageUploader2(this);
                uploadHelper.uploadBitmap("fxuseralbum", newImg, true, true, new ImageUploader2.UploadListener() {

                    @Override
                    public void onSuccess(String name, String absPath, long fileSize) {
                        // The layout check reads authenType when the upload finishes, not when it
                        // started. Example: request code 16 in the three-photo layout fills the
                        // third photo and holdingPhotoPath, while 256 in the two-photo layout
                        // fills the second photo and the same holdingPhotoPath. An unlisted code
                        // changes nothing but still re-evaluates submit.
                        if (!TextUtils.isEmpty(absPath)) {
                            if (authenType == 0 || authenType == 2 || authenType == 3) {
                                switch (requestCode) {
                                case 0:
                                    personalPhotos.firstPhoto.setImageDrawable(drawable);
                                    frontPhotoPath = absPath;
                                    break;

                                case 1:
                                    personalPhotos.secondPhoto.setImageDrawable(drawable);
                                    backPhotoPath = absPath;
                                    break;

                                case 16:
                                    personalPhotos.thirdPhoto.setImageDrawable(drawable);
                                    holdingPhotoPath = absPath;
                                    break;

                                }
                            } else {
                                switch (requestCode) {
                                case 17:
                                    companyPhotos.firstPhoto.setImageDrawable(drawable);
                                    businessPhotoPath = absPath;
                                    break;

                                case 256:
                                    companyPhotos.secondPhoto.setImageDrawable(drawable);
                                    holdingPhotoPath = absPath;
                                    break;

                                }
                            }
                            updateSubmitState();
                        }
                    }

                    @Override
                    public void onError(Integer errorCode, String errorMessage) {
                        ToastUtils.makeText(AuthOtherActivity.this, "上传图片失败");
                    }
                });
            }
        }
    }

    /**
     * Three-photo types need front, back and holding paths, and other types need business and
     * holding paths. Both also need a non-blank trimmed name and ID number. Example: type 1 with
     * business and holding uploaded and both inputs filled is enabled, and clearing the name
     * disables it again.
     */
    private void updateSubmitState() {
        if (authenType == 0 || authenType == 2 || authenType == 3) {
            if (TextUtils.isEmpty(frontPhotoPath) || TextUtils.isEmpty(backPhotoPath) || TextUtils.isEmpty(holdingPhotoPath)
                    || TextUtils.isEmpty(nameInput.getText().trim()) || TextUtils.isEmpty(idNumberInput.getText().trim())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        } else {
            if (TextUtils.isEmpty(businessPhotoPath) || TextUtils.isEmpty(holdingPhotoPath)
                    || TextUtils.isEmpty(nameInput.getText().trim()) || TextUtils.isEmpty(idNumberInput.getText().trim())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Binds the three photo views of the personal layout, in the order front, back and holding as
     * used by the upload callback.
     */
    private class TripleImageHolder {
        private ImageView firstPhoto;
        private View.OnClickListener emptyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        };
        private ImageView secondPhoto;
        private ImageView thirdPhoto;

        public TripleImageHolder(View view) {
            firstPhoto = (ImageView) view.findViewById(R.id.wa);
            secondPhoto = (ImageView) view.findViewById(R.id.wb);
            thirdPhoto = (ImageView) view.findViewById(R.id.wc);

            firstPhoto.setOnClickListener(emptyClickListener);
            secondPhoto.setOnClickListener(emptyClickListener);
            thirdPhoto.setOnClickListener(emptyClickListener);
        }
    }

    /**
     * Binds the two photo views of the company layout: the business photo first and the holding
     * photo second.
     */
    private class DualImageHolder {
        private ImageView firstPhoto;
        private View.OnClickListener emptyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        };
        private ImageView secondPhoto;

        public DualImageHolder(View view) {
            firstPhoto = (ImageView) view.findViewById(R.id.wn);
            secondPhoto = (ImageView) view.findViewById(R.id.wo);

            firstPhoto.setOnClickListener(emptyClickListener);
            secondPhoto.setOnClickListener(emptyClickListener);
        }
    }
}
