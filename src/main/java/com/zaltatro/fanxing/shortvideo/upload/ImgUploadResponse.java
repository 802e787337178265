package com.zaltatro.fanxing.shortvideo.upload;

/**
 * 图片上传的返回，status 为 1 表示成功，data 里的 x-bss-filename 是上传后的文件名
 */
public class ImgUploadResponse extends UploadCompleteResponse {
}
