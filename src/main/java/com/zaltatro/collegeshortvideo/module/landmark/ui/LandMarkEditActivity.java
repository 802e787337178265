/*
 * Lets a logged-in user create a school landmark or edit an existing one, with a name, an optional
 * description and a picture. readIntent picks the mode before the layout is built. initViews fills
 * the form and adds text watchers that enable submit only while there is a name and a picture
 * path. The picture path comes back from the photo picker through onActivityResult and the
 * Uri-to-file-path helpers. Submitting shows a progress dialog, waits one second, then sends a
 * create or an update request; on success the form is copied into the entity and returned to the
 * caller as the activity result.
 */
package com.zaltatro.collegeshortvideo.module.landmark.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.landmark.request.LandmarkUploadRequest;
import com.zaltatro.collegeshortvideo.module.landmark.request.SchoolLandmarkSubmit;
import com.zaltatro.collegeshortvideo.module.widget.SVRadiusHalfButton;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LandMarkEditActivity extends BaseUIActivity implements View.OnClickListener {
    private static final String TAG = LandMarkEditActivity.class.getSimpleName();
    /**
     * True when the intent carried no landmark, so the form creates a new one; it chooses titles,
     * hints, the picture tip and the page name.
     */
    private boolean isCreating = false;
    /**
     * Set while the photo picker is open, so repeated taps on the picture area start only one
     * picker; cleared when the result for request code 16 arrives.
     */
    private boolean pickingPhoto = false;
    /**
     * Guards against overlapping submissions; set in trySubmit and cleared in the callback's
     * onFinish or when the progress dialog is dismissed.
     */
    private boolean submitting = false;
    private LandMarkEntity landmark;

    ImageView picView;
    TextView picTipView;
    EditText nameInput;
    View descContainer;
    EditText descInput;
    TextView countText;
    SVRadiusHalfButton submitButton;

    /**
     * Path of the chosen picture, or the existing picture of an edited landmark; an empty value
     * keeps submit disabled, and the value is sent as the picture in both request types.
     */
    private String picPath;

    /**
     * The request in flight, kept so onDestroy and the dialog's dismiss listener can cancel it.
     */
    private HttpProtocol request;

    /**
     * The one-second delay before sending; unsubscribing it on destroy or on dialog dismissal
     * keeps a cancelled submit from sending.
     */
    private Subscription submitTimer;

    private HttpProtocol.ResponseCallback requestCallback = new HttpProtocol.ResponseCallback() {
        @Override public void onFinish() {
            // Closes the progress dialog and clears the submitting flag so the form can be
            // submitted again.
            hideProgress();
            submitting = false;
        }

        @Override public void onSuccess(String id) {
            DebugLog.debugTag(TAG,
                    "protocol success landmark_id:" + (TextUtils.isEmpty(id) ? landmark.getLandmark_id()
                            : id));
            ToastUtils.makeLongText(getApplicationContext(), R.string.b_);
            BiController.getInstance().dispatch(TrackEvent.event13734);

            // The server id replaces the local one only when it parses as an int; an empty or
            // non-numeric id such as "" throws and the current id is kept.
            try {
                landmark.setLandmark_id(Integer.parseInt(id));
            } catch (Exception ignored) {
            }
            // The entity takes the form values only here, after success, so nothing is returned to
            // the caller until the server accepts the submit.
            landmark.setLandmark_name(nameInput.getText().toString());
            landmark.setLandmark_desc(descInput.getText().toString());
            landmark.setLandmark_pic(picPath);
            finishWithResult();
        }

        @Override public void onNetworkError() {
            ToastUtils.makeLongText(getApplicationContext(), R.string.bj);
        }

        @Override public void onFail(Integer errorCode, String errorMessage) {
            DebugLog.errorTag(TAG, "protocol fail:" + errorCode + " msg:" + errorMessage);
            // An error code of -1 shows the same message as a network error; any other code shows
            // the failure text.
            ToastUtils.makeLongText(getApplicationContext(),
                    errorCode != -1 ? R.string.b9 : R.string.bj);
        }
    };

    @Override protected String getPageName() {
        return isCreating ? getString(R.string.b4) : getString(R.string.b3);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // readIntent runs before super.onCreate, so landmark and isCreating are already set while
        // the base class's onCreate runs.
        readIntent(getIntent());
        super.onCreate(savedInstanceState);

        // When either session check fails the activity toasts and finishes without setting a
        // layout, so initViews never runs and no view field is assigned.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.makeText(getActivity(), "请先登录");
            this.finish();
        } else if (!UserSession.isSaveVideoEnabled() || UserSession.isNotBlocked()) {
            ToastUtils.makeText(getActivity(), R.string.b6);
            this.finish();
        } else {
            setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.b0);
            initViews();
        }
    }


    private void initViews() {
        picView = (ImageView) findViewById(R.id.jd);
        picTipView = (TextView) findViewById(R.id.je);
        nameInput = (EditText) findViewById(R.id.jf);
        descContainer = findViewById(R.id.jg);
        descInput = (EditText) findViewById(R.id.jh);
        countText = (TextView) findViewById(R.id.ji);
        submitButton = (SVRadiusHalfButton) findViewById(R.id.jj);
        // The tip uses one text when creating or when the landmark has no picture yet, and another
        // when a picture exists.
        picTipView.setText(
                isCreating || TextUtils.isEmpty(landmark.getLandmark_pic()) ? getString(R.string.ay)
                        : getString(R.string.az));

        findViewById(R.id.jc).setOnClickListener(this);
        // Submit starts disabled; only updateSubmitState, called from the text watchers and after
        // a picture is picked, can enable it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        // The filters cap the name at 12 and the description at 40 characters; the same limits
        // feed the hints, the counter and showLengthLimit.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        descInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });

        if (isCreating) {
            nameInput.setHint(getString(R.string.b7));
            descInput.setHint(getString(R.string.b0, 40));
            // The counter is formatted with the current length and the 40-character limit, here 0
            // and 40.
            countText.setText(getString(R.string.b2, 0, 40));
            setTitle(getString(R.string.b4));
        } else {
            nameInput.setHint(
                    isCreating ? getString(R.string.b7) : getString(R.string.b8, landmark.getTypeName()));
            // The fields are filled before the watchers below are added, so this initial text
            // neither toasts nor enables submit; an edited landmark needs a text change or a new
            // picture before it can be sent.
            nameInput.setText(landmark.getLandmark_name());
            String initDescription = landmark.getLandmark_desc();
            descInput.setText(initDescription);
            descInput.setHint(getString(R.string.b1, 40));
            countText.setText(getString(R.string.b2,
                    initDescription != null ? initDescription.length() : 0, 40));
            setTitle(getString(R.string.b5, landmark.getTypeName()));
        }
        // Editing starts from the landmark's existing picture, so submit can become enabled
        // without picking a new one.
        picPath = landmark.getLandmark_pic();
        loadPic(picPath);

        nameInput.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Each change may toast the limit and re-evaluates whether submit is allowed.
                showLengthLimit(s.length(), 12);
                updateSubmitState();
            }
        });
        descInput.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                showLengthLimit(s.length(), 40);
                countText.setText(getString(R.string.b2, s.length(), 40));
                updateSubmitState();
            }
        });

        // Runs last because it hides and rewires views that were found and filled above.
        applyResourceFlags();
    }

    private void loadPic(String path) {
        // Glide shows a background drawable holding the landmark's default icon as a placeholder,
        // then draws the picture at path with corners rounded by 6 dp.
        Glide.with(this)
                .load(path)
                .apply(RequestOptions.placeholderOf(
                        BgIconDrawable.createWithResources(R.drawable.p, landmark.getDefaultIcon(), 1F)))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCorners(AndroidUtils.dpToPx(getApplicationContext(), 6F))))
                .into(picView);
    }

    private void applyResourceFlags() {
        // Boolean resources decide whether the picture tip and the whole description block are
        // shown.
        if (!getResources().getBoolean(R.bool.j)) {
            picTipView.setVisibility(View.GONE);
        }
        if (!getResources().getBoolean(R.bool.k)) {
            descContainer.setVisibility(View.GONE);
            // With the description hidden, the field cannot take focus and a tap only shows a
            // toast.
            descInput.setFocusable(false);
            descInput.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ToastUtils.makeText(getApplicationContext(), "暂时不支持编辑地标描述");
                }
            });
        }
    }

    private void updateSubmitState() {
        // Submit needs a non-empty name and a picture path; the description may be empty.
        submitButton.setEnabled(nameInput.length() > 0 && !TextUtils.isEmpty(picPath));
    }

    private void showLengthLimit(int target, int max) {
        // The length filters stop input at max, so this fires whenever a change leaves the text
        // exactly at the limit, e.g. typing the 12th name character.
        if (target >= max) {
            ToastUtils.makeText(getApplicationContext(), getString(R.string.bb, max));
        }
    }

    // Input is currently accepted as is.
    private boolean isValidInput(String target, String reg) {
        return true;
    }

    private void readIntent(Intent intent) {
        // Without a landmark_data extra the form creates a new landmark for the current user's
        // school; any exception while reading the school is ignored and leaves it unset.
        landmark =
                intent.getParcelableExtra("landmark_data");
        if (landmark == null) {
            landmark = new LandMarkEntity();
            try {
                landmark.setSchool(UserSession.getCurrentUser().getSchool());
            } catch (Exception ignored) {
            }
            isCreating = true;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops a pending delayed send and cancels a running request so no callback reaches this
        // finished activity.
        if (submitTimer != null) {
            submitTimer.unsubscribe();
        }
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void trySubmit() {
        if (!isValidInput(nameInput.getEditableText().toString(), "") || !isValidInput(descInput
                .getEditableText()
                .toString(), "")) {
            ToastUtils.makeText(getApplicationContext(), R.string.ba);
            return;
        }

        // A tap while a submit is pending only shows a toast.
        if (submitting) {
            ToastUtils.makeText(getApplicationContext(), R.string.bc);
            return;
        }
        submitting = true;
        showProgress();

        // The request is sent on the main thread one second later.
        submitTimer = Observable.timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override public void call(Long aLong) {
                        sendRequest();
                    }
                });
    }

    private void sendRequest() {
        // An id of 0 selects the create request keyed by the school; any other id selects the
        // update request for that id. Both send the current name, picture path and description.
        if (landmark.getLandmark_id() == 0) {
            request = new SchoolLandmarkSubmit(getApplicationContext());
            ((SchoolLandmarkSubmit) request).uploadFromUrl(landmark.getSchool(),
                    nameInput.getEditableText().toString(), picPath,
                    descInput.getEditableText().toString(), requestCallback);
        } else {
            request = new LandmarkUploadRequest(getApplicationContext());
            ((LandmarkUploadRequest) request).uploadFromUrl(landmark.getLandmark_id(),
                    nameInput.getEditableText().toString(), picPath,
                    descInput.getEditableText().toString(), requestCallback);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jc:
                // Opens the picker at most once until its result arrives.
                if (!pickingPhoto) {
                    Intent intent =
                            PhotoSelectActivity.createIntent(getActivity(), false, TakingUserImageUtil
                                    .defaultCropOptions(this));
                    // Request code 16 ties the picker's answer to onActivityResult.
                    startActivityForResult(intent, 16);
                    pickingPhoto = true;
                }
                break;
            case R.id.jj:
                trySubmit();
                break;
        }
    }

    private void finishWithResult() {
        // The updated entity goes back under the same "landmark_data" key it was read from.
        Intent intent = new Intent();
        intent.putExtra("landmark_data", landmark);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // pickingPhoto is cleared for any result so the picker can be opened again; only
            // result code 17 is read as a picture.
            pickingPhoto = false;
            if (resultCode == 17) {
                handlePickResult(data);
            }
        }
    }

    private void handlePickResult(Intent data) {
        if (data != null) {
            String action = data.getAction();
            Bitmap bitmap = null;
            Uri uri = null;
            // The "inline-data" action carries a Bitmap in the "data" extra, which is saved as a
            // JPEG and read by its file Uri; any other action is parsed as the picture's Uri.
            if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                bitmap = (Bitmap) data.getExtras().get("data");
                // The file name is the current time in milliseconds, so each inline pick writes a
                // new JPEG under the crop directory.
                File file = new File(AppConfig.cropImageDir + System.currentTimeMillis() + ".jpg");
                BitmapUtil.saveBitmap(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 100);
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(action);
            }
            // If no file path can be resolved, picPath becomes null and the updateSubmitState call
            // below disables submit.
            picPath = getPathFromUri(getActivity(), uri);
            loadPic(picPath);
            updateSubmitState();
        }
    }

    /**
     * Kept so showProgress can reuse a hidden dialog; set to null once hideProgress dismisses it.
     */
    private Dialog progressDialog = null;

    private void showProgress() {
        // A dialog that exists but is hidden is shown again; otherwise a new one is created with
        // the dismiss listener.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        } else {
            progressDialog = DialogUtils.createTipsDialogFromRes(this, R.string.bc);
            // Any dismissal, including the one in hideProgress, stops the pending timer, cancels
            // the request and clears submitting, so closing the dialog aborts a submit that has
            // not finished.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    if (submitTimer != null) {
                        submitTimer.unsubscribe();
                    }
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }
                    submitting = false;
                }
            });
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropped after dismissal so the next showProgress builds a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Turns a picture Uri into a file path, using the document-aware lookup on API 19 and newer
     * and a plain data-column query on older versions; the result is null when nothing matches.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getPathForKitKat(context, uri);
        } else {
            return getDataPath(context, uri);
        }
    }

    private static String getDataPath(final Context context, final Uri uri) {
        // Queries the Uri itself with no selection and reads its data column.
        return queryDataColumn(context, uri, null, null);
    }

    @SuppressLint("NewApi") private static String getPathForKitKat(final Context context,
            final Uri uri) {
        String filePath = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids have the form type:id, so "image:42" gives "42", which is
                // then looked up by _ID among external images.
                final String id = docId.split(":")[1];
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = new String[] { id };
                filePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // A downloads document id is a number appended to the public downloads content
                // Uri, e.g. "123" becomes that Uri ending in /123.
                final Uri newUri;
                // Long.valueOf needs a numeric document id; any other id gives null.
                try {
                    newUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                } catch (NumberFormatException e) {
                    return filePath;
                }
                filePath = queryDataColumn(context, newUri, null, null);
            }
        }
        // MediaStore
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried directly for its data column.
            filePath = queryDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equals(uri.getScheme())) {
            // A file Uri already holds the path.
            filePath = uri.getPath();
        }
        // A Uri matching none of these, or a document from any other provider, yields null.
        return filePath;
    }

    private static String queryDataColumn(final Context context, final Uri uri,
            final String selection, final String[] selectionArgs) {
        String filePath = null;
        Cursor cursor = null;
        // Only the data column, which holds the file path, is projected.
        final String columnName = MediaStore.Images.Media.DATA;
        final String[] projection = { columnName };
        try {
            // Only the first row is read; any exception from the query or the column lookup is
            // swallowed and gives null, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(index);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    private static boolean isMediaDocument(final Uri uri) {
        // Documents are told apart by the authority of their provider.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
