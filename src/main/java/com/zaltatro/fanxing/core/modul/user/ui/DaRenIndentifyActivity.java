/*
 * Runs the application form for the "达人" verification: real name, ID number and an uploaded ID
 * photo. Picking a photo fetches an upload authorization from MusicAuthLoader, uploads the image
 * with ImageUploader and keeps the returned file name. Submitting needs all three fields plus a
 * verifyToken. Without the token, the original-music upload screen opens instead, and the
 * AudioPublishedEvent it later delivers supplies the audio id as the token and triggers submission
 * automatically. submitApplication sends the data through MusicMasterProtocol and closes the
 * activity on success.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.MusicMasterProtocol;
import com.zaltatro.fanxing.shortvideo.event.AudioPublishedEvent;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicAuthLoader;
import com.zaltatro.shortvideo.common.imageloader.BitmapImageDrawable;
import com.zaltatro.shortvideo.common.util.TraceLog;

public class DaRenIndentifyActivity extends BaseUIActivity implements View.OnClickListener
{
    private EditText realNameEdit;
    private EditText idNumberEdit;
    private View photoPickArea;
    private ImageView idPhotoView;
    private TextView submitButton;
    /**
     * Set only from AudioPublishedEvent. While empty, submit opens the music upload instead of
     * sending the form.
     */
    private String verifyToken;
    /**
     * Set only after a successful upload. validateInput treats it as the proof that a photo was
     * uploaded.
     */
    private String uploadedPhotoName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o5);
        realNameEdit = (EditText) findViewById(R.id.avy);
        idNumberEdit = (EditText) findViewById(R.id.avz);
        photoPickArea = findViewById(R.id.aw0);
        idPhotoView = (ImageView) findViewById(R.id.aw1);
        submitButton = (TextView) findViewById(R.id.akt);

        photoPickArea.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.akt:
                // Validation runs before the token check, so the music upload opens only after
                // name, ID number and photo are all present.
                if (validateInput())
                {
                    // Without a token, the original music upload has to be done first
                    if (TextUtils.isEmpty(verifyToken))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_daren", true);
                        AppNavigator.openOriginalMusicUpload(getActivity(), bundle);
                        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13553));
                    }
                    else
                    {
                        submitApplication();
                        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13554));
                    }
                }
                break;
            case R.id.aw0:
                Intent intent = PhotoSelectActivity.createIntent(getActivity(), false,
                        TakingUserImageUtil.defaultCropOptions(getActivity()));
                startActivityForResult(intent, 16);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the result-code check in the profile fragment, any result code for request 16 is
        // handled. A null intent is ignored in handlePhotoResult.
        if (requestCode == 16)
        {
            handlePhotoResult(data);
        }
    }

    private void handlePhotoResult(Intent data)
    {
        if (data != null)
        {
            String action = data.getAction();
            Bitmap bm = null;
            // Any action other than "inline-data" is treated as a content URI. A failed load is
            // only logged, so a null bitmap still reaches uploadIdPhoto.
            if (TextUtils.isEmpty(action) || !"inline-data".equals(action))
            {
                try
                {
                    Uri uri = Uri.parse(action);
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                }
                catch (Exception e)
                {
                    TraceLog.error(e.getMessage());
                }
            }
            else
            {
                bm = (Bitmap) data.getExtras().get("data");
            }

            uploadIdPhoto(bm);
        }
    }

    private void uploadIdPhoto(final Bitmap bitmap)
    {
        final MusicAuthLoader helper = new MusicAuthLoader(getActivity());
        final Dialog dialog = DialogUtils.createTipsDialogFromRes(getActivity(), R.string.ws);
        // The upload needs an authorization first: the ImageUploader starts only in onSuccess. The
        // tips dialog is dismissed on every success and failure path.
        helper.requestAuthorization(false, 1, "schoolprivate", new MusicAuthLoader.Callback()
        {
            @Override
            public void onSuccess(String authorization)
            {
                ImageUploader albumCoverUploadHelper = new ImageUploader(getActivity(), true);
                albumCoverUploadHelper.upload(authorization, bitmap, false, new ImageUploader.UploadCallback()
                {
                    @Override
                    public void onSuccess(String bucket, String fileName, String etag)
                    {
                        dialog.dismiss();
                        ToastUtils.makeText(getActivity(), "上传成功");
                        // The preview and uploadedPhotoName change only on success, so a failed
                        // upload leaves any earlier photo in place.
                        idPhotoView.setImageDrawable(new BitmapImageDrawable(getActivity().getResources(), bitmap));
                        uploadedPhotoName = fileName;
                    }

                    @Override
                    public void onFailure(Integer errorCode, String errorMessage)
                    {
                        dialog.dismiss();
                        ToastUtils.makeText(getActivity(), "上传失败");
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String errorMessage)
            {
                dialog.dismiss();
                // Error code -1 shows the R.string.bj text. Any other code shows a generic
                // authorization-failure message.
                ToastUtils.makeText(getActivity(), errorCode == -1 ? getString(R.string.bj) : "获取授权失败");
            }
        });
    }

    public void onEventMainThread(AudioPublishedEvent uploadOriginalMusicEvent)
    {
        // Events without an audio id are ignored.
        if (uploadOriginalMusicEvent != null && !TextUtils.isEmpty(uploadOriginalMusicEvent.audioId))
        {
            verifyToken = uploadOriginalMusicEvent.audioId;
            submitButton.setText("提交");
            // Submits right away with the new token and logs the same event13554 as a direct
            // submit. Because submitApplication revalidates, fields cleared in the meantime
            // produce a toast instead of a request.
            submitApplication();
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13554));
        }
    }

    /**
     * Checks run in a fixed order (name, ID number, photo), and the first missing value shows its
     * toast and stops, so each attempt shows at most one message.
     */
    private boolean validateInput()
    {
        if (TextUtils.isEmpty(realNameEdit.getText().toString()))
        {
            ToastUtils.makeText(getActivity(), "请填写您的真实姓名");
            return false;
        }
        else if (TextUtils.isEmpty(idNumberEdit.getText().toString()))
        {
            ToastUtils.makeText(getActivity(), "请填写您的身份证号码");
            return false;
        }
        else if (TextUtils.isEmpty(uploadedPhotoName))
        {
            ToastUtils.makeText(getActivity(), "请上传您的身份证正面照片");
            return false;
        }
        return true;
    }

    private void submitApplication()
    {
        if (validateInput())
        {
            MusicMasterProtocol protocol = new MusicMasterProtocol(getActivity());
            protocol.submitMasterInfo(realNameEdit.getText().toString(), idNumberEdit.getText().toString(),
                    uploadedPhotoName, verifyToken, new HttpProtocol.ResponseCallback()
            {
                @Override
                public void onSuccess(String data)
                {
                    // Only success closes the screen. Network errors and failures leave the form
                    // filled in so the user can retry.
                    ToastUtils.makeText(getActivity(), "申请达人成功，请耐心等待审核");
                    finish();
                }

                @Override
                public void onNetworkError()
                {
                    ToastUtils.makeText(getActivity(), "网络异常，请稍后重试");
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage)
                {
                    // The server's message is shown when present, otherwise a generic "提交失败".
                    ToastUtils.makeText(getActivity(), TextUtils.isEmpty(errorMessage) ? "提交失败" : errorMessage);
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected String getPageName()
    {
        return "达人认证";
    }
}
