/*
 * Uploads a local image file as the user's photo. On sCacheExecutor it sends the file at path as
 * the POST body to the fixed update/photo URL, with the identity fields and the extension in the
 * query string. The response goes through ProtocolResponseHandler to the callback.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.HttpEntity;

/**
 * 更新用户照片
 */
public class UserPhotoUploadProtocol extends HttpProtocol {

    public UserPhotoUploadProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }


    public void uploadPhoto(final String path, final String ext, final ResponseCallback callback) {

        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("appid", "YOUR_APP_ID");
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                // ext travels only as the extendName query field; it does not change the body's
                // content type.
                params.put("extendName", ext);
                // The content type is image/jpeg whatever ext says. FileEntity reads the file from
                // disk when the body is written.
                HttpEntity entity = new org.apache.http.entity.FileEntity(new File(path), "image/jpeg");
                String paths = "https://lookgz.acme.example/v1/user/update/photo" + "?" + params.toString();
                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, paths, callback, UserPhotoUploadProtocol.this);
                handler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, paths, entity, handler);
            }
        });
    }
}
