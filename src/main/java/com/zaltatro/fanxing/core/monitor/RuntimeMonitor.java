/*
 * Offers one static report method that takes a monitor event id, type, delay time, error code and
 * message.
 */
package com.zaltatro.fanxing.core.monitor;

import java.util.Random;

/**
 * 运行监测计数类
 */
public class RuntimeMonitor {
	
	private static String TAG = "RuntimeMonitor";
	private static Random random = new Random();
	
	public static void report(int monitorEventId , int monitorType , long delayTime , Integer errorCode,String errorMessage){
	}
}
