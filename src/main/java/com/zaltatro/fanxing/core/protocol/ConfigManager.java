/*
 * Process-wide key/value configuration store, loaded once, either on a background thread via
 * prepareAsync or on demand via ensureLoaded. Defaults come from a bundled raw JSON resource, and
 * the cache file written by ConfigLoader is layered on top if it passes its lastid and channelid
 * checks. prepareAsync then fetches remote config, and saving it calls refreshCache to reload the
 * file. getString and getInt return "" or 0 for missing keys. load and refreshCache serialize on
 * one lock, and merging the cache file replaces the map as a whole rather than editing it in
 * place.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ConfigManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ConfigManager instance = null;
    /**
     * Volatile and swapped wholesale in loadCacheFile, so readers that skip the lock see either
     * the old map or the merged one.
     */
    private volatile HashMap<FxConfigKey, ConfigValue> configs;
    private File configFile;
    private File tempFile;
    /**
     * Guards load and refreshCache; reads do not take it.
     */
    private final byte[] lock = new byte[0];
    /**
     * Set only after both the raw defaults and the cached values are in the map.
     */
    private volatile boolean loaded = false;

    private ConfigManager() {
        configs = new HashMap<FxConfigKey, ConfigValue>();
        configFile = null;
        tempFile = null;
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在后台线程加载配置并拉取远程配置
     */
    public void prepareAsync() {
        // Checked without the lock; load checks the flag again under the lock, so the files are
        // read only once.
        if (!loaded) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    load();
                    
                    // Runs after load so that saveConfig compares against the loaded lastid and
                    // finds configFile and tempFile set.
                    ConfigLoader.fetchConfig();
                }
            }).start();
        }
    }

    private void load() {
        synchronized (lock) {
            if (!loaded) {
            	FxLogger.error("FxConfigManager", "FxConfigKeyManager init");
                // Files live in the app cache directory, with a fixed fallback path when that is
                // null.
                File dataDir = SdkFacade.getApplication().getCacheDir();
                if (dataDir == null) {
                    dataDir = new File("/data/data/com.zaltatro.shortvideoapp/cache");
                }
                if (!dataDir.exists()) {
                    dataDir.mkdirs();
                }

                configFile = new File(dataDir, "config");
                tempFile = new File(dataDir, "config.tmp");

                // Order matters: the raw defaults supply the lastid that loadCacheFile compares
                // against, and the cached values then override them.
                loadRawConfig();
                loadCacheFile();
                loaded = true;
            }
        }
    }
    
    public void ensureLoaded() {
        // Throws on the main thread because load reads files; on any other thread it loads
        // synchronously if needed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("cannot call checkPrepared in UI thread ");
        }
        if (!loaded) {
            load();
        }
    }

    private void loadRawConfig() {
        try {
            InputStream is = SdkFacade.getApplication().getResources().openRawResource(R.raw.c);
            JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));
            if (jr.peek() == JsonToken.BEGIN_OBJECT) {
                jr.beginObject();
                while (jr.hasNext()) {
                    String key = jr.nextName();
                    // Values are read with nextString, which accepts strings and numbers; any
                    // other type throws, and the catch keeps the keys already read.
                    String value = jr.nextString();
                    putConfig(key, value);
                }
                jr.endObject();
            }
            jr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新刷新缓存
     */
    private void loadCacheFile() {
        try {
            if (configFile != null && configFile.exists()) {
                InputStream is = new FileInputStream(configFile);
                JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));
                try {
                if (jr.peek() == JsonToken.BEGIN_OBJECT) {
                    jr.beginObject();
                    // The flag records that the cache file passed every check; a stale lastid or a
                    // mismatched channelid clears it.
                    boolean isLargeThanDefaultSinceid = true;
                    HashMap<FxConfigKey, ConfigValue> tempConfigs = new HashMap<FxConfigKey, ConfigValue>();
                    while (jr.hasNext()) {
                        String key = jr.nextName();
                        String value = jr.nextString();
                        if (!TextUtils.isEmpty(key)) {
                            // With a default lastid of 5, a cache file with lastid 3 is deleted
                            // and ignored, while 5 or more is accepted.
                            if (key.equals(FxConfigKeys.lastId.name)) {
                                int sinceid = Integer.parseInt(value);
                                int defaultSinceid = getInt(FxConfigKeys.lastId);

                                if (sinceid < defaultSinceid) {
                                	FxLogger.info("FxConfigManager", "delete old config cache file lastid:" + sinceid + " defaultSinceid:" + defaultSinceid);
                                    FileUtils2.deleteFile(configFile.getPath());
                                    isLargeThanDefaultSinceid = false;
                                    break;
                                }
                            } else if (key.equals(FxConfigKeys.channelId.name)) {
                                // The cache is also dropped when its stored channelid differs from
                                // the current install channel, which is what saveConfig writes there.
                                String curChannelid = String.valueOf(SdkFacade.getChannelId());
                                if (!curChannelid.equals(value)) {
                                    FxLogger.info("FxConfigManager", "delete old config cache file channelid:" + value + " curChannelid:" + curChannelid);
                                    FileUtils2.deleteFile(configFile.getPath());
                                    isLargeThanDefaultSinceid = false;
                                    break;
                                }
                            }

                            // Checked keys are stored as well, so the merged map's lastid becomes
                            // the cache file's value.
                            tempConfigs.put(new FxConfigKey(key), new ConfigValue(value));
                        }
                    }
                    if (isLargeThanDefaultSinceid) {
                        // A cache file without channelid is deleted and not used, so only files
                        // stamped by saveConfig take effect.
                        if (tempConfigs.containsKey(FxConfigKeys.channelId)) {
                            // Merging into a copy and then swapping the reference lets cached
                            // values override defaults while keys that exist only in the defaults
                            // survive.
                            HashMap<FxConfigKey, ConfigValue> merged = new HashMap<FxConfigKey, ConfigValue>(configs);
                            merged.putAll(tempConfigs);
                            configs = merged;
                        } else {
                        	FxLogger.info("FxConfigManager", "delete old config cache file not channelid");
                            FileUtils2.deleteFile(configFile.getPath());
                        }
                    }
                    jr.endObject();
                }
                } finally {
                    jr.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void putConfig(String key, String value) {
        if (configs != null && !TextUtils.isEmpty(key)) {
            configs.put(new FxConfigKey(key), new ConfigValue(value));
        }
    }
    
    File getConfigFile(){
        return configFile;
    }
    
    File getTempFile(){
        return tempFile;
    }

    /**
     * A null key, a missing key or an empty value all give "".
     */
    public String getString(FxConfigKey key) {
        String configVal = "";
        if (key != null) {
            ConfigValue conf = configs.get(key);
            if (conf != null) {
                configVal = conf.getValue();
            }
        }
        return configVal;
    }

    /**
     * A non-numeric or missing value gives 0, and the exception is printed.
     */
    public int getInt(FxConfigKey key) {
        int configValInt = 0;
        try {
            String configVal = getString(key);
            configValInt = Integer.parseInt(configVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configValInt;
    }

    /**
     * Called by ConfigLoader after it replaces the config file. Values are only overlaid, so keys
     * removed from the file stay in memory.
     */
    public void refreshCache() {
        synchronized (lock) {
            loadCacheFile();
        }
    	FxLogger.debug("FxConfigManager", "更新内存缓存");
    }
}
