/*
 * Fetches remote configuration, decodes it and merges it into the on-disk config cache that
 * ConfigManager reads. On a non-empty response, fetchConfig reads "lastid" and a hex-encoded
 * "config" string, decodes the string and passes both to saveConfig. saveConfig writes only when
 * the new lastid exceeds the one ConfigManager holds. It merges the new keys over the existing
 * file, writes a temp file, swaps it in for the config file and asks ConfigManager to reload.
 * Network errors and failure callbacks are ignored.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.common.utils.FileUtils2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    public static void fetchConfig() {
        ConfigFetcher fetcher = new ConfigFetcher(SdkFacade.getApplication());
        fetcher.request(new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // getInt throws when "lastid" is missing, so such a response is dropped by
                        // the catch below.
                        int lastid = jsonObj.getInt("lastid");
                        String crypt = jsonObj.getString("config");
                        if (!TextUtils.isEmpty(crypt)) {
                            String profile = ConfigDecoder.decode(crypt);
                            saveConfig(lastid, profile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
			}
        });

    }

    private static boolean saveConfig(int sinceid, String configProfile) {
        try {
            // Stale or repeated pushes are ignored: with a stored lastid of 10, a response with 10
            // or 9 writes nothing, and getInt yields 0 when no lastid is known, so any positive ID
            // passes.
            if (sinceid > ConfigManager.getInstance().getInt(FxConfigKeys.lastId)) {
                File configFile = ConfigManager.getInstance().getConfigFile();
                File tempFile = ConfigManager.getInstance().getTempFile();

                // A leftover temp file from an earlier save is removed before the new content is
                // written.
                if (tempFile != null && tempFile.exists()) {
                    FileUtils2.deleteFile(tempFile.getPath());
                }

                String originProfile = null;

                if (configFile != null && configFile.exists()) {
                    StringBuilder sb = new StringBuilder();
                    // Lines are concatenated without separators, which JSON parsing tolerates.
                    BufferedReader br = new BufferedReader(new FileReader(configFile));
                    String tempString;

                    do {
                        tempString = br.readLine();
                        if (tempString != null) {
                            sb.append(tempString);
                        }
                    } while (tempString != null);
                    br.close();
                    originProfile = sb.toString();
                }

                JSONObject json;
                if (!TextUtils.isEmpty(originProfile)) {
                    json = new JSONObject(originProfile);
                    // Remote keys overwrite same-named keys from the file, and keys absent from
                    // the response are kept, so a file of {a:1,b:2} plus a response of {b:3} gives
                    // {a:1,b:3}.
                    JSONObject appendJson = new JSONObject(configProfile);
                    Iterator<String> keys = appendJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        json.put(key, appendJson.get(key));
                    }
                } else {
                    json = new JSONObject(configProfile);
                }

                // lastid and channelid are stamped after merging, and loadCacheFile requires
                // channelid and checks both values when it reloads.
                json.put("lastid", sinceid);
                json.put("channelid", String.valueOf(SdkFacade.getChannelId()));

                // The content goes to the temp file first, then the old config is deleted and the
                // temp file renamed, so the config file is replaced only after the full content is
                // written.
                BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
                bw.write(json.toString());
                bw.close();

                if (configFile != null && configFile.exists()) {
                    FileUtils2.deleteFile(configFile.getPath());
                }

                // Only a successful rename reloads ConfigManager's in-memory values and returns
                // true.
                boolean renameSuccess = tempFile.renameTo(configFile);
                if (renameSuccess) {
                    ConfigManager.getInstance().refreshCache();

                    return true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * config解密
     */
    static class ConfigDecoder {
        private static final byte[] xorKey = {0x00};

        /**
         * Reads src as pairs of hex digits, one byte per pair, and XORs each byte with the key
         * byte at i modulo the key length before decoding the bytes as UTF-8. An odd trailing
         * character is ignored because length/2 rounds down, and bad hex or a null src is caught
         * and yields null.
         */
        public static String decode(String src) {
            String decoded = null;

            try {
                byte[] dataBytes = new byte[src.length() / 2];
                for (int i = 0; i < dataBytes.length; i++) {
                    dataBytes[i] = (byte)(0xff & Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16));
                    dataBytes[i] ^= xorKey[i % xorKey.length];
                }
                decoded = new String(dataBytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return decoded;
        }
    }
}
