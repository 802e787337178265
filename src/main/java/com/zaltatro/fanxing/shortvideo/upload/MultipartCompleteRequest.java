/*
 * Sends the completion call of a multipart upload to the external host named in the init response.
 * File name, bucket, part number, upload id and md5 go in the query string, and there is no body.
 * Retry modes can replace the base URL, and on retry the handler reposts the same parameters to
 * the URL it is given.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.ack.report.AckRetryManager;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 分块上传完成
 */
public class MultipartCompleteRequest {
    private String filename; //文件名
    private String md5; //md5
    private int partNumber;
    private String authorization;
    private InitUploadResponse initResponse;

    public MultipartCompleteRequest(InitUploadResponse initResponse, String authorization, String fileName, int partNumber, String md5) {
        this.authorization = authorization;
        this.initResponse = initResponse;
        this.filename = fileName;
        this.partNumber = partNumber;
        this.md5 = md5;
    }


    /**
     * initResponse and its data must be non-null, since the host, the URL and the upload id all
     * come from them.
     */
    public UploadResponseHandler send(final String bucket) {

        final Header[] headers = new Header[2];
        headers[0] = new BasicHeader("Host", initResponse.getData().getExternal_host());
        headers[1] = new BasicHeader("Authorization", authorization);
        RequestParams params = new RequestParams();
        String url = "http://" + initResponse.getData().getExternal_host() + "/multipart/complete";
        List<AckRetryMode> retryModes = AckRetryManager.getInstance().getRetryModes(url);
        if (retryModes != null && !retryModes.isEmpty()) {
            // The first retry mode's recorded URL replaces the default, while the Host header
            // still names the external host.
            url = retryModes.get(0).getRecord().url;
        }
        params.put("filename", filename);
        params.put("bucket", bucket);
        params.put("partnumber", partNumber);
        params.put("upload_id", initResponse.getData().getUpload_id());
        params.put("md5", md5);
        final String finalUrl = url + "?" + params.toString();

        UploadResponseHandler handler = new UploadResponseHandler(retryModes) {

            @Override
            protected void retry(String url) {
                // Rebuilds the query from params on each retry, so the URL chosen by the retry
                // logic keeps the same parameters.
                HttpHelper.postWithHeaders(SdkFacade.getApplication(), url + "?" + params.toString(), headers, null, this);
            }
        };
        HttpHelper.postWithHeaders(SdkFacade.getApplication(), finalUrl, headers, null, handler);
        return handler;
    }


}
