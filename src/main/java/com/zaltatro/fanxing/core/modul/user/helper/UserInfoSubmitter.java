/*
 * Submits an edited profile as a chain of requests behind one loading dialog, then closes the
 * activity. Setters store the avatar, nickname, gender, school, invite code and labels, so they
 * must be called before submit. The chain runs avatar upload, basic info update, label update,
 * then finishWithSuccess. Each step runs only after the previous one succeeds, and any failure
 * shows a toast, hides the loading dialog and ends the chain. The invite code is sent separately;
 * its result only updates UserSession on success and never affects the chain.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserLabelResult;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.InvitedCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserLabelUpdateProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserPhotoUploadProtocol;
import com.zaltatro.shortvideo.common.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class UserInfoSubmitter {
    private final Activity context;
    private SubmitCallback listener;
    /**
     * Loading dialog, created on first use and reused for later submits.
     */
    private Dialog dialog ;
    private Uri avatarUri;
    private String avatarPath;
    private String nickname;
    private int gender;
    private String school;
    private String inviteCode;
    private List<UserLabelEntity> labels;

    public UserInfoSubmitter(Activity context,SubmitCallback listener){
        this.context = context;
        this.listener = listener;
    }

    private void showLoading(){
        if(dialog==null){
            dialog = DialogUtils.createLoadingDialog(context);
        }
        if(dialog!=null && !dialog.isShowing()){
            dialog.show();
        }
    }

    private void hideLoading(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * A Uri, when set, takes precedence over savePath when choosing the file to upload.
     */
    public void setAvatar(Uri uri,String savePath){
        this.avatarUri = uri;
        this.avatarPath = savePath;
    }

    public void setBasicInfo(String name,int gender,String school){
        this.nickname = name;
        this.gender = gender;
        this.school = school;
    }

    public void setInviteCode(String inviteCode){
        this.inviteCode = inviteCode;
    }

    public void setLabels(List<UserLabelEntity> labels){
        this.labels = labels;
    }

    public void submit(){
        // Both requests start here; the invite request does not wait for the chain.
        uploadAvatarThenSubmit();
        submitInviteCode();
    }

    private void uploadAvatarThenSubmit(){
        showLoading();
        UserPhotoUploadProtocol uploadUserAvatarProtocol = new UserPhotoUploadProtocol(context);
        String filePath = avatarUri!=null
                ? UpdateUserInfoActivity.getFilePathFromUri(context, avatarUri)
                : avatarPath;
        // With no file at the resolved path, the upload is skipped and the chain starts at the
        // basic info step.
        if(FileUtils2.isFileExists(filePath)){
            // The extension is the text after the last dot: "/a/b.jpg" gives "jpg". A path with no
            // dot gives lastIndexOf -1, so the whole path is passed.
            String ext = filePath.substring(filePath.lastIndexOf(".")+1,filePath.length());
            uploadUserAvatarProtocol.uploadPhoto(filePath, ext, new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    submitBasicInfo();
                }
                @Override
                public void onFail(Integer integer, String s) {
                    showSubmitFailed();
                }
                @Override
                public void onNetworkError() {
                    showNetworkError();
                }
            });
        }else{
            submitBasicInfo();
        }
    }

    private void submitBasicInfo(){
        // With an empty nickname or school, the info update is skipped and the label step runs
        // only when labels were set (an empty selection clears them).
        if(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(school)){
            if(labels==null){
                finishWithSuccess();
            }else{
                submitLabels();
            }
            return;
        }
        UserInfoUpdateProtocol protocol = new UserInfoUpdateProtocol(context);
        // Only nickname, gender and school are sent; the other fields are passed as null.
        protocol.updateInfo(nickname, gender, null, school, null, null, null, null, new HttpProtocol.RawStringCallback() {
            @Override
            public void onFinish() {
                // Hides the loading dialog when this request finishes, whatever its outcome.
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                UserSession.setSchool(school);
                // Here an empty labels list also finishes without a label request, unlike the
                // skipped-update branch above.
                if(labels==null || labels.isEmpty()){
                    finishWithSuccess();
                }else{
                    submitLabels();
                }
            }

            @Override
            public void onNetworkError() {
                showNetworkError();
            }

            @Override
            public void onFail(Integer integer, String s) {
                showSubmitFailed();
            }
        });
    }

    /**  提交邀请码 **/
    public void submitInviteCode() {
        // Without a code, no request is sent.
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        InvitedCodeProtocol protocol = new InvitedCodeProtocol(context);
        protocol.submitInvitedCode(inviteCode, new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String s) {
                UserSession.setInvitedCode(inviteCode);
            }

            // Failures are ignored: there is no toast, and UserSession keeps its old code.
            @Override
            public void onNetworkError() {}

            @Override
            public void onFail(Integer integer, String s) {}
        });
    }

    private void submitLabels(){
        UserLabelUpdateProtocol protocol = new UserLabelUpdateProtocol(context);
        protocol.updateLabels(labels, new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    int status = result.optInt("status");
                    // Success needs "status" equal to 1 in the response. A missing status reads as
                    // 0 and an unparseable body throws; both end in showSubmitFailed.
                    if (status == 1) {
                        // The session user's labels are updated and a UserLabelResult is posted
                        // before the callback runs and the activity is finished.
                        UserSession.getCurrentUser().setUserLabels(labels);
                        EventBus.getDefault().post(new UserLabelResult(labels));
                        finishWithSuccess();
                        return;
                    }
                } catch (Exception ignored) {}
                showSubmitFailed();
            }

            @Override
            public void onNetworkError() {
                showNetworkError();
            }

            @Override
            public void onFail(Integer integer, String s) {
                showSubmitFailed();
            }
        });
    }

    private void showNetworkError(){
        ToastUtils.makeLongToast(context,"网络未连接");
        hideLoading();
    }

    private void showSubmitFailed(){
        ToastUtils.makeLongToast(context,"提交失败");
        hideLoading();
    }

    private void finishWithSuccess(){
        hideLoading();
        if(listener !=null){
            listener.onSubmitSuccess();
        }
        ToastUtils.makeLongToast(context,"修改成功");
        // The activity is finished only if it is not already finishing.
        if(context!=null && !context.isFinishing()){
            context.finish();
        }
    }

    public interface SubmitCallback{
        void onSubmitSuccess();
    }
}
