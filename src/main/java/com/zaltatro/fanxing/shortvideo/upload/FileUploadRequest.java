/*
 * Uploads a byte array as the body of one POST to a fixed upload host, with file name, extension,
 * bucket and optional authorization in the query string. Retry modes registered for the URL can
 * switch the first attempt's base URL, and the returned handler reposts the same body on retry.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.ack.report.AckRetryManager;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

/**
 * 文件上传
 */
public class FileUploadRequest {
    private String filename; //文件名
    private String extension; //文件后缀名

    private String authorization;//上传时做验证
    private byte[] content;

    public FileUploadRequest(String authorization, String fileName, String extendName, byte[] content) {
        this.authorization = authorization;
        this.filename = fileName;
        this.extension = extendName;
        this.content = content;
    }



    /**
     * Wraps content in a stream entity whose length is the whole array.
     */
    public UploadResponseHandler execute() {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
        final InputStreamEntity entity = new InputStreamEntity(byteArrayInputStream, byteArrayInputStream.available());

        final Header[] headers = new Header[2];
        headers[0] = new BasicHeader("Host", "upload.example");
        headers[1] = new BasicHeader("Authorization", authorization);
        RequestParams params = new RequestParams();
        String url = "http://upload.example/upload";
        // If retry modes exist for this URL, the first mode's recorded URL replaces the default
        // base, while the Host header keeps the default host.
        List<AckRetryMode> retryModes = AckRetryManager.getInstance().getRetryModes(url);
        if (retryModes != null && !retryModes.isEmpty()) {
            url = retryModes.get(0).getRecord().url;
        }
        params.put("filename", filename);
        params.put("extendname", extension);
        params.put("bucket", "schoolimg");
        // Authorization goes in the header and, when non-empty, also in the query string.
        if (!TextUtils.isEmpty(authorization)) {
            params.put("authorization", authorization);
        }
        final String finalUrl = url + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler(retryModes) {

            @Override
            protected void retry(String url) {
                // A fresh stream is built from content on each retry, because the earlier attempt
                // consumed the first entity's stream.
                HttpHelper.postHeadersEntity(SdkFacade.getApplication(), finalUrl, headers, new InputStreamEntity(new ByteArrayInputStream(content), content.length), null, this);
            }
        };
        HttpHelper.postHeadersEntity(SdkFacade.getApplication(), finalUrl, headers, entity, null, handler);
        return handler;
    }


}
