/*
 * Asks the upgrade service whether a newer build exists for this app's channel and reacts to the
 * JSON reply. Both short overloads delegate to the four-argument method. It optionally shows a
 * loading dialog, which every callback dismisses. A reply with status 1 and no data means the app
 * is current. Any other reply is turned into an AppUpdate that may be shown in a dialog and is
 * reported to TagManager.
 */
package com.zaltatro.common.update;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.common.update.AppUpdateManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.upgrade.UpgradeProtocol;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;

import org.json.JSONObject;

/**
 * APP版本更新
 *
 */
public class AppUpdateHelper {

    /**
     * 检测APP版本升级
     *
     * @param context        上下文
     * @param isShowLoading  是否显示等待框
     * @param isShowAlert    当前已是最新版本和检测异常时是否提示
     */
    public static void checkUpdate(final Context context, final boolean isShowLoading, final boolean isShowAlert) {
        // This overload always allows the update dialog when a newer version is returned.
        checkUpdate(context, isShowLoading, isShowAlert, true);
    }

    public static void checkUpdate(Context context) {
        // Silent check: no loading dialog, no toasts and no update dialog, so a newer version only
        // reaches TagManager.
        checkUpdate(context, false, false, false);
    }

    public static void checkUpdate(final Context context,
                                   final boolean isShowLoading,
                                   final boolean isShowAlert,
                                   final boolean isShowDialog) {

        // Null when isShowLoading is false, which is why each callback checks for null before
        // dismissing.
        final Dialog progressDialog = isShowLoading ? DialogUtils.createTipsDialog(context, "正在检查更新...") : null;

        int channelId = SdkFacade.getChannelId();

        // Channel ids of zero or below fall back to 201.
        channelId = channelId > 0 ? channelId : 201;

        if (DebugLog.debug) {
            DebugLog.infoTag("VersionUpdateHelper", "checkUpdate channelId:" + channelId);
        }

        UpgradeProtocol protocol = new UpgradeProtocol(context);
        protocol.checkUpgrade(channelId, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // For example, {"status":1} with no data counts as up to date. If status is
                    // not 1 and data is absent, the next read throws and the catch sends the flow
                    // to onFail.
                    if (object.optInt("status") == 1 && data == null) {
                        if (isShowAlert) {
                            ToastUtils.makeTextWithGravity(context, "当前已是最新版本", Gravity.CENTER);
                        }
                    } else {
                        // forceUpdate defaults to 0. The getInt and getString calls throw when a
                        // key is missing, which also ends in onFail.
                        int forceCode = data.optInt("forceUpdate", 0);
                        int versionCode = data.getInt("newVersion");
                        String downloadFile = data.getString("url");
                        String description = data.getString("description");



                        AppUpdate appUpdate = new AppUpdate();
                        appUpdate.newVersion = versionCode;
                        appUpdate.forceUpdate = forceCode;
                        appUpdate.setupFile = downloadFile;
                        appUpdate.description = description;

                        if (isShowDialog)
                            AppUpdateManager.showUpdateDialog(context,false, appUpdate);

                        // Runs whether or not the dialog was shown, passing the installed and
                        // server version codes.
                        TagManager.getInstance().onVersionChanged(SdkFacade.getVersionCode(), versionCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the failure path with null code and message, so the user
                    // sees the timeout toast.
                    onFail(null, null);
                }
            }

            @Override
            public void onNetworkError() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if (isShowAlert) {
                    ToastUtils.makeText(context, "检查更新失败，请检查你当前的网络");
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                if (isShowAlert) {
                    ToastUtils.makeText(context, "检查更新超时");
                }
            }
        });
    }

}
