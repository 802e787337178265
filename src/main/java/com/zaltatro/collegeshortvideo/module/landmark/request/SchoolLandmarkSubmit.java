/*
 * Adds a new landmark for a school through the same chain used to update a landmark. Glide loads
 * the picture, MusicAuthLoader provides an authorization string, and ImageUploader stores the
 * bitmap. The chain ends with a POST of the school, name, description and uploaded file name to
 * the add URL. If the load, authorization or upload step fails, the callback gets onFail followed
 * by onFinish. Unlike the update request, this class keeps the handle of the final POST so that
 * cancel() can abort it along with the base cancellation.
 */
package com.zaltatro.collegeshortvideo.module.landmark.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicAuthLoader;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SchoolLandmarkSubmit extends HttpProtocol {

    public SchoolLandmarkSubmit(Context context) {
        super(context);
    }

    /**
     * The school name stands in for the landmark id used by the update request, since the landmark
     * does not exist yet.
     */
    public void uploadFromUrl(final String school, final String landmark_name, final String landmark_pic,
            final String landmark_desc, final ResponseCallback callback) {
        Glide.with(mContext)
                .asBitmap()
                .load(landmark_pic)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        uploadPicAndSubmit(school, landmark_name, resource, landmark_desc, callback);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Reports a failed picture load with code 0, followed by onFinish. No
                        // authorization or upload is attempted.
                        callback.onFail(0, "封面图获取失败");
                        callback.onFinish();
                    }
                });
    }

    /**
     * Entry point for callers that already hold a Bitmap. Each step starts only from the previous
     * step's success callback.
     */
    public void uploadPicAndSubmit(final String school, final String landmark_name, final Bitmap landmark_pic,
            final String landmark_desc, final ResponseCallback callback) {
        final MusicAuthLoader helper = new MusicAuthLoader(mContext);
        helper.requestAuthorization(false, 1, "schoolimg", new MusicAuthLoader.Callback() {
            @Override
            public void onSuccess(String xVodAuth) {
                final ImageUploader albumCoverUploadHelper = new ImageUploader(mContext, false);
                albumCoverUploadHelper.upload(xVodAuth, landmark_pic, false, new ImageUploader.UploadCallback() {

                    @Override
                    public void onSuccess(final String bucket, final String fileName, final String etag) {
                        RequestParams params = new RequestParams();
                        params.put("appid", 2899);
                        params.put("version", SdkFacade.getVersionCode());
                        params.put("userid", UserSession.getUserId());
                        params.put("token", UserSession.getToken());
                        params.put("mid", getDeviceId());
                        // The user id, token and device id are read when the upload succeeds, not
                        // when the chain started.
                        String url = ConfigManager.getInstance().getString(getConfigKey()) + "?"
                                + params.toString();

                        HttpEntity entity = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The body is keyed by school instead of landmark_id, which is the
                            // only field difference from the update request.
                            jsonObject.put("school", school);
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
                        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, callback,
                                SchoolLandmarkSubmit.this);
                        // Passes false, whereas LandmarkUploadRequest passes true for the same
                        // handler setting.
                        responseHandler.setUseStatusForParse(false);
                        // A later submit overwrites this field. If two submits overlap, cancel()
                        // reaches only the most recent POST.
                        requestHandle = HttpHelper.postEntityDefault(mContext, url, entity, responseHandler);
                    }

                    @Override
                    public void onFailure(Integer code, String msg) {
                        // Forwards the uploader's code and message, then calls onFinish.
                        callback.onFail(code, msg);
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onError(Integer errorCode, String msg) {
                // Forwards the authorization error, then calls onFinish. No upload or POST
                // follows.
                callback.onFail(errorCode, msg);
                callback.onFinish();
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeLandmarkAdd;
    }

    @Override
    public int requestMethod() {
        return 4;
    }

    /**
     * Stays null until the final POST starts. The Glide, authorization and upload steps never set
     * it.
     */
    private RequestHandle requestHandle;

    /**
     * Runs the base cancel first, then aborts the stored POST with interruption allowed. The null
     * check covers a cancel made before the POST began.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

}
