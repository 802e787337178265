/*
 * Uploads one part of a multipart upload. The first length bytes of content are posted to the
 * external host's multipart upload path, with file name, bucket, part number and upload id in the
 * query string. No retry modes are given, so the handler simply records the single response.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

/**
 * 分块上传
 */
public class MultipartUploadRequest {
    private String filename; //文件名
    private int partNumber;

    private String authorization;//上传时做验证
    private byte[] content;
    private int length;
    private InitUploadResponse initResponse;

    public MultipartUploadRequest(String authorization, String fileName, int partNumber, byte[] content, int length, InitUploadResponse initResponse) {
        this.authorization = authorization;
        this.filename = fileName;
        this.partNumber = partNumber;
        this.content = content;
        this.length = length;
        this.initResponse = initResponse;
    }


    public UploadResponseHandler send(String bucket) {
        // Only the first length bytes are sent, so a larger reused buffer works; for example, a
        // 1024-byte content with length 300 sends 300 bytes. A length past the array end is
        // clamped by the stream.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content, 0, length);
        final InputStreamEntity entity = new InputStreamEntity(inputStream, inputStream.available());

        final Header[] headers = new Header[2];
        // initResponse and its data must be non-null, because the host and upload id come from
        // them.
        headers[0] = new BasicHeader("Host", initResponse.getData().getExternal_host());
        headers[1] = new BasicHeader("Authorization", authorization);
        RequestParams params = new RequestParams();
        String url = "http://" + initResponse.getData().getExternal_host() + "/multipart/upload";
        params.put("filename", filename);
        params.put("bucket", bucket);
        params.put("partnumber", partNumber);
        params.put("upload_id", initResponse.getData().getUpload_id());
        final String finalUrl = url + "?" + params.toString();
        UploadResponseHandler handler = new UploadResponseHandler();
        HttpHelper.postHeadersEntity(SdkFacade.getApplication(), finalUrl, headers, entity, null, handler);
        return handler;
    }


}
