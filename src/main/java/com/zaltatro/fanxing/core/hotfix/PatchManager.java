/*
 * Downloads and installs a newer hot-fix patch for the running app version. fetchPatch asks
 * PatchApi for patch info and keeps it only when there is a download URL, a patch id above the one
 * already applied, and the same app version. It then downloads the encrypted zip into a
 * per-version directory and passes it to PatchUtils.applyEncryptedPatch. Success is judged solely
 * by patch.jar existing afterwards, and the encrypted zip is deleted on both outcomes. The
 * singleton holds no state.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.hotfix.api.PatchApi;
import com.zaltatro.fanxing.core.hotfix.entity.HotFixInfo;
import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PatchManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PatchManager instance;

    public static PatchManager getInstance() {
        if(instance == null) {
            synchronized (PatchManager.class) {
                if(instance == null) {
                    instance = new PatchManager();
                }
            }
        }
        return instance;
    }

    public HotFixInfo fetchPatch(int patchid, int platform, int appVersion, String osVersion, String deviceVersion, String baseFilePath) {
    	Log.d("hotfix", "get patch");
        PatchApi patchApi = new PatchApi();
        HotFixInfo info = patchApi.getPatchInfo(patchid, platform, appVersion, osVersion, deviceVersion);
        if(info == null) {
        	return null;
        }
        // A missing URL or a non-positive id means the server has no patch.
        if(TextUtils.isEmpty(info.getDownLoadUrl()) ||    info.getPatchId() <= 0 ) {
        	return null;
        }
        Log.d("hotfix", "info =" + info.toString());
        // For example, a stored id of 3 and a server id of 4 for the same app version triggers a
        // download. A server id of 3, or a patch for another app version, returns null.
        if(info.getPatchId() > patchid && appVersion == info.getAppversion()) {
            // For app version 120, files go into "<cache dir>/120".
            String patchDirPath = baseFilePath + File.separator + appVersion;
        	File patchDir = new File(patchDirPath);
            if(!patchDir.exists()) {
            	patchDir.mkdir();
            }
            File file = new File(patchDirPath, "encrypted_patch.zip");
            boolean ok = downloadFile(info.getDownLoadUrl(), file);
        
            if(ok) {
            	Log.d("hotfix", "down load success");
            	try {
            		File patchFile = new File(patchDirPath + File.separator + "patch.jar");
            		// Deleted first, so its existence after applyEncryptedPatch shows it was just
            		// produced and not left over from an earlier run.
            		if(patchFile.exists()) {
            			patchFile.delete();
            		}
					PatchUtils.applyEncryptedPatch(file.getAbsolutePath(), patchDirPath, info.getFileHash());
					
					if(patchFile.exists()) {
						Log.d("hotfix", "patch generate success");
						 if(file.exists()) {
				            	file.delete();
				         }
						return info;
					}
				} catch (Exception e) {
					Log.d("hotfix", "decrypt failed");
					e.printStackTrace();
				}           	
            }
            // Also reached after a failed hash check or decryption, despite the log text.
            Log.d("hotfix", "down load failed");
        	   if(file.exists()) {
	            	file.delete();
                }
            }

        return null;
    }

    /**
     * Returns true only when the response is HTTP 200 and the whole body was copied. Exceptions
     * are logged and give false, and the streams and connection are closed in finally on every
     * path.
     */
    private boolean downloadFile(String url, File saveFile) {
    	Log.d("hotfix", "start down load");
    	InputStream stream = null;
    	HttpURLConnection urlConnection = null;
    	FileOutputStream out = null;
		try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection)u.openConnection();
            // Allows 10 seconds to connect and 30 seconds between reads.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            
            urlConnection.connect();
            
            int responseCode = urlConnection.getResponseCode();
            Log.d("hotfix", "down load code =" + responseCode);
            if(responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            stream = urlConnection.getInputStream();
            out = new FileOutputStream(saveFile);
            int readLen = -1;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks. A partial file left by a failure is deleted by fetchPatch.
            while((readLen = stream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
                Log.d("hotfix", "downloading");
            }
            return true;
		} catch (Exception e) {
			Log.d("hotfix", "download error=" + e.toString());
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly((Closeable) stream);
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
    }

}
