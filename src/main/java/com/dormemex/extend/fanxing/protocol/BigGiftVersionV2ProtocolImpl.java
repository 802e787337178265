/*
 * Fetches the big-gift resource list with a GET request and passes any non-empty response to
 * GiftDownloadManager.updateAnimRes. A volatile flag drops a request made while another is still
 * pending, and each of the three callbacks clears that flag. The list APM monitor starts before
 * the request and is marked as success or failure from the callbacks. The inner Protocol adds the
 * current maximum animation version, user type and channel to the caller's parameters.
 */
package com.dormemex.extend.fanxing.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.dormemex.DormeMexAPMManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.protocol.DormeMexProtocolHelper;
import com.zaltatro.dormemex.protocol.IDormeMexProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.Map;

import org.json.JSONObject;

public class BigGiftVersionV2ProtocolImpl implements IDormeMexProtocol {
	
	/**
	 * Set before the request is sent and cleared in onSuccess, onNetworkError and onFail, so
	 * requests do not overlap.
	 */
	private volatile boolean mRequestingBigGift = false;
	
	@Override
	public void request(Map<String, Object> params) {
		
		if (!mRequestingBigGift) {
			mRequestingBigGift = true;

			IDormeMexAPM gdxGiftResListAPM = DormeMexAPMManager.getInstance().gdxGiftResListAPM;
			if (gdxGiftResListAPM != null) {
				gdxGiftResListAPM.start();
			}
			
			new Protocol(SdkFacade.getApplication()).request(true, params, new HttpProtocol.ResponseCallback() {

				@Override
				public void onSuccess(String jsonContent) {
					mRequestingBigGift = false;
					// An empty body clears the flag but records neither success nor failure on the
					// monitor.
					if (!TextUtils.isEmpty(jsonContent)) {
						if (gdxGiftResListAPM != null) {
							gdxGiftResListAPM.success();
						}
						GiftDownloadManager.getInstance().updateAnimRes(jsonContent);
					}
				}

				@Override
				public void onNetworkError() {
					mRequestingBigGift = false;
					if (gdxGiftResListAPM != null) {
						// A network error is always reported with the fixed code 600001.
						gdxGiftResListAPM.fail("E6", "01", 600001);
					}
				}

				@Override
				public void onFail(Integer errorCode, String errorMessage) {
					mRequestingBigGift = false;
					if (gdxGiftResListAPM != null) {
						// The server's error code is passed through unchanged.
						gdxGiftResListAPM.fail(getErrorType(), "01", errorCode);
					}
				}

			});
			
		}

	}
	
	class Protocol extends HttpProtocol {

		public Protocol(Context context) {
			super(context);
		}

		@Override
		protected FxConfigKey getConfigKey() {
			return FxConfigKeys.mfanxingBigGiftVersionV2;
		}

		public void request(boolean isNeedPreCheck, Map<String, Object> params, ResponseCallback callback) {

			// Starts from the caller's parameters converted to JSON, or from an empty object when
			// that conversion gives null.
			JSONObject obj = DormeMexProtocolHelper.buildParams(params);
			if (obj == null) {
				obj = new JSONObject();
			}

			try {
				// If an exception is thrown here, it is printed and the request is still sent with
				// the fields already added.
				obj.putOpt("giftVersion", GiftDownloadManager.getInstance().getAnimResMaxVerson());
				obj.putOpt("userType", 0);
				obj.putOpt("channel", ApiParams.getChannel());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// isNeedPreCheck is inverted before it is passed on. request in the outer class passes
			// true, so false is sent.
			super.requestGet(!isNeedPreCheck, "", obj, callback);
		}

	}
	
}
