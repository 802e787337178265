/*
 * A process-wide singleton that implements IGiftDownloadManager by forwarding init, start and stop
 * calls to one FanxingDownloader after its own null and empty checks. setIsUpdateResFinish ignores
 * its argument.
 */
package com.dormemex.extend;

import android.content.Context;

import com.zaltatro.dormemex.downloader.IGiftDownloadManager;
import com.zaltatro.dormemex.entity.DownloadItem;

import java.util.List;

/**
 * 礼物下载管理器
 */
public class FanxingGiftDownloadManager implements IGiftDownloadManager {

	private FanxingDownloader gdxDownloader = new FanxingDownloader();
	
	/**
	 * The holder class creates the instance only when getInstance first runs, and JVM class
	 * initialization builds it exactly once.
	 */
	private static final class SingletonHolder {
		private static final FanxingGiftDownloadManager INSTANCE = new FanxingGiftDownloadManager();
	}

	private FanxingGiftDownloadManager() {}

	public static final FanxingGiftDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * 初始化下载器
	 */
	public void initDownloader(Context context) {
		if (context != null && gdxDownloader != null) {
			gdxDownloader.initDownloader(context);
		}
	}
	
	/**
	 * 停止下载
	 */
	public void stopDownloadRes() {
		if (gdxDownloader != null) {
			gdxDownloader.stopDownloadRes();
		}
	}
	
	/**
	 * 开始下载动画资源
	 */
	@Override
	public void startDownloadRes(List<DownloadItem> aniDownItems) {
		// An empty list returns here and never reaches the downloader.
		if (aniDownItems != null && aniDownItems.size() > 0 && gdxDownloader != null) {
			gdxDownloader.startDownloadRes(aniDownItems);
		}
	}
	
	@Override
	public void setIsUpdateResFinish(Boolean mIsUpdateResFinish) {
	}
	
}
