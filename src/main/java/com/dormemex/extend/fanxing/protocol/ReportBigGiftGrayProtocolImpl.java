/*
 * Reports big-gift gray status with a POST to the configured endpoint, with no callback, so the
 * result is ignored. The request follows the version-fetch protocol, but it sends the version for
 * reporting, leaves out the channel and has no guard against overlapping calls.
 */
package com.dormemex.extend.fanxing.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.protocol.DormeMexProtocolHelper;
import com.zaltatro.dormemex.protocol.IDormeMexProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.Map;

import org.json.JSONObject;

public class ReportBigGiftGrayProtocolImpl implements IDormeMexProtocol {
	
	@Override
	public void request(Map<String, Object> params) {
		// Each call makes a new Protocol and sends at once. The null callback means no response is
		// handled.
		new Protocol(SdkFacade.getApplication()).request(true, params, null);
	}
	
	class Protocol extends HttpProtocol {

		public Protocol(Context context) {
			super(context);
			
		}

		@Override
		protected FxConfigKey getConfigKey() {
			return FxConfigKeys.mfanxingReportBigGiftGray;
		}

		public void request(boolean isNeedPreCheck, Map<String, Object> params, ResponseCallback callback) {

			JSONObject obj = DormeMexProtocolHelper.buildParams(params);
			if (obj == null) {
				obj = new JSONObject();
			}

			try {	
				// Uses the report version from GiftDownloadManager, not the maximum version used
				// for the list fetch. An exception here is printed and the POST still goes out.
				obj.putOpt("giftVersion", GiftDownloadManager.getInstance().getAnimResMaxVersionForReport());
				obj.putOpt("userType", 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// true comes in from request above, so the inverted value sent here is false.
			super.requestPost(!isNeedPreCheck, "", obj, callback);
		}

	}
	
}
