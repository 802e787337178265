/*
 * Posts an audio upload request with no body. The host and authorization go in headers, and the
 * file name, mp3 extension, bucket, user id and app id go in the query string. The returned
 * handler records the status and the response.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AudioUploadRequest {

    private String filename; //文件名

    private String authorization;//上传时用于服务器校验

    public AudioUploadRequest(String authorization, String fileName) {
        this.authorization = authorization;
        this.filename = fileName;
    }


    /**
     * The filename and mp3 extension are sent only when filename is non-empty; bucket, user id and
     * app id are always sent.
     */
    public UploadResponseHandler send(String host, String url) {

        final Header[] headers = new Header[2];
        headers[0] = new BasicHeader("Host", host);
        headers[1] = new BasicHeader("Authorization", authorization);
        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(filename)) {
            params.put("filename", filename);
            params.put("extendname", "mp3");
        }
        params.put("bucket", "schoolaudio");
        params.put("userid", UserSession.getUserId());
        params.put("appid", 2899);
        final String finalUrl = url + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpHelper.postWithHeaders(SdkFacade.getApplication(), finalUrl, headers, null, handler);
        return handler;
    }
}
