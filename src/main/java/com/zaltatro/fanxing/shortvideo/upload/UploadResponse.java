package com.zaltatro.fanxing.shortvideo.upload;

/**
 * 分片上传的返回，data 里是本分片的序号
 */
public class UploadResponse extends UploadCompleteResponse {
}
