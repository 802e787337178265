/*
 * Keeps the list of downloadable big-gift animation packages as a JSON file under
 * GifConfig.INSTANCE.animResRootPath and mirrors it in a volatile in-memory copy. updateAnimRes
 * merges a server list into the stored one on a new thread and deletes outdated package folders.
 * It then calls updateRes, which hands every item without an animDirPath to the downloader. When a
 * package arrives, handleZipResFile unpacks it, reads its config.txt, renames its files through
 * GifConfig, attaches SVGA file paths and writes the item back through updateDownloadItem. Query
 * methods such as isHasGiftRes and getDownloadItem read only the in-memory copy, and the merge,
 * updateDownloadItem and removeInvalidResByGiftId all lock this instance.
 */
package com.zaltatro.dormemex;

import android.text.TextUtils;
import android.util.Log;

import com.dormemex.extend.FanxingGiftDownloadManager;
import com.zaltatro.dormemex.apm.DormeMexAPMParam;
import com.zaltatro.dormemex.apm.IDormeMexAPM;
import com.zaltatro.dormemex.core.AnimType;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.dormemex.core.config.AnimTypeConfig;
import com.zaltatro.dormemex.downloader.IGiftDownloadManager;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.dormemex.entity.DownloadList;
import com.zaltatro.dormemex.entity.svga.SVGABaseItem;
import com.zaltatro.dormemex.entity.svga.SVGAConfigModel;
import com.zaltatro.dormemex.exception.GiftConfigException;
import com.zaltatro.dormemex.exception.UnZipGiftResException;
import com.zaltatro.dormemex.protocol.DormeMexProtocolManager;
import com.zaltatro.dormemex.protocol.IDormeMexProtocol;
import com.zaltatro.dormemex.util.CompatibleUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.dormemex.util.MD5Utils;
import com.zaltatro.dormemex.util.ZipUtll;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftDownloadManager {

	/**
	 * Cached copy of the stored list, read by the query methods without locking. Every write goes
	 * through setLocalDownloadList, which replaces it whole, and volatile lets other threads see
	 * the newest list.
	 */
	private volatile DownloadList mDownloadListConfig;
	private IGiftDownloadManager giftDownloadManager;

	/**
	 * Loads the stored list once at creation; if parsing gives no list, updateRes tries the load
	 * again later.
	 */
	private GiftDownloadManager() {
		mDownloadListConfig = getLocalDownLoadList();
		giftDownloadManager = FanxingGiftDownloadManager.getInstance();
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the JVM builds exactly one
	 * instance lazily without explicit locking.
	 */
	private static class SingletonHolder {
		private static final GiftDownloadManager INSTANCE = new GiftDownloadManager();
	}
	
	public static final GiftDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	
	/**
	 * Reads the list from disk rather than the cache and returns its maxVersion only when every
	 * item already has an animDirPath. For example, three items with one path still empty give 0,
	 * as does a missing or empty list.
	 */
	public long getAnimResMaxVerson() {
		long maxVerson = 0;
		DownloadList localDownloadList = getLocalDownLoadList();
		if (localDownloadList != null && localDownloadList.bigGiftList != null
				&& localDownloadList.bigGiftList.size() > 0) {
			//只有全部礼物资源都已下载，才返回最大版本号
			boolean isUpdateResFinish = true;
			for (DownloadItem item : localDownloadList.bigGiftList) {
				if (TextUtils.isEmpty(item.animDirPath)) {
					isUpdateResFinish = false;
					break;
				}
			}
			if (isUpdateResFinish) {
				maxVerson = localDownloadList.maxVersion;
			}
		}
		return maxVerson;
	}
	
	/**
	 * Unlike getAnimResMaxVerson, returns the cached maxVersion without checking that packages are
	 * unpacked, and returns 0 only when no list is cached.
	 */
	public long getAnimResMaxVersionForReport() {
		long maxVersion = 0;
		if (mDownloadListConfig != null) {
			maxVersion = mDownloadListConfig.maxVersion;
		}
		return maxVersion;
	}


	public void updateAnimRes(final String date) {
		// The merge and the file deletion run off the caller's thread and return nothing to the
		// caller. updateRes still runs at the end when parsing failed or gave an empty list; only
		// an empty input string skips it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(date)) {
					return;
				}
				if (giftDownloadManager != null) {
					giftDownloadManager.setIsUpdateResFinish(false);
				}
				DownloadList onlineDownloadList = JsonUtil.parse(date, DownloadList.class);
				if (onlineDownloadList != null && onlineDownloadList.bigGiftList != null
						&& onlineDownloadList.bigGiftList.size() > 0) {
					// Locks the same monitor as the synchronized methods, so a package that
					// finishes meanwhile cannot write the stored list between this read and the
					// write below.
					synchronized (GiftDownloadManager.this) {
					Map<Integer, DownloadItem> downloadItemMap = new HashMap<Integer, DownloadItem>();
					DownloadList localDownloadList = getLocalDownLoadList();
					if (localDownloadList != null && localDownloadList.bigGiftList != null
							&& localDownloadList.bigGiftList.size() > 0) {
						for (DownloadItem item : localDownloadList.bigGiftList) {
							// Local items go in first, so gifts missing from the server list
							// survive the merge.
							downloadItemMap.put(item.giftId, item);
						}
						for (DownloadItem item : onlineDownloadList.bigGiftList) {
							//在线的礼物列表信息 和 本地的 礼物列表信息一样
							if (downloadItemMap.containsKey(item.giftId)) {
								//取本地的礼物信息
								DownloadItem downloadItem = downloadItemMap.get(item.giftId);
								//1、如果本地的礼物版本高于服务器，取本地的；
								//2、如果本地的版本和服务器版本一样，本地的下载地址为空，取服务器的；
								//3、如果本地的版本和服务器版本一样，本地的下载地址不为空，取本地的；
								//4、如果服务器的高于本地的版本，取服务器的
								//   并且如果本地版本的路径地址不为空，先删除本地的文件资源
								if (downloadItem.giftVersion > item.giftVersion) {
									continue;
								} else if (downloadItem.giftVersion == item.giftVersion
										&& !TextUtils.isEmpty(downloadItem.animDirPath)) {
									continue;
								} else {
									// Example: local gift 5 at version 3 with path /x, against
									// online gift 5 at version 4, deletes root plus /x. The online
									// item then replaces it, carrying whatever path it has.
									if (!TextUtils.isEmpty(downloadItem.animDirPath)) {
										FileUtils2.deleteFile(new File(GifConfig.INSTANCE.animResRootPath + downloadItem.animDirPath));
									}
								}
							}
							downloadItemMap.put(item.giftId, item);
						}

					} else {
						// With no local list the map starts empty, so these checks only matter
						// when the server list repeats a giftId. A later duplicate is dropped if
						// the earlier one has a higher version, or the same version and a path.
						for (DownloadItem item : onlineDownloadList.bigGiftList) {
							if (downloadItemMap.containsKey(item.giftId)) {
								DownloadItem downloadItem = downloadItemMap.get(item.giftId);
								if (downloadItem.giftVersion > item.giftVersion) {
									continue;
								} else if (downloadItem.giftVersion == item.giftVersion
										&& !TextUtils.isEmpty(downloadItem.animDirPath)) {
									continue;
								}
							}
							downloadItemMap.put(item.giftId, item);
						}
					}
					DownloadList needUpdateDownloadList = new DownloadList();
					// The merged list takes the server's maxVersion, and its item order follows
					// HashMap iteration, not either input list.
					needUpdateDownloadList.maxVersion = onlineDownloadList.maxVersion;
					needUpdateDownloadList.bigGiftList = new ArrayList<DownloadItem>();
					for (DownloadItem itemValue : downloadItemMap.values()) {
						needUpdateDownloadList.bigGiftList.add(itemValue);
					}
					
					setLocalDownloadList(needUpdateDownloadList);
					}
				}
				updateRes();
			}
		}).start();
	}


	/**
	 * Reads and parses the JSON file named by the MD5 of config.txt under the root path; the
	 * cached copy is not touched.
	 */
	public DownloadList getLocalDownLoadList() {
		String path = GifConfig.INSTANCE.animResRootPath + "/" + MD5Utils.getMd5("config.txt");
		String content = FileUtils2.reader(path);
		return JsonUtil.parse(content, DownloadList.class);
	}

	public void setLocalDownloadList(DownloadList downloadList) {
		// A null list is ignored. Otherwise the cache is replaced before the file is written, so
		// readers may see the new list just before it is on disk.
		if (downloadList != null) {
			mDownloadListConfig = downloadList;
			String json = JsonUtil.toJson(downloadList);
			FileUtils2.writeString(json, GifConfig.INSTANCE.animResRootPath + "/" + MD5Utils.getMd5("config.txt"));
		}
	}

	public boolean updateRes() {
		boolean isStartDownloadRes = false;
		// Reloads from disk only when the cache is null or holds no items.
		if (mDownloadListConfig == null
				|| mDownloadListConfig.bigGiftList == null
				|| mDownloadListConfig.bigGiftList.size() <= 0) {
			mDownloadListConfig = getLocalDownLoadList();
		}
		DownloadList downloadList = mDownloadListConfig;
		if (downloadList != null && downloadList.bigGiftList != null
				&& downloadList.bigGiftList.size() > 0) {
			// Returns true whenever a non-empty list exists, even if every item is already
			// unpacked and an empty list goes to the downloader.
			isStartDownloadRes = true;
			List<DownloadItem> needDownloadResList = new ArrayList<DownloadItem>();
			for (DownloadItem itemVaule : downloadList.bigGiftList) {
				if (!isResValid(itemVaule)) {
					needDownloadResList.add(itemVaule);
				}
			}
			startDownloadRes(needDownloadResList);
		}
		return isStartDownloadRes;
	}

	private boolean isResValid(DownloadItem item) {
		// An item counts as present as soon as animDirPath is non-empty; the files themselves are
		// not checked.
		return !TextUtils.isEmpty(item.animDirPath);
	}

	private void startDownloadRes(List<DownloadItem> needDownloadResList) {
		giftDownloadManager.startDownloadRes(needDownloadResList);
	}

	public void handleZipResFile(DownloadItem downloadItem) {
		// Each call starts one APM measure and ends it through success or a numbered fail code.
		IDormeMexAPM gdxGiftResDownloadUnzipAPM = DormeMexAPMManager.getInstance().gdxGiftResDownloadUnzipAPM;
		if (gdxGiftResDownloadUnzipAPM != null) {
			gdxGiftResDownloadUnzipAPM.start();
		}
		// A null item or an empty relative or root path cannot form a package path, so the call
		// reports fail code 2 and returns without touching files.
		if (downloadItem == null || TextUtils.isEmpty(downloadItem.animDirPath)
				|| TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
			//埋点 路径地址为空 E4 01 2
			if (gdxGiftResDownloadUnzipAPM != null) {
				gdxGiftResDownloadUnzipAPM.fail("E4", "01", 2);
			}
			return;
		}
		// The relative path is appended to the root without a separator, and the zip is expected
		// at the same path plus .zip.
		String animResRootPath = GifConfig.INSTANCE.animResRootPath + downloadItem.animDirPath;
		try {
			Log.d("SVGATest", "GiftDownloadManager --> handleZipResFile  giftId:" + downloadItem.giftId);
			Log.d("SVGATest", "GiftDownloadManager --> handleZipResFile  zipPath:" + animResRootPath);
			unZipRes(animResRootPath);
			// config.txt must be read here, because changeResName renames it at its end.
			String configStr = FileUtils2.reader(animResRootPath + File.separator + "config.txt");
			AnimTypeConfig animTypeConfig = JsonUtil.parse(configStr, AnimTypeConfig.class);
			if (animTypeConfig == null) {
				//不再走换皮逻辑，认为当前资源不可用，并清理资源
				throw new GiftConfigException("读取礼物配置文件出错");
			}
			changeResName(animTypeConfig, animResRootPath);
			downloadItem.animationType = animTypeConfig.animationType;
			Log.d("SVGATest", "GiftDownloadManager --> handleZipResFile  config animationType:" + animTypeConfig.animationType);
			attachSVGAConfig(animResRootPath, animTypeConfig, downloadItem);
			// updateDownloadItem copies the path, type and SVGA config into the stored item; the
			// replaced cache then makes the gift visible to the query methods.
			getInstance().updateDownloadItem(downloadItem);
			//埋点 成功上报
			if (gdxGiftResDownloadUnzipAPM != null) {
				gdxGiftResDownloadUnzipAPM.success(new DormeMexAPMParam("giftid", String.valueOf(downloadItem.giftId)),
						new DormeMexAPMParam("giftver", String.valueOf(downloadItem.giftVersion)));
			}
			IDormeMexProtocol reportBigGiftGray = DormeMexProtocolManager.getInstance().reportBigGiftGray;
			// Only items with giftSourceType 1 send their grayConditionId, and only when a
			// reportBigGiftGray protocol is registered.
			if (downloadItem.giftSourceType == 1 && reportBigGiftGray != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("grayConditionId", downloadItem.grayConditionId);
				reportBigGiftGray.request(params);
			}
		} catch (Exception e) {
			//解压失败 埋点
			if (gdxGiftResDownloadUnzipAPM != null) {
				// downloadItem is non-null here because of the early return. Unzip failures report
				// code 3, a missing or unparsable config code 4, and anything else code 5, before
				// the unpacked folder is deleted.
				if (e instanceof UnZipGiftResException) {
					//E4 01 3
					gdxGiftResDownloadUnzipAPM.fail("E4", "01", 3, new DormeMexAPMParam("giftid", String.valueOf(downloadItem.giftId)),
							new DormeMexAPMParam("giftver", String.valueOf(downloadItem.giftVersion)));
				} else if (e instanceof GiftConfigException){
					//E4 01 4
					gdxGiftResDownloadUnzipAPM.fail("E4", "01", 4, new DormeMexAPMParam("giftid", String.valueOf(downloadItem.giftId)),
							new DormeMexAPMParam("giftver", String.valueOf(downloadItem.giftVersion)));
				} else {
					//E4 01 5
					gdxGiftResDownloadUnzipAPM.fail("E4", "01", 5, new DormeMexAPMParam("giftid", String.valueOf(downloadItem.giftId)),
							new DormeMexAPMParam("giftver", String.valueOf(downloadItem.giftVersion)));
				}
			}
			e.printStackTrace();
			FileUtils2.deleteFile(new File(animResRootPath));
		}
	}

	private void attachSVGAConfig(String animResRootPath, AnimTypeConfig animTypeConfig, DownloadItem downloadItem) {
		// Only SVGA packages get a config; other types leave svgaConfigModel as it was.
		if (animTypeConfig.animationType ==	AnimType.SVGA_ANIM.getValue()) {
			SVGAConfigModel svgaConfig = new SVGAConfigModel();
			svgaConfig.dirPath = animResRootPath;
			//判断当前手机是低端机还是高端机
			boolean isLowEndPhone = GifConfig.INSTANCE.useLowQualityForSVGA();
			boolean isNotNull = false;
			svgaConfig.duration = animTypeConfig.duration;
			
			//KABBlockAttributionData	
			String dataPath = null;
			if (isLowEndPhone) {
				dataPath = getSvgaFilePath(animTypeConfig, animResRootPath, "data_low.svga");
			}
			if (dataPath == null) {
				dataPath = getSvgaFilePath(animTypeConfig, animResRootPath, "data.svga");
			}
			// The config's own data entry is kept. If it has none but a file exists, an empty
			// SVGABaseItem is made to hold the path, and an entry with no file gets a null path.
			svgaConfig.data = animTypeConfig.data;
			isNotNull = svgaConfig.data != null;
			if (!isNotNull && dataPath != null) {
				svgaConfig.data = new SVGABaseItem();
			}
			if (svgaConfig.data != null) {
				svgaConfig.data.svgaFilePath = dataPath;
			}
			
			//KABBlockAttributionCarromData
			String carromDataPath = null;
			if (isLowEndPhone) {
				carromDataPath = getSvgaFilePath(animTypeConfig, animResRootPath, "carromData_low.svga");
			}
			if (carromDataPath == null) {
				carromDataPath = getSvgaFilePath(animTypeConfig, animResRootPath, "carromData.svga");
			}
			// Same rule as data, applied to carromData.
			svgaConfig.carromData = animTypeConfig.carromData;
			isNotNull = svgaConfig.carromData != null;
			if (!isNotNull && carromDataPath != null) {
				svgaConfig.carromData = new SVGABaseItem();
			}
			if (svgaConfig.carromData != null) {
				svgaConfig.carromData.svgaFilePath = carromDataPath;
			}
			
			//KABBlockAttributionCarrom
			svgaConfig.carrom = animTypeConfig.carrom;
			if (svgaConfig.carrom != null) {
				String carromPath = null;
				if (isLowEndPhone) {
					carromPath = getSvgaFilePath(animTypeConfig, animResRootPath, "carrom_low.svga");
				}
				if (carromPath == null) {
					carromPath = getSvgaFilePath(animTypeConfig, animResRootPath, "carrom.svga");
				}
				svgaConfig.carrom.svgaFilePath = carromPath;
			}
			downloadItem.svgaConfigModel = svgaConfig;
			Log.d("SVGATest", "GiftDownloadManager --> attachSVGAConfig success");
		}
	}


	//换皮
	private void changeResName(AnimTypeConfig animTypeConfig, String animResRootPath) throws Exception {
		// Each source and target is resolved against the unpacked folder and skipped when it lands
		// outside it, for example a name of ../x. The IOException from canonicalising propagates
		// to handleZipResFile as fail code 5.
		File animResRootDir = new File(animResRootPath);
		//图片
		if (animTypeConfig.imageNameList != null && animTypeConfig.imageNameList.size() > 0) {
			for (String preImageName : animTypeConfig.imageNameList) {
				String preImageResPath = animResRootPath + File.separator + preImageName;
				File preImageResFile = new File(preImageResPath);
				if (!isInsideDir(animResRootDir, preImageResFile)) {
					continue;
				}
				if (preImageResFile != null && preImageResFile.exists() 
						&& preImageResFile.isFile()) {
					String afterImageResPath = animResRootPath + File.separator + GifConfig.INSTANCE.changeResName(preImageName);
					File afterImageResFile = new File(afterImageResPath);
					if (isInsideDir(animResRootDir, afterImageResFile)) {
						preImageResFile.renameTo(afterImageResFile);
					}
				}
			}
		}
		//图集
		if (animTypeConfig.frameDirNameList != null && animTypeConfig.frameDirNameList.size() > 0) {
			// Each listed frame folder inside the root that is non-empty has its regular files
			// renamed in place, with targets kept inside that frame folder; subfolders are left as
			// they are.
			for (String pngDirName : animTypeConfig.frameDirNameList) {
				String pngDirPath = animResRootPath + File.separator + pngDirName;
				File pngDir = new File(pngDirPath);
				if (!isInsideDir(animResRootDir, pngDir)) {
					continue;
				}
				if (pngDir != null && pngDir.exists() 
						&& pngDir.isDirectory()
						&& pngDir.list().length > 0) {
					String pngFileList[] = pngDir.list();
					for (String pngName : pngFileList) {
						String prePngResPath = animResRootPath + File.separator + pngDirName + File.separator + pngName;
						File prePngResFile = new File(prePngResPath);
						if (prePngResFile != null && prePngResFile.exists() 
								&& prePngResFile.isFile()) {
							String afterPngResPath = animResRootPath + File.separator
									+ pngDirName + File.separator
									+ GifConfig.INSTANCE.changeResName(pngName);
							File afterPngResFile = new File(afterPngResPath);
							if (isInsideDir(pngDir, afterPngResFile)) {
								prePngResFile.renameTo(afterPngResFile);
							}
						}
					}
				}
			}
		}
		//config.txt
		String configTxtPath = animResRootPath + File.separator + "config.txt";
		// config.txt is renamed last, after handleZipResFile has already parsed it.
		File configTxtFile = new File(configTxtPath);
		if (configTxtFile != null && configTxtFile.exists() 
				&& configTxtFile.isFile()) {
			String afterConfigTxtPath = animResRootPath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
			configTxtFile.renameTo(new File(afterConfigTxtPath));
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so neither the folder itself nor a
	 * sibling sharing a prefix matches. For example, /a/b/c is inside /a/b, while /a/bc and /a/b
	 * are not.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Returns the absolute path of a regular file with that name in the folder, or null when it is
	 * absent or the package is not SVGA.
	 */
	private String getSvgaFilePath(AnimTypeConfig animTypeConfig, String animResRootPath, String svgaName) {
		String dataPath = null;
		if (animTypeConfig.animationType == AnimType.SVGA_ANIM.getValue()) {
			File dataFile = new File(animResRootPath + File.separator + svgaName);
			if (dataFile.exists() && dataFile.isFile()) {
				dataPath = dataFile.getAbsolutePath();
			}
		}
		return dataPath;
	}


	private void unZipRes(String animResRootPath) throws UnZipGiftResException {
		try {
			// Any earlier folder is removed first so files from an older version do not mix in.
			// The zip is deleted only after unpacking returns.
			FileUtils2.deleteFile(new File(animResRootPath));
			ZipUtll.unZip(animResRootPath + ".zip", animResRootPath);
			File zipFile = new File(animResRootPath + ".zip");
			if (zipFile.exists()) {
				zipFile.delete();
			}
		} catch (Exception e) {
			// Every failure becomes UnZipGiftResException, which handleZipResFile reports as code
			// 3.
			throw new UnZipGiftResException();
		}
	}


	// Packages finish on the downloader's threads at once: one at a time reads, changes and writes the kept list
	public synchronized void updateDownloadItem(DownloadItem downloadItem) {
		// Reads from disk, not the cache, and updates only the first item with the same giftId.
		// With no match, the list is written back unchanged.
		DownloadList localDownloadList = getLocalDownLoadList();
		for (DownloadItem item : localDownloadList.bigGiftList) {
			if (item.giftId == downloadItem.giftId) {
				item.animDirPath = downloadItem.animDirPath;
				item.animationType = downloadItem.animationType;
				item.svgaConfigModel = downloadItem.svgaConfigModel;
				break;
			}
		}
		setLocalDownloadList(localDownloadList);
	}

	public boolean isHasGiftRes(int newGiftId) {
		boolean isHasGiftRes = false;
		//需要判断当前礼物是否已经降级了
		int currentGiftId = CompatibleUtil.compatible(newGiftId);
		if (mDownloadListConfig != null && mDownloadListConfig.bigGiftList != null
				&& mDownloadListConfig.bigGiftList.size() > 0) {
			// A match without a path or with an unsupported type does not stop the scan, so a
			// later entry with the same id can still count.
			for (DownloadItem item : mDownloadListConfig.bigGiftList) {
				if (item.giftId == currentGiftId) {
					if (!TextUtils.isEmpty(item.animDirPath) && 
							AnimType.isSupportAnimType(item.animationType)) {
						isHasGiftRes = true;
						break;
					}
				}
			}
		}
		return isHasGiftRes;
	}

	public int getGiftTypeId(int giftId) {
		// Returns -1 unless a matching item has both a positive animationType and a path.
		int animType = -1;
		if (mDownloadListConfig != null && mDownloadListConfig.bigGiftList != null
				&& mDownloadListConfig.bigGiftList.size() > 0) {
			for (DownloadItem item : mDownloadListConfig.bigGiftList) {
				if (item.giftId == giftId) {
					if (item.animationType > 0 && !TextUtils.isEmpty(item.animDirPath)) {
						animType = item.animationType;
						break;
					}
				}
			}
		}
		return animType;
	}
	
	public DownloadItem getDownloadItemByCurGiftId() {
		DownloadItem downloadItem = null;
		try {
			if (mDownloadListConfig != null && mDownloadListConfig.bigGiftList != null
					&& mDownloadListConfig.bigGiftList.size() > 0 ) {
				for (DownloadItem item : mDownloadListConfig.bigGiftList) {
					// The id is taken from GiftManager's curReqGif on each step; with no current
					// request nothing matches and null is returned.
					if (GiftManager.getInstance().curReqGif != null && item.giftId == GiftManager.getInstance().curReqGif.giftId) {
						if (!TextUtils.isEmpty(item.animDirPath)) {
							downloadItem = item;
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadItem;
	}

	public DownloadItem getDownloadItem(int giftId) {
		DownloadItem downloadItem = null;
		try {
			if (mDownloadListConfig != null && mDownloadListConfig.bigGiftList != null
					&& mDownloadListConfig.bigGiftList.size() > 0 ) {
				for (DownloadItem item : mDownloadListConfig.bigGiftList) {
					// Stops at the first matching id and returns null if that item has no path,
					// even when a later duplicate has one.
					if (item.giftId == giftId) {
						if (!TextUtils.isEmpty(item.animDirPath)) {
							downloadItem = item;
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadItem;
	}

	/**
	 * The long id is compared with each int giftId by widening. The matched item's folder is
	 * deleted, its path cleared and its type set to -1, and the cached list is saved, so the next
	 * updateRes queues it for download again.
	 */
	public synchronized void removeInvalidResByGiftId(long needRemoveGiftId) {
		if (mDownloadListConfig != null && mDownloadListConfig.bigGiftList != null
				&& mDownloadListConfig.bigGiftList.size() > 0) {
			for (DownloadItem item : mDownloadListConfig.bigGiftList) {
				if (item.giftId == needRemoveGiftId) {
					if (!TextUtils.isEmpty(item.animDirPath)) {
						File giftDir = new File(GifConfig.INSTANCE.animResRootPath + item.animDirPath);
						FileUtils2.deleteFile(giftDir);
					}
					item.animDirPath = null;
					item.animationType = -1;
					setLocalDownloadList(mDownloadListConfig);
					break;
				}
			}
		}
	}

}
