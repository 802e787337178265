/*
 * Loads the app's native libraries in the listed order and records whether all of them loaded.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

public class JniUtils {
	public final static String TAG = JniUtils.class.getSimpleName();
	final static String[] LIBRARY_ARRAYS = {"shine", "x264" , "fdk-aac" ,"rtmp", "opencore-amrnb", "ffmpeg", "mediabase"};
	private static final int LOAD_LIBRARY_STATUS_NONE = 0;
	private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
	private static final int LOAD_LIBRARY_STATUS_FAIL = -1;
	/**
	 * NONE before any attempt, SUCCESS after every library loaded, FAIL after a link error; only
	 * SUCCESS stops later attempts.
	 */
	private static int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

	public static boolean isLoaded() {
		return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
	}

	public static void loadLibrarys() {
		if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
			tryLoadLocalLibs();
		}
	}

	private static boolean tryLoadLocalLibs() {
		// The first UnsatisfiedLinkError ends the loop, so libraries after it stay unloaded and a
		// later loadLibrarys call tries the whole list again.
		try {
			for (String path : LIBRARY_ARRAYS) {
				System.loadLibrary(path);
			}
			loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
		} catch (UnsatisfiedLinkError e) {
			SVLog.e(TAG, "tryLoadLocalLibs error:" + e.getMessage());
			loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
		}

		if (loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
}
