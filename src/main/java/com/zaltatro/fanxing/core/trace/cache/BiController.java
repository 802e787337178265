/*
 * Buffers analytics records in memory and sends them on a schedule through EasytraceSender. When
 * the device is offline or a send fails, it writes them to cache files in app-private storage
 * instead. A timer thread started by the constructor blocks until records arrive, then either
 * sends them after first replaying the cache files, or appends them to the current cache file.
 * Cache files rotate when the day changes or when they pass a size limit, and files from seven or
 * more days ago are deleted without being sent. The pendingRecords monitor guards the in-memory
 * list, and lock serializes reads, writes and deletes of cache files.
 */
package com.zaltatro.fanxing.core.trace.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.analytics.EasytraceSender;
import com.zaltatro.fanxing.core.analytics.LogFileWriter;
import com.zaltatro.fanxing.core.analytics.TaskExecutor;
import com.zaltatro.fanxing.core.analytics.TraceUtil;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BiController {

	private static volatile BiController instance = null;
	private Context context;
	private Timer timer;
	private int period;
	private final Byte[] lock = new Byte[0];
	private List<String> pendingRecords;
	private boolean pickedUp = false;
	private long startTime;
	private String cacheFileName;

	/**
	 * pendingRecords and timer exist only when pickedUp is true (non-dev builds), so flushPending
	 * and sendPending require pickedUp; enqueue and flush check it first.
	 */
	private BiController(Context context) {
		this.context = context;
		this.pickedUp = !AndroidUtils.isDevVersion();
		// The period is in seconds. A positive stored preference overrides the config value, and
		// 300 is used if neither is positive; for example, config 0 with preference -1 gives 300.
		period = ConfigManager.getInstance().getInt(
				FxConfigKeys.shortvideoBiSendTimeLength);
		int period2 = PrefsStore.getBiPostTimeLength();
		if(period2 > 0){
			this.period = period2;
		}
		if(period <= 0){
			period = 300;
		}
		Log.i("BiController","Step Init, isPickedUp:"+isPickedUp()+" mPeriod:"+period);
		startTime = System.currentTimeMillis();
		cacheFileName = buildCacheFileName(startTime);
		if (isPickedUp()) {
			pendingRecords = new ArrayList<String>();
			timer = new Timer();
			// The first run comes after 5 s and then every period seconds. waitForRecords blocks
			// this single timer thread while the list is empty, so later runs wait behind it.
			timer.schedule(new TimerTask() {
				public void run() {
					waitForRecords();
					if (isOnline()) {
						sendPending();
					} else {
						flushPending();
					}
				}
			}, 5000, (period * 1000));
		}
		// At startup, when online, leftover cache files are sent on the TaskExecutor pool.
		if (isOnline()) {
			TaskExecutor pool = TaskExecutor.getInstance();
			pool.execute(new Runnable() {

				@Override
				public void run() {
					if (BiController.this != null) {
						sendCachedFiles();
					}
				}
			});
		}
	}

	/**
	 * Double-checked locking on the volatile field; only the first call's context is kept, and
	 * later arguments are ignored.
	 */
	public static BiController getInstance(Context applicationContext) {
		if (instance == null) {
			synchronized (BiController.class) {
				if (instance == null) {
					instance = new BiController(applicationContext);
					return instance;
				}
			}
		}
		return instance;
	}
	
	/**
	 * startTime 123 gives "statistics_utf8123.dat"; parseTimeFromName reads the number back from
	 * between the prefix and ".dat".
	 */
	public static String buildCacheFileName(long startTime){
		return "statistics_utf8" + startTime + ".dat";
	}

	public void enqueue(String data) {

		try {
			if (isPickedUp()) {
				synchronized (pendingRecords) {
					if(DebugLog.debug){
						DebugLog.infoTag("BiController","Step 2: add to list:"+data);
					}
					pendingRecords.add(data);
					// Wakes the timer thread blocked in waitForRecords.
					pendingRecords.notifyAll();
				}
			}
		} catch (Exception e) {
			if (DebugLog.debug) {
				DebugLog.debugTag("KGEasytraceService",
						"trace Task error : " + e.getMessage());
			}
		}
	}
	
	public boolean isPickedUp(){
		return this.pickedUp;
	}

	public boolean isOnline() {
		return SdkFacade.isNetworkAvailable();
	}

	/**
	 * Replays every file whose name starts with "statistics", sorted by name, sending each line as
	 * one record. A file is deleted only if all its non-empty lines were accepted; on the first
	 * rejected line the whole file is kept, including lines already sent.
	 */
	public void sendCachedFiles() {
		synchronized (lock) {
			FileInputStream fis = null;
			try {
				String[] files = context.fileList();
				Arrays.sort(files);
				if (DebugLog.debug) {
					DebugLog.debugTag("KGEasytraceService", "files : "
							+ files.length);
				}
				for (String fileName : files) {
					if (fileName.startsWith("statistics")) {
						File fileStreamPath = context
								.getFileStreamPath(fileName);
						if (fileStreamPath.exists()) {
							// Files dated seven or more days before today are deleted without
							// sending.
							if(isExpiredFile(fileName)){
								skipFile(fileName,files);
								FileUtils2.deleteFile(fileStreamPath);
								continue;
							}
							if (DebugLog.debug) {
								DebugLog.debugTag("KGEasytraceService",
										"Cache file length : "
												+ fileStreamPath.length());
							}
							boolean success = true;
							EasytraceSender easytraceSender = new EasytraceSender();
							if (fis != null) {
								closeQuietly(fis);
								fis = null;
							}

							if (fileName.startsWith("statistics_utf8")) {
								fis = context.openFileInput(fileName);
							} else {
								fis = context.openFileInput(fileName);
							}
							try {
								int length = fis.available();
								byte[] buffer = new byte[length];
								fis.read(buffer);
								String string = org.apache.http.util.EncodingUtils
										.getString(buffer, "UTF-8");
								if (!TextUtils.isEmpty(string)) {
									// Records in a cache file are separated by CRLF, and empty
									// lines are skipped.
									String[] kvs = string.split("\r\n");
									for (int m = 0; m < kvs.length; m++) {
										String kv = kvs[m];
										if (!TextUtils.isEmpty(kv)) {
											boolean isSend = easytraceSender
													.send(kv);
											if (!isSend) {
												success = false;
												break;
											}
										}
									}
								}
							} catch (Exception e) {
								success = false;
								e.printStackTrace();
							} finally {
								closeQuietly(fis);
							}

							if (success) {
								if (DebugLog.debug) {
									DebugLog.debugTag(
											"KGEasytraceService",
											"send cache successfully");
								}
								FileUtils2.deleteFile(fileStreamPath);
							} else {
								if (DebugLog.debug) {
									DebugLog.debugTag(
											"KGEasytraceService",
											"send cache failed");
								}

							}
						}


					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (DebugLog.debug) {
					DebugLog.debugTag("KGEasytraceService",
							"send cache failed: " + e.getMessage());
				}
			} finally {
				if (fis != null) {
					closeQuietly(fis);
				}
			}
		}
	}
	
	private void skipFile(String fileName,String[] files){
	}
	
	/**
	 * Moves pending records to disk without sending them. The list is copied and cleared under its
	 * lock, and the file writes run after the lock is released, so enqueue does not wait on disk
	 * I/O.
	 */
	public void flushPending() {
		List<String> combined;
		synchronized (pendingRecords) {
			if (pendingRecords.size() == 0) {
				return;
			}
			combined = groupRecords(pendingRecords);
			pendingRecords.clear();
		}
		for (String record : combined) {
			saveRecord(record);
		}

	}
	
	/**
	 * Holding lock keeps a write from overlapping with sendCachedFiles reading or deleting files;
	 * the file name is rotated if needed before each write.
	 */
	public void saveRecord(String record) {
        synchronized (lock) {
            prepareCacheFile();
            LogFileWriter.writeFile(record, cacheFileName);
        }
    }
	
	 //-------------------------check file size----------------------
    private boolean prepareCacheFile() {
        // Short-circuits: after a day rotation, the size of the new file is not checked.
        return rotateIfNotToday() || rotateIfTooLarge();
    }
    
    private boolean rotateIfNotToday() {
        long time = parseTimeFromName(cacheFileName);
        if (!isSameDay(time)) {
            if (DebugLog.debug) {
                DebugLog.debugTag("KGEasytraceService", "cache file not today, use another");
            }
            // With now 200 and startTime 100, the name becomes "statistics_utf8200.dat100".
            // Parsing still yields 200 because it stops at ".dat", so the suffix does not change
            // the date check.
            cacheFileName = buildCacheFileName(System.currentTimeMillis()) + String.valueOf(startTime);
            return true;
        }
        return false;
    }
    
    private boolean isSameDay(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time);
        // Compares calendar year and day of year in the default time zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * 114688 bytes is 112 KiB.
     */
    private static final long MAX_CACHE_FILE_SIZE = 114688L;
    private boolean rotateIfTooLarge() {
        long fileSize = FileUtils2.getFileSize(context.getFileStreamPath(cacheFileName).getPath());
        if (fileSize > MAX_CACHE_FILE_SIZE) {
            if (DebugLog.debug) {
                DebugLog.debugTag("KGEasytraceService", "cache file larger than " + MAX_CACHE_FILE_SIZE
                        + ", use another");
            }
            cacheFileName = buildCacheFileName(System.currentTimeMillis()) + String.valueOf(startTime);
            return true;
        }
        return false;
    }

	/**
	 * Cache files are replayed before new records are sent, and any record the sender rejects is
	 * appended to the cache file for a later round.
	 */
	public void sendPending() {
        if(DebugLog.debug){
            DebugLog.infoTag("BiController","Step 3, start send bi data!");
        }
        sendCachedFiles();
		List<String> combined;
		synchronized (pendingRecords) {
			if (pendingRecords.size() == 0) {
				return;
			}

			combined = groupRecords(pendingRecords);
			pendingRecords.clear();
		}
		EasytraceSender easytraceSender = new EasytraceSender();
		for (String record : combined) {
			boolean isSend = easytraceSender.send(record);
			if (!isSend) {
			    if(DebugLog.debug){
			        DebugLog.debugTag("BiController","Step Fail, and save content:"+record);
			    }
				saveRecord(record);
			}
		}
	}

	/**
	 * Returns a new list with one string per record, in order, so the caller can clear the
	 * original. sb is reset after each record, so the final length check adds nothing.
	 */
	public List<String> groupRecords(List<String> records) {
		List<String> ret = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (String record : records) {
			sb.append(record);
			ret.add(sb.toString());
			sb = new StringBuilder();
		}

		if (sb.length() != 0) {
			ret.add(sb.toString());
		}
		return ret;
	}
	
    /**
     * Ignores null and swallows any IOException from close.
     */
    public void closeQuietly( Closeable stream ) {
        if( stream == null )
            return;
        try {
            stream.close();
        }
        catch( IOException e ) {}
    }
    
    /**
     * Writes pending records to disk without sending them, then clears TraceUtil's cached value.
     */
    public void flush() {
        if (isPickedUp()) {
            flushPending();
        }

        TraceUtil.clearCache();
    }
    
    /**
     * The loop waits again after spurious wakeups. An interrupt ends the wait even with an empty
     * list, and the following send or flush then finds nothing to take from the list.
     */
    private void waitForRecords(){
    	synchronized (pendingRecords) {
    		try {
				while(pendingRecords.isEmpty()){
					pendingRecords.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
    
    //-------------------------check file expired----------------------
    private static long parseTimeFromName(String fileName) {
        String timeStr = extractTimeString(fileName);
        return Long.parseLong(timeStr);
    }

    /**
     * "statistics_utf8123.dat" and "statistics123.dat" both give "123". A name without ".dat"
     * makes substring throw, which isExpiredFile catches and treats as not expired.
     */
    private static String extractTimeString(String fileName) {
        int start;
        if (fileName.startsWith("statistics_utf8")) {
            start = "statistics_utf8".length();
        } else {
            start = "statistics".length();
        }
        int end = fileName.indexOf(".dat");
        return fileName.substring(start, end);
    }
    
    private static boolean isExpiredFile(String fileName){
    	try {
			long fileTime = parseTimeFromName(fileName);
			Calendar fromCalendar = Calendar.getInstance();
			fromCalendar.setTimeInMillis(fileTime);
			fromCalendar.set(Calendar.HOUR_OF_DAY,0);
			fromCalendar.set(Calendar.MINUTE,0);
			fromCalendar.set(Calendar.SECOND,0);
			fromCalendar.set(Calendar.MILLISECOND,0);
			long fromStartMilli = fromCalendar.getTimeInMillis();
			
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTimeInMillis(System.currentTimeMillis());
			nowCalendar.set(Calendar.HOUR_OF_DAY,0);
			nowCalendar.set(Calendar.MINUTE,0);
			nowCalendar.set(Calendar.SECOND,0);
			nowCalendar.set(Calendar.MILLISECOND,0);
			long nowStartMilli = nowCalendar.getTimeInMillis();
			if(DebugLog.debug){
				DebugLog.debugTag("KGEasytraceService","fromStartMilli:"+fromStartMilli+";nowStartMilli"+nowStartMilli);
			}				
			// Both times are cut to local midnight. A file from day D expires when today is D+7 or
			// later, so on D+6 it is still sent.
			if((fromStartMilli + 6 * 86400000L) < nowStartMilli){//统计今日的，之前的只统计六天之内的
				if(DebugLog.debug){
					DebugLog.debugTag("KGEasytraceService","行为流水:"+fileName+" 超过7天，不再发送");
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
}
