/*
 * Downloads gift animation zip archives with the FileDownloader library and hands each archive to
 * GiftDownloadManager for unpacking. initDownloader needs a non-null Context before any download
 * can start. startDownloadRes makes one task for each item with a non-empty giftUrl, tags the task
 * with its DownloadItem and runs all the tasks in parallel as one queue set that shares one
 * listener. That listener sends blockComplete to handleZipResFile and reports errors to the gift
 * download/unzip APM monitor, using the tagged item's id and version. stopDownloadRes pauses
 * everything and unbinds the service, but only while that service is connected.
 */
package com.dormemex.extend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.dormemex.DormeMexAPMManager;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.downloader.IGdxDownloader;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class FanxingDownloader implements IGdxDownloader {

	/**
	 * 初始化下载器
	 */
	public void initDownloader(Context context) {
		if (context != null) {
			FileDownloader.setup(context);// 初始化FileDownloader
		}
	}
	
	/**
	 * 停止下载
	 */
	@Override
	public void stopDownloadRes() {
		try {
			// Pause and unbind are only tried while the download service is bound. Any exception
			// is printed, not rethrown.
			if (FileDownloader.getImpl().isServiceConnected()) {
				FileDownloader.getImpl().pauseAll();
				FileDownloader.getImpl().unBindService();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 开始下载动画资源
	 */
	@Override
	public void startDownloadRes(List<DownloadItem> aniDownItems) {
		Log.e(FanxingDownloader.class.getName(), "startDownloadRes()");
		// Nothing is queued for a null or empty list or an empty root path, because every target
		// path is built on that root.
		if (aniDownItems != null && aniDownItems.size() > 0 && !TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
			String sdCardDir = GifConfig.INSTANCE.animResRootPath;
			List<BaseDownloadTask> tasks = new ArrayList<>();
			for (int i = 0; i < aniDownItems.size(); i ++) {
				DownloadItem item = aniDownItems.get(i);
				if (!TextUtils.isEmpty(item.giftUrl)) {
					// The derived directory is written back onto the item, so code that later
					// reads the task tag sees it.
					item.animDirPath = GifConfig.INSTANCE.getAnimDirPath(item.giftUrl);
					// The path is root + animDirPath + ".zip" with no separator added. For
					// example, "/sd/anim/" and "g1" give "/sd/anim/g1.zip", so any slash must
					// already be in one of the two parts.
					String targetFilePath = sdCardDir + item.animDirPath + ".zip";
					// The tag carries the DownloadItem to the listener callbacks. Forced
					// re-download fetches the file again even if it is already on disk.
					BaseDownloadTask task = FileDownloader.getImpl().create(GifConfig.INSTANCE.fixGiftResUrl(item.giftUrl))
							.setTag(item)
							.setForceReDownload(true)
							.setPath(targetFilePath);
					tasks.add(task);
				}
			}
			FileDownloadQueueSet queueSet = new FileDownloadQueueSet(createListener());
			queueSet.setForceReDownload(true);
			queueSet.disableCallbackProgressTimes();
			queueSet.setAutoRetryTimes(3);
			// All tasks start together with up to three automatic retries each, and progress
			// callbacks are turned off because progress is ignored.
			queueSet.downloadTogether(tasks);
			queueSet.start();
		}
	}
	
	private FileDownloadListener createListener() {
		return new FileDownloadListener() {

			@Override
			protected boolean isInvalid() {
				// Once the app is finishing, the listener reports itself invalid, so
				// FileDownloader stops delivering its callbacks.
				return DormeMexManager.INSTANCE.isAppFinish;
			}

			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}

			@Override
			protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}

			@Override
			protected void blockComplete(BaseDownloadTask task) {
				// Unzipping runs in blockComplete, which FileDownloader calls on a worker thread
				// before completed.
				handleZipResFile(task);
			}

			@Override
			protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
			}

			@Override
			protected void completed(BaseDownloadTask task) {
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable e) {
				if (task != null) {
					try {
						// The tag is the DownloadItem set in startDownloadRes. A failed cast or
						// report is only printed.
						DownloadItem item = (DownloadItem) task.getTag();
						if (item != null) {
							IDormeMexAPM gdxGiftResDownloadUnzipAPM = DormeMexAPMManager.getInstance().gdxGiftResDownloadUnzipAPM;
							if (gdxGiftResDownloadUnzipAPM != null) {
								// The monitor is started right before it is failed, so each failed
								// task is recorded with its gift id and version.
								gdxGiftResDownloadUnzipAPM.start();
								gdxGiftResDownloadUnzipAPM.fail("E4", "01",
										1,
										new DormeMexAPMParam("giftid", String.valueOf(item.giftId)),
										new DormeMexAPMParam("giftver", String.valueOf(item.giftVersion)));
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			protected void warn(BaseDownloadTask task) {
			}

		};
	}
	
	private void handleZipResFile(BaseDownloadTask task) {
		if (task != null) {
			try {
				// A null item is passed on as it is. Any exception from the cast or from unpacking
				// is printed.
				DownloadItem item = (DownloadItem) task.getTag();
				GiftDownloadManager.getInstance().handleZipResFile(item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
