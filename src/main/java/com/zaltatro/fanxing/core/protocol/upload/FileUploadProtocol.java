/*
 * Uploads one chunk of a file, sending its bytes Base64-encoded in JSON along with the file name,
 * offset, total size and network type.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.Base64Codec;

import org.json.JSONObject;

public class FileUploadProtocol extends HttpProtocol {
	public FileUploadProtocol(Context context) {
		super(context);
		setAsyncResponse(true);
	}
	
	public void uploadFilePart(long kugouId, String fileName, long position, long fileSize, int netType, byte[] filePart, ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("kugouId", kugouId);
			params.put("fileName", fileName);
			params.put("position", position);
			params.put("fileSize", fileSize);
			params.put("netType", netType);
			// Base64 makes this field about four thirds the size of the raw chunk.
			params.put("filePart", Base64Codec.encode(filePart));
		} catch (Exception e) {
			// A failed put is only logged; the upload still goes out with the fields set so far.
			e.printStackTrace();
		}
		// The caller supplies position and fileSize for each chunk, because this method does no
		// splitting itself.
		super.requestFileUpLoadSync("/upload/fileUpload", params, callback);
	}
}
