/*
 * Updates an existing landmark with a new picture through a chain of asynchronous steps.
 * uploadFromUrl has Glide load the picture as a Bitmap. uploadPicAndSubmit then gets an
 * authorization string from MusicAuthLoader and uploads the bitmap with ImageUploader. Finally it
 * posts a JSON body with the id, name, description and uploaded file name to the update URL,
 * adding session and device query parameters. If the load, authorization or upload step fails, the
 * caller gets onFail followed by onFinish; if the POST is sent, ProtocolResponseHandler handles
 * the reply.
 */
package com.zaltatro.collegeshortvideo.module.landmark.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicAuthLoader;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LandmarkUploadRequest extends HttpProtocol {

    public LandmarkUploadRequest(Context context) {
        super(context);
    }

    /**
     * landmark_pic is whatever source Glide can load. Only the decoded Bitmap is passed on, and
     * the source itself is never sent to the server.
     */
    public void uploadFromUrl(final int landmark_id, final String landmark_name, final String landmark_pic, final String landmark_desc, final ResponseCallback callback) {
        Glide.with(mContext).asBitmap()
                .load(landmark_pic)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        uploadPicAndSubmit(landmark_id, landmark_name, resource, landmark_desc, callback);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed image load is reported with code 0, and onFinish is called
                        // right after onFail.
                        callback.onFail(0, "封面图获取失败");
                        callback.onFinish();
                    }
                });
    }

    /**
     * Callers that already hold a Bitmap can call this directly and skip the Glide step. No upload
     * starts until the authorization string arrives.
     */
    public void uploadPicAndSubmit(final int landmark_id, final String landmark_name, final Bitmap landmark_pic, final String landmark_desc, final ResponseCallback callback) {
        MusicAuthLoader helper = new MusicAuthLoader(mContext);
        helper.requestAuthorization(false, 1, "schoolimg", new MusicAuthLoader.Callback() {
            @Override
            public void onSuccess(String xVodAuth) {
                ImageUploader albumCoverUploadHelper = new ImageUploader(mContext, false);
                albumCoverUploadHelper.upload(xVodAuth, landmark_pic, false, new ImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess(final String bucket, final String fileName, final String etag) {
                        RequestParams params = new RequestParams();
                        params.put("appid", 2899);
                        params.put("version", SdkFacade.getVersionCode());
                        params.put("userid", UserSession.getUserId());
                        params.put("token", UserSession.getToken());
                        params.put("mid", getDeviceId());
                        // The query string is built when the upload succeeds. So the user id and
                        // token are read at that moment, not when the caller started the chain.
                        String url = ConfigManager.getInstance().getString(getConfigKey()) + "?" + params.toString();

                        HttpEntity entity = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("landmark_id", landmark_id);
                            jsonObject.put("landmark_name", landmark_name);
                            jsonObject.put("landmark_desc", landmark_desc);
                            jsonObject.put("landmark_pic", fileName);
                            String strEntity = jsonObject.toString();
                            entity = new StringEntity(strEntity, HTTP.UTF_8);
                        } catch (Exception e) {
                            callback.onFail(0, "请求参数错误");
                            callback.onFinish();
                        }
                        setNeedBaseUrl(false);
                        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, callback, LandmarkUploadRequest.this);
                        // Passes true here, while SchoolLandmarkSubmit passes false for its
                        // handler.
                        responseHandler.setUseStatusForParse(true);
                        // The handle returned by postEntityDefault is not stored, unlike in
                        // SchoolLandmarkSubmit, which keeps it for cancel().
                        HttpHelper.postEntityDefault(mContext, url, entity, responseHandler);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        // Forwards the uploader's own code and message unchanged, then calls
                        // onFinish.
                        callback.onFail(code, msg);
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String msg) {
                // An authorization error stops the chain before any upload. The code and message
                // are forwarded to the caller.
                callback.onFail(errorCode, msg);
                callback.onFinish();
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeLandmarkUpdate;
    }

    @Override
    public int requestMethod() {
        // Returns 4, as SchoolLandmarkSubmit does, whereas the detail and page requests return 2.
        return 4;
    }

}
