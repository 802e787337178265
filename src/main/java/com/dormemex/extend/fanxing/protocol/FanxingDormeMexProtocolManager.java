/*
 * A singleton whose init registers this module's big-gift version and gray-report protocol
 * implementations in DormeMexProtocolManager. It only fills slots that are still null, so calling
 * it again or after other registrations keeps the existing implementations.
 */
package com.dormemex.extend.fanxing.protocol;

import com.zaltatro.dormemex.protocol.DormeMexProtocolManager;

public class FanxingDormeMexProtocolManager {

	private static final class SingletonHolder {
		private static final FanxingDormeMexProtocolManager INSTANCE = new FanxingDormeMexProtocolManager();
	}

	private FanxingDormeMexProtocolManager() {}

	public static final FanxingDormeMexProtocolManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init() {
		
		if (DormeMexProtocolManager.getInstance().bigGiftVersionV2 == null) {
			//大礼物
			DormeMexProtocolManager.getInstance().bigGiftVersionV2 = new BigGiftVersionV2ProtocolImpl();
		}
		
		if (DormeMexProtocolManager.getInstance().reportBigGiftGray == null) {
			//上报大礼物灰度
			DormeMexProtocolManager.getInstance().reportBigGiftGray = new ReportBigGiftGrayProtocolImpl();
		}
		
	}
	
}
