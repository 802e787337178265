/*
 * Parses one record of '&'-separated key=value pairs into a map and submits it to
 * StatisticsManager as one report. It returns false on empty input, a rejected report, or any
 * thrown Exception or Error.
 */
package com.zaltatro.fanxing.core.analytics;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.statistics.StatisticsManager;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.HashMap;

public class EasytraceSender{

	public boolean send(String data){
		try{
			if (TextUtils.isEmpty(data)) {
				return false;
			}
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			String[] kvs = data.split("&");
			for (int m = 0; m < kvs.length; m++) {
				String kv = kvs[m];

				if (TextUtils.isEmpty(kv)) {
					DebugLog.errorTag("jdoe", "EasytraceSender TextUtils.isEmpty(keyvalueString)");
					continue;
				}
				// Pairs that don't split into exactly two parts are dropped: "a=b=c" gives three
				// parts, and "a=" gives one because split discards trailing empty strings.
				String[] kvArray = kv.split("=");
				if (kvArray.length == 2) {
					dataMap.put(kvArray[0], kvArray[1]);
				} else {
					DebugLog.errorTag("jdoe", "EasytraceSender keyvalue.length != 2");
				}

			}
			DebugLog.debugTag("BI","Key value:" + dataMap.toString());
			boolean sendNow = false;
			if(dataMap.containsKey("sync")){
				//立即发送
				if(DebugLog.debug){
					DebugLog.infoTag("BI","Send data now!");
				}
				// Only the exact value "true" sends immediately; the key is removed either way so
				// it is not reported as data.
				sendNow = "true".equals(dataMap.get("sync"));
				dataMap.remove("sync");
			}
			CsccEntity csccEntity = new CsccEntity(10029, null, dataMap, true, 0);
			if(StatisticsManager.getInstance().report(csccEntity, sendNow)){
				return true;
			}else {
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			if(DebugLog.debug){
				DebugLog.debugTag("EasytraceSender","exception throwed");
			}
			return false;
		}catch(Error e){
			e.printStackTrace();
			return false;
		}
	}
}
